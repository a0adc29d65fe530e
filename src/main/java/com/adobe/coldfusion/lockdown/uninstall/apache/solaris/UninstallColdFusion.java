/*
 * Reverses a ColdFusion lockdown behind Apache on Unix-like systems, using values saved in the
 * oldconfig.xml file under the home directory given to the constructor, which is loaded with
 * Properties.load. The map-taking uninstall method runs a fixed sequence of helper classes for
 * runtime user, permissions, document root, connector and umask. It then restarts ColdFusion,
 * posts backed-up admin settings to a lockdown.cfc endpoint on localhost, reverts the scripts
 * alias and shutdown port, and deletes the backup directory. Each step logs success or failure and
 * the sequence carries on either way. The remaining methods run shell commands through
 * Runtime.exec and wrap Apache start, stop and restart.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.solaris;

import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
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
	/**
	 * Both are set only by the one-argument constructor; the no-argument constructor leaves them
	 * null, so any method that builds a path from HOME or reads PROPERTIES_FILE needs the other
	 * constructor.
	 */
	private String HOME, PROPERTIES_FILE;
	private static final String FOLDER_NAME_FOR_BACKUP = "CFAdminSettings";
	/**
	 * The backed-up admin settings are read from HOME/CFAdminSettings/CFAdminSettings.xml.
	 */
	private static final String FILE_NAME_FOR_BACKUP = FOLDER_NAME_FOR_BACKUP
			+ ".xml";

	/**
	 * The leading space matters because each argument is appended directly to the Apache script
	 * path to form one bash -c command line, e.g. "/usr/sbin/apachectl" + " restart".
	 */
	private static final String RESTART_ARG_UNIX = " restart";
	private static final String START_ARG_UNIX = " start";
	private static final String STOP_ARG_UNIX = " stop";

	public UninstallColdFusion() {

	}

	public UninstallColdFusion(String homeDir) {
		HOME = homeDir;
		PROPERTIES_FILE = HOME + sep + "oldconfig.xml";
	}

	/**
	 * Short path used when no admin password is supplied: it only restores web root permissions,
	 * the document root and the umask. If cfpath is missing from the properties file, "none" is
	 * passed to removeUmask. It returns true whatever the steps report.
	 */
	public boolean uninstallColdFusionProperties() {
		String cfPath = readPropertiesFile("cfpath");

		IALog.log(Constants.RESTORE_CF_PERMISSIONS_START);
		UninstallSpecifyPermissionsToColdFusionDirectories specifyPermissionsToColdFusionDirectories = new UninstallSpecifyPermissionsToColdFusionDirectories(
				HOME);
		if (!specifyPermissionsToColdFusionDirectories
				.restoreBackupWebserverWebroot()) {
			IALog.error(Constants.RESTORE_CF_PERMISSIONS_FAIL);
		} else {
			IALog.log(Constants.RESTORE_CF_PERMISSIONS_SUCCESS);
		}

		IALog.log(Constants.RESTORE_DOCROOT_START);
		if (!configureWebroot()) {
			IALog.error(Constants.RESTORE_DOCROOT_FAIL);
		} else {
			IALog.log(Constants.RESTORE_DOCROOT_SUCCESS);
		}

		IALog.log(Constants.REMOVE_UMASK_START);
		UninstallUMask umask = new UninstallUMask();
		if (!umask.removeUmask(cfPath)) {
			IALog.error(Constants.REMOVE_UMASK_FAIL);
		} else {
			IALog.log(Constants.REMOVE_UMASK_SUCCESS);
		}

		return true;

	}

	public boolean uninstallColdFusionProperties(
			HashMap<String, String> allCFUninstallationProperties) {

		// Only the presence of adminPassword selects the full path; a missing adminUsername or
		// adminPort arrives as null and is later form-encoded as the text "null".
		if (!allCFUninstallationProperties.containsKey("adminPassword")) {
			return uninstallColdFusionProperties();
		}

		String adminUsername = allCFUninstallationProperties
				.get("adminUsername");
		String adminPassword = allCFUninstallationProperties
				.get("adminPassword");

		String adminPort = allCFUninstallationProperties.get("adminPort");

		String cfPath = readPropertiesFile("cfpath");

		readPropertiesFile(PROPERTIES_FILE, "webserverbindirectory");

		readPropertiesFile(PROPERTIES_FILE, "webserverscriptpath");

		// The runtime user is reverted first, before the permission restore that follows.
		IALog.log(Constants.CONFIGURE_CF_NEWUSER_START);
		if (!configureCFWithNewUser(cfPath)) {
			IALog.error(Constants.CONFIGURE_CF_NEWUSER_FAIL);
		} else {
			IALog.log(Constants.CONFIGURE_CF_NEWUSER_SUCCESS);
		}

		IALog.log(Constants.RESTORE_CF_PERMISSIONS_START);
		UninstallSpecifyPermissionsToColdFusionDirectories specifyPermissionsToColdFusionDirectories = new UninstallSpecifyPermissionsToColdFusionDirectories(
				HOME);
		if (!specifyPermissionsToColdFusionDirectories
				.restoreOrigPermissions(cfPath)) {
			IALog.error(Constants.RESTORE_CF_PERMISSIONS_FAIL);
		} else {
			IALog.log(Constants.RESTORE_CF_PERMISSIONS_SUCCESS);
		}

		IALog.log(Constants.RESTORE_DOCROOT_START);
		if (!configureWebroot()) {
			IALog.error(Constants.RESTORE_DOCROOT_FAIL);
		} else {
			IALog.log(Constants.RESTORE_DOCROOT_SUCCESS);
		}

		IALog.log(Constants.REMOVE_CONNECTOR_START);
		UninstallConnector uninstallConnector = new UninstallConnector(HOME);
		// The Apache conf directory is read again from the properties file and passed to the
		// connector removal together with the ColdFusion path.
		if (!uninstallConnector.removeConnector(
				readPropertiesFile("webserverconfdirectory"), cfPath)) {
			IALog.error(Constants.REMOVE_CONNECTOR_FAIL);
		} else {
			IALog.log(Constants.REMOVE_CONNECTOR_SUCCESS);
		}

		IALog.log(Constants.REMOVE_UMASK_START);
		UninstallUMask umask = new UninstallUMask();
		if (!umask.removeUmask(cfPath)) {
			IALog.error(Constants.REMOVE_UMASK_FAIL);
		} else {
			IALog.log(Constants.REMOVE_UMASK_SUCCESS);
		}

		// ColdFusion is restarted here because the admin settings and scripts source are then
		// changed over HTTP against the running server; restartCF blocks for 60 seconds so the
		// server can come up.
		IALog.log("Trying to restart ColdFusion before changing admin related settings");
		if (restartCF(cfPath)) {
			IALog.error("ColdFusion restarted");
		} else {
			IALog.log("Failed to restart ColdFusion");
		}

		IALog.log(Constants.REVERT_CFADMIN_SETTINGS_START);
		if (!restoreAdminSettings(adminUsername, adminPassword, adminPort)) {
			IALog.error(Constants.REVERT_CFADMIN_SETTINGS_FAIL);
		} else {
			IALog.log(Constants.REVERT_CFADMIN_SETTINGS_SUCCESS);
		}

		IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_START);
		if (!restoreCFScriptsAliasChanges(cfPath, adminUsername, adminPassword,
				adminPort)) {
			IALog.error(Constants.REVERT_CFSCRIPTS_SOURCE_FAIL);
		} else {
			IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_SUCCESS);
		}

		IALog.log(Constants.REVERT_SHUTDOWNPORT_START);
		UninstallShutdownPort uninstallShutdownPort = new UninstallShutdownPort(
				HOME);
		if (!uninstallShutdownPort.restoreShutdownPort(cfPath)) {
			IALog.error(Constants.REVERT_SHUTDOWNPORT_FAIL);
		} else {
			IALog.log(Constants.REVERT_SHUTDOWNPORT_SUCCESS);
		}

		// Deletion has to come last because it removes HOME, which holds oldconfig.xml and the
		// settings backup; the conf directory argument is read before deleteAllBackups runs, while
		// the file still exists.
		IALog.log(Constants.DELETE_FILES_START);
		if (!deleteAllBackups(readPropertiesFile("webserverconfdirectory"))) {
			IALog.error(Constants.DELETE_FILES_FAIL);
		} else {
			IALog.log(Constants.DELETE_FILES_SUCCESS);
		}

		// Success is logged and true returned regardless of how the individual steps went.
		IALog.log(Constants.LOCKDOWN_UNINSTALLATION_SUCCESS);
		return true;

	}

	/**
	 * Removes the HOME tree, keeping any Logs subtree, then the cf_lockdown.conf file in the
	 * Apache conf directory, and returns true in every case.
	 */
	private boolean deleteAllBackups(String confDirectoryPath) {
		File logsDir = new File(HOME);
		delete(logsDir);
		delete_cf_lockdown_file(confDirectoryPath);
		return true;
	}

	/**
	 * Only a regular file is deleted; if the conf directory came back as "none", the path resolves
	 * relative to the working directory as none/cf_lockdown.conf.
	 */
	private void delete_cf_lockdown_file(String confDirectoryPath) {
		File cf_lockdown_filePath = new File(confDirectoryPath + File.separator
				+ "cf_lockdown.conf");
		if (cf_lockdown_filePath.exists() && cf_lockdown_filePath.isFile()) {
			cf_lockdown_filePath.delete();
		}
	}

	/**
	 * Depth-first delete that skips every entry named Logs at any depth; because such a folder
	 * stays, each directory above it stays non-empty and its delete returns false, e.g.
	 * HOME/Logs/x.log keeps both Logs and HOME.
	 */
	private boolean delete(File dir) {
		File[] allContents = dir.listFiles();
		if (allContents != null) {
			for (File file : allContents) {
				if (!file.getName().equals("Logs")) {
					delete(file);
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Counts the map entries that succeed and returns true only if that count equals the map size.
	 * With status plus three settings (size 4), three accepted posts give i = 4 and true; one
	 * rejected post gives 3 and false. A backup that could not be parsed returns false before any
	 * request.
	 */
	public boolean restoreAdminSettings(String adminUsername,
			String adminPassword, String adminPort) {

		int i = 0;

		String url = "http://localhost:" + adminPort + "/CFIDE/lockdown"
				+ "/lockdown.cfc" + "?method=setAdminSettings";

		HashMap<String, String> settingsToCheckMap = readBackedupSettings();

		if (settingsToCheckMap.get("status").contentEquals("false")) {
			return false;
		}

		for (Map.Entry<String, String> entry : settingsToCheckMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			String urlParameters = "";

			// The status entry is counted without a request so the size comparison can reach the
			// total.
			if (!key.contentEquals("status")) {
				// Values that contain true, false, yes or no are sent as a boolean, which is
				// true only when the trimmed value is true or yes in any case.
				if (value.trim().toLowerCase().contains("true")
						|| value.trim().toLowerCase().contains("false")
						|| value.trim().toLowerCase().contains("yes")
						|| value.trim().toLowerCase().contains("no")) {
					// The setting name is sent unencoded, since keys come only from the fixed
					// element names in readBackedupSettings; e.g. a stored " YES " becomes
					// settingvalue=true.
					urlParameters = "username=" + encodeParameter(adminUsername) + "&"
							+ "password=" + encodeParameter(adminPassword) + "&"
							+ "settingtocall=" + key + "&" + "settingvalue="
							+ (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("yes"));
				} else {
					urlParameters = "username=" + encodeParameter(adminUsername) + "&"
							+ "password=" + encodeParameter(adminPassword) + "&"
							+ "settingtocall=" + key + "&" + "settingvalue="
							+ encodeParameter(value.trim());
				}

				// Any HTTP 200 reply counts as success; the body is not inspected, and only
				// callUrl's "none" marks a failure.
				if (!callUrl(url, urlParameters).contentEquals("none")) {
					i++;
				}
			} else {
				i++;
			}

		}
		if (i == settingsToCheckMap.size()) {
			return true;
		} else {
			return false;
		}
	}

	// Form-encodes a request parameter value; null is sent as "null"
	private String encodeParameter(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Restores the alias configuration files and then reverts the scripts source through the
	 * admin; both outcomes are only logged and the method returns true. If cfscriptssourceold is
	 * absent, "none" is passed as the original source.
	 */
	private boolean restoreCFScriptsAliasChanges(String cfPath,
			String adminUsername, String adminPassword, String adminPort) {
		UninstallCFScriptsAlias uninstallCFScriptsAlias = new UninstallCFScriptsAlias(
				HOME);

		if (uninstallCFScriptsAlias.restoreCFScriptsAliasChanges(cfPath)) {
			IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_CONF_SUCCESS);
		} else {
			IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_CONF_FAIL);
		}

		String cfScriptsOriginalSource = readPropertiesFile("cfscriptssourceold");
		if (uninstallCFScriptsAlias.revertCFScriptsSource(adminUsername,
				adminPassword, adminPort, cfScriptsOriginalSource)) {
			IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_ADMIN_SUCCESS);
		} else {
			IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_ADMIN_FAIL);
		}

		return true;
	}

	private boolean configureWebroot() {
		UninstallApacheDocumentRoot uninstallApacheDocumentRoot = new UninstallApacheDocumentRoot(
				HOME);
		return uninstallApacheDocumentRoot.restoreDocumentRoot();
	}

	private boolean configureCFWithNewUser(String pathToRead) {
		UninstallChangeRuntimeUser changeRuntimeUser = new UninstallChangeRuntimeUser(
				HOME);
		return changeRuntimeUser.revertRuntimeUser(pathToRead);
	}

	/**
	 * status becomes "true" only when runtime_user is found; otherwise the map holds just status
	 * "false" and no runtimeuser key. A stored value of literally "none" looks the same as a
	 * missing one.
	 */
	public HashMap<String, String> readRuntimeUserFromPropertiesFile() {
		HashMap<String, String> valuesToSend = new HashMap<String, String>();
		valuesToSend.put("status", "false");

		String runtimeuser = readPropertiesFile("runtime_user");
		if (!runtimeuser.contentEquals("none")) {
			valuesToSend.put("runtimeuser", runtimeuser);
			valuesToSend.put("status", "true");
		}
		return valuesToSend;
	}

	/**
	 * Reopens the properties file on every call, so reads made after deleteAllBackups find
	 * nothing. It returns "none" when the file is missing or unreadable or the key is absent, and
	 * the caller must test for that text rather than null.
	 */
	public String readPropertiesFile(String keyToCheck) {
		Properties prop = new Properties();
		InputStream input = null;
		String returnValue = "none";

		try {
			input = new FileInputStream(PROPERTIES_FILE);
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
	 * Returns true when the standard output of the process contains textToCheck; it reads stdout
	 * to its end but neither waits for the exit code nor reads stderr.
	 */
	public boolean runCommand(String[] commands, String textToCheck) {
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));

			String op = null;
			StringBuilder str = new StringBuilder();

			while ((op = stdInput.readLine()) != null) {
				str.append(op).append(System.getProperty("line.separator"));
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
	 * Each stdout line is followed by the platform line separator, including the last one; "NA" is
	 * returned only when exec or reading throws.
	 */
	public String runCommandWithReturnValue(String[] commands) {
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));

			String op = null;
			StringBuilder str = new StringBuilder();

			while ((op = stdInput.readLine()) != null) {
				str.append(op).append(System.getProperty("line.separator"));
			}
			String fullText = str.toString();
			return fullText;

		} catch (IOException e) {
			e.printStackTrace();
			return "NA";
		}

	}

	/**
	 * Standard output is read to its end before standard error, and the result is stdout followed
	 * directly by stderr with nothing between them.
	 */
	public String runCommandWithReturnValueWithErrorStream(String[] commands) {
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));

			String op = null;
			StringBuilder str = new StringBuilder();

			while ((op = stdInput.readLine()) != null) {
				str.append(op).append(System.getProperty("line.separator"));
			}

			BufferedReader stdError = new BufferedReader(new InputStreamReader(
					proc.getErrorStream()));

			String opError = null;
			StringBuilder strError = new StringBuilder();

			while ((opError = stdError.readLine()) != null) {
				strError.append(opError).append(
						System.getProperty("line.separator"));
			}

			String fullText = str.toString();
			fullText = fullText.concat(strError.toString());
			return fullText;

		} catch (IOException e) {
			e.printStackTrace();
			return "NA";
		}

	}

	/**
	 * Builds the map that restoreAdminSettings replays: status plus up to three named settings.
	 * status turns "true" once the file parses, even when no setting elements exist, in which case
	 * restoreAdminSettings sends nothing and returns true (size 1, i = 1).
	 */
	private HashMap<String, String> readBackedupSettings() {
		HashMap<String, String> getOrigValues = new HashMap<String, String>();
		getOrigValues.put("status", "false");

		String BACKUP_NAME = (HOME + sep + FOLDER_NAME_FOR_BACKUP + sep + FILE_NAME_FOR_BACKUP);
		try {
			File fXmlFile = new File(BACKUP_NAME);
			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);

			// Normalizing merges adjacent text nodes so getTextContent returns each setting value
			// as a single string.
			doc.getDocumentElement().normalize();
			NodeList nList = doc.getElementsByTagName("runtime");

			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;

					// Only the first matching child of each name is taken, and a later runtime
					// element overwrites values from an earlier one.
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
	 * Same lookup as the one-argument form but for any path, and with "NA" instead of "none" as
	 * the not-found value, so callers must compare against the matching sentinel.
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

	/**
	 * Runs cfinfo.sh -version and keeps the text before the first comma, e.g. "2021,0,1" gives
	 * "2021". Output without a comma is returned whole, with its trailing line separator. Empty
	 * output gives "", and "None" is returned only on IOException.
	 */
	public String getColdFusionVersion(String cfPath) {

		String[] commands = { cfPath + sep + "bin" + sep + "cfinfo.sh",
				"-version" };
		Runtime rt = Runtime.getRuntime();
		String version = "None";
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));

			String op = null;
			StringBuilder str = new StringBuilder();

			while ((op = stdInput.readLine()) != null) {
				str.append(op).append(System.getProperty("line.separator"));
			}
			String fullText = str.toString();

			version = fullText.split(",")[0];

		} catch (IOException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * POSTs the already form-encoded parameters and returns the response body with its lines
	 * joined without separators. A non-200 status, a bad URL or an I/O error all yield "none", so
	 * a body of exactly "none" also reads as failure.
	 */
	private String callUrl(String url, String urlParameters) {
		URL obj;
		try {
			obj = new URL(url);

			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setRequestMethod("POST");
			con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
			con.setDoOutput(true);

			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			// writeBytes keeps only the low byte of each char, which is enough here because
			// encodeParameter leaves only ASCII in the values.
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();
			int responseCode = con.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {

				BufferedReader in = new BufferedReader(new InputStreamReader(
						con.getInputStream()));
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

	/**
	 * Runs "<cfPath>/bin/coldfusion restart" through bash, logs its stdout and then waits; it
	 * returns true whatever the script printed or whether exec threw.
	 */
	private boolean restartCF(String cfPath) {
		String[] commands = { "/bin/bash", "-c",
				cfPath + File.separator + "bin" + File.separator + "coldfusion"
						+ " restart" };

		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));

			String op = null;
			StringBuffer sbf = new StringBuffer();

			while ((op = stdInput.readLine()) != null) {
				sbf.append(op).append(System.getProperty("line.separator"));
			}
			IALog.log(sbf.toString());

		} catch (IOException e) {
			e.printStackTrace();
		}

		IALog.log("Sleeping for 60 seconds before moving forward. This allows to ColdFusion to restart properly");
		try {
			// The fixed 60000 ms wait gives the server time to accept the HTTP calls made by the
			// later restore steps.
			Thread.sleep(60000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public boolean restartApacheUnix(String apacheScriptPath) {
		IALog.log("Restarting apache");
		if (restartApacheUnix(apacheScriptPath, RESTART_ARG_UNIX)) {
			IALog.log("Apache restarted successfully");
			return true;
		} else {
			IALog.log("Failed to restart apache");
		}
		return false;
	}

	public boolean startApacheUnix(String apacheScriptPath) {

		IALog.log("Starting apache");

		if (restartApacheUnix(apacheScriptPath, START_ARG_UNIX)) {
			IALog.log("Apache started successfully");
			return true;
		} else {
			IALog.log("Failed to start apache");
		}
		return false;
	}

	public boolean stopApacheUnix(String apacheScriptPath) {
		IALog.log("Stopping apache");
		if (restartApacheUnix(apacheScriptPath, STOP_ARG_UNIX)) {
			IALog.log("Apache stopped successfully");
			return true;
		} else {
			IALog.log("Failed to stop apache");
		}
		return false;
	}
	
	/**
	 * Exit code 0 logs stdout and returns true; a nonzero code or any exception logs stderr and
	 * returns false. If the process never ran, status keeps its default "1", so the result is
	 * false. The return inside finally decides the result in every case.
	 */
	private boolean restartApacheUnix(String apacheScriptPath, String serviceType) {

		int exitCode = 0;
		boolean caughtException = false;
		String errorValue = "";
		String successValue = "";

		try {
			String[] cmd = { "/bin/bash", "-c",
					apacheScriptPath + serviceType };

			HashMap<String, String> values = runCommandAndReturnAllValues(cmd);

			exitCode = Integer.parseInt(values.get("status"));
			errorValue = values.get("error");
			successValue = values.get("input");

		} catch (Exception e) {
			caughtException = true;
		} finally {
			if (exitCode != 0 || caughtException) {
				IALog.log(errorValue);
				return false;
			}
			IALog.log(successValue);
			return true;
		}

	}

	/**
	 * Returns input, error and status keys after the process exits; if exec or waiting throws,
	 * only status "1" is present, which restartApacheUnix treats as failure.
	 */
	private HashMap<String, String> runCommandAndReturnAllValues(
			String[] commands) {
		HashMap<String, String> returnValues = new HashMap<String, String>();
		returnValues.put("status", "1");

		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));

			String op = null;
			StringBuilder str = new StringBuilder();

			while ((op = stdInput.readLine()) != null) {
				str.append(op).append(System.getProperty("line.separator"));
			}

			BufferedReader stdError = new BufferedReader(new InputStreamReader(
					proc.getErrorStream()));

			String opError = null;
			StringBuilder strError = new StringBuilder();

			while ((opError = stdError.readLine()) != null) {
				strError.append(opError).append(
						System.getProperty("line.separator"));
			}

			// Both streams are drained before waiting, and waitFor must come before exitValue,
			// which throws while the process is still running.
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
