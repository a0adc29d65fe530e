/*
 * Starts, stops and restarts Apache and ColdFusion by launching external processes. The Unix
 * actions go through /bin/bash -c, with script paths, user names and ColdFusion action types
 * single-quoted by quoteForShell. The Windows actions either run the Apache binary directly or use
 * cmd /C with net stop and net start. Each public action builds a command array and hands it to
 * one of three runners, and each runner reads the child's standard output and then its standard
 * error to the end. runCommandAndReturnAllValues also waits and returns the exit code,
 * runCommandWithReturnValue returns the output text, and runCommandWithNoReturnValue only logs; no
 * state is kept between calls.
 */
package com.adobe.coldfusion.lockdown.apache.core;

import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class RestartServices {

	/**
	 * Each argument starts with a space because it is appended straight after the quoted script
	 * path, e.g. the quoted path plus " restart" gives '/path/script' restart.
	 */
	private static final String START_ARG_UNIX = " start";
	private static final String STOP_ARG_UNIX = " stop";
	private static final String RESTART_ARG_UNIX = " restart";

	/*
	 * This method runs the Apache control script on given path
	 * with the given argument (start, stop or restart) for Unix
	 * */
	private boolean restartApacheUnix(String apacheScriptPath, String serviceType){
		
        // exitVal starts at 0, so on an exception it is the isException flag that makes the result
        // false.
        int exitVal = 0;
        boolean isException = false;
        String errorValue=""; 
        String successValue="";
        try{
        	// Run the script through bash
        	String[] cmd = { "/bin/bash", "-c", quoteForShell(apacheScriptPath) + serviceType };        	

        	HashMap<String,String> values = runCommandAndReturnAllValues(cmd);
        	// The runner presets status to "1", so a command that could not be launched parses as
        	// exit code 1 and counts as failure; in that case the error and input keys are absent
        	// and errorValue becomes null.
        	exitVal = Integer.parseInt(values.get("status"));
        	errorValue = values.get("error");       
        	successValue = values.get("input");       
        }catch (Exception e){
        	isException = true;
        	return false;
        } finally {
        	// Success needs both a zero exit code and no exception; standard output is logged on
        	// success and standard error on failure.
        	if (exitVal == 0 && !isException){
        		IALog.log(successValue);
        		return true;
        	}
        	else{
        		IALog.log(errorValue);
        		return false;
        	}
        }
	}
	
	/**
	 * This and the two public methods below each log the attempt, run the script with their own
	 * action word, log the outcome and return the private runner's result unchanged.
	 */
	public boolean restartApacheUnix(String apacheScriptPath){
		IALog.log("Restarting apache");
		if (restartApacheUnix(apacheScriptPath, RESTART_ARG_UNIX)){
			IALog.log("Apache restarted successfully");
			return true;
		}
		else{
			IALog.log("Failed to restart apache");
			return false;
		}
	}
	
	public boolean startApacheUnix(String apacheScriptPath){
		IALog.log("Starting apache");
		if (restartApacheUnix(apacheScriptPath, START_ARG_UNIX)){
			IALog.log("Apache started successfully");
			return true;
		}
		else{
			IALog.log("Failed to start apache");
			return false;
		}
	}
	
	public boolean stopApacheUnix(String apacheScriptPath) {
		IALog.log("Stopping apache");
		if (restartApacheUnix(apacheScriptPath, STOP_ARG_UNIX)){
			IALog.log("Apache stopped successfully");
			return true;
		}
		else{
			IALog.log("Failed to stop apache");
			return false;
		}
	}
	
	/*
	 * This method restarts Coldfusion on given path
	 * Restarts for Unix
	 * */
	public boolean restartCFUnix(String cfPath){
		
		// The control script is expected at <cfPath>/bin/coldfusion and the whole path is quoted
		// as one word, e.g. cfPath /opt/cf gives '/opt/cf/bin/coldfusion' restart.
		String[] commands = { "/bin/bash", "-c",
				quoteForShell(cfPath + File.separator + "bin" + File.separator + "coldfusion") + " restart" };
		// The script's output and errors only reach the log and are not inspected; true is
		// returned once the runner has returned.
		runCommandWithNoReturnValue(commands);
		return true;
	}
	
	/*
	 * This method starts or stops Coldfusion on given path
	 * Starts or Stops for Unix
	 * */
	public boolean startStopCFUnix(String cfPath, String type){
		// type is quoted as well, so it reaches the script as a single word, e.g. type stop gives
		// '/opt/cf/bin/coldfusion' 'stop'.
		String[] commands = { "/bin/bash", "-c",
				quoteForShell(cfPath + File.separator + "bin" + File.separator + "coldfusion") + " " + quoteForShell(type) };
		runCommandWithNoReturnValue(commands);
		return true;
	}
	
	/*
	 * This method restarts Coldfusion on given path as the given user
	 * Restarts for Unix
	 * */
	public boolean restartCFUnixWithUser(String cfPath, String username){
		// sudo -u runs the script as the named account; the user name and the path are quoted
		// separately so neither can split into extra shell words.
		String[] commands = { "/bin/bash", "-c",
				"sudo -u " + quoteForShell(username) + " " + quoteForShell(cfPath + File.separator + "bin" + File.separator + "coldfusion") + " restart" };
		runCommandWithNoReturnValue(commands);
		return true;
	}
	
	/*
	 * This method starts or stops Coldfusion on given path as the given user
	 * Starts or Stops for Unix
	 * */
	public boolean startStopCFUnixWithUser(String cfPath, String type, String username){
		String[] commands = { "/bin/bash", "-c",
				"sudo -u " + quoteForShell(username) + " " + quoteForShell(cfPath + File.separator + "bin" + File.separator + "coldfusion") + " " + quoteForShell(type) };
		runCommandWithNoReturnValue(commands);
		return true;
	}
	
	// Wraps the value in single quotes so the shell takes it literally
	private String quoteForShell(String value){
		// Each embedded single quote becomes '\'' (close the quote, add an escaped quote, reopen),
		// e.g. a'b becomes 'a'\''b'; String.valueOf turns null into the text null instead of
		// throwing.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
	
	/*
	 * This method restarts Apache on given path
	 * Restarts for Windows in Manual Services
	 * */
	public boolean restartApacheWindowsManual(String apacheBinPath){
		
		// The binary is run directly, not through a shell, with restart as its only argument;
		// runCommandWithReturnValue returns "NA" if the process cannot be started.
		String[] commands = { apacheBinPath, "restart"};
		String returnValue = runCommandWithReturnValue(commands);
		if (returnValue.contains("")){
			return true;
		}
		return false;
	}
	
	
	
	/*
	 * This method restarts Apache on given path
	 * Restarts for Windows with commands provided
	 * */
	public boolean restartApacheWindows(String apacheBinPath){
		
		// -k and restart are passed as two separate arguments to the Apache binary, and the
		// captured standard output is logged before the check.
		String[] commands = { apacheBinPath, "-k", "restart"};
		String returnValue = runCommandWithReturnValue(commands);
		IALog.log(returnValue);

		if (returnValue.contains("")){
			return true;
		}
		return false;
	}	
	
	/*
	 * This method restarts Apache on given path
	 * Restarts for Windows using services
	 * */
	public boolean restartApacheWindowsUsingServices(String serviceName){
		
		// cmd /C runs net stop on the service name wrapped in double quotes so a name with spaces
		// stays one argument; net start is issued after the stop command's output has been read.
		String[] commands = { "cmd", "/C","net stop \"" + serviceName + "\""};
		String returnValue = runCommandWithReturnValue(commands);
		IALog.log(returnValue);

		if (returnValue.contains("")){
			commands = new String[]{"cmd", "/C", "net start \"" + serviceName + "\""};
			returnValue = runCommandWithReturnValue(commands);
			IALog.log(returnValue);
			
			return true;
		}
		return false;
	}
	
	/**
	 * Returns a map with the keys status, input and error. status is preset to "1", so callers see
	 * failure when exec throws or the wait is interrupted, and input and error are set only once
	 * the process has finished. Standard output is read to its end before standard error, and
	 * waitFor follows both reads, so exitValue is valid when it is stored.
	 */
	public HashMap<String,String> runCommandAndReturnAllValues(String[] commands){
		
		HashMap<String,String> returnValues = new HashMap<String,String>();
		returnValues.put("status", "1");
        Process proc;

        Runtime rt = Runtime.getRuntime();
        try {
        	
			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			
			String op = null;
			StringBuilder str = new StringBuilder();

			while ((op = stdInput.readLine()) != null) {
				// Each line gets the platform line separator appended, so the collected text ends
				// with a separator whenever the process printed anything.
				str.append(op); str.append(System.getProperty("line.separator"));
			}
			
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			
			String opError = null;
			StringBuilder strError = new StringBuilder();

			while ((opError = stdError.readLine()) != null) {
				strError.append(opError); strError.append(System.getProperty("line.separator"));
			}
			
			proc.waitFor();
			
			returnValues.put("input", str.toString() );
			returnValues.put("error", strError.toString() );
			returnValues.put("status", proc.exitValue() + "");
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return returnValues;
	}
	
	/**
	 * Returns the child's standard output as text, or "NA" if the process cannot be launched, and
	 * logs standard error only when it is non-empty. It does not wait for the exit code and
	 * returns once both streams reach end of file.
	 */
	public String runCommandWithReturnValue(String[] commands){
		
        Process proc;

        Runtime rt = Runtime.getRuntime();
        try {
			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) {
				str.append(op); str.append(System.getProperty("line.separator"));
			}
					
			// Read the error from the Process
			String opError = null;
			StringBuilder strError = new StringBuilder();

			while ((opError = stdError.readLine()) != null) {
				strError.append(opError); strError.append(System.getProperty("line.separator"));
			}
			
			if (strError.toString().length() > 0){
				IALog.log(strError.toString());
			}
			
			String fullText = str.toString();
			return fullText;
		} catch (IOException e1) {
			e1.printStackTrace();
			return "NA";
		}
	}
	
	/**
	 * Standard output and then standard error are each logged as one block; launch failures are
	 * only printed, and true is returned in every case.
	 */
	public boolean runCommandWithNoReturnValue(String[] commands){

		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			
			String op = null;
			StringBuffer inputLogs = new StringBuffer();
			
			while ((op = stdInput.readLine()) != null) {
				inputLogs.append(op); inputLogs.append(System.getProperty("line.separator"));
			}
			
			IALog.log(inputLogs.toString());
					
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			
			String opError = null;
			StringBuffer errorLogs = new StringBuffer();

			while ((opError = stdError.readLine()) != null) {
				errorLogs.append(opError); errorLogs.append(System.getProperty("line.separator"));
			}
			
			IALog.log(errorLogs.toString());
			
        }catch(IOException e1) {
			e1.printStackTrace();
		}
		return true;
		
	}

}
