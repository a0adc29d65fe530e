/*
 * Removes the ColdFusion lockdown on Windows during uninstall, while install only gives IALog the
 * installer proxy. uninstall creates UninstallColdFusion on magic folder 2 and starts a
 * ProgressbarStep thread. It then removes the lockdown properties. A false result or any exception
 * is logged through IALog.debug and rethrown as a NonfatalInstallException. The finally block then
 * removes the instance entry through the lockdown XML mapper under magic folder 1 and stops the
 * progress thread. Its time estimates are 100, while the other actions in this document return
 * 30000.
 */
package com.adobe.ia.action.apache.win;

import com.adobe.coldfusion.lockdown.uninstall.apache.win.UninstallColdFusion;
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

    public String getInstallStatusMessage()
    {
        return null;
    }
 
    public String getUninstallStatusMessage() 
    {
        return "Uninstall ColdFusion Lockdown";
    }
    
    public long getEstimatedTimeToInstall(InstallerProxy ip)
    {
         return 100;
    }

    public long getEstimatedTimeToUninstall(UninstallerProxy ip)
    {
         return 100;
    }
    
    public void install(InstallerProxy ip) throws InstallException
    {
        IALog.installerProxy = installerProxy;
    }
    
    public void uninstall(UninstallerProxy uip) throws InstallException
    {
        // The static IALog fields are set before any logging in the catch.
        IALog.uninstall = true;
        IALog.unInstallerProxy = uninstallerProxy; 
        String homeDir = uninstallerProxy.substitute("$USER_MAGIC_FOLDER_2$");
        ProgressbarStep progressbarStep = new ProgressbarStep(uip);
        Thread progressThread = new Thread(progressbarStep);
        // The constructor runs outside the try, so its exceptions bypass the catch and finally
        // below.
        UninstallColdFusion uninstaller = new UninstallColdFusion(homeDir);
        try {
            progressThread.start();
            // A false result is turned into an exception so it takes the same logging and rethrow
            // path as a real failure.
            if(!uninstaller.uninstallColdFusionProperties(StaticVars.cfLockdownPropertiesUninstall))
                throw new NonfatalInstallException();
        } catch (Exception e) {
            // The stack trace is collected into a string so IALog.debug receives the full trace at
            // once.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString(); // stack trace as a string
            IALog.debug(sStackTrace);
            throw new NonfatalInstallException();
        }finally{
            // Runs after a success and after the catch rethrows, so the instance entry is removed
            // either way.
            String cfPath = uninstallerProxy.substitute("$USER_MAGIC_FOLDER_1$");
            // For folder 1 "C:\CF" this is "C:\CF\" + LOCKDOWN_DIR_NAME + "\" +
            // LOCKDOWN_XML_MAPPER.
            String xmlPath = cfPath + File.separator + StaticVars.LOCKDOWN_DIR_NAME + File.separator + StaticVars.LOCKDOWN_XML_MAPPER;
            String instanceName =  uninstallerProxy.substitute("$APP_SERVER_INSTANCE$");
            IISUtils.lockdownUninstallInstance(instanceName , xmlPath);
            progressbarStep.stopProgressThread();
        }
    }   
    
}
