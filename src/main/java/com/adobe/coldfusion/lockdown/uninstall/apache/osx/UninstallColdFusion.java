/*
 * Reverses a server lockdown on macOS. It reads saved keys from properties-style files under a
 * home directory and calls helper objects that restore permissions, the document root, the
 * connector, the umask, the runtime user, the admin settings, the script alias and the shutdown
 * port. Both public entry points run their steps in a fixed order, log each step's result, carry
 * on after failures and return true. The home directory given to the constructor fixes every file
 * path, so the no-argument constructor leaves them null. The credentialed path restarts the server
 * before posting admin settings over HTTP, and it deletes the home tree last.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.osx;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UninstallColdFusion {
	
	/**
	 * Platform path separator, used to build every file path in this class.
	 */
	private String sep = File.separator; 
	/**
	 * Root of the saved lockdown state; only the one-argument constructor sets it.
	 */
	private String HOME;
	/**
	 * Source for the single-argument readPropertiesFile. Despite the .xml name it is parsed with
	 * Properties.load as key=value text, not as XML.
	 */
	private String PROPERTIES_FILE;
	/**
	 * Holds the flags and names of the users and groups created at install time, which
	 * deleteCreatedUser reads.
	 */
	private String PROPERTIES_FILE_USERS;
	/**
	 * The backup folder and the file name below it form HOME/CFAdminSettings/CFAdminSettings.xml,
	 * which readBackedupSettings parses.
	 */
	private static final String FOLDER_NAME_FOR_BACKUP = "CFAdminSettings";
	private static final String FILE_NAME_FOR_BACKUP = "CFAdminSettings.xml";
	/**
	 * Each argument is appended directly to the script path, so it carries its own leading space:
	 * "/path/apachectl" + " restart" gives "/path/apachectl restart".
	 */
	private static final String RESTART_ARG_UNIX = " restart";
	private static final String START_ARG_UNIX = " start";
	private static final String STOP_ARG_UNIX = " stop";
	
	/**
	 * Empty constructor
	 */
	public UninstallColdFusion()
	{
		
	}
	
	/**
	 * This constructor accepts the path used as home directory
	 * @param homeDir
	 */
	public UninstallColdFusion(String homeDir)
	{
		// For example, homeDir "/opt/lock" gives "/opt/lock/oldconfig.xml" and
		// "/opt/lock/config_coldfusion.xml".
		HOME = homeDir;
		PROPERTIES_FILE = HOME + sep + "oldconfig.xml";
		PROPERTIES_FILE_USERS = HOME + sep + "config_coldfusion.xml";
	}
	
	/**
	 * This method starts the uninstallation process for uninstalling
	 * lockdown without user name and password
	 * @return
	 */
	public boolean uninstallColdFusionProperties()
	{		
		// If the key is missing or the file is unreadable, cfPath is the string "none", and that
		// string is passed on unchanged to the umask step.
		String cfPath = readPropertiesFile("cfpath");

		IALog.log(Constants.RESTORE_CF_PERMISSIONS_START);
		// Without credentials, permissions come back from the web server webroot backup and not
		// through restoreOrigPermissions on the install path.
		UninstallSpecifyPermissionsToColdFusionDirectories specifyPermissionsToColdFusionDirectories = new UninstallSpecifyPermissionsToColdFusionDirectories(HOME);
		if(!specifyPermissionsToColdFusionDirectories.restoreBackupWebserverWebroot())
			IALog.error(Constants.RESTORE_CF_PERMISSIONS_FAIL);
		else
			IALog.log(Constants.RESTORE_CF_PERMISSIONS_SUCCESS);
		
		IALog.log(Constants.RESTORE_DOCROOT_START);
		if(!configureWebroot())
			IALog.error(Constants.RESTORE_DOCROOT_FAIL);
        else
        	IALog.log(Constants.RESTORE_DOCROOT_SUCCESS);
				
		IALog.log(Constants.REMOVE_UMASK_START);
		UninstallUMask umask = new UninstallUMask();
		if(!umask.removeUmask(cfPath))
			IALog.error(Constants.REMOVE_UMASK_FAIL);
        else
        	IALog.log(Constants.REMOVE_UMASK_SUCCESS);
		
		IALog.log(Constants.DELETEUSER_START);
        if(!deleteCreatedUser())
        	IALog.error(Constants.DELETEUSER_FAIL);
        else
        	IALog.log(Constants.DELETEUSER_SUCCESS);
		
        // Returns true whatever happened above; failures show only in the log.
        return true;
	}

	/**
	 * This method starts the uninstallation process for uninstalling
	 * lockdown with user name and password
	 * @param allCFUninstallationProperties
	 * @return
	 */
	public boolean uninstallColdFusionProperties(HashMap<String, String> allCFUninstallationProperties)
	{
		
		// Without an adminPassword key this falls back to the no-credential path. adminUsername
		// and adminPort are not checked, so an absent entry reaches the later steps as null.
		if(!allCFUninstallationProperties.containsKey("adminPassword"))
			return uninstallColdFusionProperties();
				
		String adminUsername = allCFUninstallationProperties.get("adminUsername");
		String adminPassword = allCFUninstallationProperties.get("adminPassword");
		String adminPort = allCFUninstallationProperties.get("adminPort");
		
		String cfPath = readPropertiesFile("cfpath");
		readPropertiesFile(PROPERTIES_FILE, "webserverbindirectory");  
		readPropertiesFile(PROPERTIES_FILE, "webserverscriptpath");
		
		IALog.log(Constants.CONFIGURE_CF_NEWUSER_START);
        // The runtime user is reverted before permissions, the connector and the umask are
        // restored.
        if(!configureCFWithNewUser(cfPath))
        	IALog.error(Constants.CONFIGURE_CF_NEWUSER_FAIL);
        else
        	IALog.log(Constants.CONFIGURE_CF_NEWUSER_SUCCESS);
		
		IALog.log(Constants.RESTORE_CF_PERMISSIONS_START);
		UninstallSpecifyPermissionsToColdFusionDirectories specifyPermissionsToColdFusionDirectories = new UninstallSpecifyPermissionsToColdFusionDirectories(HOME);
		if(!specifyPermissionsToColdFusionDirectories.restoreOrigPermissions(cfPath))
			IALog.error(Constants.RESTORE_CF_PERMISSIONS_FAIL);
		else
			IALog.log(Constants.RESTORE_CF_PERMISSIONS_SUCCESS);
		
		IALog.log(Constants.RESTORE_DOCROOT_START);
		if(!configureWebroot())
			IALog.error(Constants.RESTORE_DOCROOT_FAIL);
        else
        	IALog.log(Constants.RESTORE_DOCROOT_SUCCESS);
		
		IALog.log(Constants.REMOVE_CONNECTOR_START);
		UninstallConnector uninstallConnector = new UninstallConnector(HOME);
		// The connector is removed from the web server conf directory recorded in oldconfig.xml.
		if(!uninstallConnector.removeConnector(readPropertiesFile("webserverconfdirectory"), cfPath))
			IALog.error(Constants.REMOVE_CONNECTOR_FAIL);
	    else
	    	IALog.log(Constants.REMOVE_CONNECTOR_SUCCESS);
		
		IALog.log(Constants.REMOVE_UMASK_START);
		UninstallUMask umask = new UninstallUMask();
		if(!umask.removeUmask(cfPath))
			IALog.error(Constants.REMOVE_UMASK_FAIL);
        else
        	IALog.log(Constants.REMOVE_UMASK_SUCCESS);
		
		IALog.log("Trying to restart ColdFusion before changing admin related settings");
		// The restart comes after the file-level restores and before the admin-settings and
		// script-source posts, which need the server's local HTTP endpoint on adminPort. restartCF
		// then waits a fixed 10 seconds.
		if(restartCF(cfPath))
			IALog.log("ColdFusion restarted");
		else
			IALog.error("Failed to restart ColdFusion");
        
        IALog.log(Constants.DELETEUSER_START);
        if(!deleteCreatedUser())
        	IALog.error(Constants.DELETEUSER_FAIL);
        else
        	IALog.log(Constants.DELETEUSER_SUCCESS);
        
        IALog.log(Constants.REVERT_CFADMIN_SETTINGS_START);
		if(!restoreAdminSettings(adminUsername, adminPassword, adminPort))
			IALog.error(Constants.REVERT_CFADMIN_SETTINGS_FAIL);
	    else
	    	IALog.log(Constants.REVERT_CFADMIN_SETTINGS_SUCCESS);

        IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_START);
		if(!restoreCFScriptsAliasChanges(cfPath, adminUsername, adminPassword,
				adminPort))
			IALog.error(Constants.REVERT_CFSCRIPTS_SOURCE_FAIL);
	    else
	    	IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_SUCCESS);
		
		IALog.log(Constants.REVERT_SHUTDOWNPORT_START);
		UninstallShutdownPort uninstallShutdownPort = new UninstallShutdownPort(HOME);
		if(!uninstallShutdownPort.restoreShutdownPort(cfPath))
			IALog.error(Constants.REVERT_SHUTDOWNPORT_FAIL);
		else
			IALog.log(Constants.REVERT_SHUTDOWNPORT_SUCCESS);
	
		IALog.log(Constants.DELETE_FILES_START);
		// This must stay last, because it removes HOME, including oldconfig.xml and the settings
		// backup. Any step run after it would read "none" or "NA" in place of its saved values.
		if(!deleteAllBackups(readPropertiesFile("webserverconfdirectory")))
			IALog.error(Constants.DELETE_FILES_FAIL);
	    else
	    	IALog.log(Constants.DELETE_FILES_SUCCESS);
		
		IALog.log(Constants.LOCKDOWN_UNINSTALLATION_SUCCESS);
		return true;
	}
		
	/**
	 * this method will delete all the created files during the installation
	 * failure or successful completion
	 */
	private boolean deleteAllBackups(String confDirectoryPath)
	{
		// Removes everything under HOME except entries named Logs, then removes the conf file.
		// Returns true whether or not the deletions succeeded.
		File dir  = new File(HOME);
		delete(dir);
		
		delete_cf_lockdown_file(confDirectoryPath);
		return true;
	}
	
	/**
	 * This will delete the cf_lockdown file
	 * @param confDirectoryPath
	 */
	private void delete_cf_lockdown_file(String confDirectoryPath)
	{
		// With a conf directory of "none", this resolves to the relative path
		// none/cf_lockdown.conf.
		File cf_lockdown_filePath = new File(confDirectoryPath + File.separator + "cf_lockdown.conf");
		// Only a regular file is deleted, and the result of delete() is ignored.
		if(cf_lockdown_filePath.exists() && cf_lockdown_filePath.isFile())
			cf_lockdown_filePath.delete();
	}
	
	/**
	 * this function will delete the folders during
	 * successful/failure uninstallation, keeping the Logs entries
	 * @param dir
	 * @return
	 */
	private boolean delete(File dir)
	{
		// Deletes depth first. listFiles returns null for a plain file or an unreadable directory,
		// which ends the recursion there. An entry named Logs is skipped at every level, so its
		// parent directories keep content and their own delete() returns false. For example, with
		// HOME/Logs/a.log and HOME/x.txt, x.txt goes and HOME stays.
		File[] allContents = dir.listFiles();
		if (allContents != null) {
			for (File file : allContents) {
				if(!file.getName().equals("Logs"))
					delete(file);
			}
		}
		return dir.delete();
	}
	
	/**
	 * This method will post the original admin tool changes to
	 * ColdFusion
	 * @param adminUsername
	 * @param adminPassword
	 * @param adminPort
	 * @return
	 */
	public boolean restoreAdminSettings(String adminUsername, String adminPassword, String adminPort)
	{
		// i counts the status entry plus each setting whose post returns something other than
		// "none"; success requires i to equal the map size.
		int i =0;
		
		// Each setting is posted to the same local endpoint, with the setting name and value in
		// the request body.
		String url = "http://localhost:" + adminPort + "/CFIDE/lockdown/lockdown.cfc" + "?method=setAdminSettings";
		HashMap<String, String> settingsToCheckMap = readBackedupSettings();
		
		// Status is "false" only when the backup file could not be read or parsed.
		if(settingsToCheckMap.get("status").contentEquals("false"))
			return false;
		
		for (Map.Entry<String, String> entry : settingsToCheckMap.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();
			String urlParameters = "";
			
			if(key.contentEquals("status"))
			{
				i++;
				continue;
			}
			
			// Values that contain true, false, yes or no (ignoring case) are normalized to "true"
			// or "false". For example, "YES" gives parseBoolean false OR equalsIgnoreCase("yes")
			// true, so "true" is sent; "no" gives "false". Any other value is sent trimmed as is.
			// Only the username and password go through Common.encodeParameter.
			if (value.trim().toLowerCase().contains("true") || value.trim().toLowerCase().contains("false") || value.trim().toLowerCase().contains("yes") || value.trim().toLowerCase().contains("no"))
				urlParameters = "username=" + Common.encodeParameter(adminUsername) + "&password=" + Common.encodeParameter(adminPassword) + "&settingtocall=" + key + "&settingvalue="+(Boolean.parseBoolean(value.trim()) || value.trim().equalsIgnoreCase("yes"));
			else
				urlParameters = "username=" + Common.encodeParameter(adminUsername) + "&password=" + Common.encodeParameter(adminPassword) + "&settingtocall=" + key + "&settingvalue="+value.trim();
			
			// A non-200 reply or a connection error leaves the setting uncounted.
			if (!callUrl(url, urlParameters).contentEquals("none"))
				i++;
		}
		
		// Example: a map holding status, disableServiceFactory and secureSessionCookie has size 3;
		// if one post returns "none", i is 2 and the method returns false.
		if(i == settingsToCheckMap.size())
			return true;
		return false;
	}
	
	/**
	 * This method will restore ColdFusion Alias changes
	 * @param cfPath
	 * @param adminUsername
	 * @param adminPassword
	 * @param adminPort
	 * @return
	 */
	private boolean restoreCFScriptsAliasChanges(String cfPath, String adminUsername,  String adminPassword, String adminPort)
	{
		String cfScriptsOriginalSource;
		
		// The alias is first reverted in the config file, then the script source is reverted
		// through the admin endpoint. Both results are only logged, and the method returns true.
		UninstallCFScriptsAlias uninstallCFScriptsAlias = new UninstallCFScriptsAlias(HOME);
		if(uninstallCFScriptsAlias.restoreCFScriptsAliasChanges(cfPath))
			IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_CONF_SUCCESS);
		else
			IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_CONF_FAIL);
		
		// When the key is absent, the string "none" is passed as the original source.
		cfScriptsOriginalSource = readPropertiesFile("cfscriptssourceold");
		if(uninstallCFScriptsAlias.revertCFScriptsSource(adminUsername, adminPassword, adminPort, cfScriptsOriginalSource))
			IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_ADMIN_SUCCESS);
		else
			IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_ADMIN_FAIL);
		return true;
	}
	
	/**
	 * This method calls out the uninstallation of document root
	 * changes
	 * @return
	 */
	private boolean configureWebroot()
	{		
		// Restores the document root from the backup kept under HOME.
		UninstallApacheDocumentRoot uninstallApacheDocumentRoot = new UninstallApacheDocumentRoot(HOME);
		return uninstallApacheDocumentRoot.restoreDocumentRoot();
	}
	
	/**
	 * This method calls out the uninstallation of runtime user changes
	 * @param pathToRead
	 * @return
	 */
	private boolean configureCFWithNewUser(String pathToRead)
	{
		UninstallChangeRuntimeUser changeRuntimeUser = new UninstallChangeRuntimeUser(HOME);
		return changeRuntimeUser.revertRuntimeUser(pathToRead);
	}
	
	/**
	 * This method delete the users created/changed during installation
	 * @return
	 */
	private boolean deleteCreatedUser() {
		// These keys come from config_coldfusion.xml. A missing file or key yields "NA", which is
		// not "true", so nothing is deleted. The server's user and group are handled first, then
		// the web server's, and in each pair the user goes before its group.
		String userexists = readPropertiesFile(PROPERTIES_FILE_USERS, "createuser");
		String groupexists = readPropertiesFile(PROPERTIES_FILE_USERS, "creategroup");
		String username = readPropertiesFile(PROPERTIES_FILE_USERS, "newuser");
		String groupname = readPropertiesFile(PROPERTIES_FILE_USERS, "newgroup");

		if (userexists.contentEquals("true")) {
			if (deleteUser(username))
				IALog.log("User: " + username + " deleted successfully");
			else
				IALog.log("Failed to delete User: " + username);
		}
		if (groupexists.contentEquals("true")) {
			if (deletegroup(groupname))
				IALog.log("Group: " + groupname + " deleted successfully");
			else
				IALog.log("Failed to delete Group: " + groupname);
		}
		
		// The same four reads are repeated for the web server's user and group.
		userexists = readPropertiesFile(PROPERTIES_FILE_USERS, "createuserapache");
		groupexists = readPropertiesFile(PROPERTIES_FILE_USERS, "creategroupapache");
		username = readPropertiesFile(PROPERTIES_FILE_USERS, "apacheuser");
		groupname = readPropertiesFile(PROPERTIES_FILE_USERS, "apachegroup");

		if (userexists.contentEquals("true")) {
			if (deleteUser(username))
				IALog.log("User: " + username + " deleted successfully");
			else
				IALog.log("Failed to delete User: " + username);
		}
		if (groupexists.contentEquals("true")) {
			if (deletegroup(groupname))
				IALog.log("Group: " + groupname + " deleted successfully");
			else
				IALog.log("Failed to delete Group: " + groupname);
		}
		// Returns true regardless; each deletion's outcome is only logged.
		return true;
	}
	
	/**
	 * command line call to delete the group 
	 * @param groupName
	 * @return
	 */
	private boolean deletegroup(String groupName)
	{
		// Runs dscl against the local directory node "." to remove the group record.
		String[] commands = { "dscl", ".", "-delete", "/Groups/" + groupName };
		Runtime rt = Runtime.getRuntime();
		
		try {
			// True here means only that the command could be started. The exit status is never
			// checked, so a refused deletion still counts as success, and its message appears only
			// in the logged error text.
			Process process = rt.exec(commands);

			// Standard output is read to the end before standard error is read.
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder OutputText = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				OutputText.append(line);
				OutputText.append(System.getProperty("line.separator"));
			}
			
			BufferedReader readerError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			StringBuilder OutputTextError = new StringBuilder();
			String lineError = null;

			while ((lineError = readerError.readLine()) != null) {
				OutputTextError.append(lineError);
				OutputTextError.append(System.getProperty("line.separator"));
			}
			
			IALog.log(OutputText.toString());
			IALog.log(OutputTextError.toString());

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * command line call to delete the user 
	 * @param username
	 * @return
	 */
	private boolean deleteUser(String username)
	{
		// Same approach as deletegroup, aimed at /Users/<name>; the exit status is likewise
		// ignored.
		String[] commands = { "dscl", ".", "-delete", "/Users/" + username };
		Runtime rt = Runtime.getRuntime();
		
		try {
			Process process = rt.exec(commands);

			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder OutputText = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				OutputText.append(line);
				OutputText.append(System.getProperty("line.separator"));
			}
			
			BufferedReader readerError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			StringBuilder OutputTextError = new StringBuilder();
			String lineError = null;

			while ((lineError = readerError.readLine()) != null) {
				OutputTextError.append(lineError);
				OutputTextError.append(System.getProperty("line.separator"));
			}
			
			IALog.log(OutputText.toString());
			IALog.log(OutputTextError.toString());

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * This method calls out reading the runtime user
	 * from the properties file
	 * @return
	 */
	public HashMap<String, String> readRuntimeUserFromPropertiesFile()
	{
		// Status stays "false" unless runtime_user is present in oldconfig.xml, in which case the
		// map also carries runtimeuser.
		HashMap<String, String> valuesToSend = new HashMap<String, String>();
		valuesToSend.put("status", "false");
		
		String runtimeuser = readPropertiesFile("runtime_user");
        
        if(!runtimeuser.contentEquals("none"))
        {
			valuesToSend.put("runtimeuser", runtimeuser);
			valuesToSend.put("status", "true");
		}
		return valuesToSend;
	}
	
	/**
	 * This method reads the values for the key provided
	 * in oldconfig.xml
	 * @param keyToCheck
	 * @return
	 */
	public String readPropertiesFile(String keyToCheck)	
	{
		// Loads oldconfig.xml as UTF-8 properties and scans every name for an exact match, which
		// gives the same result as getProperty. A missing file or key returns "none", while the
		// two-argument overload returns "NA", so callers must compare against the right sentinel.
		Properties prop = new Properties();
		InputStream input = null;
		String returnValue = "none";
	
		try {
			input = new FileInputStream(PROPERTIES_FILE);
	
			// load a properties file
			prop.load(new InputStreamReader(input, "UTF-8"));
			
			Enumeration<?> e = prop.propertyNames();
			
			while(e.hasMoreElements())
			{
				String key = (String) e.nextElement();
				String value = prop.getProperty(key);
			
				if(key.contentEquals(keyToCheck))
				{
					returnValue = value;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return returnValue;
	}
	
	/**
	 * This call runs the command passed in 1st parameter and checks
	 * whether its output contains the string passed in 2nd parameter
	 * @param commands
	 * @param textToCheck
	 * @return
	 */
	public boolean runCommand(String[] commands, String textToCheck)
	{
		// Checks only standard output, as a plain substring, and ignores the exit status and
		// standard error. An empty textToCheck matches whenever the command starts. An IOException
		// gives false.
		Runtime rt = Runtime.getRuntime();
		
		try {
			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));
			String op = null;
			StringBuilder OutputText = new StringBuilder();
			
			while ((op = stdInput.readLine()) != null) {
				OutputText.append(op);
				OutputText.append(System.getProperty("line.separator"));
			}

			String fullText= OutputText.toString();
			
			if(fullText.contains(textToCheck))
				return true;
			else
				return false;
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	 
	/**
	 * This call runs the call passed in 1st parameter and returns
	 * the result
	 * @param commands
	 * @return
	 */
	public String runCommandWithReturnValue(String[] commands)
	{
		// Returns standard output, with one line separator per line, or "NA" if the command cannot
		// be started; the exit status is not examined.
		Runtime rt = Runtime.getRuntime();
		
		try {
			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));
			String op = null;
			StringBuilder OutputText = new StringBuilder();
			
			while ((op = stdInput.readLine()) != null) {
				OutputText.append(op);
				OutputText.append(System.getProperty("line.separator"));
			}

			String fullText = OutputText.toString();
			return fullText;
			
		} catch (IOException e) {
			e.printStackTrace();
			return "NA";
		}
	}
	 
	/**
	 * This call runs the call passed in 1st parameter and returns
	 * the result with Error Stream
	 * @param commands
	 * @return
	 */
	public String runCommandWithReturnValueWithErrorStream(String[] commands)
	{
		// Standard error is appended after all of standard output, not interleaved in the order it
		// was written.
		Runtime rt = Runtime.getRuntime();
		
		try {
			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));
			
			String op = null;
			StringBuilder OutputText = new StringBuilder();
			
			while ((op = stdInput.readLine()) != null) {
				OutputText.append(op);
				OutputText.append(System.getProperty("line.separator"));
			}
			
			BufferedReader stdError = new BufferedReader(new InputStreamReader(
					proc.getErrorStream()));
			
			String opError = null;
			StringBuilder ErrorText = new StringBuilder();
			
			while ((opError = stdError.readLine()) != null) {
				ErrorText.append(opError);
				ErrorText.append(System.getProperty("line.separator"));
			}

			String fullText = OutputText.toString();
			fullText = fullText.concat(ErrorText.toString());
			
			return fullText;
			
		} catch (IOException e) {
			e.printStackTrace();
			return "NA";
		}
	}
	
	/**
	 * This method reads the original settings from CFAdminSettings.xml
	 * from backup folder
	 * @return
	 */
	private HashMap<String, String> readBackedupSettings()
	{
		// Status becomes "true" once parsing succeeds, even if no runtime element is found. In
		// that case the map holds only status, and restoreAdminSettings posts nothing and returns
		// true (i 1, size 1).
		HashMap<String, String> getOrigValues = new HashMap<String, String>();
		getOrigValues.put("status", "false");
		
		String BACKUP_NAME = HOME + sep + FOLDER_NAME_FOR_BACKUP + sep + FILE_NAME_FOR_BACKUP;
		
		try {
			File fXmlFile = new File(BACKUP_NAME);
			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);

			// normalize() merges adjacent text nodes, so getTextContent returns each tag's text as
			// one string.
			doc.getDocumentElement().normalize();
			
			NodeList nList = doc.getElementsByTagName("runtime");
			
			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					// A tag missing from a runtime element is skipped. If several runtime
					// elements exist, the last one wins.
					for (String name : new String[] { "disableServiceFactory", "dumpunnamedappscope", "secureSessionCookie" }) {
						Node node = eElement.getElementsByTagName(name).item(0);
						if (node != null)
							getOrigValues.put(name, node.getTextContent());
					}
				}
			}
			getOrigValues.put("status", "true");
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return getOrigValues;
	}
	
	/**
	 * This method reads the value for the key provided
	 * in the XML file provided
	 * @param path
	 * @param keyName
	 * @return
	 */
	public String readPropertiesFile(String path, String keyName)
	{
		// Same scan as the single-argument overload, but over any file path, and "NA" is returned
		// when the file or key is missing.
		Properties prop = new Properties();
		InputStream input = null;
		String value = "NA";

		try {
			input = new FileInputStream(path);

			// load a properties file
			prop.load(new InputStreamReader(input, "UTF-8"));
			
			Enumeration<?> e = prop.propertyNames();
			
			while(e.hasMoreElements())
			{
				String key = (String) e.nextElement();
								
				if(key.contentEquals(keyName))
					value = prop.getProperty(key);
			}
			
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}
	
	/**
	 * This method gets the version of ColdFusion
	 * @param cfPath
	 * @return
	 */
	public String getColdFusionVersion(String cfPath)
	{
		// Runs cfinfo.sh with -version from the bin folder of the install path.
		String[] commands = { cfPath + sep + "bin" + sep + "cfinfo.sh", "-version" };
		
		Runtime rt = Runtime.getRuntime();
		String version = "None";
		
		try {
			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));
			String op = null;
			StringBuilder OutputText = new StringBuilder();
			
			while ((op = stdInput.readLine()) != null) {
				OutputText.append(op);
				OutputText.append(System.getProperty("line.separator"));
			}
			
			String fullText = OutputText.toString();
			// Keeps the text before the first comma: output "X,Y" yields "X". Output without a
			// comma is returned whole, including its trailing line separator. "None" means the
			// command could not be started.
			version = fullText.split(",")[0];
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * This method calls the URL of ColdFusion Admin 
	 * and then posts the data
	 * @param url
	 * @param urlParameters
	 * @return
	 */
	private String callUrl(String url, String urlParameters) 
	{
		// Posts urlParameters as the request body. writeBytes sends only the low byte of each
		// char, so the text must already be ASCII. A non-200 status or any exception returns
		// "none", which is the failure marker restoreAdminSettings checks for.
		try {

			URL obj = new URL(url);
			HttpURLConnection con;

			con = (HttpURLConnection) obj.openConnection();
			con.setRequestMethod("POST");
			// The language header is fixed, whatever the host locale.
			con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

			con.setDoOutput(true);
			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			int responseCode = con.getResponseCode();
			
			if(responseCode != 200)
				return "none";
			
			BufferedReader in = new BufferedReader(
					new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			// Response lines are joined without separators; a 200 reply whose body is exactly
			// "none" is indistinguishable from a failure.
			while ((inputLine = in.readLine()) != null) 
				response.append(inputLine);
			in.close();

			return response.toString();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "none";
		} catch (IOException e) {
			e.printStackTrace();
			return "none";
		}
	}
	
	/**
	 * This method restarts ColdFusion
	 * @param cfPath
	 * @return
	 */
	private boolean restartCF(String cfPath)
	{
		// The path is passed to bash -c as one string, so the shell splits it on whitespace before
		// running it.
		String[] commands = { "/bin/bash", "-c", cfPath + File.separator + "bin" + File.separator + "coldfusion restart"};
		
		Runtime rt = Runtime.getRuntime();

		try {
			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));
			String op = null;
			StringBuffer sbf = new StringBuffer();
			
			while ((op = stdInput.readLine()) != null) 
			{
				sbf.append(op);
				sbf.append(System.getProperty("line.separator"));
			}
			// The output is logged, but the exit status is not checked; an exec failure only
			// prints a stack trace.
			IALog.log(sbf.toString());
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		IALog.log("Sleeping for 10 seconds before moving forward");
		
		try {
			// The fixed 10-second pause gives the server time to accept the admin HTTP posts that
			// follow. The method then returns true in every case.
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	return true;
	}
	
	/**
	 * This method restarts the Apache in UNIX
	 */
	public boolean restartApacheUnix(String apacheScriptPath)
	{
		IALog.log("Restarting apache");   
		// The start, stop and restart wrappers differ only in the argument they pass and in their
		// log text; each returns the result of the private overload.
		if(restartApacheUnix(apacheScriptPath, RESTART_ARG_UNIX))
		{
			IALog.log("Apache restarted successfully");
			return true;
		}
		IALog.log("Failed to restart apache");
    	return false;
	}
	
	/**
     * This method start the Apache in UNIX platform
     */
    public boolean startApacheUnix(String apacheScriptPath)
    {
		IALog.log("Starting apache");   
		if(restartApacheUnix(apacheScriptPath, START_ARG_UNIX))
		{
			IALog.log("Apache started successfully");
			return true;
		}
		IALog.log("Failed to start apache");
    	return false;
    }
    
    /**
     * This method stops the Apache in UNIX platform
     */
    public boolean stopApacheUnix(String apacheScriptPath)
    {
		IALog.log("Stopping apache");   
		if(restartApacheUnix(apacheScriptPath, STOP_ARG_UNIX))
		{
			IALog.log("Apache stopped successfully");
			return true;
		}
		IALog.log("Failed to stop apache");
    	return false;
    }
    
    /**
	 * This method runs the apache script with the given service argument
	 * @return
	 */
	private boolean restartApacheUnix(String apacheScriptPath, String serviceType) 
	{		
		// exitCode starts at 0. If the command cannot be started, the helper's default status of
		// "1" makes it non-zero, and the input and error entries are absent. A status that fails
		// to parse throws, sets caughtException and returns false. True is returned only for exit
		// code 0 with no exception.
		int exitCode = 0;
		boolean caughtException = false;
		String errorValue = "";
		String successValue = "";
		
		try
		{
			// Script path and argument become a single bash -c command line, for example
			// "/path/apachectl stop".
			String[] cmd = { "/bin/bash", "-c", apacheScriptPath + serviceType };
			
			HashMap<String, String> values = runCommandAndReturnAllValues(cmd);
			
			exitCode = Integer.parseInt(values.get("status"));
			errorValue = values.get("error");
			successValue = values.get("input");
			
		}
		catch(Exception e)
		{
			caughtException = true;
			return false;
		}	
		finally
		{
			if(exitCode == 0 && caughtException == false)
			{
				IALog.log(successValue);
				return true;
			}
			else
			{
				IALog.log(errorValue);
			}
		}
		return false;
	}
	
	/**
	 * This call runs the call passed in 1st parameter and returns
	 * all the values in Hash Map
	 * @param commands
	 * @return
	 */
	private HashMap<String,String> runCommandAndReturnAllValues(String[] commands)
	{
		// Status starts at "1", so a command that cannot start, or a wait that is interrupted,
		// reads as a non-zero exit for callers.
		HashMap<String,String> returnValues = new HashMap<String,String>();
		
		returnValues.put("status", "1");	
		Runtime rt = Runtime.getRuntime();
		
		try {
			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));
			
			String op = null;
			StringBuilder OutputText = new StringBuilder();
			
			// All of standard output is read before standard error is read.
			while ((op = stdInput.readLine()) != null) {
				OutputText.append(op);
				OutputText.append(System.getProperty("line.separator"));
			}
			
			BufferedReader stdError = new BufferedReader(new InputStreamReader(
					proc.getErrorStream()));
			
			String opError = null;
			StringBuilder ErrorText = new StringBuilder();
			
			while ((opError = stdError.readLine()) != null) {
				ErrorText.append(opError);
				ErrorText.append(System.getProperty("line.separator"));
			}
			
			// Waiting here lets exitValue() return the real code instead of throwing while the
			// process is still running.
			proc.waitFor();
			
			returnValues.put("input", OutputText.toString());
			returnValues.put("error", ErrorText.toString());
			returnValues.put("status",proc.exitValue()+"");
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return returnValues;
	}
}
