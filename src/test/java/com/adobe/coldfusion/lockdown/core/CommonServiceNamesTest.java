/*
 * Checks that Common gives the same five Windows service names and the same registry key names for
 * a named instance. It also checks that getServiceChangeCommand builds its argument array as the
 * helper executable, the action, the domain and the user, followed by every key in list order.
 */
package com.adobe.coldfusion.lockdown.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class CommonServiceNamesTest {

	/**
	 * ChangeLogonUsers records the first service's account and lets the ODBC, .NET and Add-on
	 * services be missing; the uninstall restarts all but the "Application Server" one.
	 */
	@Test
	public void namedInstanceGivesItsServicesAndRegistryKeys() {
		Common common = new Common();
		String cfPath = "C:\\ColdFusion2021\\inst1";
		ArrayList<String> services = common.serviceNames(cfPath, "inst1", "ColdFusion 2021 Application Server inst1");

		assertEquals(Arrays.asList("ColdFusion 2021 Application Server inst1", "ColdFusion 2021 .NET Service",
				"ColdFusion 2021 ODBC Agent", "ColdFusion 2021 ODBC Server", "ColdFusion2021Add-onServices"), services);
		ArrayList<String> keys = common.registryNames(cfPath, "inst1", "ColdFusion 2021 Application Server inst1");
		assertEquals(services, keys);
		// The keys come last, in the order of the list, so reordering the list passed in reorders
		// the command's arguments.
		assertArrayEquals(new String[] { "helper.exe", "changeRegistryPermissions", "DOMAIN", "cfuser",
				"ColdFusion 2021 Application Server inst1", "ColdFusion 2021 .NET Service", "ColdFusion 2021 ODBC Agent",
				"ColdFusion 2021 ODBC Server", "ColdFusion2021Add-onServices" },
				common.getServiceChangeCommand("changeRegistryPermissions", "DOMAIN", "cfuser", keys, "helper.exe"));
	}
}
