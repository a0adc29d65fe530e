/*
 * Round-trips the IIS lockdown record: IISUtils writes the websites mapped to an instance into the
 * mapper file, and LockdownedCFinstancesWebsites reads the site names back.
 */
package com.adobe.coldfusion.lockdown.prerequisites;

import static org.junit.Assert.assertEquals;

import com.adobe.coldfusion.lockdown.utils.IISUtils;
import com.adobe.ia.action.StaticVars;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LockdownedCFinstancesWebsitesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The install writes the mapper under <folder 1>/lockdown (LockdownXmlPostInstall); the
	 * uninstall asks with an instance's lockdown home below that folder.
	 */
	@Test
	public void readsTheWebsitesTheInstallRecorded() throws Exception {
		File lockdownDir = tmp.newFolder(StaticVars.LOCKDOWN_DIR_NAME);
		HashMap<String, String> webroots = new HashMap<String, String>();
		webroots.put("Default Web Site", tmp.getRoot() + File.separator + "wwwroot");
		// The mapper is written directly in the lockdown folder under
		// StaticVars.LOCKDOWN_XML_MAPPER, together with the webroot map, the instance name and the
		// instance path.
		IISUtils.lockdownIISWebsiteWithColdFusionInstance(webroots, "cfusion",
				lockdownDir + File.separator + StaticVars.LOCKDOWN_XML_MAPPER, tmp.getRoot() + File.separator + "cfusion");

		// The argument is lockdown/cfusion, one level below the folder that holds the mapper, and
		// the result lists only the site name.
		assertEquals(Arrays.asList("Default Web Site"), new LockdownedCFinstancesWebsites()
				.getAlreadyLockdownIISWebsites(lockdownDir + File.separator + "cfusion"));
	}
}
