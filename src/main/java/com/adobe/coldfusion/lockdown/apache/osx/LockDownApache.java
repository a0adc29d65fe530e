/*
 * Runs a ColdFusion lockdown for an Apache web server on a Unix-like host. startApacheLockdown
 * trims trailing slashes from the supplied paths, picks the Apache config file and saves the paths
 * to oldconfig.xml under HOME. It then runs a fixed chain of steps, each wrapped by a private
 * method that delegates to a helper class and logs start, fail and success. Most steps share the
 * state stack, and the first step that returns false hands that stack to RollbackLinuxApache and
 * ends the run. The remaining public methods run external commands and parse their output, build
 * the list of URI paths to block, and read the connector number.
 */
package com.adobe.coldfusion.lockdown.apache.osx;

import com.adobe.coldfusion.lockdown.apache.core.ApacheBlockURIs;
import com.adobe.coldfusion.lockdown.apache.core.ConfigureCFScriptsAlias;
import com.adobe.coldfusion.lockdown.apache.core.FindApachePaths;
import com.adobe.coldfusion.lockdown.apache.core.ReadHttpdConfFile;
import com.adobe.coldfusion.lockdown.apache.core.RestartServices;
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

public class LockDownApache {

	/**
	 * Base directory handed to every helper constructor and to the rollback object; it also holds
	 * oldconfig.xml.
	 */
	private String HOME;
	/**
	 * Full path HOME/oldconfig.xml, where startApacheLockdown stores cfpath and the web server
	 * paths.
	 */
	private String PROPERTIES_FILE;
	/**
	 * Loaded once in the two-argument constructor, then updated and rewritten as
	 * startApacheLockdown learns each path.
	 */
	private Properties props;
	/**
	 * Shared by every step that takes it, by rollBackChanges on failure, and by getAllPassedStates
	 * for the summary report on success.
	 */
	public Stack<State> state = new Stack<State>();
	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();
	/**
	 * Reassigned in startApacheLockdown without its trailing separator, so later steps all see the
	 * same trimmed form.
	 */
	private String cfPath;

	/**
	 * Leaves HOME, props and cfPath null, so startApacheLockdown needs the two-argument
	 * constructor; the command helpers and getAllRequestDenyUrlBlocks do not use those fields.
	 */
	public LockDownApache() {
	}

	/**
	 * Builds the properties path from homeDir and loads it right away, so homeDir must be set
	 * before any other call.
	 */
	public LockDownApache(final String homeDir, final String cfPath) {
		HOME = homeDir;
		PROPERTIES_FILE = HOME + File.separator + "oldconfig.xml";
		props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
		this.cfPath = cfPath;
	}

	/**
	 * Returns true only if every step succeeds. Steps run in a fixed order because later ones need
	 * earlier results: the connector must be added before its number can be read, and that number
	 * feeds configureConnector and makechconlabelPermanent.
	 */
	public boolean startApacheLockdown(HashMap<String, String> getUserDetails)
	{
		RollbackLinuxApache rollbackLinux=new RollbackLinuxApache(HOME);
		// Strips one trailing '/' or '\', so "/opt/cf/" becomes "/opt/cf" while "/opt/cf//"
		// becomes "/opt/cf/". An empty cfPath makes substring(-1) throw, so the path must be
		// non-empty.
		String checkLastCharater = cfPath.substring(cfPath.length() - 1);
		if ((checkLastCharater.contentEquals("/"))
				|| (checkLastCharater.contentEquals("\\"))) {
			cfPath = cfPath.substring(0, cfPath.length() - 1);
		}
		// Writing to Properties File
		props.put("cfpath", cfPath);
		// Saved before any system change, so oldconfig.xml already holds the ColdFusion path if a
		// later step fails.
		readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);

		String webserverConfDirectory = getUserDetails.get("webserverconfdirectory");
		// Same single-separator trim as cfPath; the map must hold a non-empty
		// "webserverconfdirectory" value.
		checkLastCharater = webserverConfDirectory.substring(webserverConfDirectory.length() - 1);
		if ((checkLastCharater.contentEquals("/"))
				|| (checkLastCharater.contentEquals("\\"))) {
			webserverConfDirectory = webserverConfDirectory.substring(0, webserverConfDirectory.length() - 1);
		}
		// httpd.conf is checked first and apache2.conf is the fallback, so when a directory holds
		// both, httpd.conf wins. The path must name a regular file, not just exist.
		File fileToCheck=new File(webserverConfDirectory+File.separator+"httpd.conf");
		String fileToReadForConf="NA";
		if(fileToCheck.exists() && fileToCheck.isFile())
		{
			fileToReadForConf = webserverConfDirectory+File.separator+"httpd.conf";
		}
		else
		{
			fileToCheck=new File(webserverConfDirectory+File.separator+"apache2.conf");
			if(fileToCheck.exists() && fileToCheck.isFile())
			{
				fileToReadForConf = webserverConfDirectory+File.separator+"apache2.conf";
			}
			else
			{
				IALog.log(Constants.ADDAPACHETOGROUP_ADDUSER_MANUAL_GETCONFDIR_FAIL);
				// Returns without rolling back because no user, permission or config change has
				// been made yet, and the state stack is still empty.
				return false;
			}
		}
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
		String systemAdminUsername = getUserDetails.get("systemAdmin");
		String systemAdminPassword = getUserDetails.get("systemAdminPassword");
		String systemAdminGroup=getUserDetails.get("systemAdminDomain");
		String webserverWebroot = getUserDetails.get("webroot");

		// The web root, Apache bin path and script path all get the same one-character trim before
		// use.
		checkLastCharater = webserverWebroot.substring(webserverWebroot.length() - 1);
		if ((checkLastCharater.contentEquals("/"))
				|| (checkLastCharater.contentEquals("\\"))) {
			webserverWebroot = webserverWebroot.substring(0, webserverWebroot.length() - 1);
		}
		String apacheBinPath = getUserDetails.get("webserverbindirectory");
		checkLastCharater = apacheBinPath.substring(apacheBinPath.length() - 1);
		if ((checkLastCharater.contentEquals("/"))
				|| (checkLastCharater.contentEquals("\\"))) {
			apacheBinPath = apacheBinPath.substring(0, apacheBinPath.length() - 1);
		}

		String apacheScriptPath=getUserDetails.get("apacheScriptPath");
		// A missing or empty script path falls back to the bin directory, and the result is then
		// trimmed like the others.
		if(apacheScriptPath==null || (apacheScriptPath.contentEquals("")))
		{
			apacheScriptPath=apacheBinPath;
		}

		checkLastCharater = apacheScriptPath.substring(apacheScriptPath.length() - 1);
		if ((checkLastCharater.contentEquals("/"))
				|| (checkLastCharater.contentEquals("\\"))) {
			apacheScriptPath = apacheScriptPath.substring(0, apacheScriptPath.length() - 1);
		}

		// Write to PropertyFile
		props.put("webserverbindirectory", apacheBinPath);
		// The script path is stored after the bin-path fallback, so when none was supplied it is
		// saved as the bin directory.
		props.put("webserverscriptpath", apacheScriptPath);
		props.put("webserverconfdirectory", webserverConfDirectory);
		props.put("webserverconffile", fileToReadForConf);
		// Second save, with all four web server paths, still before any user or permission change.
		readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);

		// The ColdFusion runtime user and group are created before the Apache user. Both calls get
		// the system admin credentials and a check flag from the map.
		if (!createUser(cfUsername, cfGroupname, cfPassword,systemAdminUsername,systemAdminPassword,checkUserCreated,state)) {
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		if(!createUserApache(apacheUsername,apacheGroupname,apachePassword,systemAdminUsername,systemAdminPassword,checkApacheUserCreated,state))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		// The OS type is fixed to "Linux" here and in the other OS-typed steps below.
		if (!updateCF(cfPath,getUserDetails,"Linux")) {
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		// Admin credentials and port go to the ColdFusion admin settings step. The same values are
		// reused later for the cfscripts alias and the permissions backup.
		if (!changeCFSettings(adminUsername,adminPassword,adminPort, cfPath,"Linux",state)) {
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		// ColdFusion directory permissions use the system admin domain from "systemAdminDomain" as
		// the group, not the ColdFusion group.
		if(!changeCFFileSystemPermissions(cfPath, cfUsername, systemAdminGroup,state))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		if(!changeRuntimeUser(cfPath,cfUsername,state))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_FINDAPACHEVERSION_START);
		// The version map must hold a "version" key. The value "NA" means no version was found and
		// triggers rollback.
		FindApachePaths findApachePaths=new FindApachePaths(HOME);
		HashMap<String,String> versionNumbers=findApachePaths.getApacheVersionNumber(apacheBinPath);
		String apacheVersionNumber=versionNumbers.get("version");
		// The version number itself is only checked, not passed on; reaching addApacheToGroup only
		// requires that a version was found.
		if(apacheVersionNumber.contentEquals("NA"))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_FINDAPACHEVERSION_FAIL);
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_FINDAPACHEVERSION_SUCCESS);
		// Gets the chosen config file path, so the group change applies to whichever of httpd.conf
		// or apache2.conf was selected.
		if(!addApacheToGroup(apacheUsername,apacheGroupname,cfGroupname,apacheScriptPath,apacheBinPath,fileToReadForConf,state))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		// The file upload flag and upload location are read from the map here rather than at the
		// top of the method.
		if(!changePermissionsOfWebroot(webserverWebroot,cfUsername,cfGroupname,getUserDetails.get("fileUploads"),getUserDetails.get("uploadLocation"),state))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		// The block list contains the paths from getAllRequestDenyUrlBlocks, such as /CFIDE and
		// /WEB-INF.
		if(!blockURIs(webserverConfDirectory,fileToReadForConf,getAllRequestDenyUrlBlocks()))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		if(!addConnector(cfPath,webserverConfDirectory,webserverWebroot,"Apache","Linux",state))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}

		int apacheConnectorNumber;
		try
		{
			// Reads the connector that addConnector just wrote. If the line does not start with a
			// number, parseInt throws and this step is treated as a connector failure with
			// rollback.
			apacheConnectorNumber=getConnectorNumber(cfPath,webserverConfDirectory);
		}
		catch(NumberFormatException e)
		{
			IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTOR_FAIL);
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		if(!configureConnector(cfPath,webserverConfDirectory,"Apache",apacheUsername, cfUsername, apacheGroupname,apacheConnectorNumber,"Linux"))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		// The cfscripts alias comes from the "cfscripts_alias" map entry and is set up using the
		// ColdFusion group and admin credentials.
		if(!configureCFSCriptsAlias(cfPath,webserverConfDirectory,cfGroupname,getUserDetails.get("cfscripts_alias"),adminUsername,adminPassword,adminPort,state))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;

		}
		if(!enableAuditing(cfPath,state))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		if(!addUmask(cfPath,"Linux",state))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		// Gets the webroot straight from the map, without the trailing-separator trim applied to
		// webserverWebroot.
		if(!makechconlabelPermanent(getUserDetails.get("webroot"), cfPath, apacheConnectorNumber))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		if(!changeShutdownPort(cfPath,getUserDetails,state))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		// The helper always returns true, so this rollback branch is not reached.
		if (!giveExecutablePermissions(webserverWebroot, cfPath, apacheBinPath, apacheScriptPath)) {
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		
		IALog.log("Restart ColdFusion before exiting the installer");
		RestartServices restartServices = new RestartServices();
		// ColdFusion is restarted as the new runtime user after every config change has been
		// applied. A failed restart still rolls back all recorded states.
		if (!restartServices.restartCFUnixWithUser(cfPath, cfUsername)) {
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		IALog.log("ColdFusion restarted successfully");
		
		// Runs only after a successful restart. Its outcome is not checked, so it cannot trigger
		// rollback or change the return value.
		lockdownPermissions(cfPath, webserverWebroot, adminUsername, adminPassword, adminPort);

		Common common=new Common();
		// Publishes the passed states from the shared stack for the installer summary; this
		// happens only on the full success path.
		StaticVars.summaryReportMap=common.getAllPassedStates(state);
		IALog.log(Constants.LOCKDOWNAPACHE_SUCCESS);
		return true;
	}

	/**
	 * Wraps LockdownPermissions.takePermissionsBackup with the final ColdFusion and web root paths
	 * and the admin credentials; it has no logging and no return value.
	 */
	private void lockdownPermissions(String cfPath, String webrootPath,	String adminUsername, String adminPassword, String adminPort) {
		LockdownPermissions getPermissionsAfterLockdown=new LockdownPermissions(HOME);
		getPermissionsAfterLockdown.takePermissionsBackup(cfPath, webrootPath, adminUsername, adminPassword, adminPort);
	}

	/**
	 * Logs the fail message when the helper returns false, then logs success and returns true
	 * regardless.
	 */
	private boolean giveExecutablePermissions(
			String webserverWebroot, String cfPath, String apacheBinPath, String apacheScriptPath) {

		IALog.log(Constants.LOCKDOWNAPACHE_GIVEXEPERM_START);
		ApacheWebrootPermissions apacheWebrootPermissions = new ApacheWebrootPermissions(HOME);
		if (!apacheWebrootPermissions.giveExecutablePermissionsToAllFoldersLeadingUptoApacheConnector(webserverWebroot, cfPath, apacheBinPath, apacheScriptPath)) {
			IALog.log(Constants.LOCKDOWNAPACHE_GIVEXEPERM_FAIL);
			//We tried giving permissions so if it failed, we just won't do anything but still say success
		}
		IALog.log(Constants.LOCKDOWNAPACHE_GIVEXEPERM_SUCCESS);
		return true;	
	}

	/**
	 * Passes the whole user-details map, so the shutdown port step reads whatever entries it needs
	 * from it.
	 */
	private boolean changeShutdownPort(String cfPath,
			HashMap<String, String> allCFSettingsAsked, Stack<State> state) {
		ShutDownPort shutdownPort=new ShutDownPort(HOME);
		if(!shutdownPort.changeShutDownPort(cfPath,allCFSettingsAsked,state))
		{
			return false;
		}
		return true;
	}

	private boolean addConnectorSharedSecret(String cfPath,
			String apacheBinPath, String apacheScriptPath, int apacheConnectorNumber, String webserverConfDirectory, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTORSHAREDSECRET_START);
		AddConnectorSharedSecret addConnectorSharedSecret=new AddConnectorSharedSecret(HOME);
		if(!addConnectorSharedSecret.addSharedSecretUnix(cfPath, apacheBinPath,apacheScriptPath,apacheConnectorNumber,webserverConfDirectory,state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTORSHAREDSECRET_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTORSHAREDSECRET_SUCCESS);
		return true;
	}

	/**
	 * Does not take the state stack, so this step adds nothing for rollback to undo through it.
	 */
	private boolean makechconlabelPermanent(String webroot, String cfPath, int apacheConnectorNumber) {
		IALog.log(Constants.LOCKDOWNAPACHE_MAKECHCONLABEL_START);
		CHConLabel chConLabel=new CHConLabel();
		if(!chConLabel.makeChConLabelPermanent(webroot,cfPath,apacheConnectorNumber))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_MAKECHCONLABEL_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_MAKECHCONLABEL_SUCCESS);
		return true;

	}

	private boolean addUmask(String cfPath,String osType, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_ADDUMASK_START);
		AddUMask addUMask=new AddUMask(HOME);
		if(!addUMask.addUmask(cfPath,osType,state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_ADDUMASK_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_ADDUMASK_SUCCESS);
		return true;
	}

	private boolean enableAuditing(String cfPath, Stack<State> state) {

		IALog.log(Constants.LOCKDOWNAPACHE_ENABLEAUDITING_START);
		Auditing auditing=new Auditing();
		if(!auditing.setupAuditing(cfPath,state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_ENABLEAUDITING_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_ENABLEAUDITING_SUCCESS);
		return true;
	}

	private boolean configureCFSCriptsAlias(String cfPath,String webserverConfDirectory,
			String cfGroupname, String cfscripts_alias,String adminUsername,String adminPassword,String adminPort, Stack<State> state) {

		IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECFSCRIPTSALIAS_START);
		ConfigureCFScriptsAlias configureCFScriptsAlias=new ConfigureCFScriptsAlias(HOME);
		if(!configureCFScriptsAlias.configureCfScriptsAlias(cfPath, webserverConfDirectory, cfGroupname, cfscripts_alias, adminUsername, adminPassword, adminPort,state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECFSCRIPTSALIAS_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECFSCRIPTSALIAS_SUCCESS);
		return true;
	}

	/**
	 * Has no state stack parameter, unlike addConnector; it gets both the Apache and ColdFusion
	 * user names, the Apache group and the connector number read from wsconfig.properties.
	 */
	private boolean configureConnector(String cfPath,
			String webserverConfDirectory, String webserver, String apacheUsername,
			String cfUsername, String apacheGroupname,int apacheConnectorNumber, String osType) {
		IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECONNECTOR_START);
		Connector configureConnector=new Connector(HOME);
		if(!configureConnector.configureConnector(cfPath, webserverConfDirectory,webserver,apacheUsername,cfUsername,apacheGroupname,apacheConnectorNumber,osType))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECONNECTOR_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECONNECTOR_SUCCESS);
		return true;
	}

	private boolean addConnector(String cfPath,
			String webserverConfDirectory, String cfWebroot, String webserver,String osType, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTOR_START);
		Connector connector=new Connector(HOME);
		if(!connector.addConnector(cfPath, webserverConfDirectory,cfWebroot,webserver,osType,state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTOR_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTOR_SUCCESS);
		return true;
	}

	private boolean blockURIs(String webserverConfDirectory,
			String fileToReadForConf, ArrayList<String> allRequestDenyUrlBlocks) {

		IALog.log(Constants.LOCKDOWNAPACHE_BLOCKURIS_START);
		ApacheBlockURIs apacheBlockURIs=new ApacheBlockURIs(HOME);
		if(!apacheBlockURIs.blockURI(webserverConfDirectory, fileToReadForConf,getAllRequestDenyUrlBlocks()))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_BLOCKURIS_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_BLOCKURIS_SUCCESS);
		return true;
	}

	private boolean changePermissionsOfWebroot(String webserverWebroot,
			String cfUsername, String cfGroupname,String fileUploads,String uploadLocation, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMWEBROOT_START);
		ApacheWebrootPermissions apacheWebrootPermissions=new ApacheWebrootPermissions(HOME);
		if(!apacheWebrootPermissions.specifyPermissionsToWebroots(webserverWebroot,cfUsername,cfGroupname,fileUploads,uploadLocation,state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMWEBROOT_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMWEBROOT_SUCCESS);
		return true;
	}

	private boolean addApacheToGroup(String apacheUsername,
			String apacheGroupname, String cfGroupname, String apacheScriptPath,
			String binPath,String webserverConfFilePath, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_ADDAPACHETOGROUP_START);
		AddApacheToGroup addApacheToGroup=new AddApacheToGroup(HOME);
		if(!addApacheToGroup.addApacheToGroup(apacheUsername, apacheGroupname, cfGroupname, apacheScriptPath, binPath,webserverConfFilePath,state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_ADDAPACHETOGROUP_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_ADDAPACHETOGROUP_SUCCESS);
		return true;
	}

	private boolean changeRuntimeUser(String cfPath, String cfUsername, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGERUNTIMEUSER_START);
		ChangeRuntimeUser changeRuntimeUser=new ChangeRuntimeUser(HOME);
		if(!changeRuntimeUser.changeRuntimeUser(cfPath,cfUsername,state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_CHANGERUNTIMEUSER_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGERUNTIMEUSER_SUCCESS);
		return true;
	}

	private boolean changeCFFileSystemPermissions(String cfPath,
			String cfUsername, String systemAdminGroup, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMCF_START);
		SpecifyPermissionsToColdFusionDirectories specifyPermissionsToColdFusionDirectories=new SpecifyPermissionsToColdFusionDirectories(HOME);
		if(!specifyPermissionsToColdFusionDirectories.changePermissions(cfPath,cfUsername,systemAdminGroup,state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMCF_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMCF_SUCCESS);
		return true;
	}

	private boolean changeCFSettings(String adminUsername,String adminPassword,String adminPort, String cfPath,
			String osType, Stack<State> state) {

		IALog.log(Constants.LOCKDOWNAPACHE_CHANGECFADMIN_START);
		CFAdminSettings cFAdminSettings=new CFAdminSettings(HOME);
		if(!cFAdminSettings.changeRequiredAdminSettings(adminUsername,adminPassword,adminPort, cfPath,osType, state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_CHANGECFADMIN_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGECFADMIN_SUCCESS);
		return true;

	}

	/**
	 * UpdateColdFusion returns a status string. Both "true" and "manual" count as success, and any
	 * other value fails the lockdown.
	 */
	private boolean updateCF(String cfPath,HashMap<String, String> getUserDetails,String osType) {

		IALog.log(Constants.LOCKDOWNAPACHE_UPDATECF_START);
		UpdateColdFusion updateColdFusion=new UpdateColdFusion(HOME);
		String updateStatus=updateColdFusion.updateColdFusion(cfPath, getUserDetails,osType);
		if(updateStatus.contentEquals("manual") || (updateStatus.contentEquals("true")))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_UPDATECF_SUCCESS);
			return true;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_UPDATECF_FAIL);
		return false;
	}

	/**
	 * Uses the same start, fail and success log constants as createUser, so the log does not show
	 * which user creation failed.
	 */
	private boolean createUserApache(String apacheUsername, String apacheGroupname,
			String apachePassword, String adminUserUsername, String adminUserPassword,
			String checkApacheUserCreated, Stack<State> state) {
		IALog.log(Constants.LOCKDOWNAPACHE_CREATEUSER_START);
		UserService createUser=new UserService(HOME);
		if(!createUser.createGroupsAndUsersApache(apacheUsername, apacheGroupname, apachePassword, adminUserUsername, adminUserPassword,checkApacheUserCreated,state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_CREATEUSER_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CREATEUSER_SUCCESS);
		return true;
	}

	/**
	 * Creates the ColdFusion group and user through UserService, with the admin account's
	 * credentials and the check flag from the caller.
	 */
	private boolean createUser(final String cfUsername,
			final String cfGroupname, final String cfPassword, String adminUserUsername,
			String adminUserPassword, String checkUserCreated, Stack<State> state) {

		IALog.log(Constants.LOCKDOWNAPACHE_CREATEUSER_START);
		UserService createUser = new UserService(HOME);
		if(!createUser.createGroupsAndUsers(cfUsername, cfGroupname,cfPassword, adminUserUsername, adminUserPassword,checkUserCreated,state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_CREATEUSER_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CREATEUSER_SUCCESS);
		return true;
	}

	/**
	 * Returns true only if stderr is empty and stdout contains textToCheck. Any stderr text is
	 * logged and gives false, and an IOException from exec or reading also gives false. With an
	 * empty textToCheck, any clean run passes.
	 */
	public boolean runCommand(String commands[], String textToCheck) {
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			// Stdout is read fully before stderr is read; each line is rebuilt with the platform
			// line separator.
			while ((op = stdInput.readLine()) != null) {
				str.append(op).append(
						System.getProperty("line.separator"));
			}

			BufferedReader stdError = new BufferedReader(new InputStreamReader(
					proc.getErrorStream()));
			String opError = null;
			// Check for errors, too
			StringBuilder strError = new StringBuilder();
			while ((opError = stdError.readLine()) != null) {
				strError.append(opError).append(
						System.getProperty("line.separator"));

			}
			// Any stderr output counts as failure, even when stdout holds the expected text.
			if(strError.toString().length()>0)
			{
				IALog.log(strError.toString());
				return false;
			}
			String fullText = str.toString();
			if (!fullText.contains(textToCheck)) {
				return false;
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns all of stdout with the platform separator after every line, including the last, so
	 * callers may need to trim. It returns "NA" only when exec or reading throws, and stderr is
	 * never read.
	 */
	public String runCommandWithReturnValue(String commands[]) {
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) {
				str.append(op).append(
						System.getProperty("line.separator"));
			}
			String fullText = str.toString();
			return fullText;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "NA";
	}

	/**
	 * Scans sestatus output for the first line that has "SELinux status:" together with "enabled"
	 * or "disabled". It returns false when no such line appears or the command cannot run.
	 */
	public boolean checkIfOsSEenabled() {
		String commands[] = { "sestatus" };
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));
			String op = null;
			while ((op = stdInput.readLine()) != null) {
				// "enabled" is tested before "disabled". The substring "enabled" does not occur
				// inside "disabled", so the disabled line is not mistaken for enabled.
				if((op.contains("SELinux status:"))&&(op.contains("enabled")))
					{   return true;  }

				else if((op.contains("SELinux status:"))&&(op.contains("disabled")))
					{   return false;  }
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public ArrayList<String> getAllRequestDenyUrlAllowed() 
	{
		ArrayList<String> allowList=new ArrayList<String>();
		allowList.add("/jakarta/isapi_redirect.dll");
		return allowList;    
	}

	/**
	 * Returns a new list on each call, so callers can change it freely. The entries are URI path
	 * fragments for ApacheBlockURIs, for example "/CFIDE" and ".git".
	 */
	public ArrayList<String> getAllRequestDenyUrlBlocks() 
	{
		ArrayList<String> blockingList=new ArrayList<String>();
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

	/**
	 * The wsconfig.properties path is built relative to cfPath, as
	 * cfPath/../config/wsconfig/wsconfig.properties.
	 */
	public int getConnectorNumber(String cfPath, String webserverConfDirectory) {

		ReadHttpdConfFile readHttpdConfFile=new ReadHttpdConfFile();
		String fullLine = readHttpdConfFile.readHttpdConfFile(cfPath+File.separator+".."+File.separator+"config"+File.separator+"wsconfig"+File.separator+"wsconfig.properties",webserverConfDirectory);
		int connectorNumber=0;
		// Takes the text before the first '=' as the connector number. For example,
		// "1=/etc/apache2" gives 1, while a non-numeric prefix throws NumberFormatException.
		connectorNumber=Integer.parseInt(fullLine.split("=")[0]);
		return connectorNumber;
	}

	/**
	 * Runs cfPath/bin/cfinfo.sh with -version and returns the stdout text before the first comma.
	 * If the command cannot run, it returns "None".
	 */
	public String getColdFusionVersion(String cfPath) {
		String commands[]=new String[2];
		commands[0]=cfPath+File.separator+"bin"+File.separator+"cfinfo.sh";
		commands[1]="-version";
		Runtime rt = Runtime.getRuntime();
		String version="None";
		try{
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) {
				str.append(op).append(
						System.getProperty("line.separator"));
			}
			String fullText=str.toString();

			// If the output has no comma, split returns the whole text, trailing line separator
			// included. For example, output "A,B" gives "A".
			version=fullText.split(",")[0];
		}
		catch (IOException e) {

			e.printStackTrace();

		}
		return version;

	}

}
