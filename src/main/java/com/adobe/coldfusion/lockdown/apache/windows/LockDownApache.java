/*
 * Locks down a ColdFusion instance served through Apache on Windows, with startApacheLockdown
 * running a fixed sequence of steps and each step handed to a helper class built with the home
 * directory. Steps that take the shared state stack can record what they change on it. When any
 * step returns false, the stack and the user details go to RollbackWindowsApache and the method
 * returns false. Derived values such as the instance name, service name, conf file and Apache
 * restart type are put into props and written back to oldconfig.xml as they are found. The
 * two-argument constructor must be used, because the lockdown reads cfPath, HOME and props, which
 * only that constructor sets.
 */
package com.adobe.coldfusion.lockdown.apache.windows;

import com.adobe.coldfusion.lockdown.apache.core.ApacheBlockURIs;
import com.adobe.coldfusion.lockdown.apache.core.ConfigureCFScriptsAlias;
import com.adobe.coldfusion.lockdown.apache.core.FindApachePaths;
import com.adobe.coldfusion.lockdown.apache.core.ReadHttpdConfFile;
import com.adobe.coldfusion.lockdown.core.AddConnectorSharedSecret;
import com.adobe.coldfusion.lockdown.core.CFAdminSettings;
import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.Connector;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.coldfusion.lockdown.core.UpdateColdFusion;
import com.adobe.coldfusion.lockdown.core.win.CFRegistryPermissions;
import com.adobe.coldfusion.lockdown.core.win.ChangeLogonUsers;
import com.adobe.coldfusion.lockdown.core.win.CreateUser;
import com.adobe.coldfusion.lockdown.core.win.ShutDownPort;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Stack;

/**
 * Each private wrapper below logs a start message, calls one helper, and turns a false result into
 * a fail message plus false, so startApacheLockdown only has to check one boolean per step.
 */
public class LockDownApache {

	/**
	 * Loaded from oldconfig.xml by the two-argument constructor. Values are added during the
	 * lockdown and the whole object is rewritten to the same file after each group of additions.
	 */
	private Properties props;
	private String cfPath;
	/**
	 * Shared record of changes that is passed to every step that takes it, then to the rollback on
	 * failure or to getAllPassedStates on success. It is never cleared here, so a second lockdown
	 * on the same object starts with the entries of the first.
	 */
	public Stack<State> state = new Stack<State>();
	/**
	 * Passed to every helper constructor and to the rollback, and used to build PROPERTIES_FILE.
	 */
	private String HOME;
	private String sep;
	private String PROPERTIES_FILE;
	/**
	 * One reader/writer is kept for the object so that the constructor and the lockdown use the
	 * same instance for loading and saving props.
	 */
	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

	/**
	 * Only sets sep. cfPath, HOME and props stay null, so startApacheLockdown would fail at its
	 * first use of cfPath if called on an object built this way.
	 */
	public LockDownApache() {
		sep = File.separator;
	}

	/**
	 * Sets up apache lockdown and loads the stored old configuration
	 * 
	 * @param homeDir home directory holding oldconfig.xml
	 * @param cfPath  coldfusion instance path
	 */
	public LockDownApache(String homeDir, String cfPath) {
		this.HOME = homeDir;
		this.cfPath = cfPath;
		this.sep = File.separator;
		// The properties file lives directly in the home directory, for example C:\home plus
		// "\oldconfig.xml".
		this.PROPERTIES_FILE = HOME + sep + "oldconfig.xml";
		this.props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
	}

	/**
	 * Lockdown process for apache, steps: 1. Get all user details. 2. Create
	 * the cf user and the apache user. 3. Update cf. 4. Change cf admin settings
	 * required for the apache connector. 5. Block URIs in the apache conf file.
	 * 6. Add the connector and change file system permissions for apache and cf.
	 * 7. Change registry permissions for the cf user. 8. Change service logon
	 * users for cf. 9. Change webroot permissions. 10. Change service logon user
	 * for apache. 11. Configure the cf scripts alias. 12. Change the shutdown
	 * port. 13. Take a backup of the permissions after lockdown. Any failure
	 * rolls back the recorded changes.
	 * 
	 * @param getUserDetails HashMap with list of all user defined values
	 * @return true if everything went well, false otherwise
	 */
	public boolean startApacheLockdown(HashMap<String, String> getUserDetails) {
		// check last character for trailing / or \
		String checkLastCharater = cfPath.substring(cfPath.length() - 1);
		// Drops one trailing separator, so "C:\ColdFusion\cfusion\" becomes
		// "C:\ColdFusion\cfusion". Only one character is removed, and cfPath must not be empty or
		// substring(-1) throws.
		if (checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\")) {
			cfPath = cfPath.substring(0, cfPath.length() - 1);
		}
		// Stored before the slash conversion below, so props keeps the separators the caller gave.
		props.put("cfpath", cfPath);
		// Converting to backslashes lets the single lastIndexOf("\\") below find the last path
		// segment whatever separators were supplied.
		cfPath = cfPath.replace("/", "\\");
		// get the instance name
		int pos = cfPath.lastIndexOf("\\");
		// With "C:/CF/cfusion" the path is now "C:\CF\cfusion", pos is 5 and the instance name is
		// "cfusion". With no backslash at all pos is -1 and the whole path becomes the name.
		String instanceName = cfPath.substring(pos + 1, cfPath.length());
		props.put("instancename", instanceName);
		// A caller-supplied instanceName is kept in the map, while props always gets the name
		// derived from the path.
		if (getUserDetails.containsKey("instanceName")) {
			// do nothing
		} else {
			getUserDetails.put("instanceName", instanceName);
		}
		// get coldFusion Service Name
		Common common = new Common();
		String coldFusionServiceName = common.readColdFusionServiceName(cfPath, instanceName);
		// For any instance other than "cfusion" the instance name is appended after a space, so a
		// base name "S" and instance "inst1" give "S inst1".
		if (instanceName.equals("cfusion")) {
			// do nothing
		} else {
			coldFusionServiceName = coldFusionServiceName + " " + instanceName;
		}

		if (getUserDetails.containsKey("coldFusionServiceName")) {
			// do nothing
		} else {
			getUserDetails.put("coldFusionServiceName", coldFusionServiceName);
		}
		props.put("coldFusionServiceName", coldFusionServiceName);
		// Saved before any change is made, so the instance and service names are on disk even if
		// the first step fails.
		readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);

		String webserverConfDirectory = getUserDetails.get("webserverconfdirectory");
		String fileToReadForConf = "NA";
		// check last character for trailing / or \
		checkLastCharater = webserverConfDirectory.substring(webserverConfDirectory.length() - 1);
		if (checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\")) {
			webserverConfDirectory = webserverConfDirectory.substring(0, webserverConfDirectory.length() - 1);
		}
		// check if pointed apache directory has httpd.conf or apache2.conf
		File fileToCheck = new File(webserverConfDirectory + sep + "httpd.conf");
		// httpd.conf is preferred; apache2.conf is only checked when httpd.conf is absent or is
		// not a regular file.
		if (fileToCheck.exists() && fileToCheck.isFile()) {
			fileToReadForConf = webserverConfDirectory + sep + "httpd.conf";
		} else {
			fileToCheck = new File(webserverConfDirectory + sep + "apache2.conf");
			if (fileToCheck.exists() && fileToCheck.isFile()) {
				fileToReadForConf = webserverConfDirectory + sep + "apache2.conf";
			} else {
				IALog.log(Constants.LOCKDOWNAPACHE_CONFNOTFOUND);
				// No step has run yet, so this failure returns without calling the rollback.
				return false;
			}
		}

		// Any of these may be null if the key is missing from the map; they are passed on
		// unchecked to the helpers.
		String cfUsername = getUserDetails.get("newuser");
		String cfUserPassword = getUserDetails.get("password");
		String cfUserDomainName = getUserDetails.get("domainName");

		String apacheUsername = getUserDetails.get("apacheUsername");
		String apacheDomainName = getUserDetails.get("apacheDomain");
		String apachePassword = getUserDetails.get("apachePassword");
		String adminUsername = getUserDetails.get("adminUsername");
		String adminPassword = getUserDetails.get("adminPassword");
		String adminPort = getUserDetails.get("adminPort");
		String systemAdminUsername = getUserDetails.get("systemAdmin");
		String systemAdminDomainName = getUserDetails.get("systemAdminDomain");

		String webserverWebroot = getUserDetails.get("webroot");
		// check last character for trailing / or \
		checkLastCharater = webserverWebroot.substring(webserverWebroot.length() - 1);
		if (checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\")) {
			webserverWebroot = webserverWebroot.substring(0, webserverWebroot.length() - 1);
		}

		String apacheBinPath = getUserDetails.get("webserverbindirectory");
		// check last character for trailing / or \
		checkLastCharater = apacheBinPath.substring(apacheBinPath.length() - 1);
		if (checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\")) {
			apacheBinPath = apacheBinPath.substring(0, apacheBinPath.length() - 1);
		}

		// used to undo the recorded changes on any failure
		RollbackWindowsApache rollbackChanges = new RollbackWindowsApache(HOME);

		// The ColdFusion user is created before the Apache user. A failure in either one rolls
		// back whatever the stack holds at that point.
		if (!createUser(getUserDetails, state)) {
			rollbackChanges.rollBackChanges(state, getUserDetails);
			return false;
		}

		if (!createUserApache(getUserDetails, state)) {
			rollbackChanges.rollBackChanges(state, getUserDetails);
			return false;
		}

		// The Apache paths and chosen conf file are only saved once both users exist.
		props.put("webserverbindirectory", apacheBinPath);
		props.put("webserverconfdirectory", webserverConfDirectory);
		props.put("webserverconffile", fileToReadForConf);
		readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
		// updateCF receives no state stack, so nothing it changes is recorded on the stack for
		// rollback.
		if (!updateCF(cfPath, getUserDetails, "Windows")) {
			rollbackChanges.rollBackChanges(state, getUserDetails);
			return false;
		}

		if (!changeCFAdminSettings(adminUsername, adminPassword, adminPort, cfPath, "Windows", state)) {
			rollbackChanges.rollBackChanges(state, getUserDetails);
			return false;
		}

		// Find apache version number and service
		IALog.log(Constants.LOCKDOWNAPACHE_FINDAPACHEVERSION_START);
		FindApachePaths findApachePaths = new FindApachePaths();
		// The map must contain "version" and "fullVersion". A version of "NA" means it could not
		// be determined, and the lockdown stops.
		HashMap<String, String> versionNumbers = findApachePaths.getApacheVersionNumber(apacheBinPath);
		String apacheVersionNumber = versionNumbers.get("version");
		String fullVersion = versionNumbers.get("fullVersion");
		if (apacheVersionNumber.contentEquals("NA")) {
			IALog.log(Constants.LOCKDOWNAPACHE_FINDAPACHEVERSION_FAIL);
			rollbackChanges.rollBackChanges(state, getUserDetails);
			return false;
		} else {
			IALog.log(Constants.LOCKDOWNAPACHE_FINDAPACHEVERSION_SUCCESS);
		}

		IALog.log(Constants.LOCKDOWNAPACHE_FINDAPACHESERVICE_START);
		CreateAndConfigureUserForApache findApacheService = new CreateAndConfigureUserForApache(HOME);
		HashMap<String, String> apacheServiceValues = findApacheService.checkApacheService(apacheBinPath,
				apacheVersionNumber, fullVersion);
		String apacheRestartType = "NA";
		// A status of "manual" means no service was found, so restart type is "manual". Otherwise
		// the service name itself becomes the restart type, and later steps receive it in that
		// form.
		if (apacheServiceValues.get("status").contentEquals("manual")) {
			IALog.log(Constants.LOCKDOWNAPACHE_FINDAPACHESERVICE_FAIL);
			apacheRestartType = "manual";
		} else {
			IALog.log(Constants.LOCKDOWNAPACHE_FINDAPACHESERVICE_SUCCESS);
			apacheRestartType = apacheServiceValues.get("servicename");
		}
		// Saved so the restart type is available from oldconfig.xml along with the other values.
		props.put("apacheRestartType", apacheRestartType);
		readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
		// The deny list from getAllRequestDenyUrlBlocks is written into the chosen conf file. This
		// call takes no state stack.
		if (!blockURIs(webserverConfDirectory, fileToReadForConf, getAllRequestDenyUrlBlocks())) {
			rollbackChanges.rollBackChanges(state, getUserDetails);
			return false;
		}
		// adding connectors to CF instance
		// --------------------------------
		if (!addConnector(cfPath, webserverConfDirectory, webserverWebroot, "Apache", "Windows", state)) {
			rollbackChanges.rollBackChanges(state, getUserDetails);
			return false;
		}

		int apacheConnectorNumber;
		try {
			// A null matching line or a non-numeric prefix surfaces here as one of the two caught
			// exceptions and is treated as a connector failure.
			apacheConnectorNumber = getConnectorNumber(cfPath, webserverConfDirectory);
		} catch (NullPointerException | NumberFormatException e) {
			IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTOR_FAIL);
			rollbackChanges.rollBackChanges(state, getUserDetails);
			return false;
		}

		// changing file system permissions for the apache connector
		// -------------------------------------------
		if (!configureApacheConnector(webserverWebroot, apacheUsername, apacheDomainName, webserverConfDirectory,
				systemAdminUsername, systemAdminDomainName, apacheRestartType, apacheConnectorNumber, cfPath,
				apacheBinPath, state)) {
			rollbackChanges.rollBackChanges(state, getUserDetails);
			return false;
		}
		// changing file system permissions of ColdFusion
		// -------------------------------------------
		if (!changeCFFileSystemPermissions(cfPath, cfUsername, cfUserDomainName, apacheUsername, apacheDomainName,
				systemAdminUsername, systemAdminDomainName, apacheConnectorNumber, state)) {
			rollbackChanges.rollBackChanges(state, getUserDetails);
			return false;
		}
		// changing registry permissions
		// -------------------------------------------
		CFRegistryPermissions cfRegistryPermissions = new CFRegistryPermissions(HOME);
		// The registry helper is built here and passed in, unlike the other steps, which build
		// their helper inside the wrapper.
		if (!changeRegistryPermissions(cfPath, cfUsername, "Windows", cfUserDomainName,
				cfRegistryPermissions, instanceName, coldFusionServiceName, state)) {
			rollbackChanges.rollBackChanges(state, getUserDetails);
			return false;
		}
		// changing service logon users
		// -------------------------------------------
		if (!changeServiceLogonUsers(cfPath, cfUsername, cfUserPassword, cfUserDomainName, "Windows",
				state, instanceName, coldFusionServiceName)) {
			rollbackChanges.rollBackChanges(state, getUserDetails);
			return false;
		}
		// changing file permissions to webroots and uploads folders
		// -------------------------------------------
		if (!changeApacheWebrootPermissions(webserverWebroot, cfUsername, cfUserDomainName,
				getUserDetails.get("fileUploads"), getUserDetails.get("uploadLocation"), apacheUsername,
				apacheDomainName, systemAdminUsername, systemAdminDomainName, state)) {
			rollbackChanges.rollBackChanges(state, getUserDetails);
			return false;
		}

		// changing service apache logon users
		// -------------------------------------------
		if (!apacheRestartType.contentEquals("manual")) {
			if (!changeApacheServiceLogonUsers(apacheRestartType, apacheUsername, apacheDomainName, apachePassword,
					apacheBinPath, state)) {
				rollbackChanges.rollBackChanges(state, getUserDetails);
				return false;
			}
		}

		// Takes the alias from the map and the admin credentials, so it runs after the admin
		// settings and connector are in place.
		if (!changeCFScriptsAlias(getUserDetails.get("cfscripts_alias"), cfPath, webserverConfDirectory, adminUsername,
				adminPassword, adminPort, state)) {
			rollbackChanges.rollBackChanges(state, getUserDetails);
			return false;
		}
		if (!changeShutdownPort(cfPath, getUserDetails, coldFusionServiceName, state)) {
			rollbackChanges.rollBackChanges(state, getUserDetails);
			return false;
		}
		// The permission backup runs only after every step has succeeded, and its outcome does not
		// affect the return value.
		lockdownPermissions(cfPath, webserverWebroot, adminUsername, adminPassword, adminPort);
		// The summary is built from the same state stack the steps recorded on.
		StaticVars.summaryReportMap = common.getAllPassedStates(state);
		IALog.log(Constants.LOCKDOWNAPACHE_SUCCESS);

		return true;
	}

	private void lockdownPermissions(String cfPath, String webrootPath, String adminUsername, String adminPassword,
			String adminPort) {
		// take a backup of the permissions after lockdown
		LockdownPermissions getPermissionsAfterLockdown = new LockdownPermissions(HOME);
		// Receives the trimmed webroot and the admin credentials and writes the backup under HOME.
		getPermissionsAfterLockdown.takePermissionsBackup(cfPath, webrootPath, adminUsername, adminPassword, adminPort);
	}

	private boolean changeShutdownPort(String cfPath, HashMap<String, String> getUserDetails,
			String coldFusionServiceName, Stack<State> state) {
		IALog.log("Changing the shutdown port for CF!");
		ShutDownPort shutDownPort = new ShutDownPort(HOME);
		// The shutdown port helper receives the full user details map as well as the service name
		// so it can read its own settings from the map.
		if (!shutDownPort.changeShutDownPort(cfPath, getUserDetails, coldFusionServiceName, state)) {
			IALog.log("Failed to change shutdown port for CF!");
			return false;
		}
		IALog.log("Successfully changed the shutdown port for CF!");
		return true;
	}

	/**
	 * Adds a shared secret to the connector with the given number. Nothing in this file calls this
	 * wrapper.
	 */
	private boolean addConnectorSharedSecret(String cfPath, String binPath, int apacheConnectorNumber,
			String webserverConfDirectory, String apacheRestartType, String coldFusionServiceName,
			Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTORSHAREDSECRET_START);
		AddConnectorSharedSecret addConnectorSharedSecret = new AddConnectorSharedSecret(HOME);
		if (!addConnectorSharedSecret.addSharedSecretApacheWindows(cfPath, binPath, apacheConnectorNumber,
				webserverConfDirectory, apacheRestartType, coldFusionServiceName, state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTORSHAREDSECRET_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTORSHAREDSECRET_SUCCESS);
		return true;
	}

	private boolean changeCFScriptsAlias(String cfscripts_alias, String cfPath, String webserverConfDirectory,
			String adminUsername, String adminPassword, String adminPort, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECFSCRIPTSALIAS_START);
		ConfigureCFScriptsAlias configureCFScriptsAlias = new ConfigureCFScriptsAlias(HOME);
		if (!configureCFScriptsAlias.configureCFScriptsAlias(cfscripts_alias, cfPath, webserverConfDirectory,
				adminUsername, adminPassword, adminPort, state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECFSCRIPTSALIAS_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECFSCRIPTSALIAS_SUCCESS);
		return true;
	}

	/**
	 * Receives the service name found by checkApacheService, passed in as the restart type.
	 */
	private boolean changeApacheServiceLogonUsers(String apacheServiceName, String apacheUsername,
			String apacheDomainName, String apachePassword, String apacheBinPath, Stack<State> state) {
		IALog.log(Constants.CREATEANDCONFIG_CHANGELOGINUSERAPACHE_START);
		CreateAndConfigureUserForApache changeLoginUserForApache = new CreateAndConfigureUserForApache(HOME);
		if (!changeLoginUserForApache.changeLogonUserForApacheService(apacheServiceName, apacheUsername,
				apacheDomainName, apachePassword, apacheBinPath, state)) {
			IALog.log(Constants.CREATEANDCONFIG_CHANGELOGINUSERAPACHE_FAIL);
			return false;
		}
		IALog.log(Constants.CREATEANDCONFIG_CHANGELOGINUSERAPACHE_SUCCESS);
		return true;
	}

	/**
	 * Grants the ColdFusion, Apache and system admin accounts access to the webroot and, when
	 * given, the upload location.
	 */
	private boolean changeApacheWebrootPermissions(String webserverWebroot, String cfUsername, String cfDomainName,
			String fileUploads, String fileUploadLocation, String apacheUsername, String apacheUserDomainName,
			String systemAdminUsername, String systemAdminUserDomainName, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMWEBROOT_START);
		SpecifyPermissions specifyPermissionsWebroot = new SpecifyPermissions(HOME);
		if (!specifyPermissionsWebroot.specifyPermissionsToWebroots(webserverWebroot, cfUsername, cfDomainName,
				fileUploads, fileUploadLocation, apacheUsername, apacheUserDomainName, systemAdminUsername,
				systemAdminUserDomainName, state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMWEBROOT_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMWEBROOT_SUCCESS);
		return true;
	}

	/**
	 * The osType parameter is not forwarded; the helper is always called with "Windows".
	 */
	private boolean changeServiceLogonUsers(String cfPath, String cfUsername, String cfUserPassword,
			String cfUserDomainName, String osType, Stack<State> state, String instanceName,
			String coldFusionServiceName) {
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGELOGONUSERS_START);
		ChangeLogonUsers changeLogonUsers = new ChangeLogonUsers(HOME);
		if (!changeLogonUsers.changeServiceLogonUsersForCF(cfPath, cfUsername, cfUserPassword, cfUserDomainName,
				"Windows", state, instanceName, coldFusionServiceName)) {
			IALog.log(Constants.LOCKDOWNAPACHE_CHANGELOGONUSERS_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGELOGONUSERS_SUCCESS);
		return true;
	}

	/**
	 * Uses the caller's CFRegistryPermissions instance and passes the instance and service names
	 * so the right registry entries are targeted.
	 */
	private boolean changeRegistryPermissions(String cfPath, String cfUser, String osType, String cfDomainName,
			CFRegistryPermissions cfRegistryPermissions, String instanceName, String coldFusionServiceName,
			Stack<State> state) {
		IALog.log(Constants.CHANGEREGISTRYPERMISSIONS_WINDOWS_START);
		if (!cfRegistryPermissions.changeRegistryPermissions(cfPath, cfUser, osType, cfDomainName, instanceName,
				coldFusionServiceName, state)) {
			IALog.log(Constants.CHANGEREGISTRYPERMISSIONS_WINDOWS_FAIL);
			return false;
		}
		IALog.log(Constants.CHANGEREGISTRYPERMISSIONS_WINDOWS_SUCCESS);
		return true;
	}

	/**
	 * The connector number is passed so permissions can be applied to that connector's files as
	 * well as to the ColdFusion tree.
	 */
	private boolean changeCFFileSystemPermissions(String cfPath, String cfUsername, String cfUserDomainName,
			String apacheUsername, String apacheUserDomainName, String systemAdminUsername,
			String systemAdminUserDomainName, int apacheConnectorNumber, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMCF_START);
		SpecifyPermissions specifyPermissionsToCF = new SpecifyPermissions(HOME);
		if (!specifyPermissionsToCF.changePermissionsForCF(cfPath, cfUsername, cfUserDomainName, apacheUsername,
				apacheUserDomainName, systemAdminUsername, systemAdminUserDomainName, apacheConnectorNumber, state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMCF_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMCF_SUCCESS);
		return true;
	}

	/**
	 * Changes Apache-side file system permissions. It also receives the restart type and bin path
	 * along with the connector number.
	 */
	private boolean configureApacheConnector(String webserverWebroot, String apacheUsername,
			String apacheuserDomainName, String webserverConfDirectory, String systemAdminUsername,
			String systemAdminUserDomainName, String apacheRestartType, int apacheConnectorNumber, String cfPath,
			String binPath, Stack<State> state) {

		IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERM_START);
		CreateAndConfigureUserForApache changePermissions = new CreateAndConfigureUserForApache(HOME);
		if (!changePermissions.changeFileSystemPermissions(webserverWebroot, apacheUsername, apacheuserDomainName,
				webserverConfDirectory, systemAdminUsername, systemAdminUserDomainName, apacheRestartType,
				apacheConnectorNumber, cfPath, binPath, state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERM_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERM_SUCCESS);
		return true;
	}

	/**
	 * webserverType and osType are passed through, "Apache" and "Windows" in this file.
	 */
	private boolean addConnector(String cfPath, String webserverConfDirectory, String cfWebroot, String webserverType,
			String osType, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTOR_START);
		Connector connector = new Connector(HOME);
		if (!connector.addConnector(cfPath, webserverConfDirectory, cfWebroot, webserverType, osType, state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTOR_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTOR_SUCCESS);
		return true;
	}

	/**
	 * Unlike most wrappers, this one takes no state stack, so the conf file edit is not pushed
	 * onto it here.
	 */
	private boolean blockURIs(String webserverConfDirectory, String fileToReadForConf,
			ArrayList<String> allRequestDenyUrlBlocks) {
		IALog.log(Constants.LOCKDOWNAPACHE_BLOCKURIS_START);
		// block restricted url's
		ApacheBlockURIs apacheBlockURIs = new ApacheBlockURIs(HOME);
		if (!apacheBlockURIs.blockURI(webserverConfDirectory, fileToReadForConf, allRequestDenyUrlBlocks)) {
			IALog.log(Constants.LOCKDOWNAPACHE_BLOCKURIS_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_BLOCKURIS_SUCCESS);
		return true;
	}

	private boolean changeCFAdminSettings(String adminUsername, String adminPassword, String adminPort, String cfPath,
			String osType, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGECFADMIN_START);
		// change required cf admin settings
		CFAdminSettings cfAdminSettings = new CFAdminSettings(HOME);
		if (!cfAdminSettings.changeRequiredAdminSettings(adminUsername, adminPassword, adminPort, cfPath,
				osType, state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_CHANGECFADMIN_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGECFADMIN_SUCCESS);
		return true;
	}

	/**
	 * The helper returns a status string rather than a boolean. It is trimmed and lower-cased, so
	 * "True", " true " and "MANUAL" all count as success; any other value, including "false",
	 * fails. A null status would throw at toLowerCase.
	 */
	private boolean updateCF(String cfPath, HashMap<String, String> getUserDetails, String osType) {
		IALog.log(Constants.LOCKDOWNAPACHE_UPDATECF_START);
		// updating ColdFusion
		UpdateColdFusion updateColdFusion = new UpdateColdFusion(HOME);
		String updateStatus = updateColdFusion.updateColdFusion(cfPath, getUserDetails, osType);
		if (updateStatus.toLowerCase().trim().contentEquals("manual")
				|| updateStatus.toLowerCase().trim().contentEquals("true")) {
			IALog.log(Constants.LOCKDOWNAPACHE_UPDATECF_SUCCESS);
		} else {
			IALog.log(Constants.LOCKDOWNAPACHE_UPDATECF_FAIL);
			return false;
		}
		return true;
	}

	/**
	 * Creates the Apache account from the user details map and records it on the state stack.
	 */
	private boolean createUserApache(HashMap<String, String> getUserDetails, Stack<State> state) {
		CreateUser createUser = new CreateUser(HOME);
		if (!createUser.createUserApache(getUserDetails, state)) {
			return false;
		}
		return true;
	}

	/**
	 * Creates the ColdFusion account from the user details map and records it on the state stack.
	 */
	private boolean createUser(HashMap<String, String> getUserDetails, Stack<State> state) {
		CreateUser createUser = new CreateUser(HOME);
		if (!createUser.createUser(getUserDetails, state)) {
			return false;
		}
		return true;
	}

	/**
	 * Runs the command array and reports whether standard output contains textToCheck. Output is
	 * read to the end before standard error is read, and the exit code is not checked. An
	 * IOException returns false. Nothing in this file calls this method.
	 */
	public boolean runCommand(String[] commands, String textToCheck) {
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			// read the output from the command
			String op = null;
			StringBuilder ret = new StringBuilder();
			while ((op = stdInput.readLine()) != null) {
				ret.append(op);
				// Lines are rejoined with the platform separator, so a textToCheck that spans two
				// lines must contain that separator to match.
				ret.append(System.getProperty("line.separator"));
			}
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

			// read the error output from the command
			String opError = null;
			StringBuilder retError = new StringBuilder();
			while ((opError = stdError.readLine()) != null) {
				retError.append(opError);
				retError.append(System.getProperty("line.separator"));
			}
			String errorText = retError.toString();
			// Standard error is only logged; it does not change the result.
			if (errorText.length() > 0) {
				IALog.log(errorText);
			}
			String fullText = ret.toString();
			if (!fullText.contains(textToCheck)) {
				return false;
			}

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same process handling as runCommand, but returns the whole standard output with platform
	 * line separators. It returns "NA" when the command cannot be started, which callers cannot
	 * tell apart from a command that prints exactly "NA".
	 */
	public String runCommandWithReturnValue(String[] commands) {
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			// read the output from the command
			String op = null;
			StringBuilder ret = new StringBuilder();
			while ((op = stdInput.readLine()) != null) {
				ret.append(op);
				ret.append(System.getProperty("line.separator"));
			}
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

			// read the error output from the command
			String opError = null;
			StringBuilder retError = new StringBuilder();
			while ((opError = stdError.readLine()) != null) {
				retError.append(opError);
				retError.append(System.getProperty("line.separator"));
			}
			String errorText = retError.toString();
			if (errorText.length() > 0) {
				IALog.log(errorText);
			}
			String fullText = ret.toString();

			return fullText;
		} catch (IOException e) {
			e.printStackTrace();
			return "NA";
		}
	}

	/**
	 * Holds a single path. Nothing in this file reads this list.
	 */
	public ArrayList<String> getAllRequestDenyUrlAllowed() {
		ArrayList<String> allowList = new ArrayList<String>();
		allowList.add("/jakarta/isapi_redirect.dll");
		return allowList;
	}

	/**
	 * A fresh list on each call, passed to blockURIs. Most entries begin with "/", while ".svn"
	 * and ".git" have no leading slash.
	 */
	public ArrayList<String> getAllRequestDenyUrlBlocks() {
		ArrayList<String> blockingList = new ArrayList<String>();
		blockingList.add("/Application.cfc");
		blockingList.add("/WEB-INF");
		blockingList.add("/cfformgateway");
		blockingList.add("/flex2gateway");
		blockingList.add("/cfform-internal");
		blockingList.add("/flex-internal");
		blockingList.add("/WSRPProducer");
		blockingList.add("/JSDebugServlet");
		blockingList.add("/securityanalyzer");
		blockingList.add(".svn");
		blockingList.add(".git");
		blockingList.add("/CFIDE");
		blockingList.add("/jakarta");
		return blockingList;
	}

	public int getConnectorNumber(String cfPath, String webserverConfDirectory) {
		// Backslashes become forward slashes before the directory is used to find the matching
		// line in wsconfig.properties.
		webserverConfDirectory = webserverConfDirectory.replace("\\", "/");
		ReadHttpdConfFile readHttpdConfFile = new ReadHttpdConfFile();
		// The properties file is found one level above the instance, so "C:\CF\cfusion" leads to
		// "C:\CF\cfusion\..\config\wsconfig\wsconfig.properties".
		String fullLine = readHttpdConfFile.readHttpdConfFile(
				cfPath + sep + ".." + sep + "config" + sep + "wsconfig" + sep + "wsconfig.properties",
				webserverConfDirectory);
		int connectorNumber = 0;
		// The connector number is the text before the first '=' in the matched line, so a line
		// such as "2=..." gives 2. A null line or a non-numeric prefix throws here, and
		// startApacheLockdown catches it and rolls back the recorded changes.
		connectorNumber = Integer.parseInt(fullLine.split("=")[0]);
		return connectorNumber;
	}
}
