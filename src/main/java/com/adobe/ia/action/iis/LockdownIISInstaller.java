package com.adobe.ia.action.iis;

import com.adobe.coldfusion.lockdown.iis.LockdownIIS;
import com.adobe.ia.action.ProgressbarStep;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Runs the IIS lockdown with the selections gathered in StaticVars while a progress thread updates
 * the installer.
 */
public class LockdownIISInstaller extends CustomCodeAction {

	@Override
	public String getInstallStatusMessage() {
		return "Sample Progress"   ;
	}

	@Override
    public String getUninstallStatusMessage() {
        return getInstallStatusMessage();
    }
	
	/**
     * <p>
     * A value, in milliseconds, indicating how much
     * time this action will take to execute.
     * </p>
     * @return A a value, in milliseconds, indicating how much
     * time this action will take to execute.
     */
    @Override
    public long getEstimatedTimeToInstall(InstallerProxy ip) {
        return 30000;
    }
	
	public long getEstimatedTimeToUninstall(UninstallerProxy up) {
		return 30000;
	}
	
	@Override
	public void install(final InstallerProxy ip) throws InstallException {
		IALog.installerProxy = installerProxy; // save for future logging
		final String lockDownPath = installerProxy.substitute("$USER_MAGIC_FOLDER_2$");

		ProgressbarStep pstep = new ProgressbarStep(ip);
        Thread steptimer = new Thread(pstep);
        
        boolean isLockdownIIS = false;
        
        try {
        	
        	// The progress thread starts inside the try, so the finally block below stops it on
        	// every path.
        	steptimer.start();
        	
        	 LockdownIIS obj = new LockdownIIS(lockDownPath);
    		 isLockdownIIS = obj.lockdownIIS(StaticVars.IIS_WEBSITES_TO_LOCKDOWN,
    					StaticVars.cfLockdownProperties, StaticVars.allApplicationPools,
    					StaticVars.allWebroots);
    		 // A false result records LOCKDOWN_SUCCESSFUL as "0". The exception thrown here is
    		 // caught below, logged, and replaced by a new nonfatal one.
    		 if (isLockdownIIS == false) {
    				installerProxy.setVariable("$LOCKDOWN_SUCCESSFUL$", "0");
    				throw new NonfatalInstallException();
    		 }
			
		} catch (Exception e) {
			// Any failure, including the one thrown above, is logged as a full stack trace at
			// debug level, recorded in LOCKDOWN_SUCCESSFUL and reported as nonfatal.
			installerProxy.setVariable("$LOCKDOWN_SUCCESSFUL$", "0");
			StringWriter sw = new StringWriter();
    	    PrintWriter pw = new PrintWriter(sw);
    	    e.printStackTrace(pw);
    	    String sStackTrace = sw.toString(); // stack trace as a string
    	    IALog.debug(sStackTrace);
			throw new NonfatalInstallException();
		}finally{
			// Runs on every path. It is "true" when lockdown returned false or threw before
			// returning, and "false" only after a successful run.
			installerProxy.setVariable("$QUIT_CUSTOM_CODE_FAILED$", String.valueOf(!isLockdownIIS));
			pstep.stopProgressThread();
		}
		
	}

	@Override
	public void uninstall(UninstallerProxy arg0) throws InstallException {

	}

}
