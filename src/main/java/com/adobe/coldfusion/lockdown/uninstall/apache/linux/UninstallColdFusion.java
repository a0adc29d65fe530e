/*
 * Undoes a set of hardening changes on a Linux server install that runs behind a web server. It is
 * driven by two key=value files under the home directory given to the constructor: oldconfig.xml
 * holds saved paths and old values, and config_coldfusion.xml records which users and groups were
 * created. The map-taking uninstallColdFusionProperties runs the full sequence, handing each step
 * to a helper class or local method and only logging failures, so later steps still run. Without
 * an admin password it falls back to a shorter sequence. Admin settings are posted back over HTTP
 * to localhost, and the home directory is deleted last because earlier steps read its files.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.linux;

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

//Reverts the lockdown changes made to a ColdFusion installation running behind Apache on Linux
public class UninstallColdFusion {
	/**
	 * Platform separator used to build every path under HOME and under the install directory.
	 */
	private String sep = File.separator;
	/**
	 * Set only by the one-argument constructor; holds the backup and config files, and is the tree
	 * that deleteAllBackups removes.
	 */
	private String HOME;
	/**
	 * Parsed with Properties.load, so despite its .xml name it is read as key=value lines;
	 * supplies cfpath, webserverconfdirectory, runtime_user and cfscriptssourceold.
	 */
	private String PROPERTIES_FILE;
	/**
	 * Holds the createuser/creategroup flags and names for both account pairs that
	 * deleteCreatedUser may remove.
	 */
	private String PROPERTIES_FILE_USERS;
	/**
	 * Combined with FILE_NAME_FOR_BACKUP into HOME/CFAdminSettings/CFAdminSettings.xml, the file
	 * readBackedupSettings parses.
	 */
	private static final String FOLDER_NAME_FOR_BACKUP = "CFAdminSettings";
	private static final String FILE_NAME_FOR_BACKUP = FOLDER_NAME_FOR_BACKUP	+ ".xml";
	/**
	 * Each suffix starts with a space so that appending it to a script path yields one shell
	 * command line such as "<script> restart".
	 */
	private static final String RESTART_ARG_UNIX = " restart";
	private static final String START_ARG_UNIX = " start";
	private static final String STOP_ARG_UNIX = " stop";

	/**
	 * Leaves HOME and both file paths null, so any method that reads them needs the path-taking
	 * constructor.
	 */
	public UninstallColdFusion() {
	}

	public UninstallColdFusion(String homeDir) {
		this.HOME = homeDir;
		// Both file names are fixed; only their directory varies with homeDir.
		this.PROPERTIES_FILE = this.HOME + sep + "oldconfig.xml";
		this.PROPERTIES_FILE_USERS = this.HOME + sep + "config_coldfusion.xml";
	}

	/**
	 * Short sequence: restores permissions from the web root backup, then the document root,
	 * removes the umask, and deletes created accounts. It always returns true, so the outcome is
	 * visible only in the log. It skips connector removal, admin settings, the shutdown port and
	 * backup deletion, so the files under HOME remain.
	 */
	public boolean uninstallColdFusionProperties() {

		// Yields "none" when the key or the file is missing, and that string is passed on to the
		// umask step unchanged.
		String cfPath = readPropertiesFile("cfpath");
		

		// Restore ColdFusion directory permissions
		IALog.log(Constants.RESTORE_CF_PERMISSIONS_START);
		UninstallSpecifyPermissionsToColdFusionDirectories specifyPermissionsToColdFusionDirectories = new UninstallSpecifyPermissionsToColdFusionDirectories(
				HOME);
		if(!specifyPermissionsToColdFusionDirectories.restoreBackupWebserverWebroot()){
			IALog.error(Constants.RESTORE_CF_PERMISSIONS_FAIL);
		} else {
			IALog.log(Constants.RESTORE_CF_PERMISSIONS_SUCCESS);
		}

		// Configure docroot
		IALog.log(Constants.RESTORE_DOCROOT_START);
		if(!configureWebroot()){
			IALog.error(Constants.RESTORE_DOCROOT_FAIL);
		} else {
			IALog.log(Constants.RESTORE_DOCROOT_SUCCESS);
		}
		
		//Remove UMask
		IALog.log(Constants.REMOVE_UMASK_START);
        UninstallUMask umask = new UninstallUMask();
        if(!umask.removeUmask(cfPath)) {
        		IALog.error(Constants.REMOVE_UMASK_FAIL);
        } else {
            IALog.log(Constants.REMOVE_UMASK_SUCCESS);
        }

		//DeleteUser
		IALog.log(Constants.DELETEUSER_START);
		if(!deleteCreatedUser()){
			IALog.error(Constants.DELETEUSER_FAIL);
		} else {
			IALog.log(Constants.DELETEUSER_SUCCESS);
		}

		return true;

	}

	public boolean uninstallColdFusionProperties(HashMap<String, String> allCFUninstallationProperties) {

		// Routing depends only on whether the key is present, not on its value.
		if(!allCFUninstallationProperties.containsKey("adminPassword")) {
			return uninstallColdFusionProperties();
		}
		String adminUsername = allCFUninstallationProperties.get("adminUsername");
		String adminPassword = allCFUninstallationProperties.get("adminPassword");
		String adminPort = allCFUninstallationProperties.get("adminPort");

		String cfPath = readPropertiesFile("cfpath");
		readPropertiesFile(PROPERTIES_FILE, "webserverbindirectory");
		readPropertiesFile(PROPERTIES_FILE, "webserverscriptpath");

		// Revert the ColdFusion runtime user
		IALog.log(Constants.CONFIGURE_CF_NEWUSER_START);
		// The runtime user is reverted before permissions are restored from the same cfPath.
		if(!configureCFWithNewUser(cfPath)){
			IALog.error(Constants.CONFIGURE_CF_NEWUSER_FAIL);
		} else {
			IALog.log(Constants.CONFIGURE_CF_NEWUSER_SUCCESS);
		}

		// Restore ColdFusion directory permissions
		IALog.log(Constants.RESTORE_CF_PERMISSIONS_START);
		UninstallSpecifyPermissionsToColdFusionDirectories specifyPermissionsToColdFusionDirectories = new UninstallSpecifyPermissionsToColdFusionDirectories(
				HOME);
		if(!specifyPermissionsToColdFusionDirectories.restoreOrigPermissions(cfPath)){
			IALog.error(Constants.RESTORE_CF_PERMISSIONS_FAIL);
		} else {
			IALog.log(Constants.RESTORE_CF_PERMISSIONS_SUCCESS);
		}

		// Configure docroot
		IALog.log(Constants.RESTORE_DOCROOT_START);
		if(!configureWebroot()){
			IALog.error(Constants.RESTORE_DOCROOT_FAIL);
		} else {
			IALog.log(Constants.RESTORE_DOCROOT_SUCCESS);
		}

		// Remove Connector
		IALog.log(Constants.REMOVE_CONNECTOR_START);
		UninstallConnector uninstallConnector = new UninstallConnector(HOME);
		// The configuration directory comes from oldconfig.xml and is "none" if that key is
		// absent.
		if(!uninstallConnector.removeConnector(readPropertiesFile("webserverconfdirectory"), cfPath)){
			IALog.error(Constants.REMOVE_CONNECTOR_FAIL);
		} else {
			IALog.log(Constants.REMOVE_CONNECTOR_SUCCESS);
		}
		
		//Remove UMask
		IALog.log(Constants.REMOVE_UMASK_START);
        UninstallUMask umask = new UninstallUMask();
        if(!umask.removeUmask(cfPath)) {
       		IALog.error(Constants.REMOVE_UMASK_FAIL);
        } else {
            IALog.log(Constants.REMOVE_UMASK_SUCCESS);
        }

		//restart coldfusion server
		IALog.log("Trying to restart ColdFusion before changing admin related settings");
		// The restart follows the file-level reverts and precedes the admin-settings and
		// scripts-alias steps, which post to the admin port on localhost and so depend on the
		// server answering; restartCF also pauses 10 seconds.
		if (restartCF(cfPath)) {
			IALog.error("ColdFusion restarted");
		} else {
			IALog.log("Failed to restart ColdFusion");
		}

		//delete created user
		IALog.log(Constants.DELETEUSER_START);
		if(!deleteCreatedUser()){
			IALog.error(Constants.DELETEUSER_FAIL);
		} else {
			IALog.log(Constants.DELETEUSER_SUCCESS);
		}

		// admin panel settings revert
		IALog.log(Constants.REVERT_CFADMIN_SETTINGS_START);
		// Posts each backed-up runtime setting back through the admin endpoint using the supplied
		// credentials.
		if(!restoreAdminSettings(adminUsername, adminPassword, adminPort)){
			IALog.error(Constants.REVERT_CFADMIN_SETTINGS_FAIL);
		} else {
			IALog.log(Constants.REVERT_CFADMIN_SETTINGS_SUCCESS);
		}

		// CF Scripts Alias revert
		IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_START);
		if (!restoreCFScriptsAliasChanges(cfPath, adminUsername, adminPassword, adminPort)) {
			IALog.error(Constants.REVERT_CFSCRIPTS_SOURCE_FAIL);
		} else {
			IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_SUCCESS);
		}

		// Revert shutdown port
		IALog.log(Constants.REVERT_SHUTDOWNPORT_START);
		UninstallShutdownPort uninstallShutdownPort = new UninstallShutdownPort(HOME);
		// Delegated to a helper rooted at HOME, so it must run before the backups are deleted.
		if(!uninstallShutdownPort.restoreShutdownPort(cfPath)){
			IALog.error(Constants.REVERT_SHUTDOWNPORT_FAIL);
		} else {
			IALog.log(Constants.REVERT_SHUTDOWNPORT_SUCCESS);
		}

		// Delete backup files
		IALog.log(Constants.DELETE_FILES_START);
		// The argument is evaluated before deleteAllBackups runs, so the configuration directory
		// is read while oldconfig.xml still exists. This step must stay last because it removes
		// HOME, along with the files that every other step reads.
		if(!deleteAllBackups(readPropertiesFile("webserverconfdirectory"))){
			IALog.error(Constants.DELETE_FILES_FAIL);
		} else {
			IALog.log(Constants.DELETE_FILES_SUCCESS);
		}

		IALog.log(Constants.LOCKDOWN_UNINSTALLATION_SUCCESS);
		
		return true;
	}

	/**
	 * Always returns true; the results of both deletions are ignored.
	 */
	private boolean deleteAllBackups(String confDirectoryPath) {

		File logsDir = new File(HOME);
		delete(logsDir);

		delete_cf_lockdown_file(confDirectoryPath);

		return true;
	}

	private void delete_cf_lockdown_file(String confDirectoryPath) {

		// Only a regular file with this exact name in the given directory is removed; a directory
		// of that name is left alone.
		File cf_lockdown_filePath = new File(confDirectoryPath + File.separator + "cf_lockdown.conf");

		if (cf_lockdown_filePath.exists() && cf_lockdown_filePath.isFile()) {
			cf_lockdown_filePath.delete();
		}

	}

	/**
	 * Depth-first recursive delete. listFiles returns null for a plain file, which ends the
	 * recursion there. Children named "Logs" are skipped at every level, so their parents stay
	 * non-empty and dir.delete() returns false for them. For example, a HOME holding Logs and
	 * oldconfig.xml ends up containing only HOME/Logs.
	 */
	private boolean delete(File dir) {
		File[] allContents = dir.listFiles();

		if (allContents != null) {
			for (File file : allContents) {
				if (!file.getName().equals("Logs"))
					delete(file);
			}
		}

		return dir.delete();
	}

	/**
	 * Returns true only if every backed-up setting gets a 200 response whose body is not "none";
	 * the status entry counts as done without a call.
	 */
	public boolean restoreAdminSettings(String adminUsername, String adminPassword, String adminPort) {
		int i = 0;
		// adminPort is placed straight into the host part of the URL; the method name travels as a
		// query parameter, and the credentials go in the POST body.
		String url = "http://localhost:" + adminPort + "/CFIDE/lockdown/lockdown.cfc" + "?method=setAdminSettings";
		HashMap<String, String> settingsToCheckMap = readBackedupSettings();

		// The status is "false" when the backup file is missing or cannot be parsed; in that case
		// nothing is posted.
		if (settingsToCheckMap.get("status").contentEquals("false")) {
			return false;
		}

		for (Map.Entry<String, String> entry : settingsToCheckMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			String urlParameters = "";

			if (key.contentEquals("status")) {
				i++;
				continue;
			}

			// Boolean-like values are normalized in any case: "yes" or "true" send
			// settingvalue=true, and "no" or "false" send false. For example, " YES " becomes
			// true. Any other value is sent trimmed.
			String lowerValue = value.trim().toLowerCase();
			if (lowerValue.equals("true")
					|| lowerValue.equals("false")
					|| lowerValue.equals("yes")
					|| lowerValue.equals("no")) {
				urlParameters = "username=" + Common.encodeParameter(adminUsername) + "&password=" + Common.encodeParameter(adminPassword) + "&settingtocall=" + key
						+ "&settingvalue=" + (lowerValue.equals("true") || lowerValue.equals("yes"));
			} else {
				urlParameters = "username=" + Common.encodeParameter(adminUsername) + "&password=" + Common.encodeParameter(adminPassword) + "&settingtocall=" + key
						+ "&settingvalue=" + value.trim();
			}
			// callUrl returns "none" on a non-200 response or an exception, so either case leaves
			// the counter short.
			if (!callUrl(url, urlParameters).contentEquals("none")) {
				i++;
			}
		}
		
		// Worked example: a map holding status, disableServiceFactory and secureSessionCookie has
		// size 3. The status entry counts 1, and two successful posts bring i to 3, so the result
		// is true; one failed post leaves i at 2, so the result is false. A backup with no
		// matching settings has size 1 and returns true without any call.
		if (i == settingsToCheckMap.size()) {
			return true;
		}
		return false;

	}

	/**
	 * Both reverts always run, the config file first and then the admin-side source; their results
	 * are only logged, and the method always returns true.
	 */
	private boolean restoreCFScriptsAliasChanges(String cfPath, String adminUsername, String adminPassword, String adminPort){
		UninstallCFScriptsAlias uninstallCFScriptsAlias = new UninstallCFScriptsAlias(HOME);
		if (uninstallCFScriptsAlias.restoreCFScriptsAliasChanges(cfPath)) {
			IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_CONF_SUCCESS);
		} else {
			IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_CONF_FAIL);
		}
		// Yields "none" when the key is absent, and that value is passed to the admin call as is.
		String cfScriptsOriginalSource = readPropertiesFile("cfscriptssourceold");
		if (uninstallCFScriptsAlias.revertCFScriptsSource(adminUsername, adminPassword, adminPort, cfScriptsOriginalSource)) {
			IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_ADMIN_SUCCESS);
		} else {
			IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_ADMIN_FAIL);
		}
		return true;
	}
	
	private boolean configureWebroot() {
		UninstallApacheDocumentRoot uninstallApacheDocumentRoot = new UninstallApacheDocumentRoot(HOME);
		// Reads its backup from HOME, so it depends on the path-taking constructor.
		return uninstallApacheDocumentRoot.restoreDocumentRoot();
	}

	private boolean configureCFWithNewUser(String pathToRead) {

		UninstallChangeRuntimeUser changeRuntimeUser = new UninstallChangeRuntimeUser(HOME);
		return changeRuntimeUser.revertRuntimeUser(pathToRead);

	}

	/**
	 * Handles two account pairs in turn: the runtime user and group, then the web server user and
	 * group. Deletion happens only when a flag is exactly "true"; a missing file or key yields
	 * "NA", so nothing is deleted. Always returns true.
	 */
	private boolean deleteCreatedUser() {

		String userexists = readPropertiesFile(PROPERTIES_FILE_USERS, "createuser");
		String groupexists = readPropertiesFile(PROPERTIES_FILE_USERS, "creategroup");
		String username = readPropertiesFile(PROPERTIES_FILE_USERS, "newuser");
		String groupname = readPropertiesFile(PROPERTIES_FILE_USERS, "newgroup");

		// The user is removed before the group because groupdel refuses to delete a group that is
		// still an existing user's primary group.
		if (userexists.contentEquals("true")) {
			if (deleteUser(username)) {
				IALog.log("User: " + username + " deleted successfully");
			} else {
				IALog.log("Failed to delete User: " + username);
			}
		}
		if (groupexists.contentEquals("true")) {
			if (deletegroup(groupname)) {
				IALog.log("Group: " + groupname + " deleted successfully");
			} else {
				IALog.log("Failed to delete Group: " + groupname);
			}
		}

		// The same four variables are reused for the second pair, so each pair's flags apply only
		// to its own names.
		userexists = readPropertiesFile(PROPERTIES_FILE_USERS, "createuserapache");
		groupexists = readPropertiesFile(PROPERTIES_FILE_USERS, "creategroupapache");
		username = readPropertiesFile(PROPERTIES_FILE_USERS, "apacheuser");
		groupname = readPropertiesFile(PROPERTIES_FILE_USERS, "apachegroup");

		if (userexists.contentEquals("true")) {
			if (deleteUser(username)) {
				IALog.log("User: " + username + " deleted successfully");
			} else {
				IALog.log("Failed to delete User: " + username);
			}
		}
		if (groupexists.contentEquals("true")) {
			if (deletegroup(groupname)) {
				IALog.log("Group: " + groupname + " deleted successfully");
			} else {
				IALog.log("Failed to delete Group: " + groupname);
			}
		}

		return true;

	}

	/**
	 * Returns true once the process is launched and both streams are read; the exit status is not
	 * read, so the result of groupdel shows only in the logged stderr. Returns false only on an
	 * IOException.
	 */
	private boolean deletegroup(String groupName) {
		// group name is passed as its own argument so it is never interpreted by a shell
		String[] commands = { "groupdel", groupName };
		Runtime rt = Runtime.getRuntime();

		try {
			Process process = rt.exec(commands);
			// using the Process class, get the output stream of the process
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			// create a container for the output
			StringBuilder str = new StringBuilder();
			String line = null;
			// Standard output is drained completely before standard error is read.
			while ((line = reader.readLine()) != null) {
				str.append(line);
				str.append(System.getProperty("line.separator"));
			}

			BufferedReader readerError = new BufferedReader(
					new InputStreamReader(process.getErrorStream()));
			// create a container for the output
			StringBuilder strError = new StringBuilder();
			String lineError = null;
			while ((lineError = readerError.readLine()) != null) {
				strError.append(lineError);
				strError.append(System.getProperty("line.separator"));
			}
			IALog.log(str.toString());
			IALog.log(strError.toString());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same pattern as deletegroup, applied to userdel: true once the process is launched, false
	 * only on an IOException, and the exit code is not read.
	 */
	private boolean deleteUser(String username) {
		// user name is passed as its own argument so it is never interpreted by a shell
		String[] commands = { "userdel", username };
		Runtime rt = Runtime.getRuntime();

		try {
			Process process = rt.exec(commands);
			// using the Process class, get the output stream of the process
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			// create a container for the output
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line);
				str.append(System.getProperty("line.separator"));
			}

			BufferedReader readerError = new BufferedReader(
					new InputStreamReader(process.getErrorStream()));
			// create a container for the output
			StringBuilder strError = new StringBuilder();
			String lineError = null;
			while ((lineError = readerError.readLine()) != null) {
				strError.append(lineError);
				strError.append(System.getProperty("line.separator"));
			}
			IALog.log(str.toString());
			IALog.log(strError.toString());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The map always carries "status"; "runtimeuser" is added and the status becomes "true" only
	 * when runtime_user is present in oldconfig.xml.
	 */
	public HashMap<String, String> readRuntimeUserFromPropertiesFile() {
		HashMap<String, String> valuesToSend = new HashMap<String, String>();
		valuesToSend.put("status", "false");
		String runtimeuser = readPropertiesFile("runtime_user");
		if(!runtimeuser.contentEquals("none")) {
			valuesToSend.put("runtimeuser", runtimeuser);
			valuesToSend.put("status", "true");
		}
		return valuesToSend;
	}

	/**
	 * Reloads oldconfig.xml on every call and defaults to "none" when the file is missing or
	 * unreadable or the key is absent. Property keys are unique, so the loop matches at most once.
	 * The sentinel differs from the "NA" of the two-argument overload, and callers compare against
	 * whichever one their overload returns.
	 */
	public String readPropertiesFile(String keyToCheck) {
		Properties prop = new Properties();
		InputStream input = null;
		String returnValue = "none";

		try {
			input = new FileInputStream(PROPERTIES_FILE);

			// Decodes the file as UTF-8 instead of the ISO-8859-1 that
			// Properties.load(InputStream) assumes.
			prop.load(new InputStreamReader(input, "UTF-8"));

			Enumeration<?> e = prop.propertyNames();

			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String value = prop.getProperty(key);
				if (key.contentEquals(keyToCheck)) {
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
	 * True when textToCheck occurs anywhere in standard output, as a plain substring match.
	 * Standard error is not read, and the exit code is not checked. An IOException yields false.
	 */
	public boolean runCommand(String[] commands, String textToCheck) {

		Runtime rt = Runtime.getRuntime();
		try {
			// execute the command. Also suplies the arguments tothe command
			// that is being executed
			Process proc = rt.exec(commands);

			// using the Process class, get the output stream of the process
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			// create a container for the output since i will not be displaying
			// it on screen. So i use this string variable as container.
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) {
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}

			String fullText = str.toString();
			if (fullText.contains(textToCheck)) {
				return true;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Returns standard output with a line separator after each line, "" for silent commands, or
	 * "NA" if launching or reading fails.
	 */
	public String runCommandWithReturnValue(String[] commands) {

		Runtime rt = Runtime.getRuntime();
		try {
			// execute the command. Also supplies the arguments to the command
			// that is being executed
			Process proc = rt.exec(commands);

			// using the Process class, get the output stream of the process
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			// create a container for the output since i will not be displaying
			// it on screen. So i use this string variable as container.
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
		}

		return "NA";
	}

	/**
	 * Standard output is placed first and standard error after it, each read to the end, so the
	 * two are concatenated rather than interleaved in time.
	 */
	public String runCommandWithReturnValueWithErrorStream(String[] commands) {

		Runtime rt = Runtime.getRuntime();
		try {
			// execute the command. Also supplies the arguments to the command
			// that is being executed
			Process proc = rt.exec(commands);

			// using the Process class, get the output stream of the process
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			// create a container for the output since i will not be displaying
			// it on screen. So i use this string variable as container.
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) {
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}

			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

			// create a container for the output since i will not be displaying
			// it on screen. So i use this string variable as container.
			String opError = null;
			StringBuilder strError = new StringBuilder();
			while ((opError = stdError.readLine()) != null) {
				strError.append(opError);
				strError.append(System.getProperty("line.separator"));
			}

			String fullText = str.toString();
			fullText = fullText.concat(strError.toString());
			return fullText;

		} catch (IOException e) {
			e.printStackTrace();
		}

		return "NA";
	}

	/**
	 * The map always carries "status". It becomes "true" only after the backup file is parsed and
	 * scanned without a SAX, parser-configuration or I/O exception.
	 */
	private HashMap<String, String> readBackedupSettings() {
		HashMap<String, String> getOrigValues = new HashMap<String, String>();
		getOrigValues.put("status", "false");

		// getting the original delivered/installed CF Admin Settings
		String BACKUP_NAME = HOME + sep + FOLDER_NAME_FOR_BACKUP + sep + FILE_NAME_FOR_BACKUP;

		try {

			File fXmlFile = new File(BACKUP_NAME);
			// The factory comes from the shared XMLUtils helper, so the parser setup is kept in
			// one place.
			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);

			// optional, but recommended
			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName("runtime");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					// Only these three names are collected, each from the first matching
					// descendant. A missing name is left out of the map and is never posted. When
					// there are several runtime elements, later ones overwrite earlier values.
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
	 * Reads any key=value file as UTF-8 and returns "NA" when the file is missing or unreadable or
	 * the key is absent.
	 */
	public String readPropertiesFile(String path, String keyName) {
		Properties prop = new Properties();
		InputStream input = null;
		String value = "NA";

		try {
			input = new FileInputStream(path);
			prop.load(new InputStreamReader(input, "UTF-8"));
			Enumeration<?> e = prop.propertyNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				if (key.contentEquals(keyName)) {
					value = prop.getProperty(key);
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

		return value;
	}

	public String getColdFusionVersion(String cfPath) {

		// Runs <cfPath>/bin/cfinfo.sh -version directly, with no shell.
		String[] commands = { cfPath + sep + "bin" + sep + "cfinfo.sh", "-version" };

		Runtime rt = Runtime.getRuntime();
		String version = "None";
		try {
			// execute the command. Also supplies the arguments to the command
			// that is being executed
			Process proc = rt.exec(commands);

			// using the Process class, get the output stream of the process
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			// create a container for the output since i will not be displaying
			// it on screen. So i use this string variable as container.
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) {
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}

			String fullText = str.toString();
			// Keeps only the text before the first comma. Output "a,b" plus a newline gives "a";
			// output without a comma is returned whole, trailing separator included; empty output
			// gives "". "None" is returned only if the process cannot be started or read.
			version = fullText.split(",")[0];

		} catch (IOException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * Sends urlParameters as the POST body. A 200 response returns its body lines joined with no
	 * separator; any other code or an exception returns "none".
	 */
	private String callUrl(String url, String urlParameters) {

		try {

			URL obj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();

			// add request header
			con.setRequestMethod("POST");
			con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

			// Send post request
			con.setDoOutput(true);
			// Opening the output stream sends the request; the response code can only be read
			// after the body is written and closed.
			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			int responseCode = con.getResponseCode();
			IALog.log("Response code: " + responseCode);

			if (responseCode == 200) {
				BufferedReader in = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();

				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();

				return response.toString();
			} else {
				return "none";
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "none";
		} catch (IOException e) {
			e.printStackTrace();
			return "none";
		}

	}

	/*
	 * Restart CF server on UNIX
	 */
	private boolean restartCF(String cfPath) {

		// The whole command goes through bash -c, so the shell splits the path from "restart".
		String[] commands = {"/bin/bash", "-c", cfPath + File.separator + "bin" + File.separator + "coldfusion restart" };

		Runtime rt = Runtime.getRuntime();
		try {
			// execute the command. Also supplies the arguments to the command
			// that is being executed
			Process proc = rt.exec(commands);

			// using the Process class, get the output stream of the process
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			String op = null;
			StringBuffer sbf = new StringBuffer();
			while ((op = stdInput.readLine()) != null) {
				sbf.append(op);
				sbf.append(System.getProperty("line.separator"));
			}
			IALog.log(sbf.toString());

		} catch (IOException e) {
			e.printStackTrace();
		}

		// The fixed pause runs whatever the command printed or whether it failed, so the method
		// always returns true.
		IALog.log("Sleeping for 10 seconds before moving forward");
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		return true;

	}

	/**
	 * The restart, start and stop wrappers differ only in the suffix they append, and each one
	 * logs and returns the private overload's result.
	 */
	public boolean restartApacheUnix(String apacheScriptPath) {
		IALog.log("Restarting apache");

		if(restartApacheUnix(apacheScriptPath, RESTART_ARG_UNIX)) {
			IALog.log("Apache restarted successfully");
			return true;
		} else {
			IALog.log("Failed to restart apache");
			return false;
		}

	}

	public boolean startApacheUnix(String apacheScriptPath) {
		IALog.log("Starting apache");

		if(restartApacheUnix(apacheScriptPath, START_ARG_UNIX)) {
			IALog.log("Apache started successfully");
			return true;
		} else {
			IALog.log("Failed to start apache");
			return false;
		}

	}

	public boolean stopApacheUnix(String apacheScriptPath) {
		IALog.log("Stopping apache");

		if(restartApacheUnix(apacheScriptPath, STOP_ARG_UNIX)) {
			IALog.log("Apache stopped successfully");
			return true;
		} else {
			IALog.log("Failed to stop apache");
			return false;
		}

	}

	/**
	 * Exit code 0 logs standard output and returns true; a non-zero code logs standard error and
	 * returns false. If an exception occurs, the catch returns false; the finally block still
	 * runs, and because caughtException is set it only logs, so the false stands. For example,
	 * "<script>" plus " stop" runs "<script> stop" through bash.
	 */
	private boolean restartApacheUnix(String apacheScriptPath, String serviceType) {

		int exitCode = 0;
		boolean caughtException = false;
		String errorValue = "";
		String successValue = "";

		try {
			String[] cmd = { "/bin/bash", "-c",  apacheScriptPath + serviceType };
			HashMap<String, String> values = runCommandAndReturnAllValues(cmd);
			// "status" is always present because the helper seeds it with "1", so a command that
			// cannot be launched parses as 1 and returns false.
			exitCode = Integer.parseInt(values.get("status"));
			errorValue = values.get("error");
			successValue = values.get("input");
		} catch (Exception e) {
			caughtException = true;
			return false;
		} finally {
			if ((exitCode == 0) && (!caughtException)) {
				IALog.log(successValue);
				return true;
			} else {
				IALog.log(errorValue);
			}
		}
		return false;
	}

	/**
	 * The status stays "1" unless the process finishes normally; "input" and "error" are added
	 * only in that case.
	 */
	private HashMap<String, String> runCommandAndReturnAllValues(String[] commands) {
		HashMap<String, String> returnValues = new HashMap<String, String>();
		returnValues.put("status", "1");

		Runtime rt = Runtime.getRuntime();
		try {
			// execute the command. Also supplies the arguments to the command that is being executed
			Process proc = rt.exec(commands);

			// using the Process class, get the output stream of the process
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			// create a container for the output since i will not be displaying it on screen.
			// So i use this string variable as container.

			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) {
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}

			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

			// create a container for the output since i will not be displaying it on screen.
			// So i use this string variable as container.
			String opError = null;
			StringBuilder strError = new StringBuilder();
			while ((opError = stdError.readLine()) != null) {
				strError.append(opError);
				strError.append(System.getProperty("line.separator"));
			}

			// get the exit value of the process
			proc.waitFor();
			returnValues.put("input", str.toString());
			returnValues.put("error", strError.toString());
			returnValues.put("status", proc.exitValue() + "");

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return returnValues;
	}
}
