/*
 * Runs the Linux Apache lockdown with the properties that ApacheLinuxInput placed in
 * StaticVars.apacheLinuxProperties. A progress bar thread runs alongside it. On failure it sets
 * $LOCKDOWN_SUCCESSFUL$ to "0" and raises a nonfatal install exception. The progress thread is
 * stopped whether the lockdown succeeds or fails.
 */
package com.adobe.ia.action.apache.linux;

import com.adobe.coldfusion.lockdown.apache.linux.LockDownApache;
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

public class LockdownApache extends CustomCodeAction {

    public LockdownApache() {
    }

    public String getInstallStatusMessage() {
        return "ColdFusion Lockdown";
    }

    public String getUninstallStatusMessage() {
        return null;
    }

    public long getEstimatedTimeToInstall(InstallerProxy ip) {
        return 30000L;
    }

    public long getEstimatedTimeToUninstall(UninstallerProxy ip) {
        return 30000L;
    }

    public void install(InstallerProxy ip)  throws InstallException {
        IALog.installerProxy = installerProxy;
        String lockDownPath = installerProxy.substitute("$USER_MAGIC_FOLDER_2$");
        String cfPath = installerProxy.substitute("$USER_MAGIC_FOLDER_1$");
        // Same instance path form as in ApacheLinuxInput, for example "/opt/cf/cfusion/".
        cfPath = cfPath + File.separator + installerProxy.substitute("$APP_SERVER_INSTANCE$") + File.separator;
        LockDownApache lockdownApache = new LockDownApache(lockDownPath, cfPath);

        // The progress step keeps the installer's progress display moving while the blocking
        // lockdown call runs; finally stops it.
        ProgressbarStep progressbarStep = new ProgressbarStep(ip);
        Thread progressThread = new Thread(progressbarStep);

        try {
            progressThread.start();

            // A false result throws NonfatalInstallException inside the try. The catch below then
            // handles it like any other error: it sets the flag again, logs it and throws a new
            // nonfatal exception.
            if (!lockdownApache.startApacheLockdown(StaticVars.apacheLinuxProperties)) {
                installerProxy.setVariable("$LOCKDOWN_SUCCESSFUL$", "0");
                throw new NonfatalInstallException();
            } else {
                IALog.log("ColdFusion Server has been locked down successfully!");
            }

        } catch (Exception e) {
            installerProxy.setVariable("$LOCKDOWN_SUCCESSFUL$", "0");
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            IALog.debug(sStackTrace);
            throw new NonfatalInstallException();

        } finally {

            progressbarStep.stopProgressThread();

        }

    }

    public void uninstall(UninstallerProxy uip) throws InstallException {

    }
}
