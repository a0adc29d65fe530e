/*
 * Starts the lockdown uninstall by filling a fixed map of user, password, admin and port settings
 * and passing it to UninstallColdFusion for the home directory.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.osx;

import com.adobe.utils.IALog;

import java.util.HashMap;

public class StartUninstall {

	private String HOME;
	
	public StartUninstall(String homeDir) {
		HOME=homeDir;
	}
	
	/**
	 * The uninstallColdFusionProperties result is not read, and this method returns false on its
	 * only path.
	 */
	public boolean startUninstall() {
		IALog.log("Starting to uninstall lockdown. All the old settings will now be reverted");
		HashMap<String, String> allCFUninstallationProperties = new HashMap <String, String>();
		allCFUninstallationProperties.put("newUser", "root");
		allCFUninstallationProperties.put("newPass", "<NEW_USER_PASSWORD>");
		allCFUninstallationProperties.put("oldUser", "cfuser");
		allCFUninstallationProperties.put("oldUserPassword", "<OLD_USER_PASSWORD>");
		allCFUninstallationProperties.put("adminUsername", "admin");
		allCFUninstallationProperties.put("adminPassword", "<ADMIN_PASSWORD>");
		allCFUninstallationProperties.put("adminPort", "8500");
		UninstallColdFusion uninstallCF= new UninstallColdFusion(HOME);
		uninstallCF.uninstallColdFusionProperties(allCFUninstallationProperties);
		return false;
	}

}
