/*
 * Builds a fixed map of user, domain, password and admin-port settings and passes it, with the
 * ColdFusion home directory given to the constructor, to
 * UninstallColdFusion.uninstallColdFusionProperties.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.win;

import com.adobe.utils.IALog;

import java.util.HashMap;

public class StartUninstall {

    /**
     * Set once by the constructor and read only when startUninstall creates UninstallColdFusion.
     */
    private String HOME;

    public StartUninstall(String coldfusiondir) {
	HOME = coldfusiondir;
    }

    public boolean startUninstall() {

	IALog.log("Starting to uninstall lockdown. All the old settings will now be reverted");
	HashMap<String, String> allCFUninstallationProperties = new HashMap<String, String>();

	allCFUninstallationProperties.put("newUser", "administrator");
	allCFUninstallationProperties.put("newPass", "<PASSWORD>");
	allCFUninstallationProperties.put("newDomainName", "host.example");
	allCFUninstallationProperties.put("oldUser", "cfuser");
	allCFUninstallationProperties.put("oldUserPassword", "<PASSWORD>");
	allCFUninstallationProperties.put("oldDomainName", "host.example");
	allCFUninstallationProperties.put("adminUsername", "admin");
	allCFUninstallationProperties.put("adminPassword", "<ADMIN_PASSWORD>");
	// Every setting travels as a string, so the port goes in as "8500" rather than as a number.
	allCFUninstallationProperties.put("adminPort", "8500");

	UninstallColdFusion uninstallCF = new UninstallColdFusion(HOME);
	uninstallCF.uninstallColdFusionProperties(allCFUninstallationProperties);

	return false;
    }

}
