/*
 * Reverts a lockdown of a CF server fronted by Apache on Windows. It reads the values recorded at
 * lockdown time from key=value files under the home directory and from the admin settings backup
 * XML. When an admin password is supplied, the map-taking entry point runs the full revert:
 * service logon rights and users, registry and file permissions, admin settings posted over HTTP
 * to a local endpoint, document root, connector and shutdown port, then removal of the lockdown
 * files. Without the password it delegates to the reduced revert. Each step logs its own failure
 * and the sequence continues, and external work goes through Runtime.exec or collaborator classes
 * built with the same home directory.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.win;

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
	
	private String sep = File.separator;
	private String HOME;
	private String PROPERTIES_FILE;
	private String PROPERTIES_FILE_USERS;
	private String FOLDER_NAME_FOR_BACKUP;
	private String FILE_NAME_FOR_BACKUP;
	private String BACKUP_NAME;
	
	/**
	 * Text the logon-rights helper prints on success; givePermissionsToUserForServiceLogon counts
	 * the call as successful only when its output contains this text.
	 */
	private static final String CREATEUSER_WINDOWS_ADDLOGONASASERVICE_MESSAGE = "LsaAddAccountRights passed";
	
	/**
	 * Every path is derived from homeDir here, so all reads in this class target files under that
	 * directory. For example, a homeDir of D:\lock gives D:\lock\oldconfig.xml,
	 * D:\lock\config_coldfusion.xml and D:\lock\CFAdminSettings\CFAdminSettings.xml.
	 */
	public UninstallColdFusion(String homeDir){
		// set the path of home dir
		HOME = homeDir;
		PROPERTIES_FILE = HOME + sep + "oldconfig.xml";
		PROPERTIES_FILE_USERS = HOME + sep + "config_coldfusion.xml";
		FOLDER_NAME_FOR_BACKUP = "CFAdminSettings";
		FILE_NAME_FOR_BACKUP = "CFAdminSettings.xml";
		BACKUP_NAME = HOME + File.separator + FOLDER_NAME_FOR_BACKUP + File.separator + FILE_NAME_FOR_BACKUP;
	}
	
	/**
	 * Reduced revert for when no admin credentials are available. It cannot call the admin
	 * endpoint or reconfigure the CF service, so it restores only the webroot permissions, the
	 * Apache service logon user, the created users and the Apache conf file. Each step is
	 * attempted even if an earlier one failed, and the method returns true regardless of their
	 * results.
	 */
	public boolean uninstallColdFusionProperties(){

		IALog.log(Constants.RESTORE_FILE_SYSTEM_PERMISSIONS_START);
		// no admin details available, so only the webroot permissions are restored
		UninstallFilesystemPermissions restoreFilesystemPermissions = new UninstallFilesystemPermissions(HOME);
		// Both paths come from oldconfig.xml; a missing key arrives here as the string "none"
		// rather than null.
		if (!restoreFilesystemPermissions.restoreOrigPermissionsWebroot(readPropertiesFile("webserverHome"), readPropertiesFile("webrootPath"))) {
			IALog.error(Constants.RESTORE_FILE_SYSTEM_PERMISSIONS_FAIL);
		} else {
			IALog.log(Constants.RESTORE_FILE_SYSTEM_PERMISSIONS_SUCCESS);
		}
		
		IALog.log("Reverting service logon user for apache");
		UninstallChangeLoginUsers configureCFWithNewUser = new UninstallChangeLoginUsers();
		String apacheRestartType = readPropertiesFile("apacheRestartType");
		// The Apache service name recorded at lockdown; it is passed with the restart type so the
		// collaborator can put back that service's logon user.
		String oldServiceName = readPropertiesFile("OriginalServiceNameUsernameApache");
		if (!configureCFWithNewUser.changeServiceLogonUsersForApacheDuringCFUninstall(apacheRestartType, oldServiceName)) {
			IALog.error("Failed to revert logon user for Apache");
		} else {
			IALog.log("Successfully reverted logon user for Apache");
		}
		
		// delete the created user
		if (!deleteCreatedUser()){
			IALog.error(Constants.DELETEUSER_FAIL);
		}
		// get the path of webserverconffile
		String apacheConfFilePath = readPropertiesFile("webserverconffile");
		// remove the block URI code from the conf file
		UninstallApacheDocumentRoot uninstallConfFileReference = new UninstallApacheDocumentRoot(HOME);
		// apacheConfFilePath is "none" when webserverconffile was not recorded, and
		// removeBlockURICode receives it unchanged.
		if (!uninstallConfFileReference.removeBlockURICode(apacheConfFilePath)){
			IALog.error(Constants.REVERT_DOCROOT_FAIL);
		} else {
			IALog.log(Constants.REVERT_DOCROOT_SUCCESS);
		}

		return true;
		
	}
	
	/**
	 * Full revert. Credentials and user names come from the caller's map, while paths, service and
	 * instance names come from oldconfig.xml. Order matters: logon rights are granted before the
	 * service is switched to newUser, admin settings are posted while the admin port is reachable,
	 * and CF is restarted before the document root is reverted. The backups are deleted last
	 * because every readPropertiesFile call before that reads files inside HOME.
	 */
	public boolean uninstallColdFusionProperties(HashMap<String, String> allCFUninstallationProperties){
		
		// without an admin password, fall back to the reduced revert
		if (!allCFUninstallationProperties.containsKey("adminPassword")) {
			return uninstallColdFusionProperties();
		}
		
		// Missing map keys yield null here; only adminPassword is checked for presence before this
		// point.
		String oldUser = allCFUninstallationProperties.get("oldUser");
		String oldDomainName = allCFUninstallationProperties.get("oldUserDomain");
		String newUser = allCFUninstallationProperties.get("newUser");
		String newPass = allCFUninstallationProperties.get("newPass");
		String newDomainName = allCFUninstallationProperties.get("newDomainName");
		String adminUsername = allCFUninstallationProperties.get("adminUsername");
		String adminPassword = allCFUninstallationProperties.get("adminPassword");
		String adminPort = allCFUninstallationProperties.get("adminPort");
		
		// set the apacheRestartType
		String apacheRestartType = readPropertiesFile("apacheRestartType");
		
		// the cf path
		String cfPath = readPropertiesFile("cfpath");
		String instanceName = readPropertiesFile("instancename"); 
		String coldFusionServiceName = readPropertiesFile("coldFusionServiceName"); 
		
		// give permission to new user for running ColdFusion services
		IALog.log("Giving logon as a service permission to the new user for running ColdFusion services");
		// The service cannot run under newUser without the logon-as-a-service right, so this must
		// precede changeServiceLogonUsersForCF.
		if (!givePermissionsToUserForServiceLogon(newDomainName, newUser)){
			IALog.error("Unable to give logon as a service permission to the new user");
		} else {
			IALog.log("Successfully given logon as a service permission to the new user");
		}
		
		// change the service's running user to the new user
		IALog.log(Constants.CONFIGURE_CF_NEWUSER_START);
		UninstallChangeLoginUsers configureCFWithNewUser = new UninstallChangeLoginUsers();
		if (!configureCFWithNewUser.changeServiceLogonUsersForCF(cfPath, newUser, newPass, newDomainName, HOME, instanceName, coldFusionServiceName)){
			IALog.error(Constants.CONFIGURE_CF_NEWUSER_FAIL);
		} else {
			IALog.log(Constants.CONFIGURE_CF_NEWUSER_SUCCESS);
		}
		
		// remove the registry permissions of the original user
		IALog.log(Constants.REGISTRYPERMISSIONS_REMOVE_START);
		UninstallRegistryPermissions uninstallRegistryPermissions = new UninstallRegistryPermissions(HOME);
		// Permissions that the lockdown runtime user (oldUser) held on registry keys are removed
		// for the instance and service named in oldconfig.xml.
		if (!uninstallRegistryPermissions.removeRegistryPermission(oldUser, cfPath, oldDomainName, HOME, instanceName, coldFusionServiceName)){
			IALog.error(Constants.REGISTRYPERMISSIONS_REMOVE_FAIL);
		} else {
			IALog.log(Constants.REGISTRYPERMISSIONS_REMOVE_SUCCESS);
		}
		
		// delete the created user
		if (!deleteCreatedUser()){
			IALog.error(Constants.DELETEUSER_FAIL);
		}
		
		// restore admin settings from the backup
		if (!restoreAdminSettings(adminUsername, adminPassword, adminPort)){
			IALog.error(Constants.REVERT_ADMINSETTINGS_FAIL);
		} else {
			IALog.log(Constants.REVERT_ADMINSETTINGS_START);
		}
		
		// restore the file system permissions
		IALog.log(Constants.RESTORE_FILE_SYSTEM_PERMISSIONS_START);
		UninstallFilesystemPermissions restoreFilesystemPermissions = new UninstallFilesystemPermissions(HOME);
		if (!restoreFilesystemPermissions.restoreOrigPermissions(cfPath, readPropertiesFile("webserverHome"), readPropertiesFile("webrootPath"), newUser, newDomainName, HOME)) {
			IALog.error(Constants.RESTORE_FILE_SYSTEM_PERMISSIONS_FAIL);
		} else {
			IALog.log(Constants.RESTORE_FILE_SYSTEM_PERMISSIONS_SUCCESS);
		}
		
		// revert logon user for Apache
		IALog.log("Reverting service logon user for apache");
		if (!configureCFWithNewUser.changeServiceLogonUsersForApache(newUser, newDomainName, newPass, apacheRestartType)) {
			IALog.error("Failed to revert logon user for Apache");
		} else {
			IALog.log("Successfully reverted logon user for Apache");
		}
		
		// restart CF
		restartCF(coldFusionServiceName);

		// revert document root
		IALog.log(Constants.REVERT_DOCROOT_START);
		// old alias name for cfscripts
		String oldAliasName = readPropertiesFile("cfscriptssourceold");
		// get path of the conf file
		String apacheConfFilePath = readPropertiesFile("webserverconffile");
		// restartCF has just run, so the service is back under the reverted user before the
		// document root revert receives the admin credentials and port.
		if (!configureWebroot(cfPath, apacheRestartType, HOME, adminUsername, adminPassword, adminPort, oldAliasName, apacheConfFilePath)){
			IALog.error(Constants.REVERT_DOCROOT_FAIL);
		} else {
			IALog.log(Constants.REVERT_DOCROOT_SUCCESS);
		}

		// changes to connector
		IALog.log(Constants.REVERT_CONNECTOR_START);
		UninstallConnector uninstallConnector = new UninstallConnector(HOME);
		// Works from the web server conf directory recorded at lockdown together with the CF path.
		if (!uninstallConnector.removeConnector(readPropertiesFile("webserverconfdirectory"), cfPath)) {
			IALog.error(Constants.REVERT_CONNECTOR_FAIL);
		} else {
			IALog.log(Constants.REVERT_CONNECTOR_SUCCESS);
		}
		
		// reverting the shutdown port
		IALog.log("Reverting the shutdown port");
		UninstallShutdownPort uninstallShutdownPort = new UninstallShutdownPort(HOME);
		if (!uninstallShutdownPort.restoreShutdownPort(cfPath, instanceName, coldFusionServiceName)){
			IALog.error("Failed to revert the shutdown port");
		} else {
			IALog.log("Successfully reverted the shutdown port");
		}
		
		// delete all the backups
		IALog.log(Constants.DELETE_FILES_START);
		// Must stay the final step: it deletes HOME, including oldconfig.xml and the settings
		// backup, after which readPropertiesFile would return "none" for every key.
		if (!deleteAllBackups(readPropertiesFile("webserverconfdirectory"))) {
			IALog.error(Constants.DELETE_FILES_FAIL);
		} else {
			IALog.log(Constants.DELETE_FILES_SUCCESS);
		}
		
		IALog.log(Constants.LOCKDOWN_UNINSTALLATION_SUCCESS);
		// Returns true even when individual steps failed; failures show only in the log.
		return true;
	}

	/**
	 * Always reports true; the results of deleting HOME and cf_lockdown.conf are not checked.
	 */
	private boolean deleteAllBackups(String confDirectoryPath) {
		// delete the home folder, keeping the Logs folder
		File logsDir = new File(HOME);
		// delete skips entries named Logs, so when HOME contains one, HOME itself stays in place
		// with only Logs left inside.
		delete(logsDir);
		delete_cf_lockdown_file(confDirectoryPath);
		return true;
	}
	
	private void delete_cf_lockdown_file(String confDirectoryPath) {
		// If confDirectoryPath is "none", this path resolves relative to the working directory;
		// nothing is deleted when the path is missing or names a directory.
		File cf_lockdown_filePath = new File(confDirectoryPath + File.separator + "cf_lockdown.conf");
		if (cf_lockdown_filePath.exists() && cf_lockdown_filePath.isFile()) {
			cf_lockdown_filePath.delete();
		}
	}

	/**
	 * Depth-first delete: children go before their parent because File.delete fails on a non-empty
	 * directory. A child named Logs at any depth is kept, so every directory above it fails to
	 * delete, and the return value reflects only dir itself. listFiles returns null for plain
	 * files, so those go straight to delete.
	 */
	private boolean delete(File dir) {
		File[] allContents = dir.listFiles();
		if (allContents != null) {
		    for (File file : allContents) {
		        // if the name is not Logs
		        if (!file.getName().equals("Logs")) {
		        	delete(file);
		        } 
		    }
		}
		return dir.delete();
	}

	/**
	 * Pushes each backed-up admin setting back with one POST per setting to the lockdown endpoint
	 * on localhost at adminPort, so the CF admin must be reachable there. Returns false when the
	 * backup could not be read or any setting call came back as "none".
	 */
	public boolean restoreAdminSettings(String adminUsername, String adminPassword, String adminPort){
		int i = 0;
		// set the url 
		String url = "http://localhost:" + adminPort + "/CFIDE/lockdown/lockdown.cfc" + "?method=setAdminSettings";
		HashMap<String, String> settingsToCheckMap = readBackedupSettings();
		// status is "false" when CFAdminSettings.xml is missing or fails to parse.
		if (settingsToCheckMap.get("status").contentEquals("false")){
			IALog.log(Constants.BACKUP_DELETE_NOT_FOUND);
			return false;
		}
		for (Map.Entry<String, String> entry : settingsToCheckMap.entrySet()) {
		    String key = entry.getKey();
		    String value = entry.getValue();
		    // Boolean-like values are normalised: " Yes " becomes settingvalue=true because
		    // parseBoolean rejects "yes" but the equalsIgnoreCase check accepts it, while "no" and
		    // "false" both become false.
		    String urlParameters = "";
		    // The status entry counts as a success so that i can reach the map size. With status
		    // plus three settings, i ends at 4, matching size 4, only if all three calls succeed.
		    if (key.contentEquals("status")) {
		    	i++;
		    	continue;
		    }
		    // values that look boolean are sent as a boolean, everything else as a string
		    if (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("false") || value.trim().equalsIgnoreCase("yes") || value.trim().equalsIgnoreCase("no")){
		    		// cast it to boolean
		    		urlParameters = "username=" + adminUsername + "&password=" + Common.encodeParameter(adminPassword) + "&settingtocall=" + key +  "&settingvalue=" + (Boolean.parseBoolean(value.trim()) || value.trim().equalsIgnoreCase("yes"));
		    } else {
		    		// Only the password goes through Common.encodeParameter; the username, key and
		    		// trimmed value enter the body as they are.
		    		urlParameters = "username=" + adminUsername + "&password=" + Common.encodeParameter(adminPassword) + "&settingtocall=" + key +  "&settingvalue=" + value.trim();
		    }
		    if (!callUrl(url, urlParameters).contentEquals("none")) {
		    	i++;
		    }
		}

		// HashMap order is unspecified, so settings are posted in no fixed order; the result
		// depends only on the count of successes.
		if (i == settingsToCheckMap.size()){
			return true;
		}
		return false;
	}

	private boolean configureWebroot(String cfPath, String apacheRestartType, String homeDir, String adminUsername, String adminPassword, String adminPort,
			String oldAliasName, String apacheConfFilePath) {
		// call the UninstallApacheDocumentRoot class
		UninstallApacheDocumentRoot uninstallApacheDocumentRoot = new UninstallApacheDocumentRoot(HOME);
		// homeDir is passed separately from the HOME used to build the collaborator, though the
		// full revert passes HOME for both.
		return uninstallApacheDocumentRoot.restoreDocumentRoot(cfPath, apacheRestartType, homeDir,
				adminUsername, adminPassword, adminPort, oldAliasName, apacheConfFilePath);
	}

	/**
	 * Reads config_coldfusion.xml as key=value text; a missing key reads as "NA" and so counts as
	 * not created. Deletes the CF runtime user and the Apache user only if lockdown recorded
	 * creating them. Only the Apache user's deletion decides the result, while a failed CF user
	 * deletion is just logged.
	 */
	private boolean deleteCreatedUser() {
		// read the value
		String usercreated = readPropertiesFile(PROPERTIES_FILE_USERS, "createuser");
		String username = readPropertiesFile(PROPERTIES_FILE_USERS, "username");
		if (usercreated.contentEquals("true")){
			// delete user
			IALog.log(Constants.DELETEUSER_START);
			if (deleteUser(username)){
				IALog.log(Constants.DELETEUSER_SUCCESS);
			} else {
				IALog.log(Constants.DELETEUSER_FAIL);
			}
		}
		usercreated = readPropertiesFile(PROPERTIES_FILE_USERS, "createuserapache");
		username = readPropertiesFile(PROPERTIES_FILE_USERS, "apacheUsername");
		if (usercreated.contentEquals("true")){
			// delete user
			IALog.log(Constants.DELETEUSER_APACHE_START);
			if (deleteUser(username)){
				IALog.log(Constants.DELETEUSER_APACHE_SUCCESS);
				return true;
			} else {
				IALog.log(Constants.DELETEUSER_APACHE_FAIL);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Runs net user <name> /DELETE, draining stdout before stderr and logging any stderr text.
	 * Returns true whenever the command could be started and read, and false only on IOException,
	 * so deletion errors surface through the log rather than the return value.
	 */
	private boolean deleteUser(String username) {
		String[] commands = {"net", "user", username, "/DELETE"};
		Runtime rt = Runtime.getRuntime();
		try {
			Process process =  rt.exec(commands);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			
			StringBuilder output = new StringBuilder();
			
            String line = null;
            while ((line = reader.readLine()) != null){
                output.append(line);
                output.append(System.getProperty("line.separator"));
            }
            
            StringBuilder strError = new StringBuilder();
			
            String lineError = null;
            while ((lineError = error.readLine()) != null){
                strError.append(lineError);
                strError.append(System.getProperty("line.separator"));
            }
            
            if (strError.toString().length() == 0){
            		return true;
            } else {
            		IALog.log(strError.toString());
            }
            return true;

		} catch (IOException e) {
			// log the error message
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Holds runtimeuser and status "true" only when oldconfig.xml has a runtime_user key;
	 * otherwise the map holds just status "false".
	 */
	public HashMap<String, String> readRuntimeUserFromPropertiesFile() {
		HashMap<String, String> valuesToSend = new HashMap<String, String>();
		valuesToSend.put("status", "false");
		// get the value of the runtime_user parameter
		String runtimeuser = readPropertiesFile("runtime_user");
		if (!runtimeuser.contentEquals("none")){
			valuesToSend.put("runtimeuser", runtimeuser);
			valuesToSend.put("status", "true");
		}
		return valuesToSend;
	}

	/**
	 * Looks up keyToCheck in oldconfig.xml, parsed as UTF-8 key=value properties text. Returns
	 * "none" when the key is absent or the file cannot be read. Properties.load keeps the last
	 * occurrence of a duplicated key, so the loop finds at most one match.
	 */
	public String readPropertiesFile(String keyToCheck){
		Properties prop = new Properties();
		InputStream input = null;
		String returnValue = "none";
		
		try {
 
			// read the file related to the lockdown path
			input = new FileInputStream(PROPERTIES_FILE);
 
			// load a properties file
			prop.load(new InputStreamReader(input, "UTF-8"));
 
			Enumeration<?> e = prop.propertyNames();
			while (e.hasMoreElements()) {
		        String key = (String) e.nextElement();
		        String value = prop.getProperty(key);
		        if (key.contentEquals(keyToCheck)){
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
					// log the error message
					e.printStackTrace();
				}
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Reports whether the command's stdout contains textToCheck; stderr is not read. Returns false
	 * when the text is absent or the command cannot be started.
	 */
	public boolean runCommand(String[] commands, String textToCheck) {
		
		// create runtime to execute external command
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			
			String op = null;
			StringBuilder output = new StringBuilder();
			
            while ((op = stdInput.readLine()) != null){
                output.append(op);
                output.append(System.getProperty("line.separator"));
            }
            
            String fullText = output.toString();
            
            // check the output for the expected text
            if (fullText.contains(textToCheck)){
            		return true;
            } else {
		    		return false;
		    }
            
		} catch (IOException e) {
			// log the error message
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the whole stdout, with each line ending in the platform line separator. It returns
	 * an empty string when the command printed nothing, or "NA" when it could not be started.
	 */
	public String runCommandWithReturnValue(String[] commands) {
				
		// create runtime to execute external command
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			
			String op = null;
			StringBuilder output = new StringBuilder();
			
            while ((op = stdInput.readLine()) != null){
                output.append(op);
                output.append(System.getProperty("line.separator"));
            }
            
            String fullText = output.toString();
            
            return fullText;
   
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "NA";
	}

	/**
	 * Parses the admin settings backup with the factory from XMLUtils. For each runtime element,
	 * the first disableServiceFactory, dumpunnamedappscope and secureSessionCookie children are
	 * copied by text; a later runtime element overwrites earlier values, and absent tags are left
	 * out. status becomes "true" only after a full parse, even if no setting was found.
	 */
	private HashMap<String, String> readBackedupSettings() {
		
		HashMap<String, String> getOrigValues = new HashMap<String, String>();
		
		getOrigValues.put("status", "false");
				
		try {
			
			File fXmlFile = new File(BACKUP_NAME);
			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
			
			doc.getDocumentElement().normalize();
			
			NodeList nList = doc.getElementsByTagName("runtime");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					// read the backed-up settings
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
	 * Same lookup as readPropertiesFile(String) but for any path, with "NA" instead of "none" for
	 * a missing key or unreadable file.
	 */
	public String readPropertiesFile(String path, String keyName) {
		
		Properties prop = new Properties();
		InputStream input = null;
		String value = "NA";
		
		try {
 
			// read the file related to the lockdown path
			input = new FileInputStream(path);
 
			// load a properties file
			prop.load(new InputStreamReader(input, "UTF-8"));
 
			Enumeration<?> e = prop.propertyNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				if (key.contentEquals(keyName)){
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
	
	/**
	 * Runs bin\cfinfo.bat -version under cfPath and returns the text before the first comma, e.g.
	 * output "A,B" gives "A". With no comma, the whole output including the trailing line
	 * separator is returned; "None" only when the script cannot be started.
	 */
	public String getColdFusionVersion(String cfPath){
		
		String[] commands = {cfPath + sep + "bin" + sep + "cfinfo.bat", "-version"};
		// create runtime to execute external command
		Runtime rt = Runtime.getRuntime();
		String version = "None";
		try {
			Process proc = rt.exec(commands);
			
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			
			String op = null;
			StringBuilder output = new StringBuilder();
			
            while ((op = stdInput.readLine()) != null){
                output.append(op);
                output.append(System.getProperty("line.separator"));
            }
            
            String fullText = output.toString();
            
            // the version is the first comma-separated field
            version = fullText.split(",")[0];

		} catch (IOException e) {
			// log the error message
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * POSTs urlParameters as the raw request body and returns the response lines joined without
	 * separators. Any status other than 200, a malformed URL or an I/O error yields "none", which
	 * restoreAdminSettings treats as a failed call.
	 */
	private String callUrl(String url, String urlParameters){

		try {

			URL obj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();

			//add request header
			con.setRequestMethod("POST");
			con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

			// Send post request
			con.setDoOutput(true);
			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			// writeBytes keeps only the low byte of each char, so the body must already be ASCII,
			// which is why the password is encoded first.
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			int responseCode = con.getResponseCode();

			if (responseCode != HttpURLConnection.HTTP_OK){
				return "none";
			}

			BufferedReader in = new BufferedReader(
					new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();

			return response.toString();

		} catch (MalformedURLException e) {
			// return no data
			e.printStackTrace();
			return "none";
		} catch (IOException e) {
			// return no data
			e.printStackTrace();
			return "none";
		}
	}
	
	/**
	 * Counts subdirectories of config\wsconfig, one level above cfPath, leaving out one named
	 * backup; plain files are not counted. listFiles returns null when that directory does not
	 * exist, so it must be present before this is called.
	 */
	public int getAllConnectors(String cfPath){
		// we will have to read the folders
		File directory = new File(cfPath + sep + ".." + File.separator + "config" + File.separator + "wsconfig");
		
		// list the contents
		File[] fList = directory.listFiles();
		int numberOfFolders = 0;
		for (File file : fList) {
			// get only the folders
			if (file.isDirectory()){
				// if the folder is called backup, don't count it
				if (!file.getName().contentEquals("backup")){		
					numberOfFolders++;
				}
			}
		}
		return numberOfFolders;
	}

	// restart the ColdFusion service
	private boolean restartCF(String serviceName) {
		// create a Common object
		Common common = new Common();
		// Delegates to Common.restartCFWindows; the full revert calls this without checking the
		// result.
		if (common.restartCFWindows(serviceName)){
			return true;
		}
		return false;
	}
	
	/**
	 * Runs ChangeLogonUsersPermission.exe from the resources folder beside HOME with
	 * addLogonUserAsAService, the domain and the user. Success is judged only by stdout containing
	 * CREATEUSER_WINDOWS_ADDLOGONASASERVICE_MESSAGE; the exit code is not read.
	 */
	private boolean givePermissionsToUserForServiceLogon(String domainName, String userName){
		// path of the executable
		String[] commands = {HOME + sep + ".." + sep + "resources" + sep + "ChangeLogonUsersPermission.exe", "addLogonUserAsAService", domainName, userName};
		// create runtime to execute external command
		Runtime rt = Runtime.getRuntime();
        try {
            Process process = rt.exec(commands);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
 
            StringBuilder output = new StringBuilder();
            
            String line = null;
            while ((line = reader.readLine()) != null){
            		output.append(line);
                output.append(System.getProperty("line.separator"));
            }
           
            if (!output.toString().contains(CREATEUSER_WINDOWS_ADDLOGONASASERVICE_MESSAGE)){
        			return false;
            } else {
            		return true;
            }

        } catch (IOException e) {
           // log the error message
            e.printStackTrace();
        }
        
		return false;
	}

}
