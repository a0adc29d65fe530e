/*
 * Installer action that gathers default answers for later input screens. install reads the install
 * folder and instance name and asks the input-value finder for a free shutdown port, the
 * instance's admin port, a default host name, whether a production profile is enabled and whether
 * the server is running. It then publishes these values, plus fixed location constants, as
 * installer variables. Uninstall only puts the shared logger into uninstall mode.
 */
package com.adobe.ia.action.prerequisites;

import com.adobe.coldfusion.lockdown.prerequisites.FindColdFusionInputValues;
import com.adobe.ia.action.Constants;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class DefaultValues extends CustomCodeAction{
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
		
		String instanceName = installerProxy.substitute("$APP_SERVER_INSTANCE$");
	
		FindColdFusionInputValues defaultValues = new FindColdFusionInputValues();
		
		String defaultShutDownPort = defaultValues.getNextFreePortForShutdown();
		
		// The admin port is looked up under the instance folder (install folder plus instance
		// name). The profile and running checks below get the install folder and the name
		// separately.
		String cfAdminPort = defaultValues.findColdFusionAdminPort(cfPath + File.separator + instanceName);

		String defaultHostname = defaultValues.findDefaultDomainNameWindows();
		
		Boolean isProductionProfile = defaultValues.checkProductionProfileEnabled(cfPath);
		
		Boolean isColdFusionRunning = defaultValues.checkIfColdfusionRunning(cfPath, instanceName);
		
		installerProxy.setVariable("$DEFAULT_SHUTDOWN_PORT$", defaultShutDownPort);
		
		installerProxy.setVariable("$DEFAULT_ADMIN_PORT$", cfAdminPort);
		
		installerProxy.setVariable("$DEFAULT_HOSTNAME$", defaultHostname);
		
		// String.valueOf turns a null Boolean into the text "null", not "false", so screens
		// reading these variables can see three values.
		installerProxy.setVariable("$IS_PROD_PROFILE$",String.valueOf(isProductionProfile));
		
		installerProxy.setVariable("$IS_COLDFUSION_RUNNING$",String.valueOf(isColdFusionRunning));
		
		installerProxy.setVariable("$DOMAIN_LOC$", Constants.DOMAIN_LOC);
		
		installerProxy.setVariable("$GROUP_LOC$", Constants.GROUP_LOC);
		
		installerProxy.setVariable("$FILE_UPLOAD_LOC$", Constants.FILE_UPLOAD_LOC);
		
		installerProxy.setVariable("$DEFAULT_LOC$", Constants.DEFAULT_LOC);
		
		installerProxy.setVariable("$OPTIONAL$", Constants.OPTIONAL);
		
	}
	
	public void uninstall(UninstallerProxy uninstallerProxy)
			throws InstallException {
		IALog.uninstall=true;
		IALog.unInstallerProxy=uninstallerProxy;
	}
	
}
