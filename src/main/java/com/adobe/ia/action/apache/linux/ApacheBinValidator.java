/*
 * Checks that the Apache binary path the user entered is valid and publishes the result as
 * $APACHE_BIN_VALID$. When the path is valid, it derives a default webroot from the configuration
 * directory, the binary path and the Apache script path. It then writes that webroot into two
 * installer variables.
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

public class ApacheBinValidator extends CustomCodeAction {

    public ApacheBinValidator() {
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
            String binFilePath = installerProxy.substitute("$APACHE_BIN_FILE_PATH$");
            String confLocation = installerProxy.substitute("$WEBSERVER_CONF_DIR$");

            CheckApachePaths checkApachePaths = new CheckApachePaths();
            // Resolved before validation because the webroot lookup below needs it, although it is
            // only used when the binary is valid.
            String apacheScriptPath = checkApachePaths.getApacheScriptPath(confLocation);

            Boolean isBinValid = checkApachePaths.checkApacheBinPath(binFilePath);
            installerProxy.setVariable("$APACHE_BIN_VALID$", String.valueOf(isBinValid));

            // The webroot variables are left untouched when the binary is invalid, so any earlier
            // values remain.
            if(isBinValid){
                String webroot = checkApachePaths.getApacheWebrootPath(confLocation,binFilePath,apacheScriptPath);
                installerProxy.setVariable("$USER_MAGIC_FOLDER_14$",webroot);
                installerProxy.setVariable("$APACHE_WEBROOT_DEFAULT_PATH$",webroot);
            }
        }catch (Exception e){
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace= sw.toString();
            IALog.log(sStackTrace);
        }
    }

    public void uninstall(UninstallerProxy uip) throws InstallException {

    }
}
