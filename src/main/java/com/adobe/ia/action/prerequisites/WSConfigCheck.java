/*
 * Installer action that asks the input-value finder whether the web server configuration tool is
 * running for the chosen instance. It stores "1" or "0" in $WSCONFIG_RUNNING$. Uninstall only puts
 * the shared logger into uninstall mode.
 */
package com.adobe.ia.action.prerequisites;

import com.adobe.coldfusion.lockdown.prerequisites.FindColdFusionInputValues;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class WSConfigCheck extends CustomCodeAction{
	public String getInstallStatusMessage() {
		return null;
	}
	
	public String getUninstallStatusMessage() {
		return null;
	}
	
	public void install(InstallerProxy installerProxy)
			throws InstallException {
		
		IALog.installerProxy=installerProxy;
		
		String cfPath = installerProxy.substitute("$USER_MAGIC_FOLDER_1$");
		
		// Folder /opt/cf and instance cfusion give /opt/cf/cfusion/, with a trailing separator.
		// The later trim strips only outer whitespace, not whitespace from either substitution in
		// the middle.
		cfPath = cfPath + File.separator + installerProxy.substitute("$APP_SERVER_INSTANCE$")+File.separator;
		
		FindColdFusionInputValues prerequisites = new FindColdFusionInputValues();
		
		boolean isRunning = prerequisites.checkWSConfigRunning(cfPath.trim());
		
		if(isRunning){
			installerProxy.setVariable("$WSCONFIG_RUNNING$", "1");
		}
		else{
			installerProxy.setVariable("$WSCONFIG_RUNNING$", "0");
		}

	}
	
	public void uninstall(UninstallerProxy uninstallerProxy)
			throws InstallException {
		IALog.uninstall=true;
		IALog.unInstallerProxy=uninstallerProxy;
	}
}
