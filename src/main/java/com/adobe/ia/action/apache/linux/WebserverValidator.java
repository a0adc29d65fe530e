/*
 * Checks that Apache is installed for the configuration directory the user entered and publishes
 * the result as $APACHE_INSTALLED$. It separately checks the configuration path. When that path is
 * valid, it derives the Apache binary path and writes it into two installer variables as the
 * default binary location. Exceptions are logged only.
 */
package com.adobe.ia.action.apache.linux;

import com.adobe.coldfusion.lockdown.prerequisites.CheckApachePaths;
import com.adobe.coldfusion.lockdown.prerequisites.CheckWebserverInstalled;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.PrintWriter;
import java.io.StringWriter;

public class WebserverValidator extends CustomCodeAction {

    public WebserverValidator() {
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

            String confLocation = installerProxy.substitute("$WEBSERVER_CONF_DIR$");

            CheckWebserverInstalled webServerValidator = new CheckWebserverInstalled();
            // The platform and server type are fixed to Linux and Apache for this check.
            Boolean isValid = webServerValidator.checkWebserverInstalled("Linux","Apache", confLocation);
            installerProxy.setVariable("$APACHE_INSTALLED$", String.valueOf(isValid));

            CheckApachePaths checkApachePaths = new CheckApachePaths();
            // This check is separate from the one above, so the binary default can be set even
            // when $APACHE_INSTALLED$ is false.
            Boolean isConfValid = checkApachePaths.checkApacheConfPath(confLocation);
            if(isConfValid){
                String binPath = checkApachePaths.getApacheBinPath(confLocation);
                installerProxy.setVariable("$USER_MAGIC_FOLDER_13$",binPath);
                installerProxy.setVariable("$APACHE_BIN_DEFAULT_PATH$",binPath);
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
