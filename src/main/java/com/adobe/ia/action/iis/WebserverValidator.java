/*
 * Asks CheckWebserverInstalled whether IIS is present on Windows and stores the answer as text in
 * IIS_INSTALLED.
 */
package com.adobe.ia.action.iis;

import com.adobe.coldfusion.lockdown.prerequisites.CheckWebserverInstalled;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class WebserverValidator extends CustomCodeAction {

	public WebserverValidator() {
	}

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		// The inherited installerProxy field serves both logging and the result variable; the ip
		// parameter is not read.
		IALog.installerProxy = installerProxy; // save for future logging

		CheckWebserverInstalled webserverValidator = new CheckWebserverInstalled();
		Boolean isValid = webserverValidator.checkWebserverInstalled("Windows",
				"IIS", "");
		installerProxy.setVariable("$IIS_INSTALLED$", String.valueOf(isValid));

	}

	@Override
	public void uninstall(UninstallerProxy uninstallerProxy)
			throws InstallException {

	}

}
