/*
 * Decides whether a user account exists by running an operating-system lookup and treating any
 * standard error output as "not found". On Windows a local net user lookup runs first, and only if
 * it writes to standard error is a /DOMAIN lookup tried. Elsewhere id -u runs through bash with
 * the name passed as "$1". userExistence returns the same status, input and error map as the
 * password check, and "error" is read only after status is "true".
 */
package com.adobe.coldfusion.lockdown.prerequisites;

import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class CheckUserExists {
	
	public CheckUserExists(){
		
	}
	
	/**
	 * Returns true when the local lookup, or on Windows the domain lookup, writes nothing to
	 * standard error; false when both fail or a command could not be started.
	 */
	public boolean checkUserExists(String userName,String domainName){
		String[] commands = null, domainCommands = null;
		// user input is passed as separate arguments, never spliced into a command line
		if (File.separator.contentEquals("\\")) {
             commands = new String[] {"net", "user", userName};
             domainCommands = new String[] {"net", "user", "/DOMAIN", userName};
		} 
		else {		
			 commands = new String[] {"/bin/bash", "-c", "id -u \"$1\"", "bash", userName};
		}	
		HashMap<String, String> commandValues = userExistence(commands);
		String status = commandValues.get("status");
		if(status.contentEquals("true")){
			if(commandValues.get("error").length()>0){
				IALog.log(commandValues.get("error"));
				// The local error has already been logged at this point even if the domain lookup
				// then succeeds.
				if (File.separator.contentEquals("\\")) {
					HashMap<String, String> assignPassword = userExistence(domainCommands);
					if(assignPassword.get("status").contentEquals("true")){
						if(assignPassword.get("error").length()>0){
							IALog.log(assignPassword.get("error"));
							return false;
						}
					}else
					{
						return false;
					}
					return true;
				}
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Standard output is read to its end before standard error, and "input" and "error" are added
	 * only when no IOException occurred.
	 */
	private HashMap<String, String> userExistence(String[] commands)
	{
		HashMap<String, String> returnValue = new HashMap<String, String>();
		returnValue.put("status", "false");
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try {
			proc = rt.exec(commands);
			
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
         
			String op = null;
			StringBuilder output = new StringBuilder();
			while((op = stdInput.readLine()) != null) {
				output.append(op);
				output.append(System.getProperty("line.separator"));
			}
			
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
	         
			
			String opError = null;
			StringBuilder errorOutput = new StringBuilder();
			while((opError = stdError.readLine()) != null) {
				errorOutput.append(opError);
				errorOutput.append(System.getProperty("line.separator"));
			}
         
			
			returnValue.put("status", "true");
			returnValue.put("input", output.toString());
			returnValue.put("error", errorOutput.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return returnValue;
	}
}
