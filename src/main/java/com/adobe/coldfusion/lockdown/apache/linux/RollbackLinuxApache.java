package com.adobe.coldfusion.lockdown.apache.linux;

import com.adobe.coldfusion.lockdown.apache.core.ConfigureCFScriptsAlias;
import com.adobe.coldfusion.lockdown.apache.core.ShutDownPort;
import com.adobe.coldfusion.lockdown.apache.osx.ApacheChangeDocumentRoot;
import com.adobe.coldfusion.lockdown.core.CFAdminSettings;
import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.Connector;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.coldfusion.lockdown.core.linux.AddUMask;
import com.adobe.coldfusion.lockdown.core.linux.Auditing;
import com.adobe.coldfusion.lockdown.core.linux.ChangeRuntimeUser;
import com.adobe.coldfusion.lockdown.core.linux.CreateUser;
import com.adobe.coldfusion.lockdown.core.linux.SpecifyPermissionsToColdFusionDirectories;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Undoes lockdown steps by popping the State stack and calling the private method of this class
 * whose name equals the state name and whose only parameter is a HashMap. Values saved during
 * lockdown are read back from oldconfig.xml under HOME.
 */
public class RollbackLinuxApache {

	private String sep = File.separator;
	private String HOME;
	private String PROPERTIES_FILE;
	private String PROPERTIES_FILE_CONFIG;

	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();
	public RollbackLinuxApache(String homeDir) {
		this.sep = File.separator;
		this.HOME = homeDir;
		this.PROPERTIES_FILE = HOME + sep + "oldconfig.xml";
		// The user steps and changeShutdownPort read this file; every other step reads oldconfig.xml.
		this.PROPERTIES_FILE_CONFIG = HOME + sep + "config_coldfusion.xml";
	}

	/**
	 * Method to roll back the user changes done so far
	 *
	 * @param Stack<State> state - The states that were passed during lockdown, rolled back in reverse order
	 * @param HashMap<String, String> allCFSettingsAsked - The information of user selected during lockdown
	 * @return - true if there was nothing to roll back, false otherwise
	 * */
	public boolean rollBackChanges(Stack<State> state, HashMap<String, String> allCFSettingsAsked) {

		// Reverse the changes based on state and state mappings
		if (state.size() == 0) {
			return true;
		}
		Common common = new Common();
		HashMap<State, HashMap<String, String>> completeStateMap = common.stateMapping();
		// The summary is built from the full stack before popping starts, so it lists every state
		// that was reached.
		StaticVars.summaryReportMap = common.getAllPassedStates(state);

		IALog.log("Rolling back any changes made during lockdown!");
		IALog.log(System.getProperty("line.separator"));
		int passedSteps = state.size();
		while (state.size() > 0) {
			State methodFromEnum = state.pop();
			// The first state popped is the last step that passed; the state after it in
			// stateMappingsUnixApache, the step that failed, is marked false in the summary. When
			// it is the last entry, it is the step that failed and is marked itself.
			if(state.size() == passedSteps - 1) {
				ArrayList<State> allApacheStates = common.stateMappingsUnixApache();
				int indexOfLastElement = allApacheStates.indexOf(methodFromEnum);
				State nextElement = indexOfLastElement + 1 < allApacheStates.size() ? allApacheStates.get(indexOfLastElement + 1) : methodFromEnum;
				HashMap<String, String> elementInfoFromMap = completeStateMap.get(nextElement);
				elementInfoFromMap.put("status", "false");
				StaticVars.summaryReportMap.put(nextElement, elementInfoFromMap);
			}

			IALog.log("Rolling back: " + methodFromEnum.name());

			// Each state name matches a private rollback method of this class
			RollbackLinuxApache obj = new RollbackLinuxApache(HOME);
			String methodName = methodFromEnum.name();

			if(methodName.length() > 0) {
				Method method;
				try {
					// The lookup matches only methods taking a single HashMap, so a rollback
					// method with any other signature is not found by its state name.
					method = obj.getClass().getDeclaredMethod(methodName, HashMap.class);
					method.invoke(obj, allCFSettingsAsked);
				} catch (NoSuchMethodException | SecurityException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}

		// This means something was rolled back, whether or not each step succeeded.
		return false;
	}

	/**
	 * Remove the user which was created during the lockdown process.
	 *
	 * @param HashMap<String, String> allCFSettingsAsked
	 * @return boolean
	 * */
	private boolean createUser(HashMap<String, String> allCFSettingsAsked) {
		String username = readWritePropertiesFile.readPropertiesFile("newuser", PROPERTIES_FILE_CONFIG);
		String groupname = readWritePropertiesFile.readPropertiesFile("newgroup", PROPERTIES_FILE_CONFIG);
		CreateUser createUser = new CreateUser(HOME);
		if(createUser.removeGroupsAndUsers(username, groupname)){
			return true;
		}
		return false;
	}

	/**
	 * Roll Back the user which is used for Apache lockdown
	 *
	 * @param HashMap<String, String> allCFSettingsAsked
	 * @return boolean
	 * */
	private boolean createUserForApache(HashMap<String, String> allCFSettingsAsked) {
		String username = readWritePropertiesFile.readPropertiesFile("apacheuser", PROPERTIES_FILE_CONFIG);
		String groupname = readWritePropertiesFile.readPropertiesFile("apachegroup", PROPERTIES_FILE_CONFIG);
		CreateUser createUser = new CreateUser(HOME);
		if(createUser.removeGroupsAndUsersApache(username, groupname)){
			return true;
		}
		return false;
	}

	/**
	 * Method to Revert all the CF-ADMIN Settings
	 *
	 * @param HashMap<String, String> allCFSettingsAsked
	 * @return boolean
	 * */
	private boolean changeCFAdminSettings(HashMap<String, String> allCFSettingsAsked) {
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
	 * Revert the file system permissions where ColdFusion is installed
	 *
	 * @param HashMap<String, String> allCFSettingsAsked
	 * @return boolean
	 * */
	private boolean setupFileSystemPermissionForCF(HashMap<String, String> allCFSettingsAsked) {
		SpecifyPermissionsToColdFusionDirectories restorePermissions = new SpecifyPermissionsToColdFusionDirectories(
				HOME);
		String cfPath = allCFSettingsAsked.get("cfpath");
		if(restorePermissions.restoreOrigPermissions(cfPath)){
			return true;
		}
		return false;
	}

	/**
	 * Revert the user running ColdFusion
	 *
	 * @param HashMap<String, String> allCFSettingsAsked
	 * @return boolean
	 * */
	private boolean changeRuntimeUser(HashMap<String, String> allCFSettingsAsked) {
		ChangeRuntimeUser revertRuntimeUser = new ChangeRuntimeUser(HOME);
		// cfpath comes from oldconfig.xml here, while setupFileSystemPermissionForCF takes it from
		// allCFSettingsAsked.
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		String systemAdminUsername = allCFSettingsAsked.get("systemAdmin");
		if(revertRuntimeUser.revertRuntimeUser(cfPath, systemAdminUsername)){
			return true;
		}
		return false;
	}

	/**
	 * Remove the Apache user from the group it was added to
	 *
	 * @param HashMap<String, String> allCFSettingsAsked
	 * @return boolean
	 * */
	private boolean addApacheToGroup(HashMap<String, String> allCFSettingsAsked) {
		AddApacheToGroup revertHttpdConf = new AddApacheToGroup(
				HOME);
		if(revertHttpdConf.removeApacheFromGroup()){
			return true;
		}
		return false;
	}

	/**
	 * Restore the backed up Apache webroot permissions
	 *
	 * @param HashMap<String, String> allCFSettingsAsked
	 * @return boolean
	 * */
	private boolean changeApacheFileSystemPermissions(HashMap<String, String> allCFSettingsAsked) {
		ApacheWebrootPermissions restoreApacheWebrootPermissions = new ApacheWebrootPermissions(
				HOME);
		if(restoreApacheWebrootPermissions.restoreBackup()){
			return true;
		}
		return false;
	}

	/**
	 * Change the document root path of the Apache Web Server to old path
	 *
	 * @param HashMap<String, String> allCFSettingsAsked
	 * @return boolean
	 * */
	private boolean changeDocumentRoot(HashMap<String, String> allCFSettingsAsked) {
		ApacheChangeDocumentRoot revertDocumentRoot = new ApacheChangeDocumentRoot(
				HOME);
		if(revertDocumentRoot.revertDocumentRoot()){
			return true;
		}
		return false;
	}

	/**
	 * Remove the connector configured for Apache
	 *
	 * @param HashMap<String, String> allCFSettingsAsked
	 * @return boolean
	 * */
	private boolean addConnector(HashMap<String, String> allCFSettingsAsked) {
		Connector connector = new Connector(
				HOME);
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		String confDirectory = readWritePropertiesFile.readPropertiesFile("webserverconfdirectory", PROPERTIES_FILE);
		if(connector.removeConnector(confDirectory, cfPath, "Apache", "Linux")) {
			return true;
		}
		return false;
	}

	/**
	 * Remove the CFScripts alias context from server.xml
	 *
	 * @param HashMap<String, String> allCFSettingsAsked
	 * @return boolean
	 * */
	private boolean changeCFSCriptsAliasServerXML(HashMap<String, String> allCFSettingsAsked) {
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		String aliasName = readWritePropertiesFile.readPropertiesFile("cfscriptsaliasnames", PROPERTIES_FILE);
		ConfigureCFScriptsAlias removeAliasFromServerxml = new ConfigureCFScriptsAlias(
				HOME);
		if(removeAliasFromServerxml.removeContextFromServerXml(cfPath, aliasName)) {
			return true;
		}
		return false;
	}

	/**
	 * Removes the CFScripts alias from the ColdFusion Administrator, using the alias source saved
	 * before lockdown under cfscriptssourceold.
	 */
	private boolean changeCFSCriptsAliasAdmin(HashMap<String, String> allCFSettingsAsked) {
		String aliasName = readWritePropertiesFile.readPropertiesFile("cfscriptssourceold", PROPERTIES_FILE);
		String adminUsername = allCFSettingsAsked.get("adminUsername");
		String adminPassword = allCFSettingsAsked.get("adminPassword");
		String adminPort = allCFSettingsAsked.get("adminPort");
		ConfigureCFScriptsAlias removeAliasFromAdmin = new ConfigureCFScriptsAlias(
				HOME);
		if(removeAliasFromAdmin.removeContextFromAdmin(aliasName, adminUsername, adminPort, adminPassword)) {
			return true;
		}
		return false;
	}

	/**
	 * Removes the auditing that was added under the ColdFusion install path.
	 */
	private boolean enableAuditing(HashMap<String, String> allCFSettingsAsked) {
		Auditing Auditing = new Auditing();
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		if(Auditing.removeAuditing(cfPath)) {
			return true;
		}
		return false;
	}

	/**
	 * Removes the umask. The ColdFusion version is taken from the install path because removeUmask
	 * needs it.
	 */
	private boolean addUmask(HashMap<String, String> allCFSettingsAsked) {
		AddUMask revertUmask = new AddUMask(HOME);
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		LockDownApache lockdownApache = new LockDownApache();
		String cfVersion = lockdownApache.getColdFusionVersion(cfPath);
		if(revertUmask.removeUmask(cfPath, cfVersion)) {
			return true;
		}
		return false;
	}

	/**
	 * Single-map form of changeShutdownPort, matched by the rollback lookup.
	 */
	private boolean changeShutdownPort(HashMap<String, String> allCFSettingsAsked) {
		return changeShutdownPort(allCFSettingsAsked, null, null);
	}

	/**
	 * Restores the shutdown port saved in config_coldfusion.xml. The two extra map parameters are
	 * unused.
	 */
	private boolean changeShutdownPort(HashMap<String, String> allCFSettingsAsked,
			HashMap<String, String> websiteNameList, HashMap<String, String> appPoolMapping) {
		ShutDownPort shutdownPort = new ShutDownPort(HOME);
		String oldPort = readWritePropertiesFile.readPropertiesFile("shutdownport", PROPERTIES_FILE_CONFIG);
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		if(shutdownPort.revertShutdownPort(oldPort, cfPath)) {
			return true;
		}
		return false;
	}
}
