/*
 * Drives the external wsconfig tool to detect, add and remove a web server connector for IIS or
 * Apache, then sets owner, group and POSIX permissions on the connector folder and on the mod_jk
 * files. The constructor loads two properties files under the home directory and every method
 * reuses them. One holds the connectorConfigured flag, which addConnector writes and which
 * removeConnector and configureConnector read to leave a pre-existing Apache connector in place;
 * the other receives the connector folder's original owner, group and permissions. Each external
 * command's standard output is matched against fixed phrases to decide success, since exit codes
 * are never checked. For several IIS sites, addConnectorIIS first asks wsconfig -list which sites
 * are covered and installs only the rest.
 */
package com.adobe.coldfusion.lockdown.core;

import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class Connector {

	private String HOME;
	/**
	 * Used to build every path here, so paths use the local separator even though
	 * checkExistingConnectorConfiguration splits on backslashes.
	 */
	private String sep = File.separator;
	/**
	 * Loaded from oldconfig.xml; configureConnector sets the magicfolderpermissions_owner, _group,
	 * _permissions and _path keys on it and writes it back to the same file.
	 */
	private Properties props_magicFolderPermissions;
	private String PROPERTIES_FILE;
	/**
	 * Loaded from config_coldfusion.xml; carries the connectorConfigured key, set to "present"
	 * when a connector existed before addConnector ran and "notPresent" when addConnector
	 * installed it.
	 */
	private Properties props;
	private String PROPERTIES_FILE_APACHE;
	/**
	 * Used with find(), so it captures everything after the first digit that is followed by
	 * whitespace: for the list line "1   Default Web Site", group 1 is "Default Web Site"; for "12
	 * Site" it matches at "2" and still yields "Site".
	 */
	private static final String CONNECTOR_MATCHER = "\\d\\s+(.*)";
	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

	/**
	 * Both properties objects are loaded once here, so keys set by one call stay in memory for
	 * later calls on the same instance.
	 */
	public Connector(String homeDir) {
		HOME = homeDir;
		
		PROPERTIES_FILE_APACHE = homeDir + File.separator + "config_coldfusion.xml";

		PROPERTIES_FILE = HOME + File.separator + "oldconfig.xml";
		props_magicFolderPermissions = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
		props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE_APACHE);
	}

	/**
	 * Only the keys of websiteNameList are used as site names; the values are ignored. Returns
	 * true only when every site still needing a connector reported a successful install, so a list
	 * in which all sites are already covered gives zero installs out of zero and returns true.
	 */
	public boolean addConnectorIIS(String cfPath, HashMap<String,String> websiteNameList, String webserver) {
		String [] commands = null;
		int i = 0;
		// check whether connector is already configured or not
		ArrayList<String> websiteNames = new ArrayList<>(websiteNameList.keySet());
		ArrayList<String> connectorToBeConfigured = checkExistingConnectorConfiguration(cfPath, websiteNames);
		for(String websiteName : connectorToBeConfigured)
		{
			IALog.log(Constants.CONNECTOR_CHECKALREADYCONFIGURED_MESSAGE+webserver+Constants.CONNECTOR_CHECKALREADYCONFIGURED_MESSAGE2+websiteName);
			// Passing an argument array keeps a site name with spaces as a single -site argument.
			commands = new String[]{cfPath + sep + "runtime" + sep + "bin" + sep + "wsconfig.exe", "-ws", "IIS", "-site", websiteName};
			Runtime rt = Runtime.getRuntime();
			try {
				Process proc = rt.exec(commands);
				BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String op = null;
				StringBuffer result = new StringBuffer();
				// Standard output is drained before standard error, and lines are joined without
				// separators, so the success phrase is searched in one run-on string.
				while((op=stdInput.readLine()) != null){
					result.append(op);
				}
				BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
				String opError = null;
				StringBuffer resultError = new StringBuffer();
				while((opError=stdError.readLine()) != null){
					resultError.append(opError);
				}
				// Success is read only from the output text; a site whose install printed
				// something else, or threw IOException, is not counted and makes the method return
				// false.
				if(result.toString().contains("connector was installed"))
				{
					IALog.log(Constants.CONNECTOR_CONFIGURECONNECTOR_SUCCESS);
					i++;
				}
				else
				{
					IALog.log(result.toString());
					IALog.log(resultError.toString());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(i == connectorToBeConfigured.size())
			return true;
		IALog.log(Constants.CONNECTOR_CONFIGURECONNECTOR_FAIL);
		return false;

	}

	/**
	 * Runs a -list check first and, if the connector is already there, returns true without
	 * installing. Only the Apache branches record the connectorConfigured flag and push
	 * State.addConnector, so an IIS install leaves no trace in either. Webserver and osType are
	 * compared exactly and case-sensitively.
	 */
	public boolean addConnector(String cfPath, String websiteNameOrConfDirectoryPath, String pathForWebroot,String webserver, String osType, Stack<State> state) {

		String [] commands = null;
		int flag_connectorConfigured = 0;
		if(webserver.contentEquals("IIS")){
			String websiteName = websiteNameOrConfDirectoryPath;
			IALog.log(Constants.CONNECTOR_CHECKALREADYCONFIGURED_START);
			commands = new String[]{cfPath + sep + "runtime" + sep + "bin" + sep + "wsconfig.exe", "-list"};

			// This IIS listing has no -ws filter; checkConnectorAlreadyConfigured searches its
			// output for the site name or an All entry.
			if(!checkConnectorAlreadyConfigured(commands,websiteName))
			{
				IALog.log(Constants.CONNECTOR_CHECKALREADYCONFIGURED_MESSAGE+webserver+Constants.CONNECTOR_CHECKALREADYCONFIGURED_MESSAGE2+websiteName);
				commands = new String[]{cfPath + sep + "runtime" + sep + "bin" + sep + "wsconfig.exe", "-ws", "IIS", "-site", websiteName};
			}
			else
				flag_connectorConfigured = 1;
		}
		else if(webserver.contentEquals("Apache"))
		{	
			String confDirectoryPath = websiteNameOrConfDirectoryPath;
			IALog.log(Constants.CONNECTOR_CHECKALREADYCONFIGURED_MESSAGE3+webserver);
			if(osType.contentEquals("Windows"))
			{
				IALog.log(Constants.CONNECTOR_CHECKALREADYCONFIGURED_START);
				// On Windows the Apache check and install name the conf directory through -dir,
				// and that directory path is also the text searched for in the listing.
				commands = new String[]{cfPath + sep + "runtime" + sep + "bin" + sep + "wsconfig.exe", "-list", "-ws", "Apache", "-dir", confDirectoryPath};
				if(!checkConnectorAlreadyConfigured(commands,websiteNameOrConfDirectoryPath))
				{
					IALog.log(Constants.CONNECTOR_CHECKALREADYCONFIGURED_MESSAGE+webserver+Constants.CONNECTOR_CHECKALREADYCONFIGURED_MESSAGE2+websiteNameOrConfDirectoryPath);
					commands = new String[]{cfPath + sep + "runtime" + sep + "bin" + sep + "wsconfig.exe", "-ws", "Apache", "-dir", confDirectoryPath};
				}
				else
				{
					//Connector already configured.
					flag_connectorConfigured = 1;
					// "present" tells removeConnector and configureConnector that this connector
					// existed beforehand, so removal is skipped and the folder's original
					// attributes are saved before being changed.
					props.put("connectorConfigured", "present");
					readWritePropertiesFile.writePropertiesFile(props,PROPERTIES_FILE_APACHE);
				}
			}
			else if(osType.contentEquals("Linux"))
			{
				String websiteName = websiteNameOrConfDirectoryPath;
				IALog.log(Constants.CONNECTOR_CHECKALREADYCONFIGURED_START);
				// On Linux the tool is invoked without the .exe suffix; otherwise the command
				// matches the Windows Apache one.
				commands = new String[]{cfPath + sep + "runtime" + sep + "bin" + sep + "wsconfig", "-list", "-ws", "Apache", "-dir", confDirectoryPath};
				if(!checkConnectorAlreadyConfigured(commands,websiteName))
				{
					IALog.log(Constants.CONNECTOR_CHECKALREADYCONFIGURED_MESSAGE+webserver+Constants.CONNECTOR_CHECKALREADYCONFIGURED_MESSAGE2+websiteName);
					commands = new String[]{cfPath + sep + "runtime" + sep + "bin" + sep + "wsconfig", "-ws", "Apache", "-dir", confDirectoryPath};
				}
				else
				{
					//Connector already configured.
					flag_connectorConfigured = 1;
					props.put("connectorConfigured", "present");
					readWritePropertiesFile.writePropertiesFile(props,PROPERTIES_FILE_APACHE);
				}
			}

		}
		// Reached with flag 0 only when no existing connector was found, and then commands holds
		// the install command chosen above.
		if(flag_connectorConfigured == 0)
		{
			Runtime rt = Runtime.getRuntime();
			try {
				Process proc = rt.exec(commands);
				BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String op = null;
				StringBuffer result = new StringBuffer();
				while((op=stdInput.readLine()) != null){
					result.append(op);
					// Unlike addConnectorIIS, lines keep their separators here so the logged
					// output stays readable.
					result.append(System.getProperty("line.separator"));
				}
				BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
				String opError = null;
				StringBuffer resultError = new StringBuffer();
				while((opError=stdError.readLine()) != null){
					resultError.append(opError);
					resultError.append(System.getProperty("line.separator"));
				}
				// Either phrase counts as success, since an Apache install may report only that a
				// restart is required.
				if(result.toString().contains("connector was installed") || result.toString().contains("The web server must be restarted to complete this operation"))
				{
					IALog.log(Constants.CONNECTOR_CONFIGURECONNECTOR_SUCCESS);
					if(!webserver.contentEquals("IIS"))
					{
						// Recording the step on the caller's stack and marking the flag notPresent
						// lets later steps tell that this run created the Apache connector.
						state.push(State.addConnector);
						props.put("connectorConfigured", "notPresent");
						readWritePropertiesFile.writePropertiesFile(props,PROPERTIES_FILE_APACHE);
					}
					return true;
				}
				else
				{
					IALog.log("CONNECTOR ERROR FOUND");
					IALog.log("INPUT log starts here *******************");
					IALog.log(result.toString());
					IALog.log("INPUT log ends here *******************");
					IALog.log("Error log STARTS here *******************");
					IALog.log(resultError.toString());
					IALog.log("Error log ENDS here *******************");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			IALog.log(Constants.CONNECTOR_CONFIGURECONNECTOR_FAIL);
			return false;
		}
		else return true;
	}

	// for IIS connector : if any of the website provided is not in connector, it returns those websites, for which connectors would be created

	private ArrayList<String> checkExistingConnectorConfiguration(String cfPath, ArrayList<String> websiteNames) {

		// This function will get the website names for which connectors are present

		String path1 = cfPath;
		// Normalising to backslashes makes the last path segment the instance name on either
		// separator style: "C:/CF/cfusion" becomes "C:\CF\cfusion" and yields "cfusion".
		path1 = path1.replace("/", "\\");
		int pos = path1.lastIndexOf("\\");
		String instanceName = path1.substring(pos + 1, path1.length());
		String wsconfigBinPath = cfPath + sep + "runtime" + sep + "bin" + sep + "wsconfig";
		// The config/wsconfig folder one level above cfPath; it holds wsconfig.properties and a
		// folder per connector key, which getWebsitesnamesForAllConnector compares against IIS
		// physical paths.
		String wsconfigPath=cfPath + sep + ".." + sep + "config" + sep + "wsconfig";
		ArrayList<String> allConnectorWebsiteNames = new ArrayList<>();
		ArrayList<String> connectorNotConfiguredWebsites = new ArrayList<>();

		String[] commands = {wsconfigBinPath, "-list"};

		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			String op = null;
			// Only the configured section is parsed: the loop stops at the unconfigured header and
			// skips the configured header, blank lines and the summary line with the counts.
			while ((op = stdInput.readLine()) != null) {
				if (op.contains("Unconfigured Site Number and Site Name:")) {
					break;
				}
				if (op.contains("Configured Site Number and Site Name:") || op.length() == 0 ||  (op.contains("There are ") && op.contains("configured sites and ") && op.contains(" unconfigured sites.")) ) {
					continue;
				}
				// Any line containing the text All takes this branch and replaces the collected
				// list with the sites served by the All connector, dropping names gathered before
				// it.
				if(op.matches("(.*)All(.*)"))
				{
					allConnectorWebsiteNames = getAllWebsitesNamesForAllConnectors(wsconfigPath,instanceName);
				}
				else 
				{
					Matcher m = Pattern.compile(CONNECTOR_MATCHER).matcher(op);
					if (m.find()) {
						String websiteName = m.group(1);
						allConnectorWebsiteNames.add(websiteName.trim());
					}
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}  
		// Exact, case-sensitive comparison; the result keeps the input order and any duplicates
		// from websiteNames.
		for(String websiteName:websiteNames)
		{
			if(!allConnectorWebsiteNames.contains(websiteName))
				connectorNotConfiguredWebsites.add(websiteName);
		}
		return connectorNotConfiguredWebsites;
	}

	/**
	 * Scans wsconfig.properties for IIS entries whose value contains the instance name and whose
	 * second comma field parses to 0, treating that key as the All connector. The second field
	 * must be an integer, or NumberFormatException propagates, because only IOException is caught
	 * further up.
	 */
	private ArrayList<String> getAllWebsitesNamesForAllConnectors(String wsconfigPath, String instanceName) {
		// if connector (All) is configured, then it reads the wsconfig.properties file to get all website blocks which are configured for IIS. Then for each website, it checks whether that connector folder is the website's folder

		Properties props = readPropertiesFile(wsconfigPath+sep+"wsconfig.properties");
		ArrayList<String> websitesInAll= new ArrayList<>();
		Enumeration e = props.propertyNames();
		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			String value = props.getProperty(key);

			if(value.contains("IIS") && value.contains(instanceName) )// this considers that IIS has only ONE instance per websitename
			{
				String[] values = value.split(",");
				String websiteID=values[1];
				if(Integer.parseInt(websiteID) == 0)
				{
					// Assignment, not merge: if several entries qualify, the sites of the last one
					// visited win, and property enumeration order is not defined.
					websitesInAll=getWebsitesnamesForAllConnector(wsconfigPath,key);
				}

			}
		}
		return websitesInAll;

	}

	/**
	 * Lists every IIS site name with appcmd, one per non-blank line, and keeps those whose root
	 * physical path is the connector folder wsconfigPath/key.
	 */
	private ArrayList<String> getWebsitesnamesForAllConnector(String wsconfigPath,String key) {
		// This method will get the website names for which connector (All) is configured

		ArrayList<String> websiteNamePresent = new ArrayList<>();
		// appcmd is located through the WINDIR environment variable.
		String[] commands = {System.getenv("WINDIR")+sep+"system32"+sep+"inetsrv"+sep+"appcmd.exe", "list", "site", "/text:name"};
		ArrayList<String> getWebsiteName = new ArrayList<>();
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			while ((op = stdInput.readLine()) != null)
			{
				if (op.length() > 0) {

					getWebsiteName.add(op.trim());

				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		for(String websiteName:getWebsiteName)
		{
			String folderPath = wsconfigPath +sep+ key;
			if(checkWebsiteInConnector(websiteName,folderPath))
				websiteNamePresent.add(websiteName);

		}
		return websiteNamePresent;
	}

	/**
	 * Gets the physical paths of the site's root application by piping the XML from one appcmd
	 * call into a second appcmd call that reads it with /in. Returns true on the first path that
	 * matches folderPath, and false when nothing matches or a command fails.
	 */
	private boolean checkWebsiteInConnector(String websiteName, String folderPath) {

		// This method will get the physical path from IIS for the provided websitename and then it will compare
		// this physical path to folderPath whether both are same or not

		String appcmd = System.getenv("WINDIR") + "\\system32\\inetsrv\\appcmd.exe";
		String[] listAppCommands = {appcmd, "list", "app", "/site.name:" + websiteName, "/path:/", "/xml"};
		String[] listVdirCommands = {appcmd, "list", "vdir", "/in", "/text:physicalPath"};

		Runtime rt = Runtime.getRuntime();
		try {
			Process listApp = rt.exec(listAppCommands);
			Process proc = rt.exec(listVdirCommands);
			// Closing the second process's input when the try block ends signals end of data,
			// which it needs before it prints the physical paths read below.
			try (InputStream appXml = listApp.getInputStream(); OutputStream vdirIn = proc.getOutputStream()) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = appXml.read(buffer)) != -1) {
					vdirIn.write(buffer, 0, n);
				}
			}
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			while((op = stdInput.readLine()) != null){
				File filePath = new File(op);
				File origPath = new File(folderPath);
				// Canonical paths resolve the ".." segment that wsconfigPath carries, so
				// ".../cfusion/../config/wsconfig/1" compares equal to the vdir path
				// ".../config/wsconfig/1"; both must exist.
				if (filePath.exists() && origPath.exists() && filePath.getCanonicalPath().contentEquals(origPath.getCanonicalPath()))
					return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * A missing file gives an empty Properties object and a log line instead of an exception;
	 * contents are read as UTF-8.
	 */
	private Properties readPropertiesFile(String filePath) {

		File file = new File(filePath);
		Properties propsNew = new Properties();
		if(file.exists())
		{
			try{
				InputStream is = new FileInputStream(filePath);
				propsNew.load(new InputStreamReader(is,"UTF-8"));
				Enumeration<?> e = propsNew.propertyNames();
				while(e.hasMoreElements()){
					String key = (String)e.nextElement();
					String value = propsNew.getProperty(key);

					propsNew.setProperty(key, value);
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		else
		{
			IALog.log("File doesn't exist!");
		}
		return propsNew;
	}
	/**	function which will check whether connection is already configured to a webserver
	 *  
	 *  @param commands  command that lists the configured connectors
	 *  @param websiteName name of the website
	 *  @return boolean true if already configured otherwise false
	 *  
	 */
	private boolean checkConnectorAlreadyConfigured(String[] commands, String websiteName) {
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			String opError = null;
			// The first line that meets a rule decides the result, and each line is logged as it
			// is read. Because the unconfigured header returns false, sites listed only under it
			// are never taken for configured ones.
			while((op=stdInput.readLine()) != null){
				IALog.log(op);
				if(op.matches("(.*)All(.*)"))
				{
					IALog.log(Constants.CONNECTOR_CHECKALREADYCONFIGURED_FAIL);
					return true;
				}
				else if(op.contains("Unconfigured Site Number and Site Name:"))
				{
					IALog.log(Constants.CONNECTOR_CHECKALREADYCONFIGURED_SUCCESS);
					return false;
				}
				else if(op.matches("(.*)"+Pattern.quote(websiteName)+"(.*)"))
				{
					IALog.log(Constants.CONNECTOR_CHECKALREADYCONFIGURED_FAIL);
					return true;
				}
				else if(op.contains("This web server is already configured for ColdFusion"))
				{
					IALog.log(Constants.CONNECTOR_CHECKALREADYCONFIGURED_FAIL);
					return true;
				}
				else if(op.contains("Apache :") && op.contains(websiteName) && op.contains("(All"))
				{
					IALog.log(Constants.CONNECTOR_CHECKALREADYCONFIGURED_FAIL);
					return true;
				}
			}
			// Standard error is read only when no output line settled the answer.
			while((opError=stdError.readLine()) != null){
				IALog.log(opError);
				IALog.log(System.getProperty("line.separator"));


			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * For IIS the argument is a site name and for Apache a conf directory. An Apache connector
	 * marked "present" is left in place and reported as removed without running anything. Success
	 * is read only from the output phrases.
	 */
	public boolean removeConnector(String websiteNameOrConfDirectory, String cfPath, String webServer, String osType) {

		String [] commands = null;
		if(webServer.contentEquals("IIS"))
		{
			String websiteName = websiteNameOrConfDirectory;
			IALog.log(Constants.CONNECTOR_REMOVECONNECTOR_START+websiteName+Constants.CONNECTOR_REMOVECONNECTOR_START2+webServer);
			commands = new String[]{cfPath + sep + "runtime" + sep + "bin" + sep + "wsconfig.exe", "-remove", "-ws", "IIS", "-site", websiteName};
		}
		else if(webServer.contentEquals("Apache"))
		{
			String connectorPresent = readWritePropertiesFile.readPropertiesFile("connectorConfigured", PROPERTIES_FILE_APACHE); 
			if(connectorPresent.contentEquals("present"))
			{
				IALog.log("Connector was present before lockdown. Hence not removing it.");
				return true;
			}
			String confDirectoryPath = websiteNameOrConfDirectory;
			if(osType.contentEquals("Windows"))
			{
				IALog.log(Constants.CONNECTOR_REMOVECONNECTOR_MESSAGE+webServer);
				commands = new String[]{cfPath + sep + "runtime" + sep + "bin" + sep + "wsconfig.exe", "-remove", "-ws", "Apache", "-dir", confDirectoryPath};
			}
			else if(osType.contentEquals("Linux"))
				commands = new String[]{cfPath + sep + "runtime" + sep + "bin" + sep + "wsconfig", "-remove", "-ws", "Apache", "-dir", confDirectoryPath};
		}

		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuffer result = new StringBuffer();
			// Lines are joined without separators, as in addConnectorIIS.
			while((op=stdInput.readLine()) != null){
				result.append(op);
			}
			if(result.toString().contains("connector was removed") || result.toString().contains("The web server must be restarted to complete this operation"))
			{
				IALog.log(Constants.CONNECTOR_REMOVECONNECTOR_SUCCESS);
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		IALog.log(Constants.CONNECTOR_REMOVECONNECTOR_FAIL);
		return false;
	}
	/**
	 * Applies only to Apache; any other webserver falls through to the failure log and returns
	 * false. Trailing separators are stripped so the paths built below have no doubled separator:
	 * "/opt/cf/cfusion/" becomes "/opt/cf/cfusion".
	 */
	public boolean configureConnector(String cfPath, String webserverConfDirectory, String webserver, String apacheUsername, String cfUsername, String apacheGroupname, int apacheConnector, String osType) {

		IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_MESSAGE);
		String checkLastCharater = cfPath.substring(cfPath.length()-1);
		if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
			cfPath = cfPath.substring(0, cfPath.length()-1);

		checkLastCharater = webserverConfDirectory.substring(webserverConfDirectory.length()-1);
		if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
			webserverConfDirectory = webserverConfDirectory.substring(0, webserverConfDirectory.length()-1);


		String wsconfigFolderPath = cfPath+sep+".."+sep+"config"+sep+"wsconfig";
		// The connector folder is named by the connector number, so apacheConnector 1 gives
		// ".../config/wsconfig/1".
		String connectorMagicFolder = wsconfigFolderPath + sep + apacheConnector;
		String modjkLogFilePath = connectorMagicFolder + sep + "mod_jk.log";
		Common common = new Common();
		// The info string is split on commas, with field 0 read as the major version and field 2
		// as the update level: "2018,x,1" puts mod_jk.so in the connector folder, while "2018,x,2"
		// or any other version puts it in the conf directory.
		String getCFInfo = common.getCFInfo(cfPath);
		String currentCFUpdateVersion = getCFInfo.split(",")[2];
		String cfVersion = getCFInfo.split(",")[0];
		System.out.println(cfVersion + " -> " + currentCFUpdateVersion);
		
		String modjkSoFilePath = "";
		if(Integer.parseInt(cfVersion) == 2018 && Integer.parseInt(currentCFUpdateVersion) < 2) {
			modjkSoFilePath = connectorMagicFolder + sep + "mod_jk.so";
		}
		else {
			modjkSoFilePath = webserverConfDirectory + sep + "mod_jk.so";
		}
		IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_MESSAGE2+apacheConnector);
		String [] commands=null;
		if(webserver.contentEquals("Apache"))
		{
			IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_MESSAGE3);
			// touch creates mod_jk.log if needed; its empty output is taken as success below.
			commands = new String[]{"touch", modjkLogFilePath};

			// Only for a connector that predated this run are the folder's owner, group and
			// permission string, such as "rwxr-x---", saved to oldconfig.xml before they are
			// changed below.
			if(readWritePropertiesFile.readPropertiesFile("connectorConfigured", PROPERTIES_FILE_APACHE).contentEquals("present"))
			{
				try {
					String origOwner = getOwner(connectorMagicFolder).toString();
					String origGroup = getGroup(connectorMagicFolder).toString();
					Set<PosixFilePermission> getFilePermissions = Files.getPosixFilePermissions(Paths.get(connectorMagicFolder));
					String origPermissions = PosixFilePermissions.toString(getFilePermissions);
					props_magicFolderPermissions.setProperty("magicfolderpermissions_owner", origOwner);
					props_magicFolderPermissions.setProperty("magicfolderpermissions_group", origGroup);
					props_magicFolderPermissions.setProperty("magicfolderpermissions_permissions", origPermissions);
					props_magicFolderPermissions.setProperty("magicfolderpermissions_path", connectorMagicFolder);
					readWritePropertiesFile.writePropertiesFile(props_magicFolderPermissions,PROPERTIES_FILE);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			
			// runCommandWithReturnValue merges error output and returns "NA" on a failed start, so
			// any message or failure makes this non-empty and skips straight to the failure
			// return.
			String returnedValueCreateFile = runCommandWithReturnValue(commands);
			if(returnedValueCreateFile.isEmpty()) // blank output if the log file is created successfully
			{
				IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_SUCCESS);
				//change permission and ownership
				try {
					ArrayList<File> files = new ArrayList<File>();
					String pathToChange = connectorMagicFolder;
					// listf adds every file and subdirectory beneath the folder, and the folder
					// itself is appended last.
					listf(pathToChange,files);
					files.add(new File(pathToChange));
					for(File file:files)
					{
						String pathToCheck = file.getAbsolutePath();
						IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_CHANGEOWNER_START+Constants.CONNECTOR_CONFIGURECONNETOR_WSCONFIGFILE+pathToCheck);
						// Each path gets owner, group, then permissions; the first failure returns
						// false, leaving the paths already processed changed.
						if(!setOwner(pathToCheck,cfUsername))
						{
							IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_CHANGEOWNER_FAIL);
							return false;
						}
						else
							IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_CHANGEOWNER_SUCCESS);

						IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_CHANGEGROUP_START+Constants.CONNECTOR_CONFIGURECONNETOR_WSCONFIGFILE+pathToCheck);
						if(!setGroup(pathToCheck,apacheGroupname))
						{
							IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_CHANGEGROUP_FAIL);
							return false;
						}
						else
							IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_CHANGEGROUP_SUCCESS);

						IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_CHANGEPERM_START+Constants.CONNECTOR_CONFIGURECONNETOR_WSCONFIGFILE+pathToCheck);
						// Owner and group may read and execute, while others may only execute, so
						// others can pass through these directories without listing them.
						if(!setPermission(pathToCheck,"r-xr-x--x"))
						{
							IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_CHANGEPERM_FAIL);
							return false;
						}
						else
							IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_CHANGEPERM_SUCCESS);

					}

					// change permission for mod_jk.so and mod_jk.log

					IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_CHANGEPERM_START+Constants.CONNECTOR_CONFIGURECONNETOR_MODJKSO);
					if(!setPermission(modjkSoFilePath,"r-xr-x---"))
					{
						IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_CHANGEPERM_FAIL);
						return false;
					}
					else
						IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_CHANGEPERM_SUCCESS);

					IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_CHANGEPERM_START+Constants.CONNECTOR_CONFIGURECONNETOR_MODJKLOG);
					// The group named by apacheGroupname gets read and write on the log, while the
					// owner gets read and execute.
					if(!setPermission(modjkLogFilePath,"r-xrw----"))
					{
						IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_CHANGEPERM_FAIL);
						return false;
					}
					else
						IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_CHANGEPERM_SUCCESS);

					// The config folder and wsconfig folder get the others-execute bit added if
					// missing, keeping their other bits, so others can reach the connector folder:
					// "rwxr-x---" becomes "rwxr-x--x".
					files = new ArrayList<File>();
					files.add(new File(wsconfigFolderPath+sep+".."));
					files.add(new File(wsconfigFolderPath));

					for(File file:files)
					{
						String pathToCheck = file.getAbsolutePath();
						try {
							Set<PosixFilePermission> filePermissions = Files.getPosixFilePermissions(Paths.get(pathToCheck));
							if(!filePermissions.contains(PosixFilePermission.OTHERS_EXECUTE))
							{
								IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_CHANGEPERM_START+" "+pathToCheck);

								Stream<PosixFilePermission> requiredPermissions = Stream.of(PosixFilePermission.OTHERS_EXECUTE);
								requiredPermissions.forEach(requiredPermission -> filePermissions.add(requiredPermission));

								Files.setPosixFilePermissions(Paths.get(pathToCheck), filePermissions);

								// The permissions are read back and the method fails if the bit
								// did not take.
								Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(pathToCheck));
								if(!set.contains(PosixFilePermission.OTHERS_EXECUTE))
								{
									IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_CHANGEPERM_FAIL);
									return false;
								}

							}

						} catch (IOException e) {
							// An IOException for either folder is only printed and the loop goes
							// on to the next folder.
							e.printStackTrace();
						}

					}
					
					IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_SEENABLED_CHECKSEENABLED_START);
					// With SELinux enabled, the two chcon relabels and setsebool run in order, and
					// each must print nothing or the method returns false.
					boolean seLinux = common.checkSELinuxEnabled();
					if(seLinux)
					{
						IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_SEENABLED_CHECKSEENABLED_SUCCESS);
						IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_SEENABLED_MODJKSO_START);
						commands = new String[]{"chcon", "-t", "httpd_modules_t", "-u", "system_u", modjkSoFilePath}; 
						String returnedValueSeLinuxModjk = runCommandWithReturnValue(commands);
						IALog.log(returnedValueSeLinuxModjk);
						
						if(returnedValueSeLinuxModjk.isEmpty()) // return blank if command is run successfully						
						{
							IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_SEENABLED_MODJKSO_SUCCESS);
							IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_SEENABLED_MODJKLOG_START);

							commands = new String[]{"chcon", "-t", "httpd_log_t", "-u", "system_u", modjkLogFilePath}; 
							String returnedValueSeLinuxModjklog = runCommandWithReturnValue(commands);
							IALog.log(returnedValueSeLinuxModjklog);
							
							if(returnedValueSeLinuxModjklog.isEmpty()) // return blank if command is run successfully						
							{
								IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_SEENABLED_MODJKLOG_SUCCESS);

								IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_SEENABLED_ALLOWNETWORK_START);
								commands = new String[]{"/bin/bash","-c","setsebool httpd_can_network_connect 1"}; 
								String returnedValueNetworkConnect = runCommandWithReturnValue(commands);
								IALog.log(returnedValueNetworkConnect);
								
								if(returnedValueNetworkConnect.isEmpty()) // return blank if command is run successfully						
								{
									IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_SEENABLED_ALLOWNETWORK_SUCCESS);										
								}
								else
								{
									IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_FAIL);
									return false;
								}
							}
							else
							{
								IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_FAIL);
								return false;
							}
						}
						else
						{
							IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_FAIL);
							return false;
						}
					}
					else
					{
						IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_SEENABLED_FAIL); // SELinux is disabled. No need to execute the command
					}
					IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_SUCCESS2);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_FAIL);
		return false;
	}

	/**
	 * The permission string must be the nine-character rwx form, or fromString throws
	 * IllegalArgumentException, which is not caught here. Success means the permissions read back
	 * render to the same string, e.g. "r-xr-x---".
	 */
	private boolean setPermission(String filePathToChangePermission, String permission) {

		try {
			Set<PosixFilePermission> permissions = PosixFilePermissions.fromString(permission);
			Files.setPosixFilePermissions(Paths.get(filePathToChangePermission),permissions);
			Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(filePathToChangePermission));
			String origPermissions = PosixFilePermissions.toString(set);
			if(origPermissions.contentEquals(permission))
			{
				return true;
			}
			else
				return false;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * The group change uses NOFOLLOW_LINKS, so a symbolic link itself is changed, and success is
	 * confirmed by comparing the read-back group name with groupName.
	 */
	private boolean setGroup(String filePathToChangePermission, String groupName) {
		try {
			UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
			GroupPrincipal userPrincipalGroup = lookupService.lookupPrincipalByGroupName(groupName);
			Files.getFileAttributeView(Paths.get(filePathToChangePermission), PosixFileAttributeView.class , LinkOption.NOFOLLOW_LINKS).setGroup(userPrincipalGroup);
			GroupPrincipal group = getGroup(filePathToChangePermission);
			if(group.toString().trim().contentEquals(groupName))
			{
				return true;
			}
			else
				return false;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * Returns null when the attributes cannot be read.
	 */
	private GroupPrincipal getGroup(String filePathToGetPermission) {
		GroupPrincipal group = null;
		try {
			group = Files.readAttributes(Paths.get(filePathToGetPermission), PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS).group();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return group;
	}

	/**
	 * Unlike setGroup, this follows symbolic links; success requires the read-back owner name to
	 * equal userName exactly.
	 */
	private boolean setOwner(String filePathToChangePermission, String userName) {
		try {
			UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
			UserPrincipal userPrincipal = lookupService.lookupPrincipalByName(userName); 
			Files.setOwner(Paths.get(filePathToChangePermission), userPrincipal);
			
			UserPrincipal user = getOwner(filePathToChangePermission); 
			if(user.toString().trim().contentEquals(userName))
			{
				return true;
			}
			else
			{
				IALog.log(Constants.CONNECTOR_CONFIGURECONNETOR_CHANGEOWNER_FAIL);
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns null when the owner cannot be read.
	 */
	private UserPrincipal getOwner(String filePathToGetPermission) {
		UserPrincipal user = null;
		try {
			user = Files.getOwner(Paths.get(filePathToGetPermission));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return user;
	}
	/**
	 * Depth-first: each directory is added before its contents, so for a folder holding sub/a.txt
	 * the list gets sub, then sub/a.txt.
	 */
	private void listf(String directoryName, ArrayList<File> files) {
		File directory = new File(directoryName);

		// get all the files from a directory
		File[] fList = directory.listFiles();
		for (File file : fList) {
			if (file.isFile()) {
				files.add(file);
			} else if (file.isDirectory()) {
				files.add(file);
				listf(file.getAbsolutePath(), files);
			}
		}
	}
	/**
	 * Returns stdout with each line followed by the line separator. No output gives "", and a
	 * failed exec gives "NA". stderr is merged into stdout.
	 */
	private String runCommandWithReturnValue (String[] commands)
	{
		try {
			// Merging standard error into standard output leaves a single stream to drain, so the
			// process cannot block on an unread error pipe while this loop waits on output.
			Process proc = new ProcessBuilder(commands).redirectErrorStream(true).start();
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op=null;
			StringBuilder str = new StringBuilder(); 
			while ((op=stdInput.readLine()) != null) 
			{	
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
}
