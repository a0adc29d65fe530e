/*
 * Runs the ColdFusion lockdown for Apache on Solaris as an installer custom action, and its
 * uninstall does nothing. install builds the lockdown folder and the instance path from installer
 * variables and starts a ProgressbarStep thread. It then has LockDownApache apply the lockdown
 * properties. Any failure, including a false result, sets $LOCKDOWN_SUCCESSFUL$ to "0", logs the
 * stack trace through IALog.debug and is rethrown as a NonfatalInstallException. The progress
 * thread is stopped in every case.
 */
package com.adobe.ia.action.apache.solaris;

import com.adobe.coldfusion.lockdown.apache.solaris.LockDownApache;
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

public class LockdownApache extends CustomCodeAction{
    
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
        ProgressbarStep progressbarStep = new ProgressbarStep(ip);
        Thread progressThread = new Thread(progressbarStep);
        try
        {
            // The proxy lookups, path building and LockDownApache construction all sit inside the
            // try, so a failure in any of them is also recorded in the flag and rethrown.
            IALog.installerProxy = installerProxy;
            String lockDownPath = installerProxy.substitute("$USER_MAGIC_FOLDER_2$");
            String cfPath = installerProxy.substitute("$USER_MAGIC_FOLDER_1$");        
            // With folder 1 "/opt/cf" and instance "inst1", cfPath becomes "/opt/cf/inst1/".
            cfPath = cfPath + File.separator + installerProxy.substitute("$APP_SERVER_INSTANCE$")+ File.separator ;
            // The progress thread starts before the LockDownApache object is built, so
            // construction time is covered by the progress display.
            progressThread.start();
            LockDownApache lockdownApache = new LockDownApache(lockDownPath,cfPath);
            if(!lockdownApache.startApacheLockdown(StaticVars.apacheLinuxProperties))
            {
                installerProxy.setVariable("$LOCKDOWN_SUCCESSFUL$","0");
                throw new NonfatalInstallException();
            }
            IALog.log("ColdFusion Server has been locked down successfully!");
        }
        catch (Exception e) 
        {
            // This also catches the NonfatalInstallException thrown above, which sets the flag to
            // "0" a second time.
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
            // Stops the progress thread on every path, including the rethrow from the catch.
            progressbarStep.stopProgressThread();
        }
    }
    
    public void uninstall(UninstallerProxy uip) throws InstallException
    {
        return;
    }
}
