/*
 * Drives the Linux lockdown of a ColdFusion install served by Apache. startApacheLockdown strips
 * trailing separators from the paths it is given and records them in oldconfig.xml under the home
 * directory. It then runs a fixed sequence of steps, each delegated to a helper class through a
 * small private wrapper that logs start, fail and success. Helpers that record their changes push
 * onto the shared state stack; when a checked step fails, that stack goes to RollbackLinuxApache
 * and the method returns false. The connector number read after addConnector feeds the configure
 * and chcon steps, so those must run later.
 */
package com.adobe.coldfusion.lockdown.apache.linux;

import com.adobe.coldfusion.lockdown.apache.core.ApacheBlockURIs;
import com.adobe.coldfusion.lockdown.apache.core.ConfigureCFScriptsAlias;
import com.adobe.coldfusion.lockdown.apache.core.FindApachePaths;
import com.adobe.coldfusion.lockdown.apache.core.ReadHttpdConfFile;
import com.adobe.coldfusion.lockdown.apache.core.ShutDownPort;
import com.adobe.coldfusion.lockdown.apache.solaris.Constants;
import com.adobe.coldfusion.lockdown.core.AddConnectorSharedSecret;
import com.adobe.coldfusion.lockdown.core.CFAdminSettings;
import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.Connector;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.coldfusion.lockdown.core.UpdateColdFusion;
import com.adobe.coldfusion.lockdown.core.linux.AddUMask;
import com.adobe.coldfusion.lockdown.core.linux.Auditing;
import com.adobe.coldfusion.lockdown.core.linux.CHConLabel;
import com.adobe.coldfusion.lockdown.core.linux.ChangeRuntimeUser;
import com.adobe.coldfusion.lockdown.core.linux.CreateUser;
import com.adobe.coldfusion.lockdown.core.linux.LockdownPermissions;
import com.adobe.coldfusion.lockdown.core.linux.SpecifyPermissionsToColdFusionDirectories;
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
 * This program calls all the functions for the lockdown of Apache webserver in Linux
 */
public class LockDownApache {

	/**
	 * Home directory handed to every helper and to the rollback, and the parent folder of
	 * oldconfig.xml; it stays null when the no-argument constructor is used.
	 */
	private String HOME;
	private String PROPERTIES_FILE;

	/**
	 * Helpers push a State for each change they record; on failure the whole stack is given to the
	 * rollback, and on success it becomes the summary report.
	 */
	public Stack<State> state = new Stack<State>(); // for rollback
	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();
	/**
	 * Loaded from oldconfig.xml in the constructor, then updated and written back twice during the
	 * lockdown; each write saves every key put so far, not just the new ones.
	 */
	private Properties props;
	private String cfPath;

	/**
	 * Leaves HOME, props and cfPath null, so startApacheLockdown needs the two-argument
	 * constructor. The command and list methods below do not read these fields.
	 */
	public LockDownApache() {

	}

	public LockDownApache(String homeDir, String cfPath) {
		HOME = homeDir;
		// For example, homeDir /opt/lock gives /opt/lock/oldconfig.xml.
		PROPERTIES_FILE = HOME + File.separator + "oldconfig.xml";
		props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
		this.cfPath = cfPath;
	}

	/**
	 * Calls all the functions.
	 * 
	 * Actions performed: creates the ColdFusion and Apache users and groups,
	 * updates ColdFusion, changes the cfadmin settings, adjusts the permissions
	 * of the ColdFusion directories, changes the ColdFusion runtime user, adds
	 * Apache to the group, changes the permissions of the webroot, blocks URIs,
	 * adds and configures the connector, configures the cfscripts alias, enables
	 * auditing, adds the umask, makes the chcon label permanent, changes the
	 * shutdown port, gives executable permissions up to the connector and takes
	 * a backup of the permissions after lockdown.
	 * 
	 * Risk mitigation: If one of these method calls fails, the lockdown stops and
	 * all the methods that executed successfully are rolled back to bring to the
	 * previous state
	 * 
	 * @param getUserDetails
	 *            the settings entered by the user, keyed by setting name
	 * @return true or false depending upon success
	 */
	public boolean startApacheLockdown(HashMap<String, String> getUserDetails) {

		// Built before any change is made so that every failure branch below can hand it the same
		// state stack.
		RollbackLinuxApache rollbackLinux = new RollbackLinuxApache(HOME);

		// Only one trailing slash or backslash is removed, so /opt/cf/ becomes /opt/cf but
		// /opt/cf// keeps one slash; cfPath must be non-empty or substring gets a negative index.
		String checkLastCharater = cfPath.substring(cfPath.length() - 1);
		if (checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\")) {
			cfPath = cfPath.substring(0, cfPath.length() - 1);
		}

		// cfpath is saved before any check that can fail, including the missing conf file case
		// below.
		props.put("cfpath", cfPath);
		readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);

		// The map must hold a non-empty webserverconfdirectory; a missing key gives null and the
		// substring call below throws.
		String webserverConfDirectory = getUserDetails.get("webserverconfdirectory");
		checkLastCharater = webserverConfDirectory.substring(webserverConfDirectory.length() - 1);
		if (checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\")) {
			webserverConfDirectory = webserverConfDirectory.substring(0, webserverConfDirectory.length() - 1);
		}

		// httpd.conf is preferred and apache2.conf is tried only when httpd.conf is absent or not
		// a regular file; if neither exists, the method returns false before any change, so no
		// rollback is run.
		File fileToCheck = new File(webserverConfDirectory + File.separator + "httpd.conf");
		String fileToReadForConf = "NA";
		if (fileToCheck.exists() && fileToCheck.isFile()) {
			fileToReadForConf = webserverConfDirectory + File.separator + "httpd.conf";
		} else {
			fileToCheck = new File(webserverConfDirectory + File.separator + "apache2.conf");
			if (fileToCheck.exists() && fileToCheck.isFile()) {
				fileToReadForConf = webserverConfDirectory + File.separator + "apache2.conf";
			} else {
				IALog.log(Constants.ADDAPACHETOGROUP_ADDUSER_MANUAL_GETCONFDIR_FAIL);
				return false;
			}
		}

		// Credentials and names are passed on as stored in the map; only the four path values get
		// trailing separators trimmed.
		String cfUsername = getUserDetails.get("systemUsername");
		String cfGroupname = getUserDetails.get("systemGroup");
		String cfPassword = getUserDetails.get("systemPassword");
		String checkUserCreated = getUserDetails.get("checkUser");
		String apacheUsername = getUserDetails.get("apacheUsername");
		String apacheGroupname = getUserDetails.get("apacheGroup");
		String apachePassword = getUserDetails.get("apachePassword");
		String checkApacheUserCreated = getUserDetails.get("checkApacheUser");
		String adminUsername = getUserDetails.get("adminUsername");
		String adminPassword = getUserDetails.get("adminPassword");
		String adminPort = getUserDetails.get("adminPort");
		String systemAdminGroupname = getUserDetails.get("systemAdminDomain");
		String webserverWebroot = getUserDetails.get("webroot");

		// The trimmed webroot goes to the permission, connector and executable steps, but
		// makechconlabelPermanent later reads the raw webroot from the map.
		checkLastCharater = webserverWebroot.substring(webserverWebroot.length() - 1);
		if (checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\")) {
			webserverWebroot = webserverWebroot.substring(0, webserverWebroot.length() - 1);
		}

		String apacheBinPath = getUserDetails.get("webserverbindirectory");
		checkLastCharater = apacheBinPath.substring(apacheBinPath.length() - 1);
		if (checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\")) {
			apacheBinPath = apacheBinPath.substring(0, apacheBinPath.length() - 1);
		}

		// A missing or empty apacheScriptPath falls back to the bin directory: bin /usr/sbin/ is
		// trimmed to /usr/sbin and the script path becomes /usr/sbin as well.
		String apacheScriptPath = getUserDetails.get("apacheScriptPath");
		if (apacheScriptPath != null && !apacheScriptPath.contentEquals("")) {
		} else {
			apacheScriptPath = apacheBinPath;
		}
		checkLastCharater = apacheScriptPath.substring(apacheScriptPath.length() - 1);
		if (checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\")) {
			apacheScriptPath = apacheScriptPath.substring(0, apacheScriptPath.length() - 1);
		}

		// adding the bin and conf path to oldconfig.xml for unlockdown later
		props.put("webserverbindirectory", apacheBinPath);
		// The chosen conf file, httpd.conf or apache2.conf, is stored next to its directory.
		props.put("webserverscriptpath", apacheScriptPath);
		props.put("webserverconfdirectory", webserverConfDirectory);
		props.put("webserverconffile", fileToReadForConf);
		readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);

		// Creating users
		if (!createUser(cfUsername, cfGroupname, cfPassword, checkUserCreated, state)) {
			// Each checked step that fails passes the full state stack and the user's map to the
			// rollback and returns false; the later checked steps repeat this pattern.
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}

		if (!createUserApache(apacheUsername, apacheGroupname, apachePassword, checkApacheUserCreated, state)) {
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}

		// updateCF receives no state stack, so it pushes nothing here; the map is passed so the
		// updater can read the user's choices.
		if (!updateCF(cfPath, getUserDetails, "Linux")) {
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}

		if (!changeCFSettings(adminUsername, adminPassword, adminPort, cfPath, "Linux", state)) {
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		if (!changeCFFileSystemPermissions(cfPath, cfUsername, systemAdminGroupname, state)) {
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}

		if (!changeRuntimeUser(cfPath, cfUsername, state)) {
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}

		// The version lookup acts as a gate: a version of NA stops the lockdown and rolls back the
		// users, update, admin settings, permissions and runtime user already applied.
		IALog.log(Constants.LOCKDOWNAPACHE_FINDAPACHEVERSION_START);
		FindApachePaths findApachePaths = new FindApachePaths(HOME);
		HashMap<String, String> versionNumbers = findApachePaths.getApacheVersionNumber(apacheBinPath);
		String apacheVersionNumber = versionNumbers.get("version");
		if (apacheVersionNumber.contentEquals("NA")) {
			IALog.log(Constants.LOCKDOWNAPACHE_FINDAPACHEVERSION_FAIL);
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		// Apache's user joins cfGroupname next, with the conf file chosen at the start and both
		// the bin and script paths passed along.
		IALog.log(Constants.LOCKDOWNAPACHE_FINDAPACHEVERSION_SUCCESS);

		// configure apache
		if (!addApacheToGroup(apacheUsername, apacheGroupname, cfGroupname, apacheScriptPath, apacheBinPath,
				fileToReadForConf, state)) {
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}

		// Changing permissions on the webroot
		if (!changePermissionsOfWebroot(webserverWebroot, cfUsername, cfGroupname, getUserDetails.get("fileUploads"),
				getUserDetails.get("uploadLocation"), state)) {
			// fileUploads and uploadLocation come straight from the map, untrimmed.
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}

		// Block URIs
		if (!blockURIs(webserverConfDirectory, fileToReadForConf, getAllRequestDenyUrlBlocks())) {
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}

		// addConnector must run before getConnectorNumber, which reads the wsconfig.properties
		// entry that the connector setup leaves for this conf directory.
		if (!addConnector(cfPath, webserverConfDirectory, webserverWebroot, "Apache", "Linux", state)) {
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}

		// Only NumberFormatException from parsing the number is caught here; the failure is logged
		// with the add-connector fail message and rolled back.
		int apacheConnectorNumber;
		try {
			apacheConnectorNumber = getConnectorNumber(cfPath, webserverConfDirectory);
		} catch (NumberFormatException e) {
			IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTOR_FAIL);
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}

		// Configure connectors
		if (!configureConnector(cfPath, webserverConfDirectory, "Apache", apacheUsername, cfUsername, apacheGroupname,
				apacheConnectorNumber, "Linux")) {
			// Connector configuration receives no state stack, so it records nothing for rollback.
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}

		// remove cfscript alias
		if (!configureCFSCriptsAlias(cfPath, webserverConfDirectory, cfGroupname,
				getUserDetails.get("cfscripts_alias"), adminUsername, adminPassword, adminPort, state)) {
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}

		// Enable Auditing

		if (!enableAuditing(cfPath, state)) {
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}

		// updates umask so any files/folders created in the context of ColdFusions
		// parent directory propagate correctly
		if (!addUmask(cfPath, "Linux", state)) {
			// The umask step is told the OS type Linux and records its change on the stack.
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}

		// make chcon label setting permanent

		if (!makechconlabelPermanent(getUserDetails.get("webroot"), cfPath, apacheConnectorNumber)) {
			// The chcon step receives the connector number parsed above and no state stack.
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}

		// change shut down port
		if (!changeShutdownPort(cfPath, getUserDetails, state)) {
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}

		// give executable permission to the root of every file leading up to Apache
		// connector
		if (!giveExecutablePermissions(webserverWebroot, cfPath, apacheBinPath, apacheScriptPath)) {
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}

		// take permissions back up after lockdown
		lockdownPermissions(cfPath, webserverWebroot, adminUsername, adminPassword, adminPort);

		// Reached only when every checked step passed; the permission backup above returns nothing
		// and cannot stop the lockdown. The summary report is built from the states on the stack.
		Common common = new Common();
		StaticVars.summaryReportMap = common.getAllPassedStates(state);

		IALog.log(Constants.LOCKDOWNAPACHE_SUCCESS);

		return true;
	}

	/**
	 * Takes a backup of the permissions on the ColdFusion and webroot paths once all lockdown
	 * steps have run, so the snapshot reflects the locked-down state; nothing is pushed on the
	 * state stack.
	 */
	private void lockdownPermissions(String cfPath, String webrootPath, String adminUsername, String adminPassword,
			String adminPort) {
		LockdownPermissions getPermissionsAfterLockdown = new LockdownPermissions(HOME);
		getPermissionsAfterLockdown.takePermissionsBackup(cfPath, webrootPath, adminUsername, adminPassword, adminPort);
	}

	/**
	 * Grants execute permission on the folders leading from the given paths to the Apache
	 * connector. A false result from the helper is logged but not passed on: the method returns
	 * true either way, so this step never starts a rollback.
	 */
	private boolean giveExecutablePermissions(String webserverWebroot, String cfPath, String apacheBinPath,
			String apacheScriptPath) {
		IALog.log(Constants.LOCKDOWNAPACHE_GIVEXEPERM_START);
		ApacheWebrootPermissions apacheWebrootPermissions = new ApacheWebrootPermissions(HOME);
		if (!apacheWebrootPermissions.giveExecutablePermissionsToAllFoldersLeadingUptoApacheConnector(webserverWebroot,
				cfPath, apacheBinPath, apacheScriptPath)) {
			IALog.log(Constants.LOCKDOWNAPACHE_GIVEXEPERM_FAIL);
		}
		IALog.log(Constants.LOCKDOWNAPACHE_GIVEXEPERM_SUCCESS);
		return true;
	}

	/**
	 * Passes the whole settings map to ShutDownPort so it can pick the port values itself; unlike
	 * the other wrappers it logs nothing of its own.
	 */
	private boolean changeShutdownPort(String cfPath, HashMap<String, String> allCFSettingsAsked,
			Stack<State> state) {
		ShutDownPort shutdownPort = new ShutDownPort(HOME);
		if (!shutdownPort.changeShutDownPort(cfPath, allCFSettingsAsked, state)) {
			return false;
		}
		return true;
	}

	/**
	 * Adds a connector shared secret through AddConnectorSharedSecret, using the bin and script
	 * paths and the connector number, and records the change on the state stack.
	 */
	private boolean addConnectorSharedSecret(String cfPath, String apacheBinPath, String apacheScriptPath,
			int apacheConnectorNumber, String webserverConfDirectory, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTORSHAREDSECRET_START);
		AddConnectorSharedSecret addConnectorSharedSecret = new AddConnectorSharedSecret(HOME);
		if (!addConnectorSharedSecret.addSharedSecretUnix(cfPath, apacheBinPath, apacheScriptPath,
				apacheConnectorNumber, webserverConfDirectory, state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTORSHAREDSECRET_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTORSHAREDSECRET_SUCCESS);
		return true;
	}

	/**
	 * Makes the chcon labels on the webroot and ColdFusion paths persist, using the connector
	 * number; no state stack is passed to the helper.
	 */
	private boolean makechconlabelPermanent(String webroot, String cfPath, int apacheConnectorNumber) {
		IALog.log(Constants.LOCKDOWNAPACHE_MAKECHCONLABEL_START);
		CHConLabel chConLabel = new CHConLabel();
		if (!chConLabel.makeChConLabelPermanent(webroot, cfPath, apacheConnectorNumber)) {
			IALog.log(Constants.LOCKDOWNAPACHE_MAKECHCONLABEL_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_MAKECHCONLABEL_SUCCESS);
		return true;
	}

	/**
	 * Delegates to AddUMask for the given OS type; the helper records its change on the stack for
	 * rollback.
	 */
	private boolean addUmask(String cfPath, String osType, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_ADDUMASK_START);
		AddUMask addUMask = new AddUMask(HOME);
		if (!addUMask.addUmask(cfPath, osType, state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_ADDUMASK_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_ADDUMASK_SUCCESS);
		return true;
	}

	/**
	 * Auditing is built without the home directory, unlike most helpers here, and records its
	 * setup on the state stack.
	 */
	private boolean enableAuditing(String cfPath, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_ENABLEAUDITING_START);
		Auditing auditing = new Auditing();
		if (!auditing.setupAuditing(cfPath, state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_ENABLEAUDITING_FAIL);
			return false;
		}

		IALog.log(Constants.LOCKDOWNAPACHE_ENABLEAUDITING_SUCCESS);
		return true;
	}

	/**
	 * Sets up the cfscripts alias using the admin username, password and port together with the
	 * alias value from the map and the ColdFusion group.
	 */
	private boolean configureCFSCriptsAlias(String cfPath, String webserverConfDirectory, String cfGroupname,
			String cfscripts_alias, String adminUsername, String adminPassword, String adminPort,
			Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECFSCRIPTSALIAS_START);
		ConfigureCFScriptsAlias configureCFScriptsAlias = new ConfigureCFScriptsAlias(HOME);
		if (!configureCFScriptsAlias.configureCfScriptsAlias(cfPath, webserverConfDirectory, cfGroupname,
				cfscripts_alias, adminUsername, adminPassword, adminPort, state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECFSCRIPTSALIAS_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECFSCRIPTSALIAS_SUCCESS);
		return true;
	}

	/**
	 * Uses a new Connector instance separate from the one in addConnector; it needs the Apache
	 * user and group, the ColdFusion user and the connector number, and takes no state stack.
	 */
	private boolean configureConnector(String cfPath, String webserverConfDirectory, String webserver,
			String apacheUsername, String cfUsername, String apacheGroupname, int apacheConnectorNumber,
			String osType) {
		IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECONNECTOR_START);
		Connector configureConnector = new Connector(HOME);
		if (!configureConnector.configureConnector(cfPath, webserverConfDirectory, webserver, apacheUsername,
				cfUsername, apacheGroupname, apacheConnectorNumber, osType)) {
			IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECONNECTOR_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECONNECTOR_SUCCESS);
		return true;
	}

	/**
	 * Adds the connector for the given webserver and OS type and records the change on the stack;
	 * the wsconfig entry it leaves is what getConnectorNumber reads next.
	 */
	private boolean addConnector(String cfPath, String webserverConfDirectory, String cfWebroot, String webserver,
			String osType, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTOR_START);
		Connector connector = new Connector(HOME);
		if (!connector.addConnector(cfPath, webserverConfDirectory, cfWebroot, webserver, osType, state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTOR_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTOR_SUCCESS);
		return true;
	}

	/**
	 * The list argument is not forwarded: the call below passes a fresh getAllRequestDenyUrlBlocks
	 * list to ApacheBlockURIs, and no state stack is involved.
	 */
	private boolean blockURIs(String webserverConfDirectory, String fileToReadForConf,
			ArrayList<String> allRequestDenyUrlBlocks) {
		IALog.log(Constants.LOCKDOWNAPACHE_BLOCKURIS_START);
		ApacheBlockURIs apacheBlockURIs = new ApacheBlockURIs(HOME);
		if (!apacheBlockURIs.blockURI(webserverConfDirectory, fileToReadForConf, getAllRequestDenyUrlBlocks())) {
			IALog.log(Constants.LOCKDOWNAPACHE_BLOCKURIS_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_BLOCKURIS_SUCCESS);
		return true;
	}

	/**
	 * Sets webroot ownership and permissions for the ColdFusion user and group, taking the upload
	 * settings into account, and records changes on the stack.
	 */
	private boolean changePermissionsOfWebroot(String webserverWebroot, String cfUsername, String cfGroupname,
			String fileUploads, String uploadLocation, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMWEBROOT_START);
		ApacheWebrootPermissions apacheWebrootPermissions = new ApacheWebrootPermissions(HOME);
		if (!apacheWebrootPermissions.specifyPermissionsToWebroots(webserverWebroot, cfUsername, cfGroupname,
				fileUploads, uploadLocation, state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMWEBROOT_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMWEBROOT_SUCCESS);
		return true;
	}

	/**
	 * Adds the Apache user to the ColdFusion group; the conf file path given is the httpd.conf or
	 * apache2.conf chosen in startApacheLockdown.
	 */
	private boolean addApacheToGroup(String apacheUsername, String apacheGroupname, String cfGroupname,
			String apacheScriptPath, String binPath, String webserverConfFilePath, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_ADDAPACHETOGROUP_START);
		AddApacheToGroup addApacheToGroup = new AddApacheToGroup(HOME);
		if (!addApacheToGroup.addApacheToGroup(apacheUsername, apacheGroupname, cfGroupname, apacheScriptPath, binPath,
				webserverConfFilePath, state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_ADDAPACHETOGROUP_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_ADDAPACHETOGROUP_SUCCESS);
		return true;
	}

	/**
	 * Switches the ColdFusion runtime user to cfUsername and records the change on the stack.
	 */
	private boolean changeRuntimeUser(String cfPath, String cfUsername, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGERUNTIMEUSER_START);
		ChangeRuntimeUser changeRuntimeUser = new ChangeRuntimeUser(HOME);
		if (!changeRuntimeUser.changeRuntimeUser(cfPath, cfUsername, state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_CHANGERUNTIMEUSER_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGERUNTIMEUSER_SUCCESS);
		return true;
	}

	/**
	 * Gives the ColdFusion directories the ColdFusion user as owner and systemAdminGroupname, read
	 * from the systemAdminDomain key, as group.
	 */
	private boolean changeCFFileSystemPermissions(String cfPath, String cfUsername, String systemAdminGroupname,
			Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMCF_START);
		SpecifyPermissionsToColdFusionDirectories specifyPermissionsToColdFusionDirectories = new SpecifyPermissionsToColdFusionDirectories(
				HOME);
		if (!specifyPermissionsToColdFusionDirectories.changePermissions(cfPath, cfUsername, systemAdminGroupname,
				state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMCF_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMCF_SUCCESS);
		return true;
	}

	/**
	 * Applies the required admin settings by signing in with the admin credentials and port given.
	 */
	private boolean changeCFSettings(String adminUsername, String adminPassword, String adminPort, String cfPath,
			String osType, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGECFADMIN_START);
		CFAdminSettings cFAdminSettings = new CFAdminSettings(HOME);
		if (!cFAdminSettings.changeRequiredAdminSettings(adminUsername, adminPassword, adminPort, cfPath, osType,
				state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_CHANGECFADMIN_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGECFADMIN_SUCCESS);
		return true;
	}

	/**
	 * The updater returns a status string: manual and true both count as success, while any other
	 * value, such as false, fails the step.
	 */
	private boolean updateCF(String cfPath, HashMap<String, String> getUserDetails, String osType) {
		IALog.log(Constants.LOCKDOWNAPACHE_UPDATECF_START);
		UpdateColdFusion updateColdFusion = new UpdateColdFusion(HOME);
		String updateStatus = updateColdFusion.updateColdFusion(cfPath, getUserDetails, osType);
		if (updateStatus.contentEquals("manual") || updateStatus.contentEquals("true")) {
			IALog.log(Constants.LOCKDOWNAPACHE_UPDATECF_SUCCESS);
			return true;
		} else {
			IALog.log(Constants.LOCKDOWNAPACHE_UPDATECF_FAIL);
			return false;

		}
	}

	/**
	 * Creates the Apache user and group; it logs the same constants as createUser, so the log does
	 * not show which of the two ran.
	 */
	private boolean createUserApache(String apacheUsername, String apacheGroupname, String apachePassword,
			String checkApacheUserCreated, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_CREATEUSER_START);
		CreateUser createUser = new CreateUser(HOME);
		if (!createUser.createGroupsAndUsersApache(apacheUsername, apacheGroupname, apachePassword,
				checkApacheUserCreated, state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_CREATEUSER_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CREATEUSER_SUCCESS);
		return true;
	}

	/**
	 * Creates the ColdFusion user and group, using the checkUser value from the map to decide how
	 * an existing account is handled.
	 */
	private boolean createUser(String cfUsername, String cfGroupname, String cfPassword, String checkUserCreated,
			Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_CREATEUSER_START);
		CreateUser createUser = new CreateUser(HOME);
		if (!createUser.createGroupsAndUsers(cfUsername, cfGroupname, cfPassword, checkUserCreated, state)) {
			IALog.log(Constants.LOCKDOWNAPACHE_CREATEUSER_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CREATEUSER_SUCCESS);
		return true;
	}

	/**
	 * Returns true only when stderr is empty and stdout contains textToCheck. For example, stdout
	 * holding SELinux status: enabled with textToCheck enabled gives true, but any single stderr
	 * line gives false even if the text was found. Stdout is read to the end before stderr, and
	 * the exit code is never examined.
	 */
	public boolean runCommand(String[] commands, String textToCheck) {

		Runtime rt = Runtime.getRuntime();
		Process proc;
		try {
			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) {
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}

			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

			String opError = null;
			StringBuilder strError = new StringBuilder();
			while ((opError = stdError.readLine()) != null) {
				strError.append(opError);
				strError.append(System.getProperty("line.separator"));
			}

			if (strError.toString().length() > 0) {
				IALog.log(strError.toString());
				return false;
			}

			String fullText = str.toString();

			if (!fullText.contains(textToCheck)) {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns all of stdout with a line separator after each line, or NA on IOException; stderr
	 * and the exit code are ignored.
	 */
	public String runCommandWithReturnValue(String[] commands) {

		Runtime rt = Runtime.getRuntime();
		Process proc;
		try {
			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) {
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}

			String fullText = str.toString();
			return fullText;
		} catch (IOException e) {
			e.printStackTrace();
			return "NA";
		}

	}

	/**
	 * Scans sestatus output for the line containing SELinux status:. The first such line with
	 * enabled gives true and with disabled gives false; no such line, or an IOException, also
	 * gives false.
	 */
	public boolean checkIfOsSEenabled() {
		String[] commands = { "sestatus" };
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try {
			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			String op = null;
			while ((op = stdInput.readLine()) != null) {
				if (op.contains("SELinux status:") && op.contains("enabled")) {
					return true;
				}
				if (op.contains("SELinux status:") && op.contains("disabled")) {
					return false;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Allow requests to jakarta connector
	 * 
	 * @return allowList
	 */
	public ArrayList<String> getAllRequestDenyUrlAllowed() {
		ArrayList<String> allowList = new ArrayList<String>();
		allowList.add("/jakarta/isapi_redirect.dll");
		return allowList;
	}

	/**
	 * This is the actual list of what will be blocked
	 * 
	 * @return blockingList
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
		ReadHttpdConfFile readHttpdConfFile = new ReadHttpdConfFile();

		String fullLine = readHttpdConfFile.readHttpdConfFile(cfPath + File.separator + ".." + File.separator
				+ "config" + File.separator + "wsconfig" + File.separator + "wsconfig.properties",
				webserverConfDirectory);
		int connectorNumber = 0;
		connectorNumber = Integer.parseInt(fullLine.split("=")[0]);
		return connectorNumber;
	}

	/**
	 * Runs bin/cfinfo.sh -version under cfPath and returns the stdout text before the first comma,
	 * so 11,0,05 gives 11. Output without a comma is returned whole, trailing separator included;
	 * an IOException leaves the default None.
	 */
	public String getColdFusionVersion(String cfPath) {
		String[] commands = { cfPath + File.separator + "bin" + File.separator + "cfinfo.sh", "-version" };

		Runtime rt = Runtime.getRuntime();
		Process proc;
		String version = "None";
		try {
			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) {
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}

			String fullText = str.toString();
			version = fullText.split(",")[0];

		} catch (IOException e) {
			e.printStackTrace();
		}

		return version;

	}

}
