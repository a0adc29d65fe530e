/*
 * Installer action that runs the static Windows firewall status check and records the result in
 * $QUIT_INSTALLER_PRE_FAIL$: "1" on a false result and "0" otherwise. It writes the same variable
 * as the file system check, so whichever action runs later decides the final value. Uninstall does
 * nothing.
 */
package com.adobe.ia.action.prerequisites;

import com.adobe.coldfusion.lockdown.prerequisites.FindColdFusionInputValues;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class Firewall extends CustomCodeAction{
	public String getInstallStatusMessage() {
		return null;
	}
	
	public String getUninstallStatusMessage() {
		return null;
	}
	
	public void install(InstallerProxy installerProxy)
			throws InstallException {
		IALog.installerProxy=installerProxy;
		
		boolean okToContinue = FindColdFusionInputValues.checkFirewallStatusWindows();
		
		if(!okToContinue){
			installerProxy.setVariable("$QUIT_INSTALLER_PRE_FAIL$", "1");
		}
		else{
			installerProxy.setVariable("$QUIT_INSTALLER_PRE_FAIL$", "0");
		}

	}
	
	public void uninstall(UninstallerProxy uninstallerProxy)
			throws InstallException {
		
	}
	
}
