/*
 * Verifies, after lockdown, that an installation still matches a baseline recorded under HOME. It
 * checks folder permissions, the runtime user, the shutdown port, the cf_scripts alias, the
 * connector shared secret and the SELinux contexts. startLockdown is the only public entry point:
 * it runs each private check in turn and records a pass or fail under a fixed key. Windows checks
 * take ACL snapshots with icacls into "_check.xml" files and compare them with earlier snapshots,
 * while Unix checks compare POSIX mode, owner and group against stored properties. The platform is
 * chosen throughout by whether File.separator is a backslash.
 */
package com.adobe.coldfusion.lockdown.core;

import com.adobe.coldfusion.lockdown.apache.core.ShutDownPort;
import com.adobe.coldfusion.lockdown.prerequisites.FindColdFusionInputValues;
import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PostLockdownCheck {

	/**
	 * Installation home passed to the constructor; every baseline, snapshot and state file path is
	 * built from it.
	 */
	private String HOME;
	private String sep;
	/**
	 * Single reader used by every check to fetch stored baseline values from the properties files
	 * below.
	 */
	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

	private static final String LOCKDOWN_STATE_FILE = "lockdownWebsites.xml";
	private static final String BACKUP_FOLDER = "PostLockdown";
	/**
	 * Holds the runtime user and the Apache connector number used by the runtime-user,
	 * shared-secret and SELinux checks.
	 */
	private String PROPERTIES_FILE;
	/**
	 * Read only for the web server configuration directory used to locate mod_jk.so.
	 */
	private String APACHE_PROPERTIES_FILE;
	/**
	 * Baseline store read by the permission, webroot, shutdown port and alias checks, e.g. HOME
	 * "/opt/lock" gives "/opt/lock/PostLockdown/permissions.xml".
	 */
	private String PROPERTIES_FILE_PATH;
	private static final String SHAREDSECRET_KEY = "sharedsecretconnectornumber";
	private static final String WEBSERVER_CONF_DIRECTORY_PATH_KEY = "webserverconfdirectory";

	public PostLockdownCheck(String homeDir) {
		HOME = homeDir;
		sep = File.separator;
		PROPERTIES_FILE_PATH = HOME + sep + BACKUP_FOLDER + sep + "permissions.xml";
		PROPERTIES_FILE = HOME + sep + "config_coldfusion.xml";
		APACHE_PROPERTIES_FILE = HOME + sep + "oldconfig.xml";
	}

	// ********************** WINDOWS CHECKS FOR PERMISSIONS ***********************************
	private boolean checkCurrentFolderPermissionsCFWindows(String cfPath, String instanceName) {
		//cfPath is the ROOT
		//return true if folder permissions are same
		String originalPermissionInstanceFile = HOME + sep+ BACKUP_FOLDER + sep + "permissions_instance_" + instanceName + ".xml";
		// The check snapshot sits beside the original and shares its naming scheme; a true result
		// needs icacls to run and the filtered path-to-ACL maps to be equal.
		String currentPermissionInstanceFile = HOME + sep + BACKUP_FOLDER + sep +  "permissions_instance_" + instanceName + "_check.xml";

		if(takePermissions(cfPath, currentPermissionInstanceFile)) {
			if(comparePermissions(originalPermissionInstanceFile, currentPermissionInstanceFile, instanceName)) {
				//original permissions are the same as current permissions
				return true;
			}
		}

		return false;
	}

	// unix check code for permissions
	private boolean checkCurrentFolderPermissionsCFUnix(String cfPath) {
		// Baseline keys mirror those produced by getCurrentPermissionsForUnix, so the two maps can
		// be compared with equals.
		HashMap<String, String> existingPermissionsMap = new HashMap<String, String>();
		existingPermissionsMap.put("permissions", readPropertiesFile("permissions_CF", PROPERTIES_FILE_PATH));
		existingPermissionsMap.put("owner", readPropertiesFile("owner_CF", PROPERTIES_FILE_PATH));
		existingPermissionsMap.put("group", readPropertiesFile("group_CF", PROPERTIES_FILE_PATH));

		HashMap<String, String> currentPermissionsMap = getCurrentPermissionsForUnix(cfPath);
		// "false" means the attributes could not be read, which counts as a mismatch.
		if(currentPermissionsMap.get("status").contentEquals("false")) {
			return false;
		}
		// Removes the status flag so that only permissions, owner and group take part in the
		// equality test.
		currentPermissionsMap.remove("status");

		if(existingPermissionsMap.equals(currentPermissionsMap)) {
			return true;
		}
		return false;
	}


	//************** CHECK FOR IIS WEBSITE PERMISSIONS ******************************
	private boolean checkCurrentFolderPermissionsWebrootIIS(String instanceName) {

		HashMap<String, Boolean> checkPermissions = new HashMap<String, Boolean>();


		// The state file sits in the parent of HOME and lists the websites for each instance.
		String lockdownStatusFile = HOME + sep + ".." + sep + LOCKDOWN_STATE_FILE;
		HashMap<String, String> websiteNameMapping = getWebsiteNameMapping(instanceName, lockdownStatusFile);

		// Each website gets its own original and check snapshot named after the website name; a
		// site whose snapshot cannot be taken adds no entry to checkPermissions.
		for(Map.Entry<String, String> entry : websiteNameMapping.entrySet()) {
			String originalPermissionWebroot = HOME + sep+ BACKUP_FOLDER + sep + "permissions_website_" + entry.getKey() + ".xml";
			String currentPermissionWebroot = HOME + sep+ BACKUP_FOLDER + sep + "permissions_website_" + entry.getKey() + "_check.xml";

			IALog.log(originalPermissionWebroot);
			IALog.log(currentPermissionWebroot);

			if(takePermissions(entry.getValue(), currentPermissionWebroot)) {

				if(comparePermissions(originalPermissionWebroot, currentPermissionWebroot, instanceName)) {
					checkPermissions.put("Webroot_Permission_" + entry.getKey(), true);
				} else {
					checkPermissions.put("Webroot_Permission_" + entry.getKey(), false);
				}
			}
		}

		// Any single false fails the check; an empty map, for example when no websites are found
		// for the instance, returns true.
		for (Map.Entry<String, Boolean> entry : checkPermissions.entrySet()) {
			if (entry.getValue().equals(false)) {
				return false;
			}
		}

		return true;
	}

	//********************** CHECK FOR APACHE WEBSITE PERMISSIONS ****************************************
	private boolean checkCurrentFolderPermissionsWebrootApacheWindows(String instanceName) {

		// Apache on Windows has one webroot, whose path is read from the baseline under "path".
		String webrootPath = readPropertiesFile("path", PROPERTIES_FILE_PATH);
		String originalPermissionWebroot = HOME + sep+ BACKUP_FOLDER + sep + "permissions_website.xml";

		String currentPermissionWebroot = HOME + sep+ BACKUP_FOLDER + sep + "permissions_website_check.xml";
		if(takePermissions(webrootPath, currentPermissionWebroot)) {
			if(comparePermissions(originalPermissionWebroot, currentPermissionWebroot, instanceName)) {
				//original permissions are the same as current permissions
				return true;
			}
		}

		return false;
	}

	//unix check code for webroot permissions
	private boolean checkCurrentFolderPermissionsWebrootApacheUnix() {
		// Same comparison as the Unix CF folder check, but against the "_webroot" baseline keys.
		String webrootPath = readPropertiesFile("path", PROPERTIES_FILE_PATH);
		HashMap<String, String> existingPermissionsMap = new HashMap<String, String>();
		existingPermissionsMap.put("permissions", readPropertiesFile("permissions_webroot", PROPERTIES_FILE_PATH));
		existingPermissionsMap.put("owner", readPropertiesFile("owner_webroot", PROPERTIES_FILE_PATH));
		existingPermissionsMap.put("group", readPropertiesFile("group_webroot", PROPERTIES_FILE_PATH));

		HashMap<String, String> currentPermissionsMap = getCurrentPermissionsForUnix(webrootPath);
		if(currentPermissionsMap.get("status").contentEquals("false")) {
			return false;
		}
		currentPermissionsMap.remove("status");

		if(existingPermissionsMap.equals(currentPermissionsMap)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a map from website name to website root for the server element whose instancename
	 * text equals instanceName. Only that server's direct "websites" children and their direct
	 * "website" children are read, and a repeated website name keeps the last root. Any exception,
	 * including a missing file, is printed, and whatever was collected so far is returned,
	 * possibly empty.
	 */
	private HashMap<String,String> getWebsiteNameMapping(String instanceName, String xmlFile) {

		HashMap<String, String> websiteNameMapping = new HashMap<String, String>(); 

		try {
			DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.parse(xmlFile);

			NodeList list = doc.getElementsByTagName("server");  

			for (int i = 0; i < list.getLength(); i++) { 
				Node node = list.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE) { 
					Element eElement = (Element) node;
					// Takes the first instancename element under the server; a server element
					// without one makes getTextContent throw, which ends the scan in the catch
					// below.
					Element cElement = (Element) eElement.getElementsByTagName("instancename").item(0);

					if(cElement.getTextContent().contentEquals(instanceName)) {
						if(node.hasChildNodes()) {
							NodeList resourceNodes = node.getChildNodes();

							for(int j=0; j<resourceNodes.getLength(); j++){
								Node resourceNode = resourceNodes.item(j);
								if(resourceNode.getNodeName().contentEquals("websites")) {
									NodeList resourceNodes1 = resourceNode.getChildNodes();
									for(int k=0; k<resourceNodes1.getLength(); k++) {
										Node resourceNode1 = resourceNodes1.item(k);
										if(resourceNode1.getNodeName().contentEquals("website")) {
											Element eElementWebsite = (Element) resourceNode1;
											websiteNameMapping.put(eElementWebsite.getElementsByTagName("websitename").item(0).getTextContent(), 
													eElementWebsite.getElementsByTagName("websiteroot").item(0).getTextContent());
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return websiteNameMapping;
	}


	//************COMMON FOR BOTH IIS AND APACHE WHEN CHECKING WINDOWS for PERMISSIONS********************
	private boolean comparePermissions(String originalPermissionFile, String currentPermissionFile, String instanceName) {

		// Both files go through the same exclusion filter so that folders listed in
		// pathsNotToCheck do not take part in the comparison.
		HashMap<String,String> originalPermissionsMap = readFile(originalPermissionFile, instanceName);
		HashMap<String,String> currentPermissionsMap = readFile(currentPermissionFile, instanceName);

		// After the removeAll, unionKeys holds the paths present only in the original snapshot; it
		// is logged for diagnosis and does not affect the result.
		HashSet<String> unionKeys = new HashSet<String>(currentPermissionsMap.keySet());
		unionKeys.addAll(originalPermissionsMap.keySet());
		unionKeys.removeAll(currentPermissionsMap.keySet());

		IALog.log("Extra keys found during map comparison are:");
		IALog.log(unionKeys.toString());

		Set<String> intersect = new HashSet<String>(currentPermissionsMap.keySet());
		intersect.removeAll(originalPermissionsMap.keySet());

		// Both the sets of paths and the ACL text stored for each path are compared.
		if(originalPermissionsMap.equals(currentPermissionsMap)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads an icacls save file as alternating lines, a path followed by its ACL text, into a
	 * path-to-ACL map. A final path with no ACL line is dropped. Read errors are printed and the
	 * map built so far is returned, so an unreadable file yields an empty map.
	 */
	private HashMap<String, String> readFile(String filePath, String instanceName) {

		HashMap<String, String> permissionsMap = new HashMap<String, String>();

		try {
			File file = new File(filePath);

			BufferedReader in = new BufferedReader
					(new InputStreamReader(new FileInputStream(file), "UTF-8"));

			String line1;
			String line2;

			ArrayList<String> notRequiredPaths = pathsNotToCheck(instanceName);

			// Each pass consumes two lines, keeping each path paired with its ACL.
			while ((line1 = in.readLine()) != null) {
				line2 = in.readLine();

				if(line2 == null) {
					break;
				}

				// Paths must equal an excluded string or lie beneath one, including the instance
				// name prefix and separator.
				if(notRequiredPaths.contains(line1) || isUnderPath(line1, notRequiredPaths)) {
					continue;
				} else {
					permissionsMap.put(line1, line2);
				}
			}

			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return permissionsMap;
	}

	/**
	 * With sep "\\", "cfusion\\logs\\a.log" starts with "cfusion\\logs\\" and matches, while
	 * "cfusion\\logs2" does not, because the separator is appended to each parent.
	 */
	private boolean isUnderPath(String path, ArrayList<String> parents) {
		for(String parent : parents) {
			if(path.startsWith(parent + sep)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Relative paths that begin with the instance name, matching how the exclusion check compares
	 * them against saved snapshot paths; these entries and everything below them are left out of
	 * the comparison.
	 */
	private ArrayList<String> pathsNotToCheck(String instanceName) {
		ArrayList<String> filesNotToCheck = new ArrayList<String>();
		filesNotToCheck.add(instanceName + sep + "tmpCache");
		filesNotToCheck.add(instanceName + sep + "stubs");
		filesNotToCheck.add(instanceName + sep + "wwwroot" + sep + "WEB-INF");
		filesNotToCheck.add(instanceName + sep + "logs");
		filesNotToCheck.add(instanceName + sep + "jetty" + sep + "logs");
		filesNotToCheck.add(instanceName + sep + "runtime" + sep + "conf" + sep + "Catalina" + sep + "localhost");
		filesNotToCheck.add(instanceName + sep + "bin" + sep + "port.properties");
		return filesNotToCheck;
	}

	/**
	 * Saves the ACLs of pathOfDirectory and everything beneath it to permissionFile using icacls
	 * /save, with /T to recurse, /Q to suppress success messages and /C to continue past errors.
	 */
	private boolean takePermissions(String pathOfDirectory, String permissionFile) {
		// Strips one trailing slash, e.g. "C:\\CF\\cfusion\\" becomes "C:\\CF\\cfusion"; an empty
		// path makes substring throw StringIndexOutOfBoundsException.
		String checkLastCharater = pathOfDirectory.substring(pathOfDirectory.length()-1);
		if(checkLastCharater.contentEquals("\\") || checkLastCharater.contentEquals("/")) {
			pathOfDirectory = pathOfDirectory.substring(0, pathOfDirectory.length()-1);
		}
		String[] commands = {"cmd", "/C" , "icacls \"" + pathOfDirectory + "\" /save "
				+ "\"" + permissionFile + "\" /T /Q /C"};

		// The old check file is deleted first so that a failed run cannot leave a stale snapshot
		// behind for comparison.
		File path = new File(permissionFile);
		if(path.exists()) {
			path.delete();
		}

		// The result only reflects whether runCommand reported the process as run.
		if(runCommand(commands)) {
			return true;
		} else {
			return false;
		}
	}

	private String readPropertiesFile(String key, String path)	{

		return readWritePropertiesFile.readPropertiesFile(key, path);

	}

	/**
	 * Returns status "true" plus permissions, owner and group when the attributes can be read,
	 * otherwise only status "false". Permissions come out in rwx form, e.g. "rwxr-x---". The group
	 * is read without following symbolic links, while permissions and owner follow them.
	 */
	private HashMap<String, String> getCurrentPermissionsForUnix(String path) {

		HashMap<String, String> getPermissions = new HashMap<String, String>();

		getPermissions.put("status", "false");

		String owner = "NA";

		try {
			Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(path));
			owner = Files.getOwner(Paths.get(path)).toString();

			String group = Files.readAttributes(new File(path).toPath(), PosixFileAttributes.class, 
					LinkOption.NOFOLLOW_LINKS).group().toString();

			String permissions = PosixFilePermissions.toString(set);
			if(owner.contentEquals("NA")) {
				//skip
			} else {
				getPermissions.put("status", "true");
				getPermissions.put("permissions", permissions);
				getPermissions.put("owner", owner);
				getPermissions.put("group", group);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return getPermissions;
	}

	/**
	 * Runs the command and logs its output line by line. It returns true once the output is
	 * drained and false only on IOException; the exit code is not examined.
	 */
	private boolean runCommand(String[] commands) {


		try {

			// Merging stderr into stdout means the error reader below reaches end of stream at
			// once, and one stream cannot block while the other is being read.
			Process proc = new ProcessBuilder(commands).redirectErrorStream(true).start();

			BufferedReader stdInput = new BufferedReader(new 
					InputStreamReader(proc.getInputStream()));

			BufferedReader stdError = new BufferedReader(new 
					InputStreamReader(proc.getErrorStream()));

			String op = null;
			while ((op=stdInput.readLine()) != null) {
				IALog.log(op);
				IALog.log(System.getProperty("line.separator"));
			}

			String opError = null;
			while ((opError=stdError.readLine()) != null) {
				IALog.log(opError);
				IALog.log(System.getProperty("line.separator"));
			}

			return true;

		} catch (IOException e) {

			e.printStackTrace();
		}

		return false;
	}


	//**************CHECK FOR RUNTIME USER CHANGES********************************************
	private boolean checkRuntimeUser(String instanceName, String cfPath, String coldFusionServiceName) {
		//get the cf runtime user from service to check for windows
		//check from properties for unix
		String[] commands = null;
		if(sep.contentEquals("\\")) {
			String cfRuntimeUser = readWritePropertiesFile.readPropertiesFile("username", PROPERTIES_FILE);

			commands = new String[] {"cmd", "/C", "wmic service where name=\""
					+ coldFusionServiceName +"\" get StartName"};

			if(runCommandWithChecks(commands, cfRuntimeUser, cfPath)) {
				return true;
			}
		} else {
			String cfRuntimeUser = readWritePropertiesFile.readPropertiesFile("newuser", PROPERTIES_FILE);

			// single-quote the path so the shell does not interpret it
			commands = new String[] { "/bin/bash", "-c", "ps aux | grep '" + cfPath.replace("'", "'\\''") + "/bin'"};

			if(runCommandWithChecks(commands, cfRuntimeUser, cfPath)) {
				return true;
			}
		}

		return false;
	}

	// ------------- code common to checking service user for windows and runtime user for unix--------------------
	private boolean runCommandWithChecks(String[] commands, String check1, String check2) {

		Runtime rt = Runtime.getRuntime();

		try {

			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new 
					InputStreamReader(proc.getInputStream()));

			String op = null;
			StringBuilder matchingOutput = new StringBuilder();
			while ((op=stdInput.readLine()) != null) {
				if(sep.contentEquals("\\")) {
					if(op.contains(check1)) {
						matchingOutput.append(op);
					}
				} else {
					if(op.contains(check1)) {
						if(op.contains(check2)) {
							matchingOutput.append(op);
						}
					}
				}
			}

			BufferedReader stdError = new BufferedReader(new 
					InputStreamReader(proc.getErrorStream()));

			String opError = null;
			StringBuilder strError = new StringBuilder();
			while ((opError=stdError.readLine()) != null) {
				strError.append(opError);
				strError.append(System.getProperty("line.separator"));
			}

			// Any matched text is enough; collected errors are logged only when nothing matched.
			if(matchingOutput.toString().length() > 0) {
				return true;
			} else {
				if(strError.toString().length() > 0) {
					IALog.log(strError.toString());
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	//**************CHECK FOR SHUTDOWN PORT CHANGES********************************************
	private boolean checkShutdownPortChanges(String cfPath) {

		String locationToCheckXMLFile = cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml";

		String existingShutdownPort = readPropertiesFile("shutdownport", PROPERTIES_FILE_PATH);

		String currentShutdownPort = "";
		if(sep.contentEquals("\\")) {
			ShutDownPort shutdownPort = new ShutDownPort(HOME);
			currentShutdownPort = shutdownPort.readXML(locationToCheckXMLFile);
		} else {
			//UNIX CASE
			ShutDownPort shutdownPort = new ShutDownPort(HOME);
			currentShutdownPort = shutdownPort.readXML(locationToCheckXMLFile);
		}

		if(existingShutdownPort.contentEquals(currentShutdownPort)) {
			return true;
		} else {
			return false;
		}
	}

	//************************* CHECK SHARED SECRET CHANGES *******************************************
	private boolean checkConnectorSharedSecretChanges(String cfPath, String instanceName, String webserverType) {

		AddConnectorSharedSecret connectorSharedSecret = new AddConnectorSharedSecret(HOME);
		String sharedSecretValueServerXML = connectorSharedSecret.getSharedSecretFromServerXML(cfPath);

		String lockdownStatusFile = HOME + sep + ".." + sep + LOCKDOWN_STATE_FILE;
		// wsconfig lives in the config folder beside the instance, under cfPath's parent.
		String wsconfigPath = cfPath + sep + ".." + sep + "config" + sep + "wsconfig";
		
		if(sep.contentEquals("\\")) {

			if(webserverType.toLowerCase().contentEquals("iis")) {
				
				HashMap<String, String> websiteNameMapping = getWebsiteNameMapping(instanceName, lockdownStatusFile);

				for(Map.Entry<String, String> entry : websiteNameMapping.entrySet()) {

					String websiteName = entry.getKey();
					String connectorNumberInConfig = connectorSharedSecret.checkConnectorNumberInConfigIIS(wsconfigPath, websiteName);
					String sharedSecretValue = connectorSharedSecret.getConnectorSharedSecretValueFromWorkerProperties(cfPath, instanceName, connectorNumberInConfig);
					if(sharedSecretValueServerXML.contentEquals(sharedSecretValue)) {
						//condition will be true
					} else {
						return false;
					}

				}

			} else {
				String apacheConnectorNumber = readWritePropertiesFile.readPropertiesFile(SHAREDSECRET_KEY, PROPERTIES_FILE);
				String sharedSecretValue = connectorSharedSecret.getConnectorSharedSecretValueFromWorkerProperties(cfPath, instanceName, apacheConnectorNumber);
				if(sharedSecretValueServerXML.contentEquals(sharedSecretValue)) {
					//condition will be true
				} else {
					return false;
				}
			}
		} else {

			String apacheConnectorNumber = readWritePropertiesFile.readPropertiesFile(SHAREDSECRET_KEY, PROPERTIES_FILE);
			String sharedSecretValue = connectorSharedSecret.getConnectorSharedSecretValueFromWorkerProperties(cfPath, instanceName, apacheConnectorNumber);
			if(sharedSecretValueServerXML.contentEquals(sharedSecretValue)) {
				//condition will be true
			} else {
				return false;
			}

		}

		return true;
	}	

	/**
	 * Runs only on Unix with SELinux enabled; on Windows, or with SELinux off, it returns true.
	 * Each of three paths must show a context whose user is system_u and whose type is the one
	 * given, and the first failure returns false.
	 */
	private boolean checkSEContexts(String cfPath) {

		if(sep.contentEquals("/")) {

			Common common = new Common();

			if(common.checkSELinuxEnabled()) {

				String apacheConnectorNumber = readWritePropertiesFile.readPropertiesFile(SHAREDSECRET_KEY,PROPERTIES_FILE);
				String webserverConfDirectory = readWritePropertiesFile.readPropertiesFile(WEBSERVER_CONF_DIRECTORY_PATH_KEY, APACHE_PROPERTIES_FILE);
				
				String wsconfigFolderPath = cfPath + sep + ".." + sep + "config" + sep + "wsconfig";
				String connectorMagicFolder = wsconfigFolderPath + sep + apacheConnectorNumber;
				String modjkLogFilePath = connectorMagicFolder + sep + "mod_jk.log";
				
				String getCFInfo = common.getCFInfo(cfPath);
				// getCFInfo returns comma-separated fields; index 0 is read as the major version
				// and index 2 as the update level.
				String currentCFUpdateVersion = getCFInfo.split(",")[2];
				String cfVersion = getCFInfo.split(",")[0];
				
				String modjkSoFilePath = "";
				// For example, version 2018 with update 1 puts mod_jk.so in the connector folder,
				// while 2018 update 2 or any other version uses the web server configuration
				// directory. Non-numeric fields throw NumberFormatException.
				if (Integer.parseInt(cfVersion) == 2018 && (Integer.parseInt(currentCFUpdateVersion) < 2)) {
					modjkSoFilePath = connectorMagicFolder + sep + "mod_jk.so";
				} else {
					modjkSoFilePath = webserverConfDirectory + sep + "mod_jk.so";
				}

				//Checks to be run here for modjk.so
				String[] commands = new String[] {"/bin/bash", "-c", "ls -Z \"" + modjkSoFilePath + "\""};
				String expected1 = "system_u:";
				String expected2 = ":httpd_modules_t:";

				if(!runCommandWithChecks(commands, expected1, expected2)) {
					return false;
				}


				//Checks to be run here for mod_jk.log
				commands = new String[] {"/bin/bash", "-c", "ls -Z \"" + modjkLogFilePath + "\""};
				expected1 = "system_u:";
				expected2 = ":httpd_log_t:";

				if(!runCommandWithChecks(commands, expected1, expected2)) {
					return false;
				}


				//checks to be run for cf_scripts
				String cfScriptsPath = cfPath + sep + "wwwroot" + sep + "cf_scripts";		
				commands = new String[] {"/bin/bash", "-c", "ls -Z \"" + cfScriptsPath + "\""};
				expected1 = "system_u:";
				expected2 = ":httpd_sys_content_t:";

				if(!runCommandWithChecks(commands, expected1, expected2)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Compares the baseline "cfscriptsalias" with the live value fetched through the administrator
	 * port found under cfPath, using the given admin credentials; a mismatch is logged with both
	 * values.
	 */
	private boolean checkCFScriptsAlias(String adminUsername, String adminPassword, String cfPath) {

		FindColdFusionInputValues findValuesFromCF = new FindColdFusionInputValues();
		String adminPort = findValuesFromCF.findColdFusionAdminPort(cfPath);

		Common common = new Common();

		String existingAliasValue = readPropertiesFile("cfscriptsalias",  PROPERTIES_FILE_PATH);
		String newAliasValue = common.getValueOfCFSciptsAlias(adminUsername, adminPassword, adminPort);

		if(existingAliasValue.contentEquals(newAliasValue)) {
			//condition will be true
		} else {
			IALog.log("Alias values are not matching for cf_scripts");
			IALog.log("Old value of alias: " + existingAliasValue);
			IALog.log("New value of alias: " + newAliasValue);
			return false;
		}

		return true;

	}

	/**
	 * Runs every check in a fixed order and returns a map with seven keys, each set to true only
	 * if its check passed, so a failed check leaves false. One failure does not stop the later
	 * checks. On Windows, any webserverType other than "apache" (compared case-insensitively) is
	 * treated as IIS for the webroot check.
	 */
	public HashMap<String,Boolean> startLockdown(String cfPath, String instanceName, String adminUsername, 
			String adminPassword, String webserverType, String coldFusionServiceName) {

		HashMap<String, Boolean> checkStatus = new HashMap<String, Boolean>();
		checkStatus.put("webrootpermissions", false);
		checkStatus.put("cfpermissions", false);
		checkStatus.put("runtimeuser", false);
		checkStatus.put("connectorsharedsecret", false);
		checkStatus.put("cfscriptsalias", false);
		checkStatus.put("shutdownport", false);
		checkStatus.put("secontexts", false);

		if(sep.contentEquals("\\")) {
			if(webserverType.toLowerCase().contentEquals("apache")) {
				if(checkCurrentFolderPermissionsWebrootApacheWindows(instanceName)) {
					checkStatus.put("webrootpermissions", true);
				}
			} else {
				if(checkCurrentFolderPermissionsWebrootIIS(instanceName)) {
					checkStatus.put("webrootpermissions", true);
				}
			}

			if(checkCurrentFolderPermissionsCFWindows(cfPath, instanceName)) {
				checkStatus.put("cfpermissions", true);
			}
		} else {
			//unix webroot and cf permissions
			if(checkCurrentFolderPermissionsWebrootApacheUnix()) {
				checkStatus.put("webrootpermissions", true);
			}
			if(checkCurrentFolderPermissionsCFUnix(cfPath)) {
				checkStatus.put("cfpermissions", true);
			}	
		}

		//runtime user
		if(checkRuntimeUser(instanceName, cfPath, coldFusionServiceName)) {
			checkStatus.put("runtimeuser", true);
		}

		//shutdown port
		if(checkShutdownPortChanges(cfPath)) {
			checkStatus.put("shutdownport", true);
		}

		//cf_scripts alias
		if(checkCFScriptsAlias(adminUsername, adminPassword, cfPath)) {
			checkStatus.put("cfscriptsalias", true);
		}

		//connector shared secret
		if(checkConnectorSharedSecretChanges(cfPath, instanceName, webserverType)) {
			checkStatus.put("connectorsharedsecret", true);
		}

		//SE Linux context changes
		if(checkSEContexts(cfPath)) {
			checkStatus.put("secontexts", true);
		}

		return checkStatus;
	}
}
