/*
 * Runs the ColdFusion lockdown for Apache on Windows as an installer custom action, and its
 * uninstall does nothing. install resolves the lockdown folder and the instance path, then builds
 * LockDownApache and a ProgressbarStep thread before entering the try. Inside the try, a false
 * result from startApacheLockdown or any exception sets $LOCKDOWN_SUCCESSFUL$ to "0". The stack
 * trace goes to IALog.debug and a NonfatalInstallException is rethrown.
 */
package com.adobe.ia.action.apache.win;

import com.adobe.coldfusion.lockdown.apache.windows.LockDownApache;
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
        IALog.installerProxy = installerProxy;
        String lockDownPath = installerProxy.substitute("$USER_MAGIC_FOLDER_2$");
        String cfPath = installerProxy.substitute("$USER_MAGIC_FOLDER_1$");
        // On Windows, folder 1 "C:\CF" with instance "inst1" gives "C:\CF\inst1\", with a trailing
        // separator.
        cfPath = cfPath + File.separator + installerProxy.substitute("$APP_SERVER_INSTANCE$")+ File.separator;
        ProgressbarStep progressbarStep = new ProgressbarStep(ip);
        Thread progressThread = new Thread(progressbarStep);
        // The object is built before the try, so an exception from this constructor leaves the
        // flag untouched and is not logged here.
        LockDownApache lockdownApache = new LockDownApache(lockDownPath,cfPath);
        try
        {
            progressThread.start();
            // The property set is passed under the name apacheLinuxProperties, as the other
            // platforms' install methods in this document also do.
            if( !lockdownApache.startApacheLockdown(StaticVars.apacheLinuxProperties) )
            {
                installerProxy.setVariable("$LOCKDOWN_SUCCESSFUL$","0");
                throw new NonfatalInstallException();
            }
            IALog.log("ColdFusion Server has been locked down successfully!");
        }
        catch (Exception e) 
        {
            // The NonfatalInstallException thrown above is caught here as well, so the flag is set
            // to "0" again for a false result.
            installerProxy.setVariable("$LOCKDOWN_SUCCESSFUL$","0");
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString(); // stack trace as a string
            IALog.debug(sStackTrace);
            throw new NonfatalInstallException();
        }
        finally
        {
            // The progress thread is stopped whether the lockdown returns true, returns false or
            // throws.
            progressbarStep.stopProgressThread();
        }
    }
    
    public void uninstall(UninstallerProxy uip) throws InstallException
    {
        return;
    }
}
