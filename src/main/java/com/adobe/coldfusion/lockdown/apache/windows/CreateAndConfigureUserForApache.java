package com.adobe.coldfusion.lockdown.apache.windows;

import com.adobe.coldfusion.lockdown.apache.core.RestartServices;
import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;
import java.util.Stack;

/**
 * This class takes care of doing all necessary work of revoking permissions to
 * folders/files for service account running Apacheserver
 *
 */
public class CreateAndConfigureUserForApache {

	private String HOME;
	private String PROPERTIES_FILE;
	private Properties props;
	private String sep;
	private String FOLDER_AUTHENTICATION;
	private String FILE_AUTHENTICATION;

	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

	/**
	 * HomeDir "C:\lockdown" gives "C:\lockdown\oldconfig.xml" and
	 * "C:\lockdown\CF_FileSystemPermission\webserverHome.xml". props is loaded once here and the
	 * whole object is rewritten on each save.
	 */
	public CreateAndConfigureUserForApache(String homeDir) {

		HOME = homeDir;
		PROPERTIES_FILE = HOME + File.separator + "oldconfig.xml";
		props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
		sep = File.separator;
		FOLDER_AUTHENTICATION = HOME + sep + "CF_FileSystemPermission";
		FILE_AUTHENTICATION = FOLDER_AUTHENTICATION + sep + "webserverHome.xml";

	}

	/*
	 * method for changing the file system permissions for apache
	 *
	 * @param webserverWebroot
	 *
	 * @param apacheUsername
	 *
	 * @param apacheUserDomainName
	 *
	 * @param webserverConfDirectory
	 *
	 * @param systemAdminUsername
	 *
	 * @param systemAdminUserDomainName
	 *
	 * @param apacheRestartType
	 *
	 * @param apacheConnectorNumber
	 *
	 * @param cfPath
	 *
	 * @param apacheBinPath
	 *
	 * @param state
	 *
	 * @return boolean value for success or failure
	 */

	public boolean changeFileSystemPermissions(String webserverWebroot, String apacheUsername,
	                                           String apacheUserDomainName, String webserverConfDirectory, String systemAdminUsername,
	                                           String systemAdminUserDomainName, String apacheRestartType, int apacheConnectorNumber,
	                                           String cfPath, String apacheBinPath, Stack<State> state) {

		// Step 5 - Changing File System Permissions for Apache

		IALog.log(Constants.CREATEANDCONFIG_FILEPERMISSIONS_START);
		boolean result;
		result = givePermissionsToFiles(webserverWebroot, apacheUsername, apacheUserDomainName,
		                                webserverConfDirectory, systemAdminUsername, systemAdminUserDomainName, apacheConnectorNumber,
		                                cfPath);

		// A failed permission step returns before the restart and before the state is pushed.
		if (!result) {
			IALog.log(Constants.CREATEANDCONFIG_FILEPERMISSIONS_FAIL);
			return false;
		}
		IALog.log(Constants.CREATEANDCONFIG_FILEPERMISSIONS_SUCCESS);

		// Step 6 - Restarting the Apache Service
		IALog.log(Constants.RESTARTAPACHE_START);
		RestartServices restartApache = new RestartServices();
		// Only the exact, case-sensitive value "manual" selects the manual restart; any other
		// value uses the service restart. The restart result is not checked, so the state is
		// pushed either way.
		if (apacheRestartType.contentEquals("manual"))
			restartApache.restartApacheWindowsManual(apacheBinPath);
		else
			restartApache.restartApacheWindows(apacheBinPath);

		state.push(State.changeApacheFileSystemPermissions);
		return true;

	}

	/*
	 * method for giving permissions
	 *
	 * @param webserverWebroot
	 *
	 * @param apacheUsername
	 *
	 * @param apacheUserDomainName
	 *
	 * @param webserverConfDirectory
	 *
	 * @param systemAdminUsername
	 *
	 * @param systemAdminUserDomainName
	 *
	 * @param apacheConnectorNumber
	 *
	 * @param cfPath
	 *
	 * @return boolean value for success or failure
	 */

	private boolean givePermissionsToFiles(String webserverWebroot, String apacheUsername,
	                                       String apacheUserDomainName, String webserverConfDirectory, String systemAdminUsername,
	                                       String systemAdminUserDomainName, int apacheConnectorNumber, String cfPath) {

		// Strips one trailing "/" or "\", so appending sep does not double it. For example,
		// "C:\Apache24\conf\" becomes "C:\Apache24\conf". An empty string throws
		// StringIndexOutOfBoundsException.
		String checkLastCharater = webserverConfDirectory.substring(webserverConfDirectory.length() - 1);
		if (checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
			webserverConfDirectory = webserverConfDirectory.substring(0, (webserverConfDirectory.length() - 1));

		Common getCommand = new Common();
		LockDownApache lockdownApache = new LockDownApache();

		// Apache home is the parent of the conf directory
		String apacheHome = webserverConfDirectory + sep + "..";

		// Writing apache home to properties file
		props.put("webserverHome", apacheHome);
		// The home is stored unnormalised, e.g. "C:\Apache24\conf\..". It is written before the
		// backup, so it is kept even if the backup fails.
		readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);

		IALog.log(Constants.CREATEANDCONFIG_BACKUP_START);
		// The backup must run before any grant below, so the saved ACLs are the ones from before
		// lockdown.
		boolean permissionsSave = takeBackup(apacheHome, lockdownApache);

		if (permissionsSave) {

			IALog.log(Constants.CREATEANDCONFIG_BACKUP_SUCCESS);
			String permissions, path;

			path = "\"" + apacheHome + "\" ";

			// System admin & admins has full permissions

			permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUsername
			              + "\":" + "(OI)(CI)F /T /Q /C";
			// Each account is granted twice on the same path: once with (OI)(CI), which makes
			// files and subfolders inherit the entry, and once without. /T walks the tree, /C
			// continues past errors and /Q quiets success messages. The results of these commands
			// are not checked, so this method returns true whenever the backup step passed.
			lockdownApache.runCommandWithReturnValue(getCommand.getCommandForFilePermissions(
			                                             path, false, permissions));

			permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUsername
			              + "\":" + "F /T /Q /C";
			lockdownApache.runCommandWithReturnValue(getCommand.getCommandForFilePermissions(
			                                             path, false, permissions));

			permissions = "Administrators:" + "(OI)(CI)F /T /Q /C";
			lockdownApache.runCommandWithReturnValue(getCommand.getCommandForFilePermissions(
			                                             path, false, permissions));

			permissions = "Administrators:" + "F /T /Q /C";
			lockdownApache.runCommandWithReturnValue(getCommand.getCommandForFilePermissions(
			                                             path, false, permissions));

			// Apache user has read and execute permissions to its contents

			permissions = "\"" + apacheUserDomainName + "\\" + apacheUsername
			              + "\":" + "(OI)(CI)(R,X) /T /Q /C";
			lockdownApache.runCommandWithReturnValue(getCommand.getCommandForFilePermissions(
			                                             path, false, permissions));

			permissions = "\"" + apacheUserDomainName + "\\" + apacheUsername
			              + "\":" + "(R,X) /T /Q /C";
			lockdownApache.runCommandWithReturnValue(getCommand.getCommandForFilePermissions(
			                                             path, false, permissions));

			IALog.log(Constants.CREATEANDCONFIG_CHANGEPERM_SUCCESS + apacheHome + Constants.CREATEANDCONFIG_CHANGEPERM_SUCCESS2
			          + apacheUsername);

			// Change's the file system permission for Apache's log folder
			File logDirectory = new File(apacheHome + sep + "logs");

			// Logs directory permissions
			if (logDirectory.exists() && logDirectory.isDirectory()) {

				// Only the logs folder gets write and modify on top of read and execute, and only
				// when it exists.
				path = "\"" + apacheHome + sep + "logs\" ";

				permissions = "\"" + apacheUserDomainName + "\\" + apacheUsername
				              + "\":" + "(OI)(CI)(RX,W,M) /T /Q /C";
				lockdownApache.runCommandWithReturnValue(getCommand.getCommandForFilePermissions(
				                                             path, false, permissions));

				permissions = "\"" + apacheUserDomainName + "\\" + apacheUsername
				              + "\":" + "(RX,W,M) /T /Q /C";
				lockdownApache.runCommandWithReturnValue(getCommand.getCommandForFilePermissions(
				                                             path, false, permissions));

				IALog.log(Constants.CREATEANDCONFIG_CHANGEPERM_SUCCESS + apacheHome + sep
				          + Constants.CREATEANDCONFIG_CHANGEPERM_SUCCESS3 + apacheUsername);

			}

			// Cfpath "C:\CF\cfusion\bin" with connector 1 gives
			// "C:\CF\cfusion\bin\..\config\wsconfig\1\isapi_redirect.dll". No /T is used here
			// because the target is a single file.
			path = "\"" + cfPath + sep + ".." + sep + "config" + sep + "wsconfig" + sep
			       + apacheConnectorNumber + sep + "isapi_redirect.dll\" ";

			// isapi redirect dll permissions
			permissions = "\"" + apacheUserDomainName + "\\" + apacheUsername + "\":"
			              + "(RX,W,M) /Q /C";
			lockdownApache.runCommandWithReturnValue(getCommand.getCommandForFilePermissions(
			                                             path, false, permissions));

			IALog.log(Constants.CREATEANDCONFIG_CHANGEPERM_SUCCESS + cfPath + sep + ".."
			          + sep + "config" + sep + "wsconfig" + sep
			          + apacheConnectorNumber + sep + "isapi_redirect.dll"
			          + Constants.CREATEANDCONFIG_CHANGEPERM_SUCCESS2 + apacheUsername);

			/*
			 * Creating the isapi_redirect log file if it does not exist yet,
			 * so that permissions can be set on it
			 */

			File isapidllFile = new File(cfPath + sep + ".." + sep + "config" + sep + "wsconfig" + sep + apacheConnectorNumber + sep + "isapi_redirect.log");
			// The log file is created first because a grant needs an existing file. A creation
			// failure, such as a missing wsconfig folder, is only printed, and the grant below
			// still runs.
			if (!(isapidllFile.exists())) {
				try {
					isapidllFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			path = "\"" + cfPath + sep + ".." + sep + "config" + sep + "wsconfig" + sep
			       + apacheConnectorNumber + sep + "isapi_redirect.log\" ";

			// isapi redirect log permissions
			permissions = "\"" + apacheUserDomainName + "\\" + apacheUsername + "\":"
			              + "(RX,W,M) /Q /C";
			lockdownApache.runCommandWithReturnValue(getCommand.getCommandForFilePermissions(
			                                             path, false, permissions));

			IALog.log(Constants.CREATEANDCONFIG_CHANGEPERM_SUCCESS + cfPath + sep + ".." + sep + "config" + sep
			          + "wsconfig" + sep + apacheConnectorNumber + sep + "isapi_redirect.log"
			          + Constants.CREATEANDCONFIG_CHANGEPERM_SUCCESS2 + apacheUsername);

			return true;

		} else {
			IALog.log(Constants.CREATEANDCONFIG_BACKUP_FAIL);
			return false;
		}

	}

	/***
	 * Taking home apache home path and saving its permissions
	 *
	 */

	private boolean takeBackup(String apacheHome, LockDownApache lockdownApache) {

		// Any previous webserverHome.xml is deleted first so that /save writes a fresh file.
		// Always returns true; the icacls output is not checked.
		String commands[];
		IALog.log(Constants.CREATEANDCONFIG_BACKUP_START2);
		// Saving the Permissions

		File backupFolder = new File(FOLDER_AUTHENTICATION);

		if (!backupFolder.exists()) {
			if (backupFolder.mkdirs())

				IALog.log(Constants.CREATEANDCONFIG_BACKUP_SUCCESS2);
		} else {
			File backupFile = new File(FILE_AUTHENTICATION);

			if (backupFile.exists()) {
				if (backupFile.delete())
					IALog.log(Constants.CREATEANDCONFIG_BACKUP_FAIL2);
			}
		}

		// /save with /T writes the ACLs of the whole Apache home tree into one file.
		commands = new String[]{"cmd",
		                        "/C",
		                        "icacls \"" + apacheHome + "\" /save \""
		                        + FILE_AUTHENTICATION + "\" /T /C /Q"};
		lockdownApache.runCommandWithReturnValue(commands);

		return true;
	}

	/*
	 * method for changing the logon users for apache
	 *
	 * @param apacheServiceName
	 *
	 * @param apacheUsername
	 *
	 * @param apacheDomainName
	 *
	 * @param apachePassword
	 *
	 * @param apacheBinPath
	 *
	 * @param state
	 *
	 * @return boolean for success or failure
	 */

	public boolean changeLogonUserForApacheService(String apacheServiceName, String apacheUsername,
	                                               String apacheDomainName, String apachePassword, String apacheBinPath, Stack<State> state) {
		boolean result;
		RestartServices restartApache = new RestartServices();
		String[] commands;

		commands = new String[]{"sc.exe", "config", "\"" + apacheServiceName + "\"",
		                        "obj=", "\"" + apacheDomainName + "\\" + apacheUsername + "\"", "password=", "\"" + apachePassword + "\""};

		IALog.log("Changing permissions for the service: " + apacheServiceName);

		// Before Logging in as new user, we need to get existing service name

		getExistingServiceLogonUsers(apacheServiceName);
		result = changePermissionForService(commands, apacheServiceName);

		if (result) {
			// If the restart fails, false is returned with the new logon already applied and no
			// state pushed.
			result = restartApache.restartApacheWindows(apacheBinPath);
			if (!result) {
				return false;
			}

			state.push(State.changeServiceLogonUsersForApache);
			return true;
		} else {

			return false;
		}
	}

	/*
	 * method for getting exisiting service logon user name for apache
	 *
	 * @param serviceName
	 *
	 * @return boolean for success or failure
	 */

	private boolean getExistingServiceLogonUsers(String serviceName) {
		String[] commands = null;
		commands = new String[]{"wmic", "service", "where", "name=" + "\"" + serviceName + "\"", "get", "StartName"};

		// For wmic output of a "StartName" header followed by "LocalSystem", the stored value is
		// "LocalSystem" plus any trailing padding.
		String returnValue = runCommandWithReturnValue(commands);
		props.put("OriginalServiceNameUsernameApache", returnValue);
		readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);

		return true;
	}

	/*
	 * Method to run a command and get a value returned
	 *
	 * @param commands - The command to be executed
	 *
	 * @return returnValue - The value returned
	 */

	private String runCommandWithReturnValue(String[] commands) {

		// Returns the first output line that is not the "StartName" header and is longer than one
		// character after trimming. That line is returned untrimmed. With no such line the result
		// is an empty string, and "NA" if the process cannot be started.
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
			                                                 proc.getInputStream()));

			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) {
				if (op.trim().contains("StartName") || op.trim().length() <= 1)
					continue;
				else
					return op;
			}
			return str.toString();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return "NA";

	}

	/*
	 * Changing Permissions for service Logon users
	 *
	 * @param commands
	 *
	 * @param serviceName
	 *
	 * @return boolean for true or false
	 */

	private boolean changePermissionForService(String[] commands, String serviceName) {

		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
			                                                 proc.getInputStream()));

			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) {
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}
			IALog.log(str.toString());

			String fullText = str.toString();

			// Success requires this exact sc.exe text; any other output counts as failure.
			if (fullText.contains("[SC] ChangeServiceConfig SUCCESS"))
				return true;
			else if (fullText.contains("[SC] OpenService FAILED 1060:")) {

				return false;
			} else
				return false;

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}

	/*
	 * method for checking if apache installed as service
	 *
	 * @param binPath
	 *
	 * @param apacheVersionNumber
	 *
	 * @param fullVersion
	 *
	 * @return map with the status and, if found, the service name
	 */

	public HashMap<String, String> checkApacheService(String binPath, String apacheVersionNumber, String fullVersion) {

		IALog.log(Constants.CREATEANDCONFIG_SEARCHAPACHESERVICE_START);

		LockDownApache lockdownApache = new LockDownApache();
		HashMap<String, String> returnValues = new HashMap<String, String>();
		// "status" starts as "manual", and "servicename" is only put when status is "success", so
		// status has to be checked before reading the name.
		returnValues.put("status", "manual");
		String serviceName = "NA";

		// find /i matches case-insensitively, so only wmic lines naming binPath come back. An
		// empty result means no listed service uses that binary.
		String commands[] = {"cmd", "/C", "wmic service | find /i " + "\"" + binPath + "\""};
		String serviceFound = lockdownApache.runCommandWithReturnValue(commands);

		/*
		 * If no service is found, then run the .exe with -k install to
		 * install it. If that succeeds, then service name will be
		 * Apache+apacheVersionNumber else manual restart will be used
		 */

		if (serviceFound.length() != 0) {
			// Runs of two or more spaces separate wmic columns, so each run becomes a "$@" marker
			// and the text is split on it. Single spaces inside a value, such as a path, survive.
			// The field just before the first field containing binPath is taken as the service
			// name. If the very first field matches, the name is the empty string and status still
			// becomes success.
			String after = serviceFound.trim().replaceAll("( )\\1+", "\\$\\@");
			String serviceDetails[] = after.split("\\$\\@");
			String previous = "";

			for (String eachLineText : serviceDetails) {
				if (eachLineText.trim().toLowerCase().contains(binPath.trim().toLowerCase())) {
					serviceName = previous;
					break;

				}

				previous = eachLineText;
			}

			if (serviceName.contentEquals("NA")) {
				IALog.log(Constants.CREATEANDCONFIG_SEARCHAPACHESERVICE_FAIL2);
				returnValues.put("status", "manual");
			} else {
				returnValues.put("servicename", serviceName);
				returnValues.put("status", "success");

			}

		} else {

			// httpd -k install names the service from the major.minor version: "2.4" gives "Apache2.4".
			serviceName = "Apache" + apacheVersionNumber;
			// log install message and install service using the command
			IALog.log(Constants.CREATEANDCONFIG_SEARCHAPACHESERVICE_MESSAGE);

			if (installService(binPath, lockdownApache, serviceName)) {
				IALog.log(Constants.CREATEANDCONFIG_SEARCHAPACHESERVICE_SUCCESS);
				returnValues.put("status", "success");
				returnValues.put("servicename", serviceName);
			} else {
				IALog.log(Constants.CREATEANDCONFIG_SEARCHAPACHESERVICE_FAIL);
				returnValues.put("status", "manual");
			}

		}

		IALog.log(serviceName);
		return returnValues;

	}

	/*
	 * method for installing apache service
	 *
	 * @param binPath
	 *
	 * @param lockdownApache
	 *
	 * @param serviceName
	 *
	 * @return boolean for success or failure
	 */

	private boolean installService(String binPath, LockDownApache lockdownApache, String serviceName) {
		String[] commands;
		commands = new String[]{"cmd", "/C", "\"" + binPath + "\" -k install"};

		/*
		 * If after executing this command output does not contain "Service is
		 * already installed", then service name will be Apache+apacheVersionNumber.
		 * Else the restart type will be manual and service name not found
		 */

		String serviceStatus = lockdownApache.runCommandWithReturnValue(commands);
		// Only this text counts as failure; any other output, including other errors, is treated
		// as a successful install.
		if (serviceStatus.contains("Service is already installed")) {
			IALog.log(Constants.CREATEANDCONFIG_SEARCHAPACHESERVICE_FAIL3);
			return false;
		} else
			return true;
	}

	/*
	 * method for revert back the changes made by ACL to file system permissions
	 * for apache
	 *
	 * @param cfPath
	 *
	 * @param webserverHome
	 *
	 * @param systemAdminUserName
	 *
	 * @param systemAdminUserDomainName
	 *
	 * @return boolean for success or failure
	 */

	public boolean revertFileSystemPermissionsApache(String cfPath, String webserverHome, String systemAdminUserName,
	                                                 String systemAdminUserDomainName) {
		String path, permissions, command;

		LockDownApache lockdownApache = new LockDownApache();
		Common getCommand = new Common();
		String[] commands;

		String checkLastCharater = cfPath.substring(cfPath.length() - 1);
		if (checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
			cfPath = cfPath.substring(0, (cfPath.length() - 1));

		// The backup names its entries relative to the folder above the web server home.
		String backupToRestoreFrom = FOLDER_AUTHENTICATION + sep + "webserverHome.xml";
		String pathToRestore = webserverHome + sep + ".." + sep;

		// Quotes are added only when the path contains a space, so C:\Apache24\conf\..\..\ stays bare.
		if (pathToRestore.contains(" "))
			command = "icacls \"" + pathToRestore.substring(0, pathToRestore.length() - sep.length()) + "\" /restore \"" + backupToRestoreFrom + "\" /T /C /Q";
		else
			command = "icacls " + pathToRestore + " /restore \"" + backupToRestoreFrom + "\" /T /C /Q";

		commands = new String[]{"cmd", "/C", command};
		lockdownApache.runCommandWithReturnValue(commands);

		// After the restore, the admin and Administrators full-control grants are reapplied over
		// the whole web server home.
		path = "\"" + webserverHome + "\" ";
		permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUserName + "\":" + "(OI)(CI)F /T /Q /C";
		lockdownApache.runCommandWithReturnValue(getCommand.getCommandForFilePermissions(path, false, permissions));

		permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUserName + "\":" + "F /T /Q /C";
		lockdownApache.runCommandWithReturnValue(getCommand.getCommandForFilePermissions(path, false, permissions));

		permissions = "Administrators:" + "(OI)(CI)F /T /Q /C";
		lockdownApache.runCommandWithReturnValue(getCommand.getCommandForFilePermissions(path, false, permissions));

		permissions = "Administrators:" + "F /T /Q /C";
		lockdownApache.runCommandWithReturnValue(getCommand.getCommandForFilePermissions(path, false, permissions));

		// Always true; neither the restore nor the grants are checked.
		return true;
	}

	/*
	 * method for revert back the changes made by ACL to logon users for apache
	 *
	 * @param allCFSettingsAsked
	 *
	 * @param cfPath
	 *
	 * @return boolean for success or failure
	 */

	public boolean revertChangeLogonUsers(HashMap<String, String> allCFSettingsAsked, String cfPath) {

		String systemAdminUser = allCFSettingsAsked.get("systemAdmin");
		String systemAdminDomain = allCFSettingsAsked.get("systemAdminDomain");
		String systemAdminPassword = allCFSettingsAsked.get("systemAdminPassword");
		String apacheBinPath = allCFSettingsAsked.get("webserverbindirectory");
		RestartServices restartApache = new RestartServices();

		// This key holds either "manual", for which no logon change is undone, or the service name
		// used below.
		String serviceName = readWritePropertiesFile.readPropertiesFile("apacheRestartType", PROPERTIES_FILE);

		if (serviceName.contentEquals("manual")) {
			return true;
		}

		String[] commands;
		// The service logon is set to the system admin account taken from allCFSettingsAsked.
		commands = new String[]{"sc.exe", "config", "\"" + serviceName + "\"",
		                        "obj=", "\"" + systemAdminDomain + "\\" + systemAdminUser + "\"",
		                        "password=", "\"" + systemAdminPassword + "\""};

		boolean result = changePermissionForService(commands, serviceName);
		if (result) {
			result = restartApache.restartApacheWindows(apacheBinPath);
			if (!result) {

				return false;
			}
			return true;
		} else {
			return false;
		}
	}
}
