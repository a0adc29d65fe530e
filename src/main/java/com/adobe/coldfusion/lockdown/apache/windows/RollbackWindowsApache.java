/*
 * Reverts Windows Apache lockdown steps. rollBackChanges pops completed State values off a stack
 * and, on the first pop, marks the following step in StaticVars.summaryReportMap as failed. For
 * each popped state it then calls, by reflection, a private method with the same name. Each such
 * method reads saved values from oldconfig.xml, or config_coldfusion.xml for the shutdown port,
 * plus the settings map passed in, and hands them to a core helper's revert call. The stack must
 * hold states in the order they were applied, so the latest step is undone first.
 */
package com.adobe.coldfusion.lockdown.apache.windows;

import com.adobe.coldfusion.lockdown.apache.core.ConfigureCFScriptsAlias;
import com.adobe.coldfusion.lockdown.core.CFAdminSettings;
import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.Connector;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.coldfusion.lockdown.core.win.CFRegistryPermissions;
import com.adobe.coldfusion.lockdown.core.win.ChangeLogonUsers;
import com.adobe.coldfusion.lockdown.core.win.CreateUser;
import com.adobe.coldfusion.lockdown.core.win.ShutDownPort;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Instances hold only paths and a properties reader, so rollBackChanges can build a fresh one for
 * every step it reverts.
 */
public class RollbackWindowsApache
{

	private String	sep	= File.separator;
	/**
	 * Every helper gets this home directory, and both property file paths are built from it.
	 */
	private String	HOME;
	/**
	 * Holds the values saved before lockdown; most revert methods read cfpath and their other old
	 * values from here.
	 */
	private String	PROPERTIES_FILE;
	private String PROPERTIES_FILE_SHUTDOWN;

	ReadWritePropertiesFile	readWritePropertiesFile	= new ReadWritePropertiesFile();

	/**
	 * For example, homeDir "C:\lockdown" gives C:\lockdown\oldconfig.xml and
	 * C:\lockdown\config_coldfusion.xml.
	 */
	public RollbackWindowsApache(String homeDir)
	{
		this.sep = File.separator;
		this.HOME = homeDir;
		this.PROPERTIES_FILE = HOME + this.sep + "oldconfig.xml";
		this.PROPERTIES_FILE_SHUTDOWN = this.HOME + this.sep + "config_coldfusion.xml";
	}

	/**
	 * Returns true only when the stack is empty. After any rollback it returns false whatever the
	 * reverts did, because the invoked methods' boolean results are discarded. The stack is left
	 * empty.
	 */
	public boolean rollBackChanges(Stack<State> state, HashMap<String, String> allCFSettingsAsked)
	{

		// An empty stack means there is nothing to roll back.
		if (state.size() == 0)
		{
			return true;
		}
		Common common = new Common();
		// Gives the per-state detail maps whose "status" entry is overwritten for the failed step
		// below.
		HashMap<State, HashMap<String, String>> completeStateMap = common.stateMapping();
		StaticVars.summaryReportMap = common.getAllPassedStates(state);
		HashMap<String, String> elementInfoFromMap;
		// Captured before popping so the first iteration can be recognised. For example, with 3
		// passed states the first pop leaves size 2, which equals 3 - 1.
		int passedSteps = state.size();
		while (state.size() > 0)
		{

			State methodFromEnum = state.pop();
			// The first state popped is the last step that passed.
			if (state.size() == passedSteps - 1)
			{
				// mark the step following the last passed one, the step that failed, as failed in
				// the summary report
				ArrayList<State> allApacheStates = common.stateMappingsWindowsApache();
				int indexOfLastElement = allApacheStates.indexOf(methodFromEnum);
				// When the popped state is the last entry of the Windows Apache ordering, it is the
				// step that failed. If indexOf returns -1, entry 0 is marked instead.
				State nextElement = indexOfLastElement + 1 < allApacheStates.size() ? allApacheStates.get(indexOfLastElement + 1) : methodFromEnum;
				elementInfoFromMap = completeStateMap.get(nextElement);
				// This changes the map held in completeStateMap directly, then stores it in the
				// report under the failed state.
				elementInfoFromMap.put("status", "false");
				StaticVars.summaryReportMap.put(nextElement, elementInfoFromMap);
			}

			// Here we have to roll back with reversed order.
			IALog.log("Rolling back: " + methodFromEnum.name());
			// A new instance with the same home directory serves as the reflection target for this
			// step.
			RollbackWindowsApache obj = new RollbackWindowsApache(this.HOME);
			String methodName = methodFromEnum.name();
			// each state is reverted by the private method of the same name
			try
			{
				// getDeclaredMethod finds private methods, but only those whose single parameter
				// is declared exactly as HashMap. Each State name must match a method name below
				// exactly, case included, for example changeCFSCriptsAliasServerXML.
				Method method = obj.getClass().getDeclaredMethod(methodName, HashMap.class);
				// Invoking a private method succeeds without setAccessible because the caller is
				// the declaring class. Exceptions thrown inside a revert arrive wrapped in
				// InvocationTargetException.
				method.invoke(obj, allCFSettingsAsked);

			}
			catch (NoSuchMethodException | SecurityException e)
			{
				// Failures are only printed, so the loop goes on and still reverts the remaining,
				// earlier states.
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}

		}
		return false;
	}

	@SuppressWarnings("unused")
	private boolean createUser(HashMap<String, String> allCFSettingsAsked)
	{
		CreateUser createUser = new CreateUser(this.HOME);
		if (createUser.removeUser(allCFSettingsAsked))
		{
			return true;
		}
		else
		{
			return false;
		}

	}
	
	@SuppressWarnings("unused")
	private boolean createUserForApache(HashMap<String, String> allCFSettingsAsked)
	{
		CreateUser createUser = new CreateUser(this.HOME);
		if (createUser.removeUserApache(allCFSettingsAsked))
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	@SuppressWarnings("unused")
	private boolean changeCFAdminSettings(HashMap<String, String> allCFSettingsAsked)
	{
		CFAdminSettings cfadminSettings = new CFAdminSettings(this.HOME);
		String adminUsername = allCFSettingsAsked.get("adminUsername");
		String adminPassword = allCFSettingsAsked.get("adminPassword");
		String adminPort = allCFSettingsAsked.get("adminPort");
		if (cfadminSettings.revertCFAdminSettings(adminUsername, adminPassword,adminPort))
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	@SuppressWarnings("unused")
	private boolean addConnector(HashMap<String, String> allCFSettingsAsked)
	{
		Connector connector = new Connector(this.HOME);
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		String confDirectory = readWritePropertiesFile.readPropertiesFile("webserverconfdirectory", PROPERTIES_FILE);
		
		if (connector.removeConnector(confDirectory, cfPath, "Apache", "Windows"))
		{
			return true;
		}
		else
		{
			return false;
		}

	}
	
	@SuppressWarnings("unused")
	private boolean changeApacheFileSystemPermissions(HashMap<String, String> allCFSettingsAsked)
	{
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		String webserverHome =readWritePropertiesFile.readPropertiesFile("webserverHome", PROPERTIES_FILE);
		String systemAdminUser = allCFSettingsAsked.get("systemAdmin");
		String systemAdminUserDomainName = allCFSettingsAsked.get("systemAdminDomain");
		CreateAndConfigureUserForApache revertFilesystemPermissions = new CreateAndConfigureUserForApache(this.HOME);
		if (revertFilesystemPermissions.revertFileSystemPermissionsApache(cfPath, webserverHome, systemAdminUser,
				systemAdminUserDomainName))
		{
			return true;
		}
		else
		{
			return false;
		}

	}


	@SuppressWarnings("unused")
	private boolean changeRegistryPermissions(HashMap<String, String> allCFSettingsAsked)
	{
		IALog.log(com.adobe.coldfusion.lockdown.core.win.Constants.ROLLBACK_UNINSTALLREGISTRYPERM_START);
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		CFRegistryPermissions cfRegistrPerm = new CFRegistryPermissions(this.HOME);
		if (cfRegistrPerm.revertRegistryPermission(allCFSettingsAsked, cfPath))
		{
			IALog.log(com.adobe.coldfusion.lockdown.core.win.Constants.ROLLBACK_UNINSTALLREGISTRYPERM_SUCCESS);
			return true;
		}
		IALog.log(com.adobe.coldfusion.lockdown.core.win.Constants.ROLLBACK_UNINSTALLREGISTRYPERM_FAIL);
		return false;
	}

	@SuppressWarnings("unused")
	private boolean setupFileSystemPermissionForCF(HashMap<String, String> allCFSettingsAsked)
	{
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		String systemAdminUser = allCFSettingsAsked.get("systemAdmin");
		String systemAdminUserDomainName = allCFSettingsAsked.get("systemAdminDomain");
		SpecifyPermissions revertCFFileSystemPermissions = new SpecifyPermissions(this.HOME);
		if (revertCFFileSystemPermissions.revertCFFileSystemPermissions(cfPath, systemAdminUser, systemAdminUserDomainName))
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	@SuppressWarnings("unused")
	private boolean changeServiceLogonUsersForCF(HashMap<String, String> allCFSettingsAsked)
	{
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		String instanceName = readWritePropertiesFile.readPropertiesFile("instancename", PROPERTIES_FILE);
		ChangeLogonUsers changeLogonUsers = new ChangeLogonUsers(this.HOME);
		if (changeLogonUsers.revertChangeLogonUsers(allCFSettingsAsked, cfPath, instanceName))
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	@SuppressWarnings("unused")
	private boolean changeServiceLogonUsersForApache(HashMap<String, String> allCFSettingsAsked)
	{
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		CreateAndConfigureUserForApache changeLogonUserForApache = new CreateAndConfigureUserForApache(this.HOME);
		if (changeLogonUserForApache.revertChangeLogonUsers(allCFSettingsAsked, cfPath))
		{
			return true;
		}
		else
		{
			return false;
		}

	}
	
	@SuppressWarnings("unused")
	private boolean changeApacheWebrootPermissions(HashMap<String, String> allCFSettingsAsked)
	{
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		String systemAdminUser = allCFSettingsAsked.get("systemAdmin");
		String systemAdminUserDomainName = allCFSettingsAsked.get("systemAdminDomain");
		String fileUploadStatus = readWritePropertiesFile.readPropertiesFile("fileuploadstatus", PROPERTIES_FILE);
		String webrootUploadDirectory = readWritePropertiesFile.readPropertiesFile("webrootPathUpload", PROPERTIES_FILE);
		String webrootPath = readWritePropertiesFile.readPropertiesFile("webrootPath", PROPERTIES_FILE);
		SpecifyPermissions revertWebrootPermissions = new SpecifyPermissions(this.HOME);
		if (revertWebrootPermissions.revertPermissionsApacheWebroot(cfPath, systemAdminUser, systemAdminUserDomainName,
				webrootPath, fileUploadStatus, webrootUploadDirectory))
		{
			return true;
		}
		else
		{
			return false;
		}

	}
	
	@SuppressWarnings("unused")
	private boolean changeCFSCriptsAliasServerXML(HashMap<String, String> allCFSettingsAsked)
	{
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		String aliasName = readWritePropertiesFile.readPropertiesFile("cfscriptsaliasnames", PROPERTIES_FILE);
		ConfigureCFScriptsAlias removeAliasFromServerxml = new ConfigureCFScriptsAlias(this.HOME);
		if (removeAliasFromServerxml.removeContextFromServerXml(cfPath, aliasName))
		{
			return true;
		}
		else
		{
			return false;
		}

	}
	
	@SuppressWarnings("unused")
	private boolean changeCFSCriptsAliasAdmin(HashMap<String, String> allCFSettingsAsked)
	{
		String aliasName = readWritePropertiesFile.readPropertiesFile("cfscriptssourceold", PROPERTIES_FILE);
		String adminUsername = allCFSettingsAsked.get("adminUsername");
		String adminPassword = allCFSettingsAsked.get("adminPassword");
		String adminPort = allCFSettingsAsked.get("adminPort");
		ConfigureCFScriptsAlias removeAliasFromAdmin = new ConfigureCFScriptsAlias(this.HOME);
		if (removeAliasFromAdmin.removeContextFromAdmin(aliasName,adminUsername,adminPort,adminPassword))
		{
			return true;
		}
		else
		{
			return false;
		}

	}	

	@SuppressWarnings("unused")
	private boolean changeShutdownPort(HashMap<String, String> allCFSettingsAsked)
	{
		IALog.log(com.adobe.coldfusion.lockdown.core.win.Constants.ROLLBACK_SHUTDOWNPORT_START);
		ShutDownPort shutdownPort = new ShutDownPort(this.HOME);
		// The old shutdown port is read from config_coldfusion.xml, the cf path from oldconfig.xml
		// like the other steps.
		String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
		String oldPort = readWritePropertiesFile.readPropertiesFile("shutdownport", PROPERTIES_FILE_SHUTDOWN);
		String coldFusionServiceName = allCFSettingsAsked.get("coldFusionServiceName");
		if (shutdownPort.revertShutdownPort(oldPort, cfPath, coldFusionServiceName))
		{
			IALog.log(com.adobe.coldfusion.lockdown.core.win.Constants.ROLLBACK_SHUTDOWNPORT_SUCCESS);
			return true;
		}
		IALog.log(com.adobe.coldfusion.lockdown.core.win.Constants.ROLLBACK_SHUTDOWNPORT_FAIL);
		return false;
	}
	
}
