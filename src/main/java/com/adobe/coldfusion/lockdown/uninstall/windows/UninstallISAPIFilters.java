package com.adobe.coldfusion.lockdown.uninstall.windows;

import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This ISAPI class takes a input as a list of string (i.e. websites names).
 * Also, it takes reads a ISAPI XML file and then restore those filters into IIS if lockdown deleted them.
 */
public class UninstallISAPIFilters {
	String sep = File.separator;
	String HOME, ISAPI_FILTER_PATH, ISAPI_FILTER_BACKUP_NAME, ISAPI_FILTER_BACKUP_PATH;
	
	/**
	 * Constructor to intialize this class
	 * @param homeDir: passing the home directory of lockdown
	 */
	public UninstallISAPIFilters(String homeDir) {
		// Backups live under HOME/ISAPIFilters, with the global file directly inside it and one
		// file per website in a subfolder named after the site. For example, homeDir C:\lockdown
		// gives C:\lockdown\ISAPIFilters\ISAPIFilters.xml.
		HOME = homeDir;
		ISAPI_FILTER_PATH = HOME + sep + "ISAPIFilters";
		ISAPI_FILTER_BACKUP_NAME = "ISAPIFilters.xml";
		ISAPI_FILTER_BACKUP_PATH = ISAPI_FILTER_PATH + sep + ISAPI_FILTER_BACKUP_NAME;
	}
	
	/**
	 * This function takes the users input on which website to restore.
	 * @param websiteNames: A list of website names provided by the users
	 * @return True if everything goes well, False is anything throws an exceptions
	 */
	public boolean uninstallISAPIFilters(ArrayList<String> websiteNames) {
		IALog.log(Constants.UNINSTALLISAPI_START);
		
		// First we need to check whether the backup file exist, if not, then we will fail the process;
		if(!new File(ISAPI_FILTER_BACKUP_PATH).exists()) {
			IALog.log(Constants.UNINSTALLISAPI_FAIL);
			return false;
		}
		
		// numberOfWebsites is used to know how many websites have ISAPI filters recorded in the XML file.
		int numberOfWebsites = websiteNames.size();
		
		// We first need to get the globals ISAPI filters.
		IALog.log(Constants.UNINSTALLISAPI_GETFILTERS_START);
		
		ArrayList<String> isapiFilterNames = new ArrayList<>();
		
		// Store the names and path of these filters in the ISAPI XML file
		HashMap<String, String> isapiFilterMapping = getISAPIFilterNames(ISAPI_FILTER_BACKUP_PATH);
		for(Map.Entry<String, String> entry: isapiFilterMapping.entrySet()) {
			isapiFilterNames.add(entry.getKey());
		}
		
		// If there are no filters found out, fail it
		if(isapiFilterNames.size() <= 0) {
			IALog.log(Constants.UNINSTALLISAPI_GETFILTERS_FAIL);
		}
		else {
			IALog.log(Constants.UNINSTALLISAPI_GETFILTERS_SUCCESS1);
			// Global filters are restored first; their failure is only logged and changes neither
			// the website count nor the return value.
			if(restoreTheFoundISAPIFilters(isapiFilterMapping, "", "global")) {
				IALog.log(Constants.UNINSTALLISAPI_GETFILTERS_SUCCESS2);
			}
		}
		
		// Next, we will loop through each website name to see if we have backup files for that website mentioned in that XML file
		for(String websiteName: websiteNames) {
			String path_to_check =  ISAPI_FILTER_PATH + sep + websiteName + sep + ISAPI_FILTER_BACKUP_NAME;
			
			IALog.log(Constants.UNINSTALLISAPI_GETFILTERS_WEBSITE_START + websiteName);
			
			ArrayList<String> isapiFilterNames_individual = new ArrayList<>();
			// A site with no backup file, an unreadable file or no ASP.NET filters yields an empty
			// map. That site is only logged and still counts as not restored.
			HashMap<String, String> isapiFilterMapping_individual = getISAPIFilterNames(path_to_check);
			for(Map.Entry<String, String> entry: isapiFilterMapping_individual.entrySet()) {
				isapiFilterNames_individual.add(entry.getKey());
			}
			if(isapiFilterNames_individual.size() <= 0) {
				IALog.log(Constants.UNINSTALLISAPI_GETFILTERS_WEBSITE_FAIL);
			}
			else {
				IALog.log(Constants.UNINSTALLISAPI_GETFILTERS_WEBSITE_SUCCESS);
				if(restoreTheFoundISAPIFilters(isapiFilterMapping_individual, websiteName, "all")) {
					// The count starts at the number of requested sites and drops by one for each
					// site whose filters were all restored.
					IALog.log(Constants.UNINSTALLISAPI_GETFILTERS_WEBSITE_SUCCESS2);
					
					// Remove the web site name if we restore its filters
					numberOfWebsites --;				}
			}
		}
		
		// If we leave with numberOfWebsites == 0, then we have restored the filters for each specified websites
		if(numberOfWebsites == 0) {
			// This is reached only when every requested site was restored. An empty list starts at
			// zero and so logs success at once.
			IALog.log(Constants.UNINSTALLISAPI_SUCCESS);
		}
		
		// This delete the backup XML file to restore the filters
		if(deleteBackupFiles()) {
			// The backup tree is deleted whether or not every filter was restored, so a rerun
			// finds no backup and returns false at the existence check.
			IALog.log(Constants.UNINSTALLISAPI_BACKUP_SUCCESS);
		}
		else {
			IALog.log(Constants.UNINSTALLISAPI_FAIL2);
			return false;
		}
		
		IALog.log(Constants.UNINSTALLISAPI_SUCCESS3);
		return true;
	}
	
	/**
	 * This function is to recursively delete the backup XML file
	 * @return True after delete all the backup files
	 */
	private boolean deleteBackupFiles() {
		// Removes the whole ISAPIFilters tree, global and per-site backups alike.
		File backupXMLFile = new File(ISAPI_FILTER_PATH);
		delete(backupXMLFile);
		IALog.log(Constants.UNINSTALLISAPI_BACKUP_SUCCESS2 + ISAPI_FILTER_PATH);
		return true;
	}
	
	/**
	 * We go into a directory, delete all sub files and directory underneath it
	 * @param f: File to delete
	 */
	private void delete(File f)
	{
		// Children go first because File.delete cannot remove a non-empty directory.
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				delete(c);
			}
		}
		// A failed delete is only printed; the walk continues and the caller is not told.
		if (!f.delete()) {
			try {
				throw new FileNotFoundException(Constants.UNINSTALLISAPI_BACKUP_FAIL + f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This function restores the previous ISAPI filters that lockdown deleted after install.
	 * @param isapiFilterMapping: Mapping of ISAPI filter and its name 
	 * @param websiteName: Name of the IIS websites
	 * @param level: Global indicates global level of IIS
	 * @return True if everything goes well
	 */
	private boolean restoreTheFoundISAPIFilters(HashMap<String, String> isapiFilterMapping, String websiteName, String level) {
		int numberOfFilters = isapiFilterMapping.size();
		
		// Now, for each Filter available in the ISAPI filter, re-add all the ISAPI filters back into globals level in IIS
		// Or re-add each filter back into its website respectively.
		for(Map.Entry<String, String> entry: isapiFilterMapping.entrySet()) {
			IALog.log(Constants.UNINSTALLISAPI_RESTORE_START);
			String[] commands = null;
			// Any level other than "global" puts websiteName into the appcmd config path, so the
			// filter is added to that site only.
			if(level.contentEquals("global")) {
				commands = new String[]{
						System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "set", "config", "/section:isapiFilters",
						"/+[name='" + entry.getKey() + "',path='" + entry.getValue() + "']" };
			}
			else {
				commands = new String[]{
						System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "set", "config", websiteName, "/section:isapiFilters",
						"/+[name='" + entry.getKey() + "',path='" + entry.getValue() +"']"};
			}
			Runtime rt = Runtime.getRuntime();
			Process proc;
			try {
				proc = rt.exec(commands);
				BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String op = null;
				// Display output if available
				while ((op = stdInput.readLine()) != null) {
					IALog.log(op);
				}
				if (proc.waitFor() != 0) {
					continue;
				}
				
				IALog.log(Constants.UNINSTALLISAPI_RESTORE_SUCCESS1 + entry.getKey());
				// A filter counts as restored once appcmd has exited with status 0, so a failed
				// restore or an IOException leaves it counted as pending.
				numberOfFilters --;
			} catch (IOException | InterruptedException e) {e.printStackTrace();}
		}
		// Any uncounted filter makes the whole level report failure. For example, 3 filters with
		// one failed restore leaves 1 and returns false.
		if(numberOfFilters > 0) {
			IALog.log(Constants.UNINSTALLISAPI_RESTORE_FAIL);
			return false;
		}
		IALog.log(Constants.UNINSTALLISAPI_RESTORE_SUCCESS2);
		return true;
	}
	
	/**
	 * This function retrieve the value of ISAPI filters from the backup XML file.
	 * @param backupName: Name of the ISAPI backup XML file.
	 * @return Mapping of ASP.NET filter names to their paths, empty if none could be read.
	 */
	private HashMap<String, String> getISAPIFilterNames(String backupName){
		HashMap<String, String> isapiFilterNames = new HashMap<>();
		try {

			File fXmlFile = new File(backupName);
			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);

			//optional, but recommended
			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName("filter");

			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					// Only filters whose name contains asp.net, in any case, are collected. A duplicate
					// name keeps the last path read.
					if(eElement.getAttribute("name").toLowerCase().contains("asp.net")) {
						isapiFilterNames.put(eElement.getAttribute("name"), eElement.getAttribute("path"));
					}
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
		// Any exception, including a missing file, is printed and yields an empty map instead of
		// propagating.
		return isapiFilterNames;
	}
}
