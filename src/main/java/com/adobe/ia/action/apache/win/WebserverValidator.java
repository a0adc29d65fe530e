/*
 * Checks during install whether Apache is present on Windows, using the configuration folder the
 * user gave. The result is stored in an installer variable for later steps to read. The check
 * passes that folder to CheckWebserverInstalled and writes the outcome to $APACHE_INSTALLED$ as
 * text. An exception is logged and swallowed, and uninstall does nothing.
 */
package com.adobe.ia.action.apache.win;

import com.adobe.coldfusion.lockdown.prerequisites.CheckWebserverInstalled;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.PrintWriter;
import java.io.StringWriter;

public class WebserverValidator extends CustomCodeAction {

    public String getInstallStatusMessage()
    {
        return null;
    }
 
    public String getUninstallStatusMessage()
    {
        return null;
    }
    
    public void install(InstallerProxy ip) throws InstallException
    {
        try {
            IALog.installerProxy = installerProxy;
            // The folder is taken as entered, so an empty or wrong path goes straight to the
            // check.
            String confLocation = installerProxy.substitute("$WEBSERVER_CONF_DIR$");
            
            CheckWebserverInstalled webServerValidator = new CheckWebserverInstalled();
            //Currently the folder given by the user is passed to the windows backend
            Boolean isValid = webServerValidator.checkWebserverInstalled("Windows", "Apache",confLocation);
             // String.valueOf on the Boolean gives "true" or "false", or "null" if the check
             // returns null.
             installerProxy.setVariable("$APACHE_INSTALLED$", String.valueOf(isValid));
        } catch (Exception ex) {
             // On any exception the trace goes to IALog.log and the method returns normally
             // without setting $APACHE_INSTALLED$, so the variable keeps whatever value it had
             // before.
             StringWriter sw = new StringWriter();
             PrintWriter pw = new PrintWriter(sw);
             ex.printStackTrace(pw);
             String sStackTrace = sw.toString(); // stack trace as a string
             IALog.log(sStackTrace);  
        }

    }
    
    public void uninstall(UninstallerProxy uip) throws InstallException
    {
    }
}
