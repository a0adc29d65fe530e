/*
 * Starts the uninstall: it logs a start message, builds a fixed map of user, admin and port
 * settings, and passes that map to UninstallColdFusion.uninstallColdFusionProperties.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.solaris;

import com.adobe.utils.IALog;

import java.util.HashMap;

public class StartUninstall {
	
	private String HOME;

	public StartUninstall(String homeDir) {
		HOME = homeDir;
	}
	
	public boolean startUninstall() {
		IALog.log("Starting to uninstall lockdown. All the old settings will now be reverted");

		HashMap<String,String> allCFUninstallationProperties = new HashMap<String,String>();

		// These keys are the ones uninstallColdFusionProperties receives. The admin port is given
		// as the text 8500.
		allCFUninstallationProperties.put("newUser", "root");
		allCFUninstallationProperties.put("newPass", "<NEW_USER_PASSWORD>");
		allCFUninstallationProperties.put("oldUser", "cfuser");
		allCFUninstallationProperties.put("oldUserPassword", "<OLD_USER_PASSWORD>");
		allCFUninstallationProperties.put("adminUsername", "admin");
		allCFUninstallationProperties.put("adminPassword", "<ADMIN_PASSWORD>");
		allCFUninstallationProperties.put("adminPort", "8500");
		
		UninstallColdFusion uninstallCF = new UninstallColdFusion(HOME);
		uninstallCF.uninstallColdFusionProperties(allCFUninstallationProperties);
		
		// Returns false on every path, whatever the uninstall call did.
		return false;
	}

}
