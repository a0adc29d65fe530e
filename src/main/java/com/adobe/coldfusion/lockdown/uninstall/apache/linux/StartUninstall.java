/*
 * Reverts the lockdown for a ColdFusion home directory by passing UninstallColdFusion a fixed set
 * of user, password and admin connection properties.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.linux;

import com.adobe.utils.IALog;

import java.util.HashMap;

public class StartUninstall {
	private String HOME;

	public StartUninstall(String homeDir)
	{
		HOME = homeDir;
	}
	
	public boolean startUninstall() {
		IALog.log("Starting to uninstall lockdown. All the old settings will now be reverted");
		HashMap<String,String> allCFUninstallationProperties = new HashMap<String,String>();
		// The uninstaller receives the keys newUser, newPass, oldUser, oldUserPassword,
		// adminUsername, adminPassword and adminPort, and the port is passed as the text 8500.
		allCFUninstallationProperties.put("newUser","root");
		allCFUninstallationProperties.put("newPass","<NEW_USER_PASSWORD>");
		allCFUninstallationProperties.put("oldUser","cfuser");
		allCFUninstallationProperties.put("oldUserPassword","<OLD_USER_PASSWORD>");
		allCFUninstallationProperties.put("adminUsername","admin");
		allCFUninstallationProperties.put("adminPassword","<ADMIN_PASSWORD>");
		allCFUninstallationProperties.put("adminPort","8500");
		UninstallColdFusion uninstallCF = new UninstallColdFusion(HOME);
		uninstallCF.uninstallColdFusionProperties(allCFUninstallationProperties);
		return false;
	}
}
