/*
 * Runs the actual lockdown with the settings gathered in StaticVars, showing progress on a
 * separate thread while it works. LockDownColdFusion gets the lockdown folder plus the web roots,
 * properties and application pools. When it reports failure, the IIS changes are rolled back with
 * LockdownIIS and failure flags are set before a non-fatal install exception is raised. The
 * progress thread is stopped in every outcome.
 */
package com.adobe.ia.action.coldfusion;

import com.adobe.coldfusion.lockdown.core.win.LockDownColdFusion;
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

public class LockdownColdFusion extends CustomCodeAction
{

	@Override
	public String getInstallStatusMessage()
	{
		return "ColdFusion Lockdown";
	}

	@Override
	public String getUninstallStatusMessage()
	{
		return null;
	}

	@Override
	public long getEstimatedTimeToInstall(InstallerProxy ip)
	{
		return 30000L;
	}
	
	@Override
	public long getEstimatedTimeToUninstall(UninstallerProxy ip)
	{
		return 30000L;
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException
	{
		IALog.installerProxy = installerProxy;
		String lockDownPath = installerProxy.substitute("$USER_MAGIC_FOLDER_2$");
		
		///configuring progressbar
		ProgressbarStep progressbarStep = new ProgressbarStep(ip);
		// The progress step runs on its own thread so it can advance while startColdFusionLockDown
		// blocks this one.
		Thread progressThread = new Thread(progressbarStep);
		
		installerProxy.substitute("$WEBSITE_TO_LOCKDOWN$");
		LockDownColdFusion lockDownColdFusionIns = new LockDownColdFusion(lockDownPath);
		// The thread is started inside the try, so the finally block stops it whether the lockdown
		// succeeds, fails or throws.
		try
		{
			
			//starting the progress here
			progressThread.start();
			
			if (!lockDownColdFusionIns.startColdFusionLockDown(StaticVars.allWebroots, StaticVars.cfLockdownProperties, StaticVars.allApplicationPools))
			{
				LockdownIIS lockdownIIS = new LockdownIIS(lockDownPath);
				// Rollback gets the same properties, pools and web roots that the lockdown used,
				// so it undoes exactly those sites.
				lockdownIIS.rollbackIIS(StaticVars.cfLockdownProperties, StaticVars.allApplicationPools, StaticVars.allWebroots);
				installerProxy.setVariable("$QUIT_CUSTOM_CODE_FAILED$", String.valueOf(true));
				
				installerProxy.setVariable("$LOCKDOWN_SUCCESSFUL$", "0");
				throw new NonfatalInstallException();
			}
			else
			{
				IALog.log("ColdFusion has been locked down."); 
				// The success path clears the quit flag but leaves $LOCKDOWN_SUCCESSFUL$
				// unchanged.
				installerProxy.setVariable("$QUIT_CUSTOM_CODE_FAILED$", String.valueOf(false));
			}
		}
		catch (Exception e)
		{
			// Every Exception lands here, including the NonfatalInstallException thrown after
			// rollback, which is replaced by a new one carrying its message; the stack trace goes
			// to the debug log.
			installerProxy.setVariable("$LOCKDOWN_SUCCESSFUL$", "0");
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String sStackTrace = sw.toString(); 
			IALog.debug(sStackTrace);
			throw new NonfatalInstallException(e.getMessage());
		}
		finally {		
			//stopping the progress here	
			progressbarStep.stopProgressThread();	
		}
	}

	@Override
	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
	{
	}
}
