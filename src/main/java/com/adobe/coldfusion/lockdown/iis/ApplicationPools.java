package com.adobe.coldfusion.lockdown.iis;

import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ApplicationPools {

	/* Class Level Variables */
	private String sep;
	private String HOME;
	private String APPLICATION_POOL_PATH;
	private String APPLICATION_POOL_CONFIG_BACKUP_NAME;
	private String APPLICATION_POOL_CONFIG_BACKUP_PATH;
	private String PROPERTIES_FILE;
	private Properties props;
	private int appPools = 0;

	public ApplicationPools(String homeDir) {
		/* Initializing class level variables */
		this.sep = File.separator;
		this.HOME = homeDir;
		this.APPLICATION_POOL_PATH = this.HOME + sep + "Application_Pools";
		this.APPLICATION_POOL_CONFIG_BACKUP_NAME = "ApplicationPoolDefaultBackup.xml";
		this.APPLICATION_POOL_CONFIG_BACKUP_PATH = this.APPLICATION_POOL_PATH + sep + this.APPLICATION_POOL_CONFIG_BACKUP_NAME;
		// With homeDir C:\lock, backups go to
		// C:\lock\Application_Pools\ApplicationPoolDefaultBackup.xml and the record goes to
		// C:\lock\oldconfig_apppool.xml.
		this.PROPERTIES_FILE = this.HOME + sep + "oldconfig_apppool.xml";
		// Entries from an earlier run are loaded, so they survive the next write.
		this.props = createPropertiesObject(this.PROPERTIES_FILE);
	}

	/**
	 * This Method is used to configure Application Pool corresponding to every
	 * website with which this websites is mapped to it.
	 * 
	 * @param allWebsites
	 * @param appPoolMapping
	 *            //This Maps every website with every application pool
	 */
	public boolean applicationPools(ArrayList<String> allWebsites, HashMap<String, String> appPoolMapping,
			Stack<State> state) {
		IALog.log(Constants.APPLICATIONPOOL_START);
		IALog.log(Constants.APPLICATIONPOOL_BACKUP_START);

		// If backup of the application pool already exists then check with the
		// websites and delete it and again create a new
		if (!this.GetBackupOfDefaultApplicationPool(allWebsites)) {
			IALog.log(Constants.APPLICATIONPOOL_BACKUP_FAIL);
			return false;
		}

		IALog.log(Constants.APPLICATIONPOOL_CHANGEAPPPOOLIDENTITY_START);

		// Change Application Pool Identity
		this.writePropertiesFile(props);
		if (!changeApplicationPoolIdentity("ApplicationPoolIdentity")) {
			IALog.log(Constants.APPLICATIONPOOL_CHANGEAPPPOOLIDENTITY_FAIL);
			return false;
		}

		IALog.log(Constants.APPLICATIONPOOL_CHANGEDOTNET_START);

		// Change Dot-Net Framework version settings
		this.writePropertiesFile(props);
		if (!changeDotNetFrameworkVersion("")) {
			IALog.log(Constants.APPLICATIONPOOL_CHANGEDOTNET_FAIL);
			return false;
		}

		this.writePropertiesFile(props);

		int i = 0;
		for (Map.Entry<String, String> entry : appPoolMapping.entrySet()) {
			if (createAppPool(entry.getValue())) {
				this.writePropertiesFile(props);
				IALog.log(Constants.APPLICATIONPOOL_GETAPPPOOLNAMES_SUCCESS1);
			}

			// The pool the website has now is recorded, so an undo can give it back
			HashMap<String, String> originalPool = runCommand(new String[] { "cmd", "/C", System.getenv("WINDIR") + this.sep
					+ "system32" + this.sep + "inetsrv" + this.sep + "appcmd.exe list app \"" + entry.getKey() + "/\" /text:applicationPool" });
			if (originalPool.get("status").contentEquals("true")) {
				props.setProperty("ApplicationPools_Original_AppPool_of_" + entry.getKey(), originalPool.get("input").trim());
			}

			// Website is assigned to respective Application Pool
			if (assignWebsiteToApplicationPool(entry.getKey(), entry.getValue())) {
				this.writePropertiesFile(props);
				i++;
			}
		}

		// Succeeds only if every mapped website was assigned. A failed pool creation does not fail
		// the run unless the assignment also fails.
		if (i == appPoolMapping.size()) {
			// The state is pushed only on full success.
			state.push(State.configureApplicationPool);
			return true;
		}

		return false;
	}

	/**
	 * This method is used to assign Website to Application Pool
	 * 
	 * @param websiteName
	 * @param appPoolName
	 * @return
	 */
	private boolean assignWebsiteToApplicationPool(String websiteName, String appPoolName) {
		// Assign Website to Application Pool
		String commands[] = { "cmd", "/C", System.getenv("WINDIR") + this.sep + "system32" + this.sep + "inetsrv"
				+ this.sep + "appcmd.exe set site /site.name:\"" + websiteName + "\" /[path='/'].applicationPool:\""
				+ appPoolName + "\"" };

		HashMap<String, String> assignedApppoolToWebsite = runCommand(commands);
		if (assignedApppoolToWebsite.get("status").contentEquals("true")) {
			props.setProperty("ApplicationPools_Assigning_AppPool_to_" + websiteName, appPoolName);
			IALog.log(assignedApppoolToWebsite.get("input").toString());
			IALog.log(assignedApppoolToWebsite.get("error").toString());
			return true;
		}

		return false;
	}

	/**
	 * This Method is used to create Application Pool with specific name if the
	 * Application pool with that name already exists then it just returns true
	 * and do nothing
	 * 
	 * @param appPoolName
	 */
	private boolean createAppPool(String appPoolName) {
		// A pool that already exists is not recorded in the properties file, so rollback later
		// deletes only the pools this class created.
		if (checkAppPoolExists(appPoolName)) {
			return true;
		}

		IALog.log(Constants.APPLICATIONPOOL_GETAPPPOOLNAMES_MESSAGE1);

		String commands[] = { "cmd", "/C", System.getenv("WINDIR") + this.sep + "system32" + this.sep + "inetsrv"
				+ this.sep + "appcmd.exe add apppool /name: \"" + appPoolName + "\"" };

		HashMap<String, String> appPoolCreated = runCommand(commands);
		if (appPoolCreated.get("status").contentEquals("true")) {
			// Numbering starts at 1 for each instance and rises only when a pool is created here.
			this.appPools++;
			props.setProperty("ApplicationPools_Creating_AppPool_" + this.appPools, appPoolName);

			IALog.log(appPoolCreated.get("input").toString());
			IALog.log(appPoolCreated.get("error").toString());
			return true;
		}

		return false;
	}

	/**
	 * This Method is used to check if the App Pool exists
	 * 
	 * @param appPoolName
	 * @return
	 */
	private boolean checkAppPoolExists(String appPoolName) {
		// Check if the App Pool exists, if it does then don't create it
		String commandsToGetAppPool[] = { "cmd", "/C", System.getenv("WINDIR") + this.sep + "system32" + this.sep
				+ "inetsrv" + this.sep + "appcmd.exe list apppools \"" + appPoolName + "\"" };

		HashMap<String, String> appPoolExist = runCommand(commandsToGetAppPool);
		// A pool counts as existing only when the listing printed something, since the command
		// reports success even when no pool matches.
		if (appPoolExist.get("status").contentEquals("true") && appPoolExist.get("input").length() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * This Method is used to take backup of Default application pool global or
	 * specific to a website
	 * 
	 * @param allWebsites
	 * @return
	 */
	private boolean GetBackupOfDefaultApplicationPool(ArrayList<String> allWebsites) {
		// Starts at the number of websites and is decreased for each site-level backup that
		// succeeds. The global backup does not affect the result, and an empty list returns true.
		int numberOfWebsites = allWebsites.size();
		File pathToCheck = new File(this.APPLICATION_POOL_PATH);

		/**
		 * If the backup directory doesn't exist then create it
		 */
		if (!pathToCheck.exists()) {
			pathToCheck.mkdirs();
		}

		// Taking Global Backup
		if (takeBackup("", this.APPLICATION_POOL_CONFIG_BACKUP_PATH, "global")) {
			IALog.log(Constants.APPLICATIONPOOL_BACKUP_SUCCESS);
		}

		for (String websiteName : allWebsites) {
			String path = APPLICATION_POOL_PATH + File.separator + websiteName;
			String filePath = path + File.separator + this.APPLICATION_POOL_CONFIG_BACKUP_NAME;

			File checkingPath = new File(APPLICATION_POOL_PATH + File.separator + websiteName);

			if (checkingPath.exists() && checkingPath.isDirectory()) {
				// An existing site backup is deleted and taken again, so each run holds the
				// current settings.
				if (deleteFileIfExists(filePath) && takeBackup(websiteName, filePath, "all")) {
					IALog.log(Constants.APPLICATIONPOOL_BACKUP_SUCCESS1 + websiteName);
					numberOfWebsites--;
				}
			} else {
				File dir = new File(path);
				boolean successful = dir.mkdirs();

				if (successful && takeBackup(websiteName, filePath, "all")) {
					IALog.log(Constants.APPLICATIONPOOL_BACKUP_SUCCESS1 + websiteName);
					numberOfWebsites--;
				}
			}
		}

		if (numberOfWebsites == 0) {
			IALog.log(Constants.APPLICATIONPOOL_BACKUP_SUCCESS2);
			return true;
		} else {
			IALog.log(Constants.APPLICATIONPOOL_BACKUP_FAIL1);
			return false;
		}
	}

	/**
	 * Method is used to take backup of the default application pool
	 * 
	 * @param websiteName
	 *            //Website Name for which backup is required
	 * @param filePath
	 *            //Path where the backup is stored
	 * @param type
	 *            //Type of backup- Global or Specific to website
	 * @return
	 */
	private boolean takeBackup(String websiteName, String filePath, String type) {
		IALog.log(Constants.APPLICATIONPOOL_BACKUP_MESSAGE + websiteName);
		String commands[] = null;

		// The global backup runs appcmd directly with separate arguments. The other appcmd calls
		// go through cmd /C as one string.
		if (type.contentEquals("global")) {
			commands = new String[] { System.getenv("WINDIR") + this.sep + "system32" + this.sep + "inetsrv"
					+ this.sep + "appcmd.exe", "list", "config", "-section:applicationPools", "/xml" };
		} else {
			commands = new String[] { System.getenv("WINDIR") + this.sep + "system32" + this.sep + "inetsrv"
					+ this.sep + "appcmd.exe", "list", "config", "\"" + websiteName + "\"",
					"-section:applicationPools", "/xml" };
		}

		HashMap<String, String> backupData = runCommand(commands);

		if (backupData.get("status").contentEquals("true")) {
			String inputData = backupData.get("input");

			PrintWriter writer;
			try {
				writer = new PrintWriter(filePath, "UTF-8");
				writer.print(inputData);
				writer.close();

				// With type "file", only the first argument is checked; the second is ignored.
				if (checkFileExists(filePath, filePath, "file")) {
					// Overwritten on every backup, so it holds the path of the most recent one.
					props.setProperty("ApplicationPoolsBackup_Folder",
							this.APPLICATION_POOL_PATH + "\\" + websiteName + "\\"
									+ this.APPLICATION_POOL_CONFIG_BACKUP_NAME);
					return true;
				} else {
					return false;
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * This Method is used to change the application pool identity
	 * 
	 * @value = "ApplicationPoolIdentity"
	 */
	private boolean changeApplicationPoolIdentity(String value) {
		String commands[] = { "cmd", "/C", System.getenv("WINDIR") + this.sep + "system32" + this.sep + "inetsrv"
				+ this.sep
				+ "appcmd.exe set config /section:applicationPools /applicationPoolDefaults.processModel.identityType:\""
				+ value + "\"" };

		HashMap<String, String> identityPoolChanged = runCommand(commands);
		if (identityPoolChanged.get("status").contentEquals("true")) {
			// The recorded value is fixed, whatever value was passed, and that includes calls made
			// during rollback.
			props.setProperty("ApplicationPools_Changing_ApplicationPoolIdentity", "ApplicationPoolIdentity");

			IALog.log(Constants.APPLICATIONPOOL_CHANGEAPPPOOLIDENTITY_SUCCESS);
			IALog.log(identityPoolChanged.get("input"));
			IALog.log(identityPoolChanged.get("error"));

			return true;
		}

		return false;
	}

	/**
	 * This Method is used to change the .NET Framework version
	 * 
	 * @value : ""
	 */
	private boolean changeDotNetFrameworkVersion(String value) {
		String commands[] = { "cmd", "/C", System.getenv("WINDIR") + this.sep + "system32" + this.sep + "inetsrv"
				+ this.sep
				+ "appcmd.exe set config /section:applicationPools /applicationPoolDefaults.managedRuntimeVersion:"
				+ value };

		HashMap<String, String> dotnetFrameworkChanged = runCommand(commands);
		if (dotnetFrameworkChanged.get("status").contentEquals("true")) {
			// The recorded text is fixed and does not depend on the value passed in.
			props.setProperty("ApplicationPools_Changing_DotNetFrameworkVersion", "No Managed Code");

			IALog.log(Constants.APPLICATIONPOOL_CHANGEDOTNET_SUCCESS);
			IALog.log(dotnetFrameworkChanged.get("input"));
			IALog.log(dotnetFrameworkChanged.get("error"));

			return true;
		}

		return false;
	}

	/**
	 * This method is used to check if the directory or file exists
	 * 
	 * @param nameToCheck
	 * @param pathToCheck
	 * @param type
	 * @return
	 */
	private boolean checkFileExists(String nameToCheck, String pathToCheck, String type) {
		if (type.contains("directory")) {
			File checkingPath = new File(pathToCheck + "\\" + nameToCheck);

			if (checkingPath.exists() && checkingPath.isDirectory()) {
				return true;
			} else {
				return false;
			}

		} else if (type.contains("file")) {
			File checkingPath = new File(nameToCheck);

			if (checkingPath.exists() && checkingPath.isFile()) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * Method is used to delete file of the path if it exists
	 * 
	 * @param fileToCheckAndDelete
	 */
	private boolean deleteFileIfExists(String fileToCheckAndDelete) {
		File checkingPath = new File(fileToCheckAndDelete);
		IALog.log(Constants.DELETEFILE_START + fileToCheckAndDelete);

		if (checkingPath.exists() && checkingPath.isFile()) {
			IALog.log(Constants.DELETEFILE_MESSAGE);

			if (checkingPath.delete()) {
				IALog.log(Constants.DELETEFILE_SUCCESS);
				return true;
			} else {
				IALog.log(Constants.DELETEFILE_FAIL);
				return false;
			}
		} else {
			IALog.log(Constants.DELETEFILE_FAIL2);
		}

		// A missing file is not an error: the backup can then be written fresh.
		return true;
	}

	/**
	 * This method is used to create properties object, which will be used to
	 * maintain configuration changes
	 * 
	 * @return
	 */
	private Properties createPropertiesObject(String filePath) {
		File file = new File(filePath);

		InputStream is = null;
		Properties propsNew = new Properties();

		// If file exists then populate properties with files content
		if (file.exists()) {
			try {
				is = new FileInputStream(filePath);

				propsNew.load(new InputStreamReader(is, "UTF-8"));
				Enumeration<?> e = propsNew.propertyNames();

				while (e.hasMoreElements()) {
					String key = (String) e.nextElement();
					String value = propsNew.getProperty(key);
					propsNew.setProperty(key, value);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return propsNew;
	}

	/**
	 * Method is used to write properties to the file
	 * 
	 * @param properties
	 */
	private void writePropertiesFile(Properties properties) {
		File configPath = new File(this.PROPERTIES_FILE);
		FileWriter writer;
		try {
			// Replaces the whole file with the current properties. Write errors are only printed.
			writer = new FileWriter(configPath);
			properties.store(writer, "Used Settings");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to revert all the changes in Application Pool
	 * @param websiteNames
	 * @return
	 */
	public  boolean revertApplicationPoolSettings(ArrayList<String> websiteNames){
		
		int i = 0;
		/**
		 * Here we need to check for the websites and need to read the backup file
		 * If the file exists then read the values and restore it back to set file back to the
		 * One set in the back 
		 */
		for(String website : websiteNames){
			String backupPath = this.APPLICATION_POOL_PATH + File.separator + website;
			String filePath = backupPath + File.separator + this.APPLICATION_POOL_CONFIG_BACKUP_NAME;
			
			File checkingPath = new File(filePath);
			
			if(!checkingPath.exists()){
				continue;
			}
			
			HashMap<String, Object> origValues = getOrigValuesFromXML(filePath);
		
			if(((String) origValues.get("status")).contentEquals("true")){
				if(restoreOriginalValues(origValues, websiteNames)){
					i = i+1;
				}
			}
		}
		
		// A website without a backup file is skipped and not counted, so it makes the result
		// false.
		if(i == websiteNames.size()){
			return true;
		}
		
		return false;
	}

	/**
	 * This Method is used to restore files values to what was set previously
	 * It also deletes the backup
	 * @param origValues
	 * @return
	 */
	private boolean restoreOriginalValues(HashMap<String, Object> origValues, ArrayList<String> websiteNames) {
		int i = 0;
		
		//Rollback Application Pool Dotnet Framework
		IALog.log(Constants.ROLLBACK_APPLICATIONPOOL_MANAGEDRUNTIMEVERSION_START);
		if(origValues.get("managedRuntimeVersion") != null && changeDotNetFrameworkVersion((String) origValues.get("managedRuntimeVersion"))){
			IALog.log(Constants.ROLLBACK_APPLICATIONPOOL_MANAGEDRUNTIMEVERSION_SUCCESS);
			i = i + 1;
		}else{
			IALog.log(Constants.ROLLBACK_APPLICATIONPOOL_MANAGEDRUNTIMEVERSION_FAIL);
		}
		
		//Rollback Application Pool Identity
		IALog.log(Constants.ROLLBACK_APPLICATIONPOOL_IDENTITYTYPE_START);
		if(origValues.get("identityType") != null && changeApplicationPoolIdentity((String) origValues.get("identityType"))){
			IALog.log(Constants.ROLLBACK_APPLICATIONPOOL_IDENTITYTYPE_SUCCESS);
			i = i + 1;
		}else{
			IALog.log(Constants.ROLLBACK_APPLICATIONPOOL_IDENTITYTYPE_FAIL);
		}
		
		//Rollback Application Pool
		IALog.log(Constants.ROLLBACK_APPLICATIONPOOL_DELETEAPPPOOL_START);
		// Each website goes back to the pool it had before, so none is left on a deleted pool
		boolean reassigned = true;
		for(String website : websiteNames){
			String originalPool = props.getProperty("ApplicationPools_Original_AppPool_of_" + website);
			if(originalPool != null && !assignWebsiteToApplicationPool(website, originalPool)){
				reassigned = false;
			}
		}
		if(origValues.containsKey("apppoolname")){
			int j = 0;
			ArrayList<String> appPools = (ArrayList<String>) origValues.get("apppoolname");
			
			for(String appPoolName : appPools){
				if(deleteAppPool(appPoolName)){
					j = j + 1;
					IALog.log(Constants.ROLLBACK_APPLICATIONPOOL_DELETEAPPPOOL_SUCCESS);	
				}else{
					IALog.log(Constants.ROLLBACK_APPLICATIONPOOL_DELETEAPPPOOL_FAIL);
				}
			}
			
			// The pool step counts only if every website got its pool back and every recorded pool
			// was deleted.
			if(reassigned && j == appPools.size()){
				i = i + 1;
			}
			
		}else if(reassigned){
			// With no recorded pools, the deletion step counts as done.
			i = i + 1;
			IALog.log(Constants.ROLLBACK_APPLICATIONPOOL_DELETEAPPPOOL_SUCCESS);
		}
		
		//Rollback Delete backup 
		IALog.log(Constants.ROLLBACK_APPLICATIONPOOL_DELETEBACKUP_START);
		if(deleteBackupFiles()){
			i = i + 1;
			IALog.log(Constants.ROLLBACK_APPLICATIONPOOL_DELETEBACKUP_SUCCESS);
		}else{
			IALog.log(Constants.ROLLBACK_APPLICATIONPOOL_DELETEBACKUP_FAIL);
		}
		
		// All four steps must succeed: runtime version, identity, pool deletion and backup
		// removal.
		if(i == 4){
			return true;
		}
		
		return false;
	}

	/**
	 * This method is used to delete Application Pools
	 * @param appPoolName
	 * @return
	 */
	private boolean deleteAppPool(String appPoolName) {
		String commands[] = new String[]{ 
				System.getenv("WINDIR") + this.sep + "system32" + this.sep + "inetsrv" + this.sep + "appcmd.exe", 
				"delete", 
				"apppool", 
				"\"" + appPoolName + "\""
		};
		
		Runtime rt = Runtime.getRuntime();
		try {
			// Only standard error is read. The result is true whenever the process could be
			// started, whatever appcmd printed.
			Process proc = rt.exec(commands);
			
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			
			StringBuilder str = new StringBuilder();
			String line = null;
			
			while((line = stdInput.readLine()) != null){
				str.append(line);
				str.append(System.getProperty("line.separator"));
			}
			
			IALog.log(str.toString());			
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}			
		
		return true;
	}

	/**
	 * This method is used to read the original values from the backup XML file
	 * @param filePath
	 * @return
	 */
	private HashMap<String, Object> getOrigValuesFromXML(String filePath) {
		HashMap<String, Object> getOrigValues = new HashMap<>();

		try {
			File fXmlFile = new File(filePath);
			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
			
			doc.getDocumentElement().normalize();
			
			if(doc.hasChildNodes()){
				NodeList nodeList = doc.getChildNodes();
				getOrigValues = printNode(nodeList, getOrigValues);
			}
			
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
				
		// The status depends only on reading the properties file, not on whether the XML backup
		// parsed, so missing XML values stay absent from the map.
		if(this.checkIfAppPoolExists(getOrigValues)){
			getOrigValues.put("status", "true");
			return getOrigValues;
			
		}else{
			getOrigValues.put("status", "false");
			return getOrigValues;
		}
	}

	/**
	 * This method is used to check what application pool is there in our variable
	 * @param getOrigValues
	 * @return
	 */
	private boolean checkIfAppPoolExists(HashMap<String, Object> getOrigValues) {
		String keyToCheck = "ApplicationPools_Creating_AppPool_";
		ArrayList<String> appPoolNames = new ArrayList<>();
		
		Properties prop = new Properties();
		InputStream input = null;
		
		try {
			input = new FileInputStream(this.PROPERTIES_FILE);
			
			prop.load(new InputStreamReader(input, "UTF-8"));
			Enumeration<?> e = prop.propertyNames();
			
			while(e.hasMoreElements()){
				String key = (String) e.nextElement();
				String value = prop.getProperty(key);
				
				// Collects every key written by createAppPool, for example
				// ApplicationPools_Creating_AppPool_1, whatever its number.
				if(key.contains(keyToCheck)){
					appPoolNames.add(value);
				}
			}
			
			if(input != null){
				try{
					input.close();
				}catch(IOException exp){
					exp.printStackTrace();
				}
			}
			
			getOrigValues.put("apppoolname", appPoolNames);
			return true;
			
		} catch (IOException ex) {
			ex.printStackTrace();
		}finally{
			if(input != null){
				try{
					input.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}	
		}
		
		return false;
	}

	/**
	 * This method is used to parse the node tree and find the attribute value and store in HashMap
	 * @param nodeList
	 * @param getOrigValues
	 * @return
	 */
	private HashMap<String, Object> printNode(NodeList nodeList, HashMap<String, Object> getOrigValues) {
		for(int count = 0; count < nodeList.getLength(); count++){
			Node tempNode = nodeList.item(count);
			
			if(tempNode.getNodeType() == Node.ELEMENT_NODE){
				if(tempNode.getNodeName().contains("applicationPoolDefaults")){
					if(tempNode.hasAttributes()){

						//get attributes names and values
						NamedNodeMap nodeMap = tempNode.getAttributes();
						
						for(int i = 0; i< nodeMap.getLength(); i++){
							Node node = nodeMap.item(i);

							if(node.getNodeName().contains("managedRuntimeVersion")){
								getOrigValues.put("managedRuntimeVersion", node.getNodeValue());							
							}
						}
					}
				}else if(tempNode.getNodeName().contains("processModel")){
					if(tempNode.hasAttributes()){

						//get attributes names and values
						NamedNodeMap nodeMap = tempNode.getAttributes();
						
						for(int i = 0; i< nodeMap.getLength(); i++){
							Node node = nodeMap.item(i);

							if(node.getNodeName().contains("identityType")){
								getOrigValues.put("identityType", node.getNodeValue());
							}
						}
					}
				}
					
				// Recurses through the whole tree. Name matches use contains(), and a later match
				// in document order overwrites an earlier one.
				if(tempNode.hasChildNodes()){
					printNode(tempNode.getChildNodes(), getOrigValues);
				}
			}
		}
		
		return getOrigValues;
	}

	/**
	 * This Method is used to delete the backup generated during this process and
	 * to delete the properties file
	 * @return
	 */
	private boolean deleteBackupFiles() {
		File backupXMLFile = new File(this.APPLICATION_POOL_PATH);
		// The result reflects only deletion of the properties file. Failures inside the backup
		// folder are only printed.
		File backupPropertiesFile = new File(this.PROPERTIES_FILE);
		
		/** Deleting backup Files for Application Pool */
		delete(backupXMLFile);
		
		/* Deleting properties File */
		if(backupPropertiesFile.delete()){
			return true;
		}
		
		return false;
	}

	/**
	 * Utility Method for File Deletion.
	 * @param file
	 */
	private void delete(File file){
		// Recursive: children are deleted first, because File.delete fails on a non-empty
		// directory. Failures are printed and deletion goes on.
		if(file.isDirectory()){
			for(File c : file.listFiles()){
				delete(c);
			}
		}
		if(!file.delete()){
			try {
				throw new FileNotFoundException(Constants.FILE_DELETE_FAIL + file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Run Command method is a utility Method For String Array and returns output specific to
	 * status, input and error
	 * @param commands
	 * @return
	 */
	private HashMap<String, String> runCommand(String[] commands){
		HashMap<String, String> returnValue = new HashMap<>();
		
		returnValue.put("status", "false");
		Runtime rt = Runtime.getRuntime();
		
		try {
			// A status of "true" means the process exited with code 0.
			Process proc = rt.exec(commands);
			
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			
			StringBuilder str = new StringBuilder();
			String line = null;
			
			// Standard output is read to the end before standard error is touched.
			while((line = stdInput.readLine()) != null){
				str.append(line);
				str.append(System.getProperty("line.separator"));
			}
			
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			
			StringBuilder strError = new StringBuilder();
			String lineError = null;
			
			while((lineError = stdError.readLine()) != null){
				strError.append(lineError);
				strError.append(System.getProperty("line.separator"));
			}
			
			returnValue.put("status", proc.waitFor() == 0 ? "true" : "false");
			returnValue.put("input", str.toString());
			returnValue.put("error", strError.toString());
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}
		
		return returnValue;
	}
}
