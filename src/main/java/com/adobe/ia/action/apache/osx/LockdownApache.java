/*
 * Runs the ColdFusion lockdown for Apache on macOS as an installer custom action. Only install
 * does work, and uninstall does nothing. install reads two installer folder variables and builds
 * the instance path. It passes both to LockDownApache and keeps a ProgressbarStep thread running
 * while startApacheLockdown works. Any failure is logged, sets $LOCKDOWN_SUCCESSFUL$ to "0" and
 * ends in a normal return, so no exception reaches the installer.
 */
package com.adobe.ia.action.apache.osx;

import com.adobe.coldfusion.lockdown.apache.osx.LockDownApache;
import com.adobe.ia.action.ProgressbarStep;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class LockdownApache extends CustomCodeAction {
    
    public String getInstallStatusMessage()
    {
        return "ColdFusion Lockdown";
    }
 
    public String getUninstallStatusMessage()
    {
        return null;
    }

    public long getEstimatedTimeToInstall(InstallerProxy ip)
    {
         return 30000;
    }

    public long getEstimatedTimeToUninstall(UninstallerProxy ip)
    {
         return 30000;
    }
    
    public void install(InstallerProxy ip) throws InstallException
    {
        // IALog's static proxy is set before any IALog.log call below.
        IALog.installerProxy = installerProxy;
        String lockDownPath = installerProxy.substitute("$USER_MAGIC_FOLDER_2$");
        String cfPath = installerProxy.substitute("$USER_MAGIC_FOLDER_1$");        
        // The instance path always ends with a separator: with folder 1 "/opt/cf" and instance
        // "inst1", cfPath becomes "/opt/cf/inst1/".
        cfPath = cfPath + File.separator + installerProxy.substitute("$APP_SERVER_INSTANCE$")+ File.separator ;
        LockDownApache lockdownApache = new LockDownApache(lockDownPath,cfPath);
        ProgressbarStep progressbarStep = new ProgressbarStep(ip);
        Thread progressThread = new Thread(progressbarStep);
        try
        {
            progressThread.start();
            if( !lockdownApache.startApacheLockdown(StaticVars.apacheLinuxProperties) )
            {
                // A false result sets this flag to "0". An exception from the lockdown call
                // sets it in the catch below.
                installerProxy.setVariable("$LOCKDOWN_SUCCESSFUL$","0");
                throw new NonfatalInstallException();
            }
            IALog.log("ColdFusion Server has been locked down successfully!"); 
        }
        catch(Exception e)
        {
            // failures are logged and recorded in the lockdown flag
            IALog.log("ColdFusion Lockdown failed: " + e);
            installerProxy.setVariable("$LOCKDOWN_SUCCESSFUL$","0");
            // The NonfatalInstallException thrown in the try is caught here too, so a false result
            // and a thrown exception both end in this quiet return.
            return;
        }
        finally 
        {
            // Runs on every path, so the progress thread is told to stop whether the lockdown
            // succeeded, returned false or threw.
            progressbarStep.stopProgressThread();
        }

    }
    
    public void uninstall(UninstallerProxy uip) throws InstallException
    {
        return;
    }
}
