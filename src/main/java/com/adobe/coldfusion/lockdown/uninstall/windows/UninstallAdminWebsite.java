/*
 * Runs Windows command-line tools to undo an admin website setup. appcmd deletes the IIS site,
 * wsconfig.exe removes the ColdFusion IIS connector from a site, and netsh deletes an SSL
 * certificate binding for an IP and port. Each method starts its own process, reads its output and
 * turns it into a boolean. The methods share no state, so callers decide the order.
 */
package com.adobe.coldfusion.lockdown.uninstall.windows;

import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class UninstallAdminWebsite {
	private String  sep = File.separator;

	public boolean removeWebsite(String adminWebsiteName) {
		// appcmd.exe is located through the WINDIR environment variable under system32\inetsrv.
		String commands[] = {System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "delete", "site", adminWebsiteName};
		Runtime rt = java.lang.Runtime.getRuntime();
		try {
			 // Success here means only that the process started and its output was drained; the
			 // exit code is not read, so false comes only from an IOException such as a missing
			 // executable.
			 Process proc = rt.exec(commands);

		     BufferedReader stdInput = new BufferedReader(new 
		         InputStreamReader(proc.getInputStream()));
		        
		     // read the output from the command
		     String op = null;
		     while ((op = stdInput.readLine()) != null) {
		    	 IALog.log(op);
		     }
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean removeConnector(String websiteNameOrConfDirectory, String cfPath) {
		String commands[];
		String websiteName = websiteNameOrConfDirectory;
		IALog.log(Constants.ADMINWEBSITE_CONNECTOR_REMOVE_MESSAGE + websiteName);
		// The tool is taken from the runtime\bin folder under cfPath and asked to remove the IIS
		// connector for the given site.
		commands = new String[]{cfPath + sep + "runtime" + sep + "bin" + sep + "wsconfig.exe", "-remove", "-ws", "IIS", "-site", websiteName};
		Runtime rt = java.lang.Runtime.getRuntime();
		try {
			 Process proc = rt.exec(commands);

		     BufferedReader stdInput = new BufferedReader(new 
		         InputStreamReader(proc.getInputStream()));
		        
		     // read the output from the command
		     String op = null;
		     StringBuffer result = new StringBuffer();
		     // Output lines are joined with no separator, so the check below searches one
		     // continuous string.
		     while ((op = stdInput.readLine()) != null) {
		    	 result.append(op);
		     }
		     // Removal counts as done only when the output contains the expected confirmation
		     // text.
		     if(!result.toString().contains(Constants.ADMINWEBSITE_CONNECTOR_REMOVE_CHECK))
		    	 return false;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
		
	public boolean removeCertificate(String adminWebsiteName, String ipAddress, String adminWebsitePort) {
		String commands[] = {"netsh", "http", "delete", "sslcert", "ipport=\"" + ipAddress + ":" + adminWebsitePort + "\""};
		Runtime rt = java.lang.Runtime.getRuntime();
		try {
			 Process proc = rt.exec(commands);

		     BufferedReader stdInput = new BufferedReader(new 
		         InputStreamReader(proc.getInputStream()));
		     // Standard output is read to its end first, then the error stream.
		     BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
		     
		     // read the output from the command
		     String op = null;
		     StringBuffer result = new StringBuffer();
		     while ((op = stdInput.readLine()) != null) {
		    	 result.append(op);		    	 
		     }
		     
		     String opError = null;
		     StringBuffer resultError = new StringBuffer();
		     while ((opError = stdError.readLine()) != null) {
		    	 resultError.append(opError);
		     }
		     
		     // Exit code 0 means the binding was deleted; otherwise, matching text in either
		     // stream is taken to mean the binding was already absent, which also counts as
		     // success.
		     if(proc.waitFor() == 0) 
		    	 return true;
		     else if(result.toString().contains(Constants.ADMINWEBSITE_REMOVE_CERTIFICATE_CHECK1) || resultError.toString().contains(Constants.ADMINWEBSITE_REMOVE_CERTIFICATE_CHECK2)) {
		    	 IALog.log(Constants.ADMINWEBSITE_REMOVE_CERTIFICATE_DOESNT_EXIST);
		    	 return true;
		     }
		     // Neither the exit code nor any known text matched, so both streams are logged for
		     // diagnosis.
		     IALog.log(result.toString());
		     IALog.log(resultError.toString());
		     return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see the interruption.
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
