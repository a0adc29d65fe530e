/*
 * Checks the webroot path the user entered with CheckApachePaths and publishes the result as
 * $APACHE_WEBROOT_VALID$ for later installer steps. Any exception is caught and its stack trace
 * logged, so the install continues.
 */
package com.adobe.ia.action.apache.linux;

import com.adobe.coldfusion.lockdown.prerequisites.CheckApachePaths;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ApacheWebrootValidator extends CustomCodeAction {

    public ApacheWebrootValidator() {
    }

    public String getInstallStatusMessage() {
        return null;
    }

    public String getUninstallStatusMessage() {
        return null;
    }

    public void install(InstallerProxy ip) throws InstallException {
        try {
            IALog.installerProxy = installerProxy;
            String webroot = installerProxy.substitute("$WEBROOT_PATH$");

            CheckApachePaths checkApachePaths = new CheckApachePaths();
            Boolean isWebrootValid = checkApachePaths.checkApacheWebrootPath(webroot);
            // Stored as the text "true" or "false".
            installerProxy.setVariable("$APACHE_WEBROOT_VALID$", String.valueOf(isWebrootValid));
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            IALog.log(sStackTrace);
        }
    }

    public void uninstall(UninstallerProxy uip) throws InstallException {
    }
}
