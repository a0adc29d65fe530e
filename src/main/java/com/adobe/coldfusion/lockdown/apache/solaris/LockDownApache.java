/*
 * Locks down a CF server fronted by Apache by running a fixed sequence of hardening steps, each
 * handed to a helper object built with the home directory. startApacheLockdown trims the
 * user-supplied paths, saves them to a properties file under the home directory, then calls the
 * private step wrappers in a set order, most of which log start, delegate and log success or
 * failure. Most steps receive the shared state stack, and once the web server config file is
 * found, any failed step passes that stack to a rollback object and stops the run. The public
 * helpers below run external commands and supply fixed URI lists and the connector number.
 */
package com.adobe.coldfusion.lockdown.apache.solaris;

import com.adobe.coldfusion.lockdown.apache.core.ApacheBlockURIs;
import com.adobe.coldfusion.lockdown.apache.core.ConfigureCFScriptsAlias;
import com.adobe.coldfusion.lockdown.apache.core.FindApachePaths;
import com.adobe.coldfusion.lockdown.apache.core.ReadHttpdConfFile;
import com.adobe.coldfusion.lockdown.apache.core.ShutDownPort;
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

public class LockDownApache
{
	/**
	 * Working directory given to every helper and parent of oldconfig.xml. It is set only by the
	 * two-argument constructor, so an instance made with the no-argument constructor has no home,
	 * properties or CF path and can only use the command and list helpers.
	 */
	private String HOME;
	private String PROPERTIES_FILE;
	private Properties props;
	private String cfPath;
	/**
	 * Shared record of applied steps: it is passed to the steps that take a stack, handed to the
	 * rollback object on failure, and on success turned into the summary report.
	 */
	public Stack<State> state=new Stack<State>();
	ReadWritePropertiesFile readWritePropertiesFile=new ReadWritePropertiesFile();
	public LockDownApache()
	{
		
	}
	public LockDownApache(String homeDir,String cfPath) {
		HOME=homeDir;
		// For example, HOME "/opt/lockdown" gives "/opt/lockdown/oldconfig.xml"; the properties
		// loaded here are later rewritten with the paths chosen during the run.
		PROPERTIES_FILE=HOME + File.separator +"oldconfig.xml";
		props=readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
		this.cfPath=cfPath;
	}
	/**
	 * Returns true only if every step passes. The map must hold non-empty
	 * "webserverconfdirectory", "webroot" and "webserverbindirectory" values, and cfPath must be
	 * non-empty, because each value's last character is read with substring(length - 1), which
	 * throws on an empty string and a null value fails earlier.
	 */
	public boolean startApacheLockdown(HashMap<String,String> getUserDetails) 
	{
		RollbackLinuxApache rollbackLinux=new RollbackLinuxApache(HOME);
		// Only one trailing "/" or "\" is removed: "/opt/cf/" becomes "/opt/cf", while "/opt/cf//"
		// becomes "/opt/cf/".
		String checkLastCharater= cfPath.substring(cfPath.length() - 1);
		if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
		{
			cfPath= cfPath.substring(0,cfPath.length() - 1);
		}
		// The trimmed CF path is written out at once, before any lockdown step, so the properties
		// file holds it even if a later step fails.
		props.put("cfpath", cfPath);
		readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);     //WriteCFDir To Properties File
		
		String webserverConfDirectory=getUserDetails.get("webserverconfdirectory");
		checkLastCharater= webserverConfDirectory.substring(webserverConfDirectory.length() - 1);
		if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
		{
			webserverConfDirectory= webserverConfDirectory.substring(0,webserverConfDirectory.length() - 1);
		}
		// httpd.conf takes priority; apache2.conf is tried only when httpd.conf is missing or is
		// not a regular file.
		File fileToCheck=new File(webserverConfDirectory+File.separator+"httpd.conf"); //find whether httpd.conf or apache2.conf exists
		String fileToReadForConf="NA";
		if(fileToCheck.exists() && fileToCheck.isFile())
		{
			fileToReadForConf=webserverConfDirectory+File.separator+"httpd.conf";
		}
		else
		{
			fileToCheck=new File(webserverConfDirectory+File.separator+"apache2.conf");
			if(fileToCheck.exists() && fileToCheck.isFile())
			{
				fileToReadForConf=webserverConfDirectory+File.separator+"apache2.conf";
			}
			else
			{
				IALog.log(Constants.ADDAPACHETOGROUP_ADDUSER_MANUAL_GETCONFDIR_FAIL);
				// No rollback here because no lockdown step has run yet.
				return false; 
			}
		}
		String cfUsername=getUserDetails.get("systemUsername");
		String cfGroupname=getUserDetails.get("systemGroup");
		String apacheUsername=getUserDetails.get("apacheUsername");
		String apacheGroupname=getUserDetails.get("apacheGroup");
		String adminUsername=getUserDetails.get("adminUsername");
		String adminPassword=getUserDetails.get("adminPassword");
		String adminPort=getUserDetails.get("adminPort");
		String systemAdminGroupname=getUserDetails.get("systemAdminDomain");
		String webserverWebroot=getUserDetails.get("webroot");
		checkLastCharater= webserverWebroot.substring(webserverWebroot.length() - 1);
		if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
		{
			webserverWebroot= webserverWebroot.substring(0,webserverWebroot.length() - 1);
		}
		
		String apacheBinPath=getUserDetails.get("webserverbindirectory");
		checkLastCharater= apacheBinPath.substring(apacheBinPath.length() - 1);
		if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
		{
			apacheBinPath= apacheBinPath.substring(0,apacheBinPath.length() - 1);
		}
		String apacheScriptPath=getUserDetails.get("apacheScriptPath");
		// The null check covers a missing map key; an absent or empty script path falls back to
		// the already trimmed bin path, so it is then trimmed a second time without effect.
		if(apacheScriptPath==null || apacheScriptPath.contentEquals(""))
		{
			apacheScriptPath=apacheBinPath;
		}
		checkLastCharater= apacheScriptPath.substring(apacheScriptPath.length() - 1);
		if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
		{
			apacheScriptPath= apacheScriptPath.substring(0,apacheScriptPath.length() - 1);
		}
		// Web server locations are saved alongside cfpath, including the chosen conf file, so the
		// file records which of the two config names was used.
		props.put("webserverbindirectory", apacheBinPath);
		props.put("webserverscriptpath", apacheScriptPath);
		props.put("webserverconfdirectory", webserverConfDirectory);
		props.put("webserverconffile", fileToReadForConf);
		readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
		// This value selects the Linux branch in the shared helpers that take an OS type.
		String osType="Linux";
		// updateCF counts both a completed and a "manual" update status as success, so a run can
		// continue without the update applied automatically.
		if(!updateCF(cfPath,getUserDetails,osType))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		if(!changeCFSettings(adminUsername,adminPassword,adminPort,cfPath,osType,state))     //change CF admin settings
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		if(!changeCFFileSystemPermissions(cfPath,cfUsername,systemAdminGroupname,state))     //set permissions on CF file system
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		if(!changeRuntimeUser(cfPath,cfUsername,state)) //Change CF runtime user
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		/*-----Find Apache Version-----*/
		IALog.log(Constants.LOCKDOWNAPACHE_FINDAPACHEVERSION_START);
		FindApachePaths findApachePaths=new FindApachePaths(HOME);
		// Only the "version" entry is used, and only to confirm Apache is found; "NA" means the
		// lookup failed and triggers rollback.
		HashMap<String,String> versionNumbers =findApachePaths.getApacheVersionNumber(apacheBinPath);
		String apacheVersionNumber =versionNumbers.get("version");
		if(apacheVersionNumber.contentEquals("NA"))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_FINDAPACHEVERSION_FAIL);
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_FINDAPACHEVERSION_SUCCESS);
		
		/*-----Add apache user to CF Group-----*/
		if(!addApacheToGroup(apacheUsername,apacheGroupname,cfGroupname,apacheScriptPath,apacheBinPath,fileToReadForConf,state))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		/*-----Change Permissions On Webroot-----*/
		if(!changePermissionsOfWebroot(webserverWebroot,cfUsername,cfGroupname,getUserDetails.get("fileUploads"),getUserDetails.get("uploadLocation"),state))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		/*-----Block URIS-----*/
		if(!blockURIs(webserverConfDirectory,fileToReadForConf,getAllRequestDenyUrlBlocks()))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		/*-----Add And Configure Connector-----*/
		if(!addConnector(cfPath,webserverConfDirectory,webserverWebroot,"Apache",osType,state))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		// The connector number is read only after addConnector has run, then reused by
		// configureConnector and the chcon step.
		int apacheConnectorNumber;
		try
		{
			apacheConnectorNumber=getConnectorNumber(cfPath,webserverConfDirectory);
		}
		catch(NumberFormatException e)
		{
			IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTOR_FAIL);
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		if(!configureConnector(cfPath,webserverConfDirectory,"Apache",apacheUsername,cfUsername,apacheGroupname,apacheConnectorNumber,osType))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
	    /*-----Configure /CFIDE And /CFSCRIPTS-----*/
		if(!configureCFSCriptsAlias(cfPath,webserverConfDirectory,cfGroupname,getUserDetails.get("cfscripts_alias"),adminUsername,adminPassword,adminPort,state))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
	    /*-----Add Component Auditing-----*/
		if(!enableAuditing(cfPath,state))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		/*-----Add Umask-----*/
		if(!addUmask(cfPath,osType,state))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		/*-----Make chcon Label Permanent-----*/
		if(!makechconlabelPermanent(getUserDetails.get("webroot"),cfPath,apacheConnectorNumber))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		/*-----Change Shutdown Port-----*/
		if(!changeShutdownPort(cfPath,getUserDetails,state))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		
		/*-----Apache Executable Permissions-----*/
		if(!giveExecutablePermissions(webserverWebroot,cfPath,apacheBinPath,apacheScriptPath))
		{
			rollbackLinux.rollBackChanges(state, getUserDetails);
			return false;
		}
		/*-----New Permissions Backup-----*/
		lockdownPermissions(cfPath,webserverWebroot,adminUsername,adminPassword,adminPort);
		Common common=new Common();
		// The summary is stored in a static field, so it replaces whatever an earlier run left
		// there.
		StaticVars.summaryReportMap=common.getAllPassedStates(state);
		IALog.log(Constants.LOCKDOWNAPACHE_SUCCESS);
		return true;
	}
	private void lockdownPermissions(String cfPath, String webrootPath,String adminUsername,String adminPassword,String adminPort)
	{
		LockdownPermissions getPermissionsAfterLockdown=new LockdownPermissions(HOME);
		getPermissionsAfterLockdown.takePermissionsBackup(cfPath, webrootPath,adminUsername,adminPassword,adminPort);
		
	}
	/**
	 * A helper failure is logged, but the success message is still logged and true returned, so
	 * this step is best-effort.
	 */
	private boolean giveExecutablePermissions(String webserverWebroot,String cfPath,String apacheBinPath,String apacheScriptPath) 
	{
		IALog.log(Constants.LOCKDOWNAPACHE_GIVEXEPERM_START);
		ApacheWebrootPermissions apacheWebrootPermissions=new ApacheWebrootPermissions(HOME);
		if(!apacheWebrootPermissions.giveExecutablePermissionsToAllFoldersLeadingUptoApacheConnector(webserverWebroot, cfPath, apacheBinPath,apacheScriptPath))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_GIVEXEPERM_FAIL);
		}
		IALog.log(Constants.LOCKDOWNAPACHE_GIVEXEPERM_SUCCESS);
		return true;
		
	}
	/**
	 * Unlike the other wrappers this one logs nothing itself and passes the whole user-details map
	 * to the helper.
	 */
	private boolean changeShutdownPort(String cfPath, HashMap<String, String> allCFSettingsAsked, Stack<State> state) 
	{
		ShutDownPort shutdownPort=new ShutDownPort(HOME);
		if(!shutdownPort.changeShutDownPort(cfPath, allCFSettingsAsked, state))
		{
			return false;
		}
		return true;
	}
	/**
	 * Uses the connector number and both Apache paths to add a shared secret through the Unix
	 * variant of the helper.
	 */
	private boolean addConnectorSharedSecret(String cfPath, String apacheBinPath, String apacheScriptPath,
			int apacheConnectorNumber, String webserverConfDirectory, Stack<State> state) 
	{
		IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTORSHAREDSECRET_START);
		AddConnectorSharedSecret addConnectorSharedSecret=new AddConnectorSharedSecret(HOME);
		if(!addConnectorSharedSecret.addSharedSecretUnix(cfPath, apacheBinPath, apacheScriptPath, apacheConnectorNumber,webserverConfDirectory,state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTORSHAREDSECRET_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTORSHAREDSECRET_SUCCESS);
		return true;
		
	}
	/**
	 * The connector number is passed so the helper can label that connector's files along with the
	 * webroot and CF path.
	 */
	private boolean makechconlabelPermanent(String webroot,String cfPath,int apacheConnectorNumber) 
	{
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
	/**
	 * osType picks the platform-specific umask handling inside the helper.
	 */
	private boolean addUmask(String cfPath,String osType,Stack<State> state) 
	{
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
	private boolean enableAuditing(String cfPath,Stack<State> state) 
	{
		IALog.log(Constants.LOCKDOWNAPACHE_ENABLEAUDITING_START);
		Auditing auditing=new Auditing();
		if(!auditing.setupAuditing(cfPath, state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_ENABLEAUDITING_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_ENABLEAUDITING_SUCCESS);
		return true;
		
	}
	/**
	 * The admin credentials and port are passed through, and the alias value comes from the
	 * "cfscripts_alias" map entry, which may be null if absent.
	 */
	private boolean configureCFSCriptsAlias(String cfPath,String webserverConfDirectory,String cfGroupname,String cfscripts_alias,String adminUsername,String adminPassword,String adminPort,Stack<State> state) 
	{
		IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECFSCRIPTSALIAS_START);
		ConfigureCFScriptsAlias configureCFScriptsAlias=new ConfigureCFScriptsAlias(HOME);
		if(!configureCFScriptsAlias.configureCfScriptsAlias(cfPath,webserverConfDirectory,cfGroupname,cfscripts_alias,adminUsername,adminPassword,adminPort,state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECFSCRIPTSALIAS_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECFSCRIPTSALIAS_SUCCESS);
		return true;
		
	}
	/**
	 * Unlike addConnector this step takes no state stack, so what it changes is not recorded for
	 * rollback from here.
	 */
	private boolean configureConnector(String cfPath,String webserverConfDirectory,String webserver,String apacheUsername,String cfUsername,String apacheGroupname,int apacheConnectorNumber,String osType) 
	{
		IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECONNECTOR_START);
		Connector configureConnector=new Connector(HOME);
		if(!configureConnector.configureConnector(cfPath,webserverConfDirectory,webserver,apacheUsername,cfUsername,apacheGroupname,apacheConnectorNumber,osType))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECONNECTOR_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CONFIGURECONNECTOR_SUCCESS);
		return true;	
		
	}
	private boolean addConnector(String cfPath, String webserverConfDirectory,String cfWebroot, String webserver,String osType,Stack<State> state) 
	{
		IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTOR_START);
		Connector connector=new Connector(HOME);
		if(!connector.addConnector(cfPath, webserverConfDirectory, cfWebroot, webserver, osType, state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTOR_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_ADDCONNECTOR_SUCCESS);
		return true;
		
	}
	/**
	 * The helper receives a list rebuilt by getAllRequestDenyUrlBlocks at call time.
	 */
	private boolean blockURIs(String webserverConfDirectory,String fileToReadForConf,ArrayList<String> allRequestDenyUrlBlocks) 
	{
		IALog.log(Constants.LOCKDOWNAPACHE_BLOCKURIS_START);
		ApacheBlockURIs apacheBlockURIs=new ApacheBlockURIs(HOME);
		if(!apacheBlockURIs.blockURI(webserverConfDirectory,fileToReadForConf,getAllRequestDenyUrlBlocks()))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_BLOCKURIS_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_BLOCKURIS_SUCCESS);
		return true;
		
	}
	/**
	 * fileUploads and uploadLocation come straight from the map and may be null when those keys
	 * are absent.
	 */
	private boolean changePermissionsOfWebroot(String webserverWebroot,String cfUsername,String cfGroupname,String fileUploads,String uploadLocation,Stack<State> state) 
	{
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMWEBROOT_START);
		ApacheWebrootPermissions apacheWebrootPermissions=new ApacheWebrootPermissions(HOME);
		if(!apacheWebrootPermissions.specifyPermissionsToWebroots(webserverWebroot, cfUsername, cfGroupname, fileUploads, uploadLocation, state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMWEBROOT_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMWEBROOT_SUCCESS);
		return true;
		
	}
	private boolean addApacheToGroup(String apacheUsername,String apacheGroupname,String cfGroupname,String apacheScriptPath,String binPath,String webserverConfFilePath,Stack<State> state) 
	{
		IALog.log(Constants.LOCKDOWNAPACHE_ADDAPACHETOGROUP_START);
		AddApacheToGroup addApacheToGroup=new AddApacheToGroup(HOME);
		if(!addApacheToGroup.addApacheToGroup(apacheUsername,apacheGroupname,cfGroupname,apacheScriptPath,binPath,webserverConfFilePath,state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_ADDAPACHETOGROUP_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_ADDAPACHETOGROUP_SUCCESS);
		return true;
		
	}
	private boolean changeRuntimeUser(String cfPath,String cfUsername,Stack<State> state) 
	{
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGERUNTIMEUSER_START);
		ChangeRuntimeUser changeRuntimeUser=new ChangeRuntimeUser(HOME);
		if(!changeRuntimeUser.changeRuntimeUser(cfPath, cfUsername, state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_CHANGERUNTIMEUSER_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGERUNTIMEUSER_SUCCESS);
		return true;
		
	}
	private boolean changeCFFileSystemPermissions(String cfPath,String cfUsername,String systemAdminGroupname,Stack<State> state) 
	{
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMCF_START);
		SpecifyPermissionsToColdFusionDirectories specifyPermissionsToColdFusionDirectories=new SpecifyPermissionsToColdFusionDirectories(HOME);
		if(!specifyPermissionsToColdFusionDirectories.changePermissions(cfPath, cfUsername, systemAdminGroupname, state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMCF_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGEFILEPERMCF_SUCCESS);
		return true;
		
	}
	private boolean changeCFSettings(String adminUsername,String adminPassword,String adminPort,String cfPath,String osType,Stack<State> state) 
	{
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGECFADMIN_START);
		CFAdminSettings cFAdminSettings=new CFAdminSettings(HOME);
		if(!cFAdminSettings.changeRequiredAdminSettings(adminUsername, adminPassword, adminPort, cfPath,osType,state))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_CHANGECFADMIN_FAIL);
			return false;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_CHANGECFADMIN_SUCCESS);
		return true;
		
	}
	/**
	 * Only the exact strings "true" and "manual" count as success; any other value, such as
	 * "false", fails. No state stack is passed, so this step records nothing for rollback.
	 */
	private boolean updateCF(String cfPath,HashMap<String,String> getUserDetails, String osType) 
	{
		IALog.log(Constants.LOCKDOWNAPACHE_UPDATECF_START);
		UpdateColdFusion updateColdFusion=new UpdateColdFusion(HOME);
		String updateStatus=updateColdFusion.updateColdFusion(cfPath, getUserDetails, osType);
		if(updateStatus.contentEquals("manual") || updateStatus.contentEquals("true"))
		{
			IALog.log(Constants.LOCKDOWNAPACHE_UPDATECF_SUCCESS);
			return true;
		}
		IALog.log(Constants.LOCKDOWNAPACHE_UPDATECF_FAIL);
		return false;
		
	}
	/**
	 * Returns true only when the command writes nothing to stderr and its stdout contains
	 * textToCheck. Stdout is read to the end before stderr, and an IOException from starting or
	 * reading the process returns false.
	 */
	public boolean runCommand(String[] commands,String textToCheck)
	{
		Runtime rt = Runtime.getRuntime();
		Process proc;
		BufferedReader stdInput;
		try 
		{
			proc = rt.exec(commands);
			stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null)
			{
				str.append(op);
				// Each line is rejoined with the platform separator, so textToCheck may span lines
				// if it uses that separator.
				str.append(System.getProperty("line.separator"));
			}
			
			stdInput = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			op = null;
			StringBuilder strError = new StringBuilder();
			while ((op = stdInput.readLine()) != null)
			{
				strError.append(op);
				strError.append(System.getProperty("line.separator"));
			}
			// Any stderr text fails the check and is logged, even when stdout holds the expected
			// text.
			if(strError.toString().length()>0)
			{
				IALog.log(strError.toString());
				return false;
			}
			String fullText=str.toString();
			if(!(fullText.contains(textToCheck)))
			{
				return false;
			}
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Returns the command's stdout with a separator after each line; stderr is not read, and "NA"
	 * is returned when an IOException occurs.
	 */
	public String runCommandWithReturnValue(String[] commands)
	{
		Runtime rt = Runtime.getRuntime();
		Process proc;
		BufferedReader stdInput;
		try 
		{
			proc = rt.exec(commands);
			stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null)
			{
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}
			String fullText=str.toString();
			return fullText;
			
		}
		catch (IOException e) {
			e.printStackTrace();
			return "NA";
		}
	}
	/**
	 * Runs sestatus and decides on the first line containing "SELinux status:": true if it also
	 * contains "enabled", false if it contains "disabled". "disabled" does not contain "enabled",
	 * so the first test cannot match a disabled line. No such line, or a failure to run the
	 * command, gives false.
	 */
	public boolean checkIfOsSEenabled()
	{
		String[] commands= { "sestatus" };
		Runtime rt = Runtime.getRuntime();
		Process proc;
		BufferedReader stdInput;
	
		try 
		{
			proc = rt.exec(commands);
			stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			while ((op = stdInput.readLine()) != null)
			{
				if(op.contains("SELinux status:") && op.contains("enabled"))
				{
					return true;
				}
				else if(op.contains("SELinux status:") && op.contains("disabled"))
				{
					return false;
				}
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return false;
		}
		return false;
	} 
	/**
	 * A fresh one-entry list is built on each call.
	 */
	public ArrayList<String> getAllRequestDenyUrlAllowed()
	{
		ArrayList<String> allowList=new ArrayList<String>();
		allowList.add("/jakarta/isapi_redirect.dll");
		return allowList;
	}
	/**
	 * A fresh list of 13 entries is built on each call, so callers may modify it. Most entries are
	 * path prefixes starting with "/", while ".svn" and ".git" have no leading slash.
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
	 * The properties path sits beside the CF directory: cfPath "/opt/cf/cfusion" gives
	 * "/opt/cf/cfusion/../config/wsconfig/wsconfig.properties". The integer before the first "="
	 * of the returned line is the result, so a line "3=..." yields 3, and a non-numeric prefix
	 * throws NumberFormatException to the caller.
	 */
	public int getConnectorNumber(String cfPath, String webserverConfDirectory) {
		ReadHttpdConfFile readHttpdConfFile=new ReadHttpdConfFile();
		String fullLine=readHttpdConfFile.readHttpdConfFile(cfPath+File.separator+".."+File.separator+"config"+File.separator+"wsconfig"+File.separator+"wsconfig.properties",webserverConfDirectory);
		int connectorNumber=0;
		connectorNumber=Integer.parseInt(fullLine.split("=")[0]);
		return connectorNumber;
	}
	public String getColdFusionVersion(String cfPath)
	{
		// Runs bin/cfinfo.sh -version under the CF path.
		String[] commands= { cfPath+File.separator+"bin"+File.separator+"cfinfo.sh","-version" };
		Runtime rt = Runtime.getRuntime();
		Process proc;
		BufferedReader stdInput;
		// "None" is kept only when starting or reading the process throws an IOException.
		String version="None";
		try 
		{
			proc = rt.exec(commands);
			stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null)
			{
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}
			String fullText=str.toString();
			// Keeps the text before the first comma: output "A,B" gives "A". Output without a
			// comma is returned whole, including its trailing line separator, and empty output
			// gives an empty string.
			version=fullText.split(",")[0];
		} 
		catch (IOException e) 
		{

			e.printStackTrace();
		}
		return version;
	}
}
