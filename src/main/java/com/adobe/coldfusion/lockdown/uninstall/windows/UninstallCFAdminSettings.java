/*
 * Restores the ColdFusion Administrator settings during uninstall by passing the stored home
 * directory to a new CFAdminSettings and returning whatever its revert call reports.
 */
package com.adobe.coldfusion.lockdown.uninstall.windows;

import com.adobe.coldfusion.lockdown.core.CFAdminSettings;

/**
 * Puts back the ColdFusion Administrator settings backed up under HOME at lockdown.
 */
public class UninstallCFAdminSettings {

	private String HOME;

	public UninstallCFAdminSettings(String homeDir) {
		HOME = homeDir;
	}

	public boolean restoreAdminSettings(String adminUsername, String adminPassword, String adminPort) {
		return new CFAdminSettings(HOME).revertCFAdminSettings(adminUsername, adminPassword, adminPort);
	}
}
