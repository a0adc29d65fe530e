/*
 * Switches the Windows logon account of every service returned by Common.serviceNames to a given
 * domain user by running sc.exe config for each one, then stops and starts those same services.
 * Before any change, the StartName that wmic reports is saved under OriginalServiceNameUsername in
 * config_coldfusion.xml under HOME. The save goes through the Properties object loaded in the
 * constructor. Success needs every sc.exe call to pass, and only then is
 * State.changeServiceLogonUsersForCF pushed onto the caller's stack. revertChangeLogonUsers
 * repeats the sc.exe and restart steps with the system admin account taken from the settings map.
 */
package com.adobe.coldfusion.lockdown.core.win;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Stack;

public class ChangeLogonUsers {

	/**
	 * Full path of the properties file; the constructor sets it, and getExistingServiceLogonUsers
	 * writes back to it.
	 */
	private String PROPERTIES_FILE;
	/**
	 * Loaded once from PROPERTIES_FILE; getExistingServiceLogonUsers adds a key to it and writes
	 * the whole object back.
	 */
	private Properties props;

	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

	public ChangeLogonUsers(String HOME) {
		PROPERTIES_FILE = HOME + File.separator + "config_coldfusion.xml";
		this.props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
	}
	
	/**
	 * Returns true only when sc.exe succeeded for each service and both restart passes ran; one
	 * failed service skips the restart and leaves the state stack untouched. The old account is
	 * read before any sc.exe call, while the services still run under it.
	 */
	public boolean changeServiceLogonUsersForCF(String cfPath, String username, String password, String domainName, String osType, Stack<State> state, String instanceName, String coldFusionServiceName){
		
		IALog.log(Constants.CHANGESERVICELOGONUSERS_WINDOWS_START);
		
		Common common = new Common();
		ArrayList<String> serviceNames = common.serviceNames(cfPath, instanceName, coldFusionServiceName);

		String[] commands = null;
		int successCount = 0;
		
		getExistingServiceLogonUsers(serviceNames);

		for(String serviceName: serviceNames){
			// Example: domainName CORP and username cfuser give obj= CORP\cfuser; type= own makes
			// the service run in its own process.
			commands = new String[] { "sc.exe", "config", serviceName, "obj=", domainName + "\\" + username, "password=", password, "type=", "own" };
			IALog.log(Constants.CHANGESERVICELOGONUSERS_WINDOWS_CHECK + serviceName);
			
			if(changePermissions(commands, serviceName)){
				successCount++;
			}
		}
		
		// With an empty service list, successCount and size are both 0, so the method goes on to
		// restart nothing, pushes the state and returns true.
		if(successCount == serviceNames.size()){
			IALog.log(Constants.CHANGESERVICELOGONUSERS_WINDOWS_SUCCESS);
		
			//Restart CF services
			IALog.log(Constants.CHANGESERVICELOGONUSERS_WINDOWS_RESTARTCF_START);
			// Stop runs on every service before start runs on any. Because restartCFServices
			// returns true in every case, reaching this test always leads to the push and true.
			if(restartCFServices(serviceNames, "stop") && restartCFServices(serviceNames, "start")){
				IALog.log(Constants.CHANGESERVICELOGONUSERS_WINDOWS_RESTARTCF_SUCCESS);
				state.push(State.changeServiceLogonUsersForCF);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * type is passed straight to Common.startStopServiceWindows; only a case-insensitive "stop"
	 * selects the stop-failure message, and any other value gets the start-failure one.
	 */
	private boolean restartCFServices(ArrayList<String> serviceNames, String type) {
		
		int successCount = 0;
		Common common = new Common();
		
		for (String serviceName : serviceNames) {
				
			if(common.startStopServiceWindows(serviceName, type)){
				successCount++;
			}
		}
			
		/* Failures to stop or start a service are only logged; the method still reports success.
		 * */	
		if(successCount != serviceNames.size()){
			if (type.toLowerCase().contentEquals("stop")) {
				IALog.log(Constants.CHANGESERVICELOGONUSERS_WINDOWS_RESTARTCF_STOP_FAIL);	
			} else{
				IALog.log(Constants.CHANGESERVICELOGONUSERS_WINDOWS_RESTARTCF_START_FAIL);
			}
		}
		return true;		
	}

	/**
	 * The loop breaks after the first element, so only that service's StartName is stored, under
	 * one fixed key; an empty list writes nothing. The result is always true.
	 */
	private boolean getExistingServiceLogonUsers(ArrayList<String> serviceNames) {
		
		for (Iterator iterator = serviceNames.iterator(); iterator.hasNext();) {
			
			String serviceName = (String) iterator.next();
			String[] commands = {"wmic", "service", "where", "name=\""+serviceName+"\"", "get", "StartName"};
					
			String returnValue = runCommandWithReturnValue(commands);
			props.put("OriginalServiceNameUsername",returnValue);
			readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
			
			break;
		}
		
		return true;
	}
	
	/**
	 * Runs the command and returns its first line that passes the filter below, untrimmed; an
	 * IOException while starting or reading gives "NA".
	 */
	private String runCommandWithReturnValue(String[] commands) {
		
		Runtime runtime = Runtime.getRuntime();
		BufferedReader stdInput = null;
		
		try {
			Process proc = runtime.exec(commands);
			stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			
			String op = null;
			StringBuilder output = new StringBuilder();
			
			while((op = stdInput.readLine()) != null){
				/**
				 * Output will have following format:
				 * StartName
				 * NT AUTHORITY\NetworkService
				 * 
				 * So return the 2nd line, i.e., discard the 1st line. Condition op.trim().contains("StartName") checks for the line that contains "StartName"
				 * and op.trim().length()>1 ignores empty lines
				 * */
	    		if(op.trim().contains("StartName") || op.trim().length()<=1){
	    			continue;
	    		}
	    		return op;
	    	}
	    	// Reached only when every line was skipped; output is never appended to, so this
	    	// returns an empty string.
	    	return output.toString();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return "NA";
	}


	/**
	 * Drains stdout fully before opening stderr and logs both. The exit code is not read: the
	 * result comes only from text matches on stdout.
	 */
	private boolean changePermissions(String[] commands, String serviceName) {
		
		Runtime runtime = Runtime.getRuntime();
		BufferedReader stdInput = null;
		BufferedReader stdError = null;

		try {	

			Process proc = runtime.exec(commands);
			stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			String op = null;
			StringBuilder output = new StringBuilder();
			while((op = stdInput.readLine()) != null){
				output.append(op);
				output.append(System.getProperty("line.separator"));
			}
			IALog.log(output.toString());

			stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

			String opError = null;
			StringBuilder errorOutput = new StringBuilder();
			while((opError = stdError.readLine()) != null){
				errorOutput.append(opError);
				errorOutput.append(System.getProperty("line.separator"));
			}

			if(errorOutput.length()>0){
				IALog.log(errorOutput.toString());
			}
			
			/**
			 * This condition ensures that for the services which are not installed on system CF doesn't stop with lockdown, 
			 * most probably this will fail for following odbc services
			 * **/
			
			String fullText = output.toString();
			if(fullText.contains("[SC] ChangeServiceConfig SUCCESS")){
				return true;
			} else if(fullText.contains("[SC] OpenService FAILED 1060:") && (serviceName.contains("ODBC Server") || serviceName.contains("ODBC Agent") || serviceName.contains("Add-onServices") || serviceName.contains(".NET Service"))){
					return true;
			}
			
			return false;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Reads the settings map keys coldFusionServiceName, systemAdmin, systemAdminDomain and
	 * systemAdminPassword. It keeps the same all-or-nothing rule as changeServiceLogonUsersForCF,
	 * but pushes no state.
	 */
	public boolean revertChangeLogonUsers(HashMap<String, String> allCFSettingsAsked, String cfPath, String instanceName){
		
		Common common = new Common();
		ArrayList<String> serviceNames = common.serviceNames(cfPath, instanceName, allCFSettingsAsked.get("coldFusionServiceName"));

		String[] commands = null;
		int successCount = 0;
		
		String systemAdminUser = allCFSettingsAsked.get("systemAdmin");
		String systemAdminDomain = allCFSettingsAsked.get("systemAdminDomain");
		String systemAdminPassword = allCFSettingsAsked.get("systemAdminPassword");

		for(String serviceName: serviceNames){
			 commands =  new String[] {"sc.exe", "config", serviceName, "obj=", systemAdminDomain + "\\" + systemAdminUser, "password=", systemAdminPassword, "type=", "own" };
			 // A service counts if sc reports success, or if it is an optional service that
			 // is not installed.
			 if (changePermissions(commands, serviceName)) {
				 successCount++;
			 }
		}

		if(successCount == serviceNames.size()){

			//Restart Cf Services
			if(restartCFServices(serviceNames, "stop") && restartCFServices(serviceNames, "start")){
				return true;
			}
		}
		return false;
	}

}
