/*
 * Installer action that turns the file system format check into the $QUIT_INSTALLER_PRE_FAIL$ flag
 * for the installer flow: "1" when the check returns false, "0" when it returns true. Uninstall
 * does nothing.
 */
package com.adobe.ia.action.prerequisites;

import com.adobe.coldfusion.lockdown.prerequisites.FileSystemType;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class FileSystem extends CustomCodeAction{
	public String getInstallStatusMessage() {
		return null;
	}
	
	public String getUninstallStatusMessage() {
		return null;
	}
	
	public void install(InstallerProxy installerProxy)
			throws InstallException {
		
		IALog.installerProxy=installerProxy;
		
		boolean okToContinue = FileSystemType.findFileSystemFormat();
		
		// Both branches write the variable, so a value left by an earlier check is replaced either
		// way.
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
