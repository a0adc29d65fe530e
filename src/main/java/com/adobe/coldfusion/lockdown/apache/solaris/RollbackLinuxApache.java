package com.adobe.coldfusion.lockdown.apache.solaris;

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
 * Undoes lockdown steps by calling, through reflection, the private method whose name equals each
 * State's name. Renaming or removing such a method is not caught when compiling.
 */
public class RollbackLinuxApache {

	
	private String sep = File.separator;
	private String HOME;
	private String PROPERTIES_FILE;
	private String PROPERTIES_FILE_CONFIG;
	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();
	
	public RollbackLinuxApache(String homeDir)
	{
		this.sep = File.separator;
		this.HOME = homeDir;
		// oldconfig.xml holds values saved before lockdown, such as cfpath, webserverconfdirectory
		// and the cfscripts alias keys.
		this.PROPERTIES_FILE = this.HOME + this.sep + "oldconfig.xml";
		this.PROPERTIES_FILE_CONFIG = this.HOME + this.sep + "config_coldfusion.xml";
	}
	
	/*
	 * Method to invoke functions in the Stack to roll back changes.
	 */
	@SuppressWarnings("unchecked")
	public boolean rollBackChanges(Stack<State> state, HashMap<String, String> allCFSettingsAsked)
	{
		// Returns true only when there is nothing to undo. After any rollback the result is always
		// false, even if every step succeeded.
		if(state.size() == 0)
		{
			return true;
		}
		
		Common common = new Common();
		HashMap<State, HashMap<String, String>> completeStateMap = common.stateMapping();
		// Built before popping, because popping empties the stack the summary is taken from.
		StaticVars.summaryReportMap = common.getAllPassedStates(state);
		IALog.log("Rolling back any changes made during lockdown!");
		IALog.log(System.getProperty("line.separator"));
		int passedSteps = state.size();
		while(state.size() > 0)
		{
			// The stack is popped, so the most recently completed step is undone first.
			State methodFromEnum = state.pop();
			if(state.size() == passedSteps - 1)
			{
				// On the first entry, the last step that passed, the state that follows it in the
				// Solaris Apache order, the step that failed, is marked with status "false" in the
				// summary. This assumes the state is in that list; the last entry is marked itself.
				ArrayList<State> allApacheStates = common.stateMappingsSolarisApache();
				int indexOfLastElement = allApacheStates.indexOf(methodFromEnum);
				State nextElement = indexOfLastElement + 1 < allApacheStates.size() ? allApacheStates.get(indexOfLastElement + 1) : methodFromEnum;
				HashMap<String, String> elementInfoFromMap = completeStateMap.get(nextElement);
				elementInfoFromMap.put("status", "false");
				StaticVars.summaryReportMap.put(nextElement, elementInfoFromMap);	
			}
			
			IALog.log("Rolling back: " +methodFromEnum.name());
			// A fresh instance per step, so no field values carry over between steps.
			RollbackLinuxApache obj = new RollbackLinuxApache(HOME);
			String methodName = methodFromEnum.name();
			if(methodName.length() > 0)
			{
				try {
					// Only a declared method with exactly one HashMap parameter is found. Any
					// other signature causes NoSuchMethodException.
					if(methodName.equals("changeShutdownPort"))
					{
						obj.changeShutdownPort(allCFSettingsAsked, new HashMap<String, String>(), new HashMap<String, String>());
					}
					else
					{
						Method method = (Method) obj.getClass().getDeclaredMethod(methodName, new Class[]{HashMap.class});
						// The boolean the step returns is discarded, so a failed revert is not
						// recorded.
						method.invoke(obj, allCFSettingsAsked);
					}
				} catch (NoSuchMethodException | SecurityException e) {
					// Each failure is printed and the loop goes on, so one broken step does not
					// stop the remaining rollbacks.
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
		return false;
	}
	
	/*
	 * This method rolls back all the changes made to the ColdFusion Administrator settings
	 */
	private boolean changeCFAdminSettings(HashMap<String, String> allCFSettingsAsked) {
		CFAdminSettings cfadminSettings = new CFAdminSettings(this.HOME);
		// A key missing from the map passes null through.
		String adminUsername = allCFSettingsAsked.get("adminUsername");
		String adminPassword = allCFSettingsAsked.get("adminPassword");
		String adminPort = allCFSettingsAsked.get("adminPort");
		if(cfadminSettings.revertCFAdminSettings(adminUsername, adminPassword,adminPort))
		{
			return true;
		}
		
		return false;
	}
	
	/*
	 * This method is responsible for rolling back any permission changes
	 * made during Lockdown to CF Directories.
	 * Invokes:- SpecifyPermissionsToColdFusionDirectories class.
	 */
	private boolean setupFileSystemPermissionForCF(HashMap<String, String> allCFSettingsAsked) {
		SpecifyPermissionsToColdFusionDirectories restorePermissions = new SpecifyPermissionsToColdFusionDirectories(this.HOME);
		String cfPath = allCFSettingsAsked.get("cfpath");
		if(restorePermissions.restoreOrigPermissions(cfPath))
		{
			return true;
		}
		return false;
	}
	
	/*
	 * This method rolls back any runtime user changes done
	 * in cf
	 */
	private boolean changeRuntimeUser(HashMap<String, String> allCFSettingsAsked) {
		ChangeRuntimeUser revertRuntimeUser = new ChangeRuntimeUser(this.HOME);
		// The install path comes from the saved file, while the user comes from the answers given
		// this run.
		String cfPath = this.readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		String systemAdminUsername = allCFSettingsAsked.get("systemAdmin");
		if(revertRuntimeUser.revertRuntimeUser(cfPath,systemAdminUsername))
		{
			return true;
		}
		return false;
	}
	
	/*
	 * This method removes the user who runs apache
	 * from the group it was added to
	 */
	private boolean addApacheToGroup(
			HashMap<String, String> allCFSettingsAsked) {
		AddApacheToGroup revertHttpdConf = new AddApacheToGroup(this.HOME);
		if(revertHttpdConf.removeApacheFromGroup())
		{
			return true;
		}
		return false;
	}
	
	/*
	 * This roll back method can be used to roll back any
	 * file system permission changes..
	 */
	private boolean changeApacheFileSystemPermissions(HashMap<String, String> allCFSettingsAsked) {
		ApacheWebrootPermissions restoreApacheWebrootPermissions = new ApacheWebrootPermissions(this.HOME);
		if(restoreApacheWebrootPermissions.restoreBackup())
		{
			return true;
		}
		return false;
	}
	
	/*
	 * This method rollback changes done to documentRoot in the ServerRoot httpdconf file of apache.
	 */
	private boolean changeDocumentRoot(
			HashMap<String, String> allCFSettingsAsked) {
		ApacheChangeDocumentRoot revertDocumentRoot = new ApacheChangeDocumentRoot(this.HOME);
		if(revertDocumentRoot.revertDocumentRoot())
		{
			return true;
		}
		return false;
	}
	
	
	/*
	 * This method removes any connectors added.
	 */
	private boolean addConnector(HashMap<String, String> allCFSettingsAsked) {
		Connector connector = new Connector(this.HOME);
		String cfPath = this.readWritePropertiesFile.readPropertiesFile("cfpath", this.PROPERTIES_FILE);
		String confDirectory = this.readWritePropertiesFile.readPropertiesFile("webserverconfdirectory", this.PROPERTIES_FILE);
		if(connector.removeConnector(confDirectory,cfPath, "Apache", "Linux"))
		{
			return true;
		}
		return false;
	}
	
	
	/*
	 * Removes any alias added in CF server.xml 
	 * for cfscripts
	 */
	@SuppressWarnings("static-access")
	private boolean changeCFSCriptsAliasServerXML(
			HashMap<String, String> allCFSettingsAsked) {
		
		String cfPath = this.readWritePropertiesFile.readPropertiesFile("cfpath", this.PROPERTIES_FILE);
		// Reads cfscriptsaliasnames, whereas the admin-side removal below reads
		// cfscriptssourceold.
		String aliasName = this.readWritePropertiesFile.readPropertiesFile("cfscriptsaliasnames", this.PROPERTIES_FILE);
		ConfigureCFScriptsAlias removeAliasFromServerxml = new ConfigureCFScriptsAlias(this.HOME);	
		if(removeAliasFromServerxml.removeContextFromServerXml(cfPath,aliasName))
		{
			return true;
		}
		return false;
	}
	
	/*
	 * Removes any alias added in CF Administrator (!)
	 * for cfscripts
	 */
	private boolean changeCFSCriptsAliasAdmin(
			HashMap<String, String> allCFSettingsAsked) {
		String aliasName = this.readWritePropertiesFile.readPropertiesFile("cfscriptssourceold", this.PROPERTIES_FILE);
		String adminUsername = allCFSettingsAsked.get("adminUsername");
		String adminPassword = allCFSettingsAsked.get("adminPassword");
		String adminPort = allCFSettingsAsked.get("adminPort");
		ConfigureCFScriptsAlias removeAliasFromAdmin = new ConfigureCFScriptsAlias(this.HOME);
		
		if(removeAliasFromAdmin.removeContextFromAdmin(aliasName,adminUsername,adminPort,adminPassword))
		{
			return true;
		}
		return false;
	}	
	
	/*
	 * Removes enabling of any auditing that would have happened
	 * due to lockdown
	 */
	private boolean enableAuditing(HashMap<String, String> allCFSettingsAsked) {
		new Auditing();
		String cfPath = this.readWritePropertiesFile.readPropertiesFile("cfpath", this.PROPERTIES_FILE);
		if(Auditing.removeAuditing(cfPath))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	/*
	 * Removes any UMask values that would have been set.
	 */
	private boolean addUmask(HashMap<String, String> allCFSettingsAsked) {
		AddUMask revertUmask = new AddUMask(this.HOME);	
		String cfPath = this.readWritePropertiesFile.readPropertiesFile("cfpath", this.PROPERTIES_FILE);
		LockDownApache lockdownApache = new LockDownApache();
		// The version is read from the install at cfPath and passed to removeUmask.
		String cfVersion = lockdownApache.getColdFusionVersion(cfPath);
		if(revertUmask.removeUmask(cfPath,cfVersion))
		{
			return true;
		}
		return false;
	}
	
	/*
	 * Removes any changes done to the shutdown port used to stop cfusion..
	 */
	private boolean changeShutdownPort(
			HashMap<String, String> allCFSettingsAsked,
			HashMap<String, String> websiteNameList, HashMap<String, String> appPoolMapping) {
		
		ShutDownPort shutdownPort = new ShutDownPort(this.HOME);
		// The old port comes from config_coldfusion.xml, not from oldconfig.xml like the other
		// values.
		String oldPort = this.readWritePropertiesFile.readPropertiesFile("shutdownport", this.PROPERTIES_FILE_CONFIG);
		String cfPath = this.readWritePropertiesFile.readPropertiesFile("cfpath", this.PROPERTIES_FILE);
				
		if(shutdownPort.revertShutdownPort(oldPort,cfPath))
		{
			return true;
		}
		return false;
	}
	
	
}
