/*
 * Tests whether a username and password are accepted by the operating system by actually creating
 * a local account with them and then deleting it again. On Windows a single net user /add call
 * sets both name and password. Elsewhere useradd creates the account and a second bash call pipes
 * "name:password" into chpasswd. Every command goes through runCommand, whose map of "status",
 * "input" and "error" the callers inspect, and any text on standard error counts as failure and is
 * logged.
 */
package com.adobe.coldfusion.lockdown.prerequisites;

import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;

public class CheckPasswordPolicy {
	
	public CheckPasswordPolicy(){
		
	}
	
	/**
	 * Returns true only when account creation, and off Windows the password assignment too, ran
	 * with empty standard error; the outcome of the final deletion does not change the result.
	 */
	public boolean checkPasswordPolicy(String username,String password){
		String[] commands = null, passwordCommands = null;
		// user input is passed as separate arguments, never spliced into a command line
		if (File.separator.contentEquals("\\")) {
             commands = new String[] {"net", "user", "/add", username, password};
		} 
		else {		
			 // Giving the name as "$1" after the "bash" placeholder for $0 keeps it one argument
			 // to useradd even if it holds spaces or quotes.
			 commands = new String[] {"/bin/bash", "-c", "useradd \"$1\"", "bash", username};
             passwordCommands = new String[] {"/bin/bash", "-c", "echo \"$1:$2\" | chpasswd", "bash", username, password};
		}	
		HashMap<String, String> commandValues = runCommand(commands);
		String status = commandValues.get("status");
		// Status is "false" only when exec or reading threw IOException, and then false is
		// returned with no cleanup attempted.
		if(status.contentEquals("true")){
			if(commandValues.get("error").length() > 0){
				IALog.log(commandValues.get("error"));
				return false;
			}else
			{
				if(!File.separator.contentEquals("\\")){
					HashMap<String, String> assignPassword = runCommand(passwordCommands);
					if(assignPassword.get("status").contentEquals("true")){
						if(assignPassword.get("error").length()>0){
							IALog.log(assignPassword.get("error"));
							// The password was rejected, so the account made by the first command
							// is removed before reporting failure.
							deleteCreatedUser(username);
							return false;
						}
					}else
					{
						deleteCreatedUser(username);
						return false;
					}
				}
				if(deleteCreatedUser(username))
					return true;
				else
					return true;
			}
		}
	return false;	
	}
	
	private boolean deleteCreatedUser(String username){
		String[] commands = null;
		if (File.separator.contentEquals("\\")) {
             commands = new String[] {"net", "user", "/delete", username};
		} 
		else {		
			 commands = new String[] {"/bin/bash", "-c", "userdel \"$1\"", "bash", username};
		}	
		
		HashMap<String, String> commandValues = runCommand(commands);
		String status = commandValues.get("status");
		if(status.contentEquals("true")){
			if(commandValues.get("error").length()>0){
				IALog.log(commandValues.get("error"));
				return false;}
			else{
				IALog.log(commandValues.get("input"));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The map always holds "status", but "input" and "error" are set only once status is "true",
	 * so callers must test status before reading them; standard output is read to its end before
	 * standard error.
	 */
	private HashMap<String, String> runCommand(String[] commands)
	{
		HashMap<String, String> returnValue = new HashMap<String, String>();
		returnValue.put("status", "false");
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try {
			proc = rt.exec(commands);
			// net asks whether to go on when the password is longer than 14 characters; its default
			// answer, Y, is written to the input, which is then closed so no question waits on it.
			OutputStream answer = proc.getOutputStream();
			answer.write(("Y" + System.getProperty("line.separator")).getBytes());
			answer.close();
			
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
