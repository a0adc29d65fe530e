/*
 * Runs netsh to print the Windows firewall state for every profile, joins the output lines with no
 * separator, and returns true only when that text contains Constants.FIREWALLSTATUS_CHECK; an
 * IOException while starting or reading the command returns false.
 */
package com.adobe.coldfusion.lockdown.prerequisites;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FirewallStatus {
	public static boolean checkFirewallStatus()
	{
		String[] commands = new String[] {"netsh","advfirewall", "show", "all", "state"};
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
		 
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));
			String op = null;
			
			StringBuffer output = new StringBuffer();
			while ((op = stdInput.readLine()) != null)
			{
				output.append(op);
			}
			String status = output.toString();
			if(!status.contains(Constants.FIREWALLSTATUS_CHECK))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}
}
