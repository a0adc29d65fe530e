/*
 * Hands StaticVars.allWebroots, filled by an earlier action such as IISWebsites or
 * SilentVariables, to IISUtils together with the ColdFusion instance name. Both the mapper path
 * and the instance directory sit under USER_MAGIC_FOLDER_1. For example, with C:\cf and instance
 * cfusion they are C:\cf\<LOCKDOWN_DIR_NAME>\<LOCKDOWN_XML_MAPPER> and C:\cf\cfusion.
 */
package com.adobe.ia.action.iis;

import com.adobe.coldfusion.lockdown.utils.IISUtils;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class LockdownXmlPostInstall extends CustomCodeAction {

	public LockdownXmlPostInstall() {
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

		IALog.installerProxy = installerProxy; // save for future logging
		final String userPath = installerProxy.substitute("$USER_MAGIC_FOLDER_1$");
		String instance = installerProxy.substitute("$APP_SERVER_INSTANCE$");

		String xmlPath = userPath + File.separator
				+ StaticVars.LOCKDOWN_DIR_NAME + File.separator
				+ StaticVars.LOCKDOWN_XML_MAPPER;

		IALog.log("Creating xml mapper for the lockdown website.");

		IISUtils.lockdownIISWebsiteWithColdFusionInstance(
				StaticVars.allWebroots, instance, xmlPath,
				userPath + File.separator + instance);

	}

	@Override
	public void uninstall(UninstallerProxy uninstallerProxy)
			throws InstallException {

	}

}
