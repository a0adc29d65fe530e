/*
 * Reverses the ColdFusion lockdown during uninstall. It takes the properties UninstallInput placed
 * in StaticVars.cfLockdownPropertiesUninstall and runs UninstallColdFusion from the lockdown home
 * folder while a progress bar thread runs. Failures are logged and reported as a nonfatal
 * exception. In every case the lockdown XML mapper is then updated for this server instance and
 * the progress thread is stopped.
 */
package com.adobe.ia.action.apache.linux;

import com.adobe.coldfusion.lockdown.uninstall.apache.linux.UninstallColdFusion;
import com.adobe.coldfusion.lockdown.utils.IISUtils;
import com.adobe.ia.action.ProgressbarStep;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Uninstaller extends CustomCodeAction {

    public Uninstaller() {
    }

    public String getInstallStatusMessage() {
        return null;
    }

    public String getUninstallStatusMessage() {
        return "Uninstall ColdFusion Lockdown";
    }

    public long getEstimatedTimeToInstall(InstallerProxy ip) {
        return 30000L;
    }

    public long getEstimatedTimeToUninstall(UninstallerProxy ip) {
        return 30000L;
    }

    public void install(InstallerProxy ip) throws InstallException {
        IALog.installerProxy = installerProxy;
    }

    public void uninstall(UninstallerProxy uip) throws InstallException {
        IALog.uninstall = true;
        IALog.unInstallerProxy = uninstallerProxy;


        String homeDir = uninstallerProxy.substitute("$USER_MAGIC_FOLDER_2$");
        UninstallColdFusion uninstaller = new UninstallColdFusion(homeDir);


        ProgressbarStep progressbarStep = new ProgressbarStep(uip);
        Thread progressThread = new Thread(progressbarStep);

        try {

            progressThread.start();
            // A false result throws inside the try, so the catch below logs it and throws a new
            // NonfatalInstallException.
            if (!uninstaller.uninstallColdFusionProperties(StaticVars.cfLockdownPropertiesUninstall)) {
                throw new NonfatalInstallException();
            }


        } catch (Exception e) {

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            IALog.debug(sStackTrace);
            throw new NonfatalInstallException();

        } finally {

            String cfPath = uninstallerProxy.substitute("$USER_MAGIC_FOLDER_1$");
            // Unlike the instance path used elsewhere, this path starts at the install folder
            // itself. For example, /opt/cf gives
            // /opt/cf/<LOCKDOWN_DIR_NAME>/<LOCKDOWN_XML_MAPPER>.
            String xmlPath = cfPath + File.separator + StaticVars.LOCKDOWN_DIR_NAME + File.separator + StaticVars.LOCKDOWN_XML_MAPPER;
            String instanceName = uninstallerProxy.substitute("$APP_SERVER_INSTANCE$");

            //update the lockdown XML mapper for this instance
            IISUtils.lockdownUninstallInstance(instanceName, xmlPath);

            // Stopped last, after the mapper update.
            progressbarStep.stopProgressThread();

        }

    }
}
