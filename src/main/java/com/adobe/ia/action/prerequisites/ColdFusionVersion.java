/*
 * Installer action that checks the installed server version. install reads the install folder from
 * $USER_MAGIC_FOLDER_1$, reduces the OS name to "Windows" or "Unix", and passes both to the
 * version checker. The checker's integer result is stored in $CF_VERSION_OK$. Uninstall only puts
 * the shared logger into uninstall mode.
 */
package com.adobe.ia.action.prerequisites;

import com.adobe.coldfusion.lockdown.prerequisites.CheckCFInstallationVersion;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class ColdFusionVersion extends CustomCodeAction{
	public String getInstallStatusMessage() {
		return null;
	}
	
	public String getUninstallStatusMessage() {
		return null;
	}
	
	public void install(InstallerProxy installerProxy)
			throws InstallException {
		
		// Set first so that any logging done through IALog during the check can read installer
		// variables to find its log path.
		IALog.installerProxy=installerProxy;
		
		String cfPath = installerProxy.substitute("$USER_MAGIC_FOLDER_1$");
		
		CheckCFInstallationVersion cfVersion = new CheckCFInstallationVersion();
		
		String os = System.getProperty("os.name");
		
		if(os.startsWith("Windows"))
			os = "Windows";
		else 
			os = "Unix";
		
		int isValid = cfVersion.checkColdFusionVersion(cfPath.trim(),os);
		
		installerProxy.setVariable("$CF_VERSION_OK$", isValid);
	}
	
	public void uninstall(UninstallerProxy uninstallerProxy)
			throws InstallException {
		
		IALog.uninstall=true;
		IALog.unInstallerProxy=uninstallerProxy;
	}
}
