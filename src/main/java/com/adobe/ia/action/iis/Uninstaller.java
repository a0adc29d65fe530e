package com.adobe.ia.action.iis;

import com.adobe.coldfusion.lockdown.uninstall.windows.StartUninstall;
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

/**
 * Reverses the lockdown during uninstall using the webroots and properties that WebsiteVars and
 * UninstallInput placed in StaticVars.
 */
public class Uninstaller extends CustomCodeAction{

	public Uninstaller() {
	}

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return "Uninstall ColdFusion Lockdown";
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
    /**
     * <p>
     * A value, in milliseconds, indicating how much
     * time this action will take to execute during uninstall.
     * </p>
     * @return A a value, in milliseconds, indicating how much
     * time this action will take to execute.
     */
    @Override
    public long getEstimatedTimeToUninstall(UninstallerProxy up) {
        return 30000;
    }
    

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		IALog.installerProxy = installerProxy; // save for future logging
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {
		IALog.uninstall = true; //save for future logging
		IALog.unInstallerProxy = uninstallerProxy; //save for future logging
		
		// The progress step is given the uninstaller proxy here, not an installer proxy.
		ProgressbarStep pstep = new ProgressbarStep(up);
        Thread steptimer = new Thread(pstep);
		
		try {
            
			steptimer.start();
			
			// Uses USER_MAGIC_FOLDER_2, the same root LockdownIISInstaller passes to LockdownIIS.
			String userPath = uninstallerProxy.substitute("$USER_MAGIC_FOLDER_2$");
			StartUninstall uninstall = new StartUninstall(userPath);
			
			boolean isSuccess = uninstall.startUninstall(StaticVars.allWebroots, StaticVars.cfLockdownPropertiesUninstall);
			// A false result is turned into an exception so it goes through the same logging path
			// below and ends as a nonfatal failure.
			if(isSuccess == false){
				throw new NonfatalInstallException();
			}
            
        } catch (Exception e) {
        	StringWriter sw = new StringWriter();
    	    PrintWriter pw = new PrintWriter(sw);
    	    e.printStackTrace(pw);
    	    String sStackTrace = sw.toString(); // stack trace as a string
    	    IALog.debug(sStackTrace);
            throw new NonfatalInstallException();
        } finally{
        	
        	 // Runs even when the uninstall failed or threw: the instance is removed using the XML
        	 // mapper under USER_MAGIC_FOLDER_1, and only then is the progress thread stopped.
        	 String userPath = uninstallerProxy.substitute("$USER_MAGIC_FOLDER_1$");
        	 String xmlPath = userPath + File.separator + StaticVars.LOCKDOWN_DIR_NAME + File.separator + StaticVars.LOCKDOWN_XML_MAPPER;
        	 
        	 String instance = uninstallerProxy.substitute("$APP_SERVER_INSTANCE$");
        	 IISUtils.lockdownUninstallInstance(instance, xmlPath);
        	 
        	pstep.stopProgressThread();
        }
	}

}
