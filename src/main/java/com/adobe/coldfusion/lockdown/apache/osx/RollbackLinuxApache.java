/*
 * Undoes a ColdFusion lockdown on an Apache/Linux setup by draining a stack of completed steps in
 * reverse order. rollBackChanges pops each State, marks the step that failed in the summary
 * report, then reflectively calls the private method whose name equals the state's enum name,
 * passing the settings map. Each such method takes saved values from oldconfig.xml or
 * config_coldfusion.xml under the home directory, or from the settings map, and hands them to a
 * helper that reverts that one step. The methods return the helper's result, but rollBackChanges
 * discards it.
 */
package com.adobe.coldfusion.lockdown.apache.osx;

import com.adobe.coldfusion.lockdown.apache.core.ConfigureCFScriptsAlias;
import com.adobe.coldfusion.lockdown.apache.core.ShutDownPort;
import com.adobe.coldfusion.lockdown.core.CFAdminSettings;
import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.Connector;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.coldfusion.lockdown.core.linux.AddUMask;
import com.adobe.coldfusion.lockdown.core.linux.Auditing;
import com.adobe.coldfusion.lockdown.core.linux.ChangeRuntimeUser;
import com.adobe.coldfusion.lockdown.core.linux.SpecifyPermissionsToColdFusionDirectories;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class RollbackLinuxApache {

	private String sep = File.separator;
	private String HOME;
	/**
	 * Path of oldconfig.xml under HOME, read for keys such as cfpath, webserverconfdirectory and
	 * the CFScripts alias names.
	 */
	private String PROPERTIES_FILE;
	/**
	 * Path of config_coldfusion.xml under HOME, read for the user, group and shutdown port keys.
	 */
	private String PROPERTIES_FILE_CONFIG;
	/**
	 * Shared by every rollback method of this instance to read keys from either file.
	 */
	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

	/**
	 * With homeDir "/opt/ld" on Linux, the two paths become "/opt/ld/oldconfig.xml" and
	 * "/opt/ld/config_coldfusion.xml".
	 */
	public RollbackLinuxApache(String homeDir) {
		this.sep = File.separator;
		HOME = homeDir;
		PROPERTIES_FILE = HOME + sep + "oldconfig.xml";
		PROPERTIES_FILE_CONFIG = HOME + sep + "config_coldfusion.xml";
	}

	
	/**
	 * An empty stack returns true with nothing done. Otherwise the caller's stack is emptied by
	 * the pops and false is returned, whatever each step's rollback reports.
	 */
	public boolean rollBackChanges(Stack<State> state, HashMap<String, String> allCFSettingsAsked) {
		if (state.size() == 0) {
			return true;
		}

		final Common common = new Common();
		// Gives the info map for each State, from which the failed step's report entry is taken.
		HashMap<State, HashMap<String, String>> completeStateMap = common.stateMapping();

		// Generate the summary report with the passed states..
		StaticVars.summaryReportMap = common.getAllPassedStates(state);

		IALog.log("Rolling back any changes made during lockdown!");
		IALog.log(System.getProperty("line.separator"));

		// The size is captured before popping, so the check inside the loop is true only on the
		// first iteration.
		int passedSteps = state.size();
		while (state.size() > 0) {
			State methodFromEnum = state.pop();
			RollbackLinuxApache obj;
			
			// The first state popped is the last step that passed. The state after it in
			// stateMappingsUnixApache order, the step that failed, is recorded in the summary
			// report with status "false". The popped state must be in that list; when it is its
			// final entry, it is the step that failed and is marked itself.
			if(state.size() == passedSteps - 1){
				ArrayList<State> allApacheStates = common.stateMappingsUnixApache();
				int indexOfLastElement = allApacheStates.indexOf(methodFromEnum);
				// With a list [A, B, C], popping B gives index 1, so C is marked. Popping C gives
				// index 2, and since 3 is not below 3, C itself is marked. A state missing from
				// the list gives index -1, so A is chosen.
				State nextElement = indexOfLastElement + 1 < allApacheStates.size() ? allApacheStates.get(indexOfLastElement + 1) : methodFromEnum;
				HashMap<String, String> elementInfoFromMap = completeStateMap.get(nextElement);
				// Changes the map held inside completeStateMap in place; that same object is what
				// goes into the report.
				elementInfoFromMap.put("status", "false");
				StaticVars.summaryReportMap.put(nextElement, elementInfoFromMap);
			}
			
			IALog.log("Rolling back: " + methodFromEnum.name());
			// A fresh instance per state, so each rollback starts with its own reader.
			obj = new RollbackLinuxApache(HOME);
			String methodName = methodFromEnum.name();

			if (methodName.length() > 0) {

				// Each state is rolled back by the private method of the same name
				try {
					Class<? extends RollbackLinuxApache> objectInstance = obj.getClass();
					// Only the one-parameter HashMap signature is looked up, so each State must
					// have a private method of that exact shape. For changeShutdownPort this picks
					// the single-argument overload. No setAccessible call is needed, because the
					// invoking code is in the same class as the private methods.
					Method method = objectInstance
							.getDeclaredMethod(methodName, HashMap.class);
					// Any exception is printed and the loop goes on to the next state, so one
					// failed rollback never stops the rest.
					method.invoke(obj, allCFSettingsAsked);
				} catch (NoSuchMethodException | SecurityException ex) {
					ex.printStackTrace();
				} catch (IllegalAccessException ex) {
					ex.printStackTrace();
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				} catch (InvocationTargetException ex) {
					ex.printStackTrace();
				}
			}

		}
		return false;
	}

	/**
	 * Passes newuser, newgroup and the values stored under createuser and creategroup to
	 * UserService, which decides what to remove.
	 */
	private boolean createUser(HashMap<String, String> allCFSettingsAsked) {
		String username = readWritePropertiesFile.readPropertiesFile(
				"newuser", PROPERTIES_FILE_CONFIG);
		String groupname = readWritePropertiesFile.readPropertiesFile(
				"newgroup", PROPERTIES_FILE_CONFIG);
		String usercreated = readWritePropertiesFile.readPropertiesFile(
				"createuser", PROPERTIES_FILE_CONFIG);
		String groupcreated = readWritePropertiesFile.readPropertiesFile(
				"creategroup", PROPERTIES_FILE_CONFIG);
		UserService createUser = new UserService(HOME);

		if(createUser.removeGroupsAndUsers(username, groupname, usercreated,
						groupcreated)){
			return true;
		}

		return false;
	}
	
	/**
	 * Same as createUser but with the apache-specific keys from config_coldfusion.xml.
	 */
	private boolean createUserForApache(HashMap<String, String> allCFSettingsAsked) {
		String username = readWritePropertiesFile.readPropertiesFile(
				"apacheuser", PROPERTIES_FILE_CONFIG);
		String groupname = readWritePropertiesFile.readPropertiesFile(
				"apachegroup", PROPERTIES_FILE_CONFIG);
		String usercreated = readWritePropertiesFile.readPropertiesFile(
				"createuserapache", PROPERTIES_FILE_CONFIG);
		String groupcreated = readWritePropertiesFile.readPropertiesFile(
				"creategroupapache", PROPERTIES_FILE_CONFIG);
		UserService createUser = new UserService(HOME);

		if(createUser.removeGroupsAndUsers(username, groupname, usercreated,
						groupcreated)){
			return true;
		}

		return false;
	}

	/**
	 * The admin credentials and port come from the settings map, not from a file.
	 */
	private boolean changeCFAdminSettings(
			HashMap<String, String> allCFSettingsAsked) {
		CFAdminSettings cfadminSettings = new CFAdminSettings(HOME);

		String adminUsername = allCFSettingsAsked.get("adminUsername");
		String adminPassword = allCFSettingsAsked.get("adminPassword");
		String adminPort = allCFSettingsAsked.get("adminPort");

		if(cfadminSettings.revertCFAdminSettings(adminUsername, adminPassword, adminPort)){
			return true;
		}
		
		return false;
	}

	/**
	 * Here cfpath comes from the settings map, while most other methods read it from
	 * oldconfig.xml.
	 */
	private boolean setupFileSystemPermissionForCF(
			HashMap<String, String> allCFSettingsAsked) {
		SpecifyPermissionsToColdFusionDirectories restorePermissions = new SpecifyPermissionsToColdFusionDirectories(HOME);
		String cfPath = allCFSettingsAsked.get("cfpath");
		
		if(restorePermissions.restoreOrigPermissions(cfPath)){
			return true;
		}
		
		return false;

	}

	/**
	 * cfPath comes from oldconfig.xml and the admin user name from the settings map, under the key
	 * systemAdmin.
	 */
	private boolean changeRuntimeUser(
			HashMap<String, String> allCFSettingsAsked) {
		ChangeRuntimeUser revertRuntimeUser = new ChangeRuntimeUser(HOME);
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		String systemAdminUsername = allCFSettingsAsked.get("systemAdmin");
		
		if(revertRuntimeUser.revertRuntimeUser(cfPath, systemAdminUsername)){
			return true;
		}
		
		return false;
	}

	private boolean addApacheToGroup(HashMap<String, String> allCFSettingsAsked) {
		AddApacheToGroup revertHttpdConf = new AddApacheToGroup(HOME);
				
		if(revertHttpdConf.removeApacheFromGroup()){
			return true;
		}
		
		return false;
	}
	
	private boolean changeApacheFileSystemPermissions(HashMap<String, String> allCFSettingsAsked){
		ApacheWebrootPermissions restoreApacheWebrootPermissions = new ApacheWebrootPermissions(HOME);
		
		if(restoreApacheWebrootPermissions.restoreBackup()){
			return true;
		}
		
		
		return false;
	}

	private boolean changeDocumentRoot(HashMap<String, String> allCFSettingsAsked) {
		ApacheChangeDocumentRoot revertDocumentRoot = new ApacheChangeDocumentRoot(HOME);
		
		if(revertDocumentRoot.revertDocumentRoot()){
			return true;
		}
		
		return false ;
		
	}

	/**
	 * The literal "Apache" and "Linux" arguments pick the web server and platform for
	 * removeConnector, along with the conf directory saved in oldconfig.xml.
	 */
	private boolean addConnector(HashMap<String, String> allCFSettingsAsked) {
		Connector connector = new Connector(HOME);
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		String confDirectory = readWritePropertiesFile.readPropertiesFile("webserverconfdirectory", PROPERTIES_FILE);
		
		if(connector.removeConnector(confDirectory, cfPath, "Apache", "Linux")){
			return true;
		}
		
		
		return false;
	}

	private boolean changeCFSCriptsAliasServerXML(
			HashMap<String, String> allCFSettingsAsked) {
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		String aliasName = readWritePropertiesFile.readPropertiesFile("cfscriptsaliasnames", PROPERTIES_FILE);
		ConfigureCFScriptsAlias removeAliasFromServerxml = new ConfigureCFScriptsAlias(HOME);
		
		if(removeAliasFromServerxml.removeContextFromServerXml(cfPath, aliasName)){
			return true;
		}
		
		return false;
	}

	/**
	 * The alias is read under cfscriptssourceold. The helper takes the port before the password,
	 * unlike revertCFAdminSettings.
	 */
	private boolean changeCFSCriptsAliasAdmin(
			HashMap<String, String> allCFSettingsAsked){
		
		String aliasName = readWritePropertiesFile.readPropertiesFile("cfscriptssourceold", PROPERTIES_FILE);
		String adminUsername = allCFSettingsAsked.get("adminUsername");
		String adminPassword = allCFSettingsAsked.get("adminPassword");
		String adminPort = allCFSettingsAsked.get("adminPort");
		ConfigureCFScriptsAlias removeAliasFromAdmin = new ConfigureCFScriptsAlias(HOME);
		
		if(removeAliasFromAdmin.removeContextFromAdmin(aliasName, adminUsername, adminPort, adminPassword)){
			return true;
		}
		
		
		return false;
	}

	private boolean enableAuditing(HashMap<String, String> allCFSettingsAsked){
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		
		if(Auditing.removeAuditing(cfPath)){
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * The ColdFusion version is worked out from cfPath by LockDownApache before the umask is
	 * removed, so cfpath must already be in oldconfig.xml.
	 */
	private boolean addUmask(HashMap<String, String> allCFSettingsAsked){
		AddUMask revertUmask = new AddUMask(HOME);
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		LockDownApache lockdownApache = new LockDownApache();
		String cfVersion = lockdownApache.getColdFusionVersion(cfPath);
		
		if(revertUmask.removeUmask(cfPath, cfVersion))
		{
			return true;	
		}
		
		return false;
	}
	
	/**
	 * This overload matches the HashMap-only signature that rollBackChanges looks up, and it
	 * delegates with null for the two extra maps.
	 */
	private boolean changeShutdownPort(HashMap<String, String> allCFSettingsAsked){
		return changeShutdownPort(allCFSettingsAsked, null, null);
	}

	private boolean changeShutdownPort(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> websiteNameList, HashMap<String, String> appPoolMapping){
		ShutDownPort shutdownPort = new ShutDownPort(HOME);
		// The old port is read from config_coldfusion.xml, while cfpath comes from oldconfig.xml;
		// the two extra map parameters are not read.
		String oldPort = readWritePropertiesFile.readPropertiesFile("shutdownport", PROPERTIES_FILE_CONFIG);
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		
		if(shutdownPort.revertShutdownPort(oldPort, cfPath)){
			return true;
		}
		
		return false;
	}

}
