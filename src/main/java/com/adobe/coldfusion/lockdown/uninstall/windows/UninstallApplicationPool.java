package com.adobe.coldfusion.lockdown.uninstall.windows;

import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UninstallApplicationPool 
{
	String HOME;
	String APPLICATION_POOL_PATH;
	String PROPERTIES_FILE;
	String APPLICATION_POOL_CONFIG_BACKUP_NAME;
	String APPLICATION_POOL_CONFIG_BACKUP_PATH;
	String sep = File.separator;

	/**
	 * Constructor 
	 * 
	 * @param homeDir
	 */
	public UninstallApplicationPool(String homeDir) 
	{
		HOME = homeDir;
		
		APPLICATION_POOL_PATH = HOME + sep + "Application_Pools";
		APPLICATION_POOL_CONFIG_BACKUP_NAME = "ApplicationPoolDefaultBackup.xml";
		APPLICATION_POOL_CONFIG_BACKUP_PATH = APPLICATION_POOL_PATH + sep + APPLICATION_POOL_CONFIG_BACKUP_NAME;
		
		PROPERTIES_FILE = HOME + sep + "oldconfig_apppool.xml";
	}

	/**
	 * Starts restoring original values from backup if exists
	 * @return
	 */
	public boolean uninstallApplicationPoolSettings(ArrayList<String> websiteNames)
	{


		// Checks if backup exists,
		// If yes restores app pool settings and returns true.
		// If no, returns false. 
		if (!new File(APPLICATION_POOL_CONFIG_BACKUP_PATH).exists())
		{
			IALog.log(Constants.APPLICATION_POOL_UNINSTALL_FAIL);
			return false;
		}
		else
		{
			HashMap<String, Object> origValues = getOrigValuesFromXML(APPLICATION_POOL_CONFIG_BACKUP_PATH);

			if(((String) origValues.get("status")).contentEquals("true") && restoreOriginalValues(origValues, websiteNames))
				return true;
			else
				return false;
		}

	}


	/**
	 * Calls various services related to the application pool.
	 * 
	 * <p> Change Managed Runtime version to original value</p>
	 * <p> Change Identity type to original value </p>
	 * <p> Give each website back the App Pool it had before Lockdown</p>
	 * <p> Delete App Pools that were previously created by Lockdown</p>
	 * <p> Delete backup files </p>
	 * 
	 * @param origValues
	 * @return true - If successful execution <br> false - If unsuccessful execution
	 */
	private boolean restoreOriginalValues(HashMap<String, Object> origValues, ArrayList<String> websiteNames) 
	{
		int i = 0;
		
		// Change Managed Runtime Version 
		IALog.log(Constants.APPLICATION_POOL_CHANGE_MANAGED_RUNTIME_VERSION_START);
		if(origValues.get("managedRuntimeVersion") != null && changeDotNetFrameworkVersion((String) origValues.get("managedRuntimeVersion"))){
			IALog.log(Constants.APPLICATION_POOL_CHANGE_MANAGED_RUNTIME_VERSION_SUCCESS);
			i++;
		}
		else
			IALog.log(Constants.APPLICATION_POOL_CHANGE_MANAGED_RUNTIME_VERSION_FAIL);
		
		// Change Identity Type
		IALog.log(Constants.APPLICATION_POOL_CHANGE_IDENTITYTYPE_START);
		if(origValues.get("identityType") != null && changeApplicationPoolIdentity((String) origValues.get("identityType"))){
			IALog.log(Constants.APPLICATION_POOL_CHANGE_IDENTITYTYPE_SUCCESS);
			i++;
		}
		else
			IALog.log(Constants.APPLICATION_POOL_CHANGE_IDENTITYTYPE_FAIL);
		
		// Delete Application Pools, once each website has the pool back that it had before lockdown
		IALog.log(Constants.APPLICATION_POOL_DELETE_APPPOOL_START);
		boolean reassigned = true;
		for (String websiteName : websiteNames) {
			String originalPool = (String) origValues.get("ApplicationPools_Original_AppPool_of_" + websiteName);
			if (originalPool != null && !assignWebsiteToApplicationPool(websiteName, originalPool))
				reassigned = false;
		}
		int j = 0;
		if (origValues.containsKey("apppoolname")) {
			ArrayList<String> appPools = (ArrayList<String>) origValues.get("apppoolname");

			for (String appPoolName : appPools) {
				if(deleteAppPool(appPoolName)){
					j++;
					IALog.log(Constants.APPLICATION_POOL_DELETE_APPPOOL_SUCCESS);
				}
				else 
					IALog.log(Constants.APPLICATION_POOL_DELETE_APPPOOL_FAIL);
			}
			if(reassigned && j==appPools.size())
				i++;
		} else if (reassigned) {
			i++;
			IALog.log(Constants.APPLICATION_POOL_DELETE_APPPOOL_SUCCESS);
		}
		
		// Delete backup files
		IALog.log(Constants.BACKUP_DELETE_START);
		if(deleteBackupFiles()){
			i++;
			IALog.log(Constants.BACKUP_DELETE_SUCCESS);
		}
		else  
			IALog.log(Constants.BACKUP_DELETE_FAIL);

		// Check if all the execution was successful
		if (i == 4) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses AppCmd.exe to change Application Pool's Identity type to original value
	 * @param value Original value of Application Pool Identity
	 * @return true if successful <br> false if unsuccessful
	 */
	public boolean changeApplicationPoolIdentity(String value) 
	{
		String[] commands = new String[] {"cmd", "/C", System.getenv("WINDIR") + sep + "system32"+ sep + "inetsrv" + sep + "appcmd.exe set config /section:applicationPools /applicationPoolDefaults.processModel.identityType:\"" + value + "\"" };
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try {
			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			while ((op = stdInput.readLine()) != null) {
				IALog.log(op);
			}
			 
			return proc.waitFor() == 0;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}
	
	/**
	 * Uses AppCmd.exe to give the website's root application the pool it had before lockdown
	 * @return true if successful <br> false if unsuccessful
	 */
	private boolean assignWebsiteToApplicationPool(String websiteName, String appPoolName)
	{
		String[] commands = new String[] {"cmd", "/C", System.getenv("WINDIR") + sep + "system32"+ sep + "inetsrv" + sep + "appcmd.exe set site /site.name:\"" + websiteName + "\" /[path='/'].applicationPool:\"" + appPoolName + "\"" };
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			while ((op = stdInput.readLine()) != null) {
				IALog.log(op);
			}
			return proc.waitFor() == 0;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * Uses AppCmd.exe command to change Managed Runtime Version to original value for Application Pools
	 * @param value Original value of the Managed Runtime Version
	 * @return true if successful <br> false if unsuccessful
	 */
	public boolean changeDotNetFrameworkVersion(String value) 
	{

		String[] commands = new String[] {"cmd", "/C", System.getenv("WINDIR") + sep + "system32"+ sep + "inetsrv" + sep + "appcmd.exe set config /section:applicationPools /applicationPoolDefaults.managedRuntimeVersion:\"" + value + "\"" };

		Runtime rt = Runtime.getRuntime();
		Process proc;
		try {
			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			while ((op = stdInput.readLine()) != null) {
				IALog.log(op);
			}
			return proc.waitFor() == 0;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	
	/**
	 * Delete's app pool backup files from the folder
	 * @return true is successful <br> false is unsuccessful
	 */
	private boolean deleteBackupFiles() 
	{
		File backupXMLFile = new File(APPLICATION_POOL_PATH);
		File backupPropertiesFile = new File(PROPERTIES_FILE);
		
		delete(backupXMLFile);
		if(backupPropertiesFile.delete())
			return true;
		else
			return false;
	}

	/**
	 * Delete's the passed folder/file recursively
	 * @param f
	 */
	private void delete(File f) 
	{
		if (f.isDirectory()) {
			for (File c : f.listFiles())
				delete(c);
		}
		if (!f.delete()) {
			try {
				throw new FileNotFoundException(Constants.FILE_DELETE_FAIL + f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Deletes the app pool using AppCmd.exe and returns if successful
	 * @param appPoolName - Name of the app pool
	 * @return true - If execution successful <br> false - If execution unsuccessful
	 */
	private boolean deleteAppPool(String appPoolName) 
	{

		String[] commands = new String[] {"cmd", "/C", System.getenv("WINDIR") + sep + "system32"+ sep + "inetsrv" + sep + "appcmd.exe delete apppool \"" + appPoolName + "\"" };
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try {
			proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			String line = null;
			StringBuilder str = new StringBuilder();
			while ((line = stdInput.readLine()) != null) {
				str.append(line); str.append(System.getProperty("line.separator"));
			}
			IALog.log(str.toString());
			return proc.waitFor() == 0;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * reads the backup files and returns the Application Pool Settings values to be restored - i.e IdentityType and ManagedRuntimeVersion
	 * @return properties -- Returns the properties that have to be restored.
	 */
	private HashMap<String, Object> getOrigValuesFromXML(String filePath) 
	{
		IALog.log(Constants.READ_BACKUP_TO_RESTORE);
		
		HashMap<String, Object> getOrigValues = new HashMap<String, Object>();

		try {

			File fXmlFile = new File(filePath);
			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();
			Document doc;
			doc = dBuilder.parse(fXmlFile);
			doc.getDocumentElement().normalize();

			if (doc.hasChildNodes()) {

				NodeList nodeList = doc.getChildNodes();
				getOrigValues = printNode(nodeList, getOrigValues);
			}

		} catch (SAXException e) {
			e.printStackTrace();
			getOrigValues.put("status", "false");
			return getOrigValues;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			getOrigValues.put("status", "false");
			return getOrigValues;
		} catch (IOException e) {
			e.printStackTrace();
			getOrigValues.put("status", "false");
			return getOrigValues;
		}

		if(checkIfAppPoolExists(getOrigValues))
			getOrigValues.put("status", "true");
		else
			getOrigValues.put("status", "false");

		return getOrigValues;
	}

	/**
	 * Reads the Properties file for App Pool Names
	 * @param getOrigValues
	 * @return
	 */
	private boolean checkIfAppPoolExists(HashMap<String, Object> getOrigValues) 
	{

		String keyToCheck = "ApplicationPools_Creating_AppPool_";
		ArrayList<String> appPoolNames = new ArrayList<String>();

		Properties prop = new Properties();
		InputStream input = null;

		try {
			input = new FileInputStream(PROPERTIES_FILE);
			prop.load(new InputStreamReader(input, "UTF-8"));
			Enumeration<?> e = prop.propertyNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();

				String value = prop.getProperty(key);

				if (key.contains(keyToCheck)) {
					appPoolNames.add(value);
				}
				else if (key.startsWith("ApplicationPools_Original_AppPool_of_")) {
					getOrigValues.put(key, value);
				}
			}
			getOrigValues.put("apppoolname", appPoolNames);
			return true;

		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Function to iterate over the nodes of xml and identify original values corresponding to th app pool setting
	 * @param nodeList 
	 * @param getOrigValues	
	 * @return {@link HashMap} containing setting values to be restored - i.e IdentityType and ManagedRuntimeVersion
	 */
	private HashMap<String, Object> printNode(NodeList nodeList, HashMap<String, Object> getOrigValues) 
	{
		for (int count = 0; count < nodeList.getLength(); count++) {

			Node tempNode = nodeList.item(count);

			if (tempNode.getNodeType() == Node.ELEMENT_NODE) {

				if(tempNode.getNodeName().contains("applicationPoolDefaults")){

					if (tempNode.hasAttributes()) {
						NamedNodeMap nodeMap = tempNode.getAttributes();
						for (int i = 0; i < nodeMap.getLength(); i++) {
							Node node = nodeMap.item(i);

							if(node.getNodeName().contains("managedRuntimeVersion"))
								getOrigValues.put("managedRuntimeVersion", node.getNodeValue());
						}
					}
				}
				else {
					if(tempNode.getNodeName().contains("processModel")){
						if (tempNode.hasAttributes()) {
							NamedNodeMap nodeMap = tempNode.getAttributes();
							for (int i = 0; i < nodeMap.getLength(); i++) {
								Node node = nodeMap.item(i);

								if(node.getNodeName().contains("identityType"))
									getOrigValues.put("identityType", node.getNodeValue());
							}
						}
					}
				}

				if (tempNode.hasChildNodes()) {
					printNode(tempNode.getChildNodes(), getOrigValues);
				}
			}	
		}	
		return getOrigValues;
	}	

}
