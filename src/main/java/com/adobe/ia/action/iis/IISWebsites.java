/*
 * Finds the IIS websites that can be locked down and publishes them, with their webroots and
 * application pools, through StaticVars and installer variables. Paths to the website XML and the
 * mapper files are built under USER_MAGIC_FOLDER_1, and the backup file path under
 * USER_MAGIC_FOLDER_2. The website XML is created first, then its path and the mapper paths are
 * handed to IISUtils, GetWebrootPath and GetApplicationPoolName. An empty result sets
 * QUIT_INSTALLER_NO_IIS_WEBSITES instead of publishing a list.
 */
package com.adobe.ia.action.iis;

import com.adobe.coldfusion.lockdown.prerequisites.GetApplicationPoolName;
import com.adobe.coldfusion.lockdown.prerequisites.GetWebrootPath;
import com.adobe.coldfusion.lockdown.utils.IISUtils;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.HashMap;

public class IISWebsites extends CustomCodeAction  {

	public IISWebsites() {
	}

	@Override
	public String getInstallStatusMessage() {
		return "IIS Websites";
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		IALog.installerProxy = installerProxy; // save for future logging
		
		//Get the lockdown folder path entered by user
		String userPath = installerProxy.substitute("$USER_MAGIC_FOLDER_2$");
		String userPath2 = installerProxy.substitute("$USER_MAGIC_FOLDER_1$");
		String instance = installerProxy.substitute("$APP_SERVER_INSTANCE$");

		// With USER_MAGIC_FOLDER_1 set to C:\lock this gives
		// C:\lock\<LOCKDOWN_DIR_NAME>\websiteNames.xml; the four mapper paths below differ only in
		// their last part.
		String IIS_WEBSITES_XML = userPath2 + File.separator
				+ StaticVars.LOCKDOWN_DIR_NAME + File.separator
				+ "websiteNames.xml";
		String BACKUP_FILE_IIS = userPath + File.separator
				+ "backup" + File.separator
				+ "oldconfig.xml";
		String xmlPath = userPath2 + File.separator
				+ StaticVars.LOCKDOWN_DIR_NAME + File.separator
				+ StaticVars.LOCKDOWN_XML_MAPPER;
		String xmlPathAppPoolName = userPath2 + File.separator
				+ StaticVars.LOCKDOWN_DIR_NAME + File.separator
				+ StaticVars.LOCKDOWN_XML_MAPPER_APP_POOL_NAME;
		String xmlPathAppName = userPath2 + File.separator
				+ StaticVars.LOCKDOWN_DIR_NAME + File.separator
				+ StaticVars.LOCKDOWN_XML_MAPPER_APP_NAME;
		String xmlPathWebroot = userPath2 + File.separator
				+ StaticVars.LOCKDOWN_DIR_NAME + File.separator
				+ StaticVars.LOCKDOWN_XML_MAPPER_WEBROOT;

		installerProxy.setVariable("$IIS_WEBSITES_XML$", IIS_WEBSITES_XML);
		installerProxy.setVariable("$BACKUP_FILE_IIS$", BACKUP_FILE_IIS);
		
		// The XML is created before getIisWebsitesAvailableForLockdown is handed the same path.
		IISUtils.createXMLWithWebitesInIIS(IIS_WEBSITES_XML);
		StaticVars.allWebsitesInIis = IISUtils
				.getIisWebsitesAvailableForLockdown(userPath2, xmlPath,
						IIS_WEBSITES_XML, instance);
		
		StaticVars.allWebsitesInIisWithConnectorConfigured = IISUtils.getIISWebsitesConfiguredWithConnector(instance, userPath2);
		
		StaticVars.allWebroots = new HashMap<String, String>();
		StaticVars.allApplicationPools = new HashMap<String, String>();
		// Both maps are derived from allWebsitesInIis, so they have to be computed after that list
		// is set.
		StaticVars.allWebroots = new GetWebrootPath().getWebrootPathsIIS(
				StaticVars.allWebsitesInIis, xmlPathAppName, xmlPathWebroot);
		StaticVars.allApplicationPools = new GetApplicationPoolName()
				.getApplicationPoolName(StaticVars.allWebsitesInIis,
						xmlPathAppPoolName);

		// size() < 1 means no website qualified; the installer is then told to quit rather than
		// given an empty list.
		if (StaticVars.allWebsitesInIis.size() < 1) {
			installerProxy.setVariable("$QUIT_INSTALLER_NO_IIS_WEBSITES$","true");
		} else {
			// The List object itself, not a joined string, is stored in IIS_WEBSITES.
			installerProxy.setVariable("$IIS_WEBSITES$", StaticVars.allWebsitesInIis);
			 String allIISWebsites = "";
	    	 for(int i =0; i<StaticVars.allWebsitesInIis.size() -1; i++){
	    		 allIISWebsites += StaticVars.allWebsitesInIis.get(i) + ",";
	    	 }
	    	 allIISWebsites += StaticVars.allWebsitesInIis.get(StaticVars.allWebsitesInIis.size() - 1);
		}
	}

	@Override
	public void uninstall(UninstallerProxy arg0) throws InstallException {

	}

}
