/*
 * Sets the logon account of each ColdFusion-related Windows service with sc.exe.
 * changeServiceLogonUsersForCF gets the service names from Common.serviceNames and runs one sc
 * config per service through changePermissions. It returns true only when every service succeeds.
 */
package com.adobe.coldfusion.lockdown.uninstall.windows;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class UninstallChangeLoginUsers 
{
	public boolean changeServiceLogonUsersForCF(String cfPath, String username, String password, String domainName, String instanceName,String coldFusionServiceName) 
	{
		Common common = new Common();
		String[] commands = null;
		ArrayList<String> serviceNames = common.serviceNames(cfPath,instanceName,coldFusionServiceName);
		int i = 0;
		for(String serviceName : serviceNames)
		{
			commands = new String[] {"cmd", "/C", "sc.exe config \"" + serviceName + "\" obj= \"" + domainName + "\\" + username + "\" password= " + "\"" + password + "\"" + " type= own" };
			
			if(changePermissions(commands, serviceName))
				i++;
		}
		// An empty service list gives 0 == 0, so it returns true.
		if (i == serviceNames.size())
			return true;
		else 
			return false;
	}
	
	/**
	 * Success is read from sc's stdout text, not its exit code.
	 */
	private boolean changePermissions(String[] commands, String serviceName) 
	{
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try 
		{
			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) 
			{
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}
			IALog.log(str.toString());
			String fullText = str.toString();
			// An optional service that is not installed counts too, as in the lockdown.
			if (fullText.contains("[SC] ChangeServiceConfig SUCCESS") || (fullText.contains("[SC] OpenService FAILED 1060:") && (serviceName.contains("ODBC Server") || serviceName.contains("ODBC Agent") || serviceName.contains("Add-onServices") || serviceName.contains(".NET Service"))))
				return true;
			else
				return false;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return false;
	}
}
