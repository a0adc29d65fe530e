package com.adobe.coldfusion.lockdown.uninstall.windows;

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

/**
 * Reverts IIS request filtering for the chosen websites from a key/value backup file. Entries
 * under deleting keys are re-added and entries under adding keys are removed, and then the backup
 * folders and file are deleted.
 */
public class UninstallRequestDenyUrl {
	private String sep = File.separator, HOME, PROPERTIES_FILE, REQUEST_DENY_PATH;
	
	/**
	 * Constructor to intialize this class
	 * @param homeDir: passing the home directory of lockdown
	 */
	public UninstallRequestDenyUrl(String homeDir) {
		HOME = homeDir;
		// Despite the .xml name, this file is read with Properties.load as key=value text in
		// UTF-8.
		PROPERTIES_FILE = HOME + sep + "oldconfig_requestdeny.xml";
		REQUEST_DENY_PATH = HOME + sep + "Request_Deny_URL";
	}
	
	/**
	 * This function takes the users input on which website restore the URL request deny.
	 * @param websiteNames: A list of website names provided by the users
	 * @return True if everything goes well, False is anything throws an exceptions
	 */
	public boolean revertDeletedSettings(ArrayList<String> websiteNames) {
		IALog.log(Constants.UNINSTALLREQUESTDENY_START);
		
		if(!new File(PROPERTIES_FILE).exists()) {
			IALog.log(Constants.UNINSTALLREQUESTDENY_FAIL);
			return false;
		}
		
		HashMap<String, ArrayList<String>> allDeniedList = new HashMap<>();
		HashMap<String, ArrayList<String>> allAllowedList = new HashMap<>();
		HashMap<String, ArrayList<String>> allDeniedListToRemove = new HashMap<>();
		HashMap<String, ArrayList<String>> allAllowedListToRemove = new HashMap<>();
		ArrayList<String> foldersToDelete = new ArrayList<>();
		
		// Sites with no matching keys have no map entry; the helpers receive null and treat it as
		// nothing to do.
		if(getOldPropertiesToRestore(allDeniedList, allAllowedList, allDeniedListToRemove, allAllowedListToRemove, websiteNames, foldersToDelete)) {
			int i=0; 
			
			for(String websiteName : websiteNames) {
				
				ArrayList<String> allowedListToDeletePerWebsite = allAllowedListToRemove.get(websiteName);
				ArrayList<String> deniedListToDeletePerWebsite = allDeniedListToRemove.get(websiteName);
				
				ArrayList<String> allowedListToAddPerWebsite = allAllowedList.get(websiteName);
				ArrayList<String> deniedListToAddPerWebsite = allDeniedList.get(websiteName);
				
				// Removals run before additions, so a value listed under both an adding and a
				// deleting key ends up present. All three steps run; the site counts only when
				// each of them succeeded.
				boolean deleted = deleteSettings(websiteName, allowedListToDeletePerWebsite, deniedListToDeletePerWebsite);
				boolean denied = denyUrlSequences(websiteName, deniedListToAddPerWebsite);
				if(allowUrlSequences(websiteName, allowedListToAddPerWebsite) && denied && deleted) {
					i++;
				}
			}
			
			// Folders and the backup file are removed only when every requested site was counted;
			// otherwise they stay in place for another run.
			if(i == websiteNames.size()) {
				
				for(String folderToDelete: foldersToDelete) {
					deleteDirectoryIfExists(folderToDelete);
				}
				
				if(deleteFileIfExists(PROPERTIES_FILE)) {
					IALog.log(Constants.UNINSTALLREQUESTDENY_BACKUP_SUCCESS);
					IALog.log(Constants.UNINSTALLREQUESTDENY_SUCCESS);
					return true;
				}
			}
		}

		IALog.log(Constants.UNINSTALLREQUESTDENY_FAIL1);
		return false;
	}
	
	/**
	 * Sorts every backup entry into the four maps and the folder list by key prefix. Returns
	 * false only when reading the file throws, in which case no site is changed.
	 */
	private boolean getOldPropertiesToRestore(HashMap<String, ArrayList<String>> allDeniedList, HashMap<String, ArrayList<String>> allAllowedList, HashMap<String, ArrayList<String>> allDeniedListToRemove, HashMap<String, ArrayList<String>> allAllowedListToRemove, ArrayList<String> websiteNames, ArrayList<String> foldersToDelete) {
		
		Properties prop = new Properties();
		InputStream input = null;

		try {

			input = new FileInputStream(PROPERTIES_FILE);

			// load a properties file
			prop.load(new InputStreamReader(input, "UTF-8"));

			Enumeration<?> e = prop.propertyNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String value = prop.getProperty(key);
				
				for(String websitename : websiteNames) {
					// A key belongs to the site whose name starts it, so with sites Web and Web2 a
					// key for Web2 is collected only for Web2.
					if(key.startsWith(websitename + "_settings_deleting_deny_")) {
						
						if(allDeniedList.containsKey(websitename)) {
							ArrayList<String> listOfDeniedUrls = allDeniedList.get(websitename);
							listOfDeniedUrls.add(value);
							allDeniedList.put(websitename, listOfDeniedUrls);
						}
						else {
							ArrayList<String> listOfDeniedUrls = new ArrayList<>();
							listOfDeniedUrls.add(value);
							allDeniedList.put(websitename, listOfDeniedUrls);
						}
					}
					else if(key.startsWith(websitename + "_settings_deleting_alwaysallow_")) {
						
						if(allAllowedList.containsKey(websitename)) {
							ArrayList<String> listOfAllowedUrls = allAllowedList.get(websitename);
							listOfAllowedUrls.add(value);
							allAllowedList.put(websitename, listOfAllowedUrls);
						}
						else {
							ArrayList<String> listOfAllowedUrls = new ArrayList<>();
							listOfAllowedUrls.add(value);
							allAllowedList.put(websitename, listOfAllowedUrls);
						}
					}
					else if(key.startsWith(websitename + "_settings_adding_alwaysallow_")) {
						
						if(allAllowedListToRemove.containsKey(websitename)) {
							ArrayList<String> listOfAllowedUrls = allAllowedListToRemove.get(websitename);
							listOfAllowedUrls.add(value);
							allAllowedListToRemove.put(websitename, listOfAllowedUrls);
						}
						else {
							ArrayList<String> listOfAllowedUrls = new ArrayList<>();
							listOfAllowedUrls.add(value);
							allAllowedListToRemove.put(websitename, listOfAllowedUrls);
						}
					}
					else if(key.startsWith(websitename + "_settings_adding_deny_")) {
						
						if(allDeniedListToRemove.containsKey(websitename)) {
							ArrayList<String> listOfDeniedUrls = allDeniedListToRemove.get(websitename);
							listOfDeniedUrls.add(value);
							allDeniedListToRemove.put(websitename, listOfDeniedUrls);
						}
						else {
							ArrayList<String> listOfDeniedUrls = new ArrayList<>();
							listOfDeniedUrls.add(value);
							allDeniedListToRemove.put(websitename, listOfDeniedUrls);
						}
					}
					else if(key.equals(websitename + "_DenyUrlFilteringBackup_Folder")) {
						// Folder paths are deduplicated because several keys or sites can name the
						// same folder.
						if(!foldersToDelete.contains(value))
							foldersToDelete.add(value);
					}
				}

			}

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
		
		return true;
	}
	
	/**
	 * This function adds always allowed URLs into the website.
	 * @param websiteName: Name of the website to be affected
	 * @param allowList: a list of urls to add
	 * @return True if everything goes well.
	 */
	private boolean allowUrlSequences(String websiteName, ArrayList<String> allowList) {
		IALog.log(Constants.UNINSTALLREQUESTDENY_ALLOW_START);
		boolean restored = true;
		if(allowList != null) {
			if(allowList.size() > 0) {
				for(String items: allowList) {
					IALog.log(Constants.UNINSTALLREQUESTDENY_ALLOW_START2 + items);
					String[] commands = new String[]{
							System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "set", "config", websiteName,
							"-section:system.webServer/security/requestFiltering", "/+alwaysAllowedUrls.[url='" + items + "']"};
					Runtime rt = Runtime.getRuntime();
					try {
						// Each value runs its own appcmd call. A failed call is printed, the loop
						// moves on, and the method returns false.
						Process process = rt.exec(commands);
						BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

						StringBuilder str = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							str.append(line);
							str.append(System.getProperty("line.separator"));
						}

						IALog.log(str.toString());
						if(process.waitFor() != 0) {
							restored = false;
						}
					} catch (IOException e) { e.printStackTrace(); restored = false; }
					catch (InterruptedException e) { Thread.currentThread().interrupt(); return false; }
				}
			}
		}
		return restored;
	}

	/**
	 * This function adds denied URL sequences into the website.
	 * @param websiteName: Name of the website to be affected
	 * @param blockingList: a list of url sequences to add
	 * @return True if everything goes well.
	 */
	private boolean denyUrlSequences(String websiteName, ArrayList<String> blockingList) {
		IALog.log(Constants.UNINSTALLREQUESTDENY_DENY_START);
		boolean restored = true;
		
		if(blockingList != null) {
			if(blockingList.size() > 0) {
				for(String items: blockingList) {
					IALog.log(Constants.UNINSTALLREQUESTDENY_DENY_START2 + items);
					String[] commands = new String[]{
							System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "set", "config", websiteName,
							"-section:system.webserver/security/requestFiltering", "/+denyUrlSequences.[sequence='" + items + "']"}; 
					Runtime rt = Runtime.getRuntime();
					try {
						Process process = rt.exec(commands);
						BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

						StringBuilder str = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							str.append(line);
							str.append(System.getProperty("line.separator"));
						}

						IALog.log(str.toString());
						if(process.waitFor() != 0) {
							restored = false;
						}
					} catch (IOException e) { e.printStackTrace(); restored = false; }
					catch (InterruptedException e) { Thread.currentThread().interrupt(); return false; }
				}
			}
		}
		return restored;
	}

	/**
	 * This function deletes URL filtering from the website
	 * @param websiteName: Name of the IIS websites
	 * @return True if everything goes well
	 */
	private boolean deleteSettings(String websiteName, ArrayList<String> allowedList, ArrayList<String> deniedList) {
		IALog.log(Constants.UNINSTALLREQUESTDENY_DELETESETTINGS_START + websiteName);
		IALog.log(Constants.UNINSTALLREQUESTDENY_DELETESETTINGS_ALLOWED_START);
		boolean restored = true;
		if(allowedList != null) {
			if(allowedList.size() > 0) {
				for(String items: allowedList) {

					IALog.log(Constants.UNINSTALLREQUESTDENY_DELETESETTINGS_ALLOWED_START2 + items);

					String[] commands = new String[]{
							System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "set", "config", websiteName,
							"-section:system.webserver/security/requestFiltering", "/-alwaysAllowedUrls.[url='" + items + "']"
					};
					Runtime rt = Runtime.getRuntime();
					try {
						Process process = rt.exec(commands);
						BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

						StringBuilder str = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							str.append(line);
							str.append(System.getProperty("line.separator"));
						}

						IALog.log(str.toString());
						if(process.waitFor() != 0) {
							restored = false;
						}
					} catch (IOException e1) {
						e1.printStackTrace();
						restored = false;
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
						return false;
					}
				}
			}
		}

		IALog.log(Constants.UNINSTALLREQUESTDENY_DELETESETTINGS_DENY_START);
		if(deniedList != null) {
			if(deniedList.size() > 0) {
				for(String items: deniedList) {

					IALog.log(Constants.UNINSTALLREQUESTDENY_DELETESETTINGS_DENY_START2 + items);

					String[] commands = new String[]{
							System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "set", "config", websiteName,
							"-section:system.webserver/security/requestFiltering", "/-denyUrlSequences.[sequence='" + items + "']"
					};
					Runtime rt = Runtime.getRuntime();
					try {
						Process process = rt.exec(commands);
						BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

						StringBuilder str = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							str.append(line);
							str.append(System.getProperty("line.separator"));
						}

						IALog.log(str.toString());
						if(process.waitFor() != 0) {
							restored = false;
						}
					} catch (IOException e1) {
						e1.printStackTrace();
						restored = false;
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
						return false;
					}
				}
			}
		}

		return restored;
	}
	
	/**
	 * This function will help delete backup files.
	 * @param fileToCheckAndDelete: This is the file to delete from ColdFusion and website backup
	 * @return True if everything goes well
	 */
	private boolean deleteFileIfExists(String fileToCheckAndDelete) {
		
		File checkingPath = new File(fileToCheckAndDelete);
		
		IALog.log(Constants.DELETEFILE_START + fileToCheckAndDelete);
		
		// A missing file counts as success; only a failed delete of an existing file returns
		// false.
		if (checkingPath.exists() && checkingPath.isFile()) {
			IALog.log(Constants.DELETEFILE_MESSAGE);
			if(checkingPath.delete()) {
				IALog.log(Constants.DELETEFILE_SUCCESS);
				// The Request_Deny_URL tree is removed only after the backup file itself was
				// deleted.
				File backupXMLFile = new File(REQUEST_DENY_PATH);
				delete(backupXMLFile);
				IALog.log(Constants.DELETEFILE_SUCCESS2 + REQUEST_DENY_PATH);
			}
			else {
				IALog.log(Constants.DELETEFILE_FAIL);
				return false;
			}
		}
		else {
			IALog.log(Constants.DELETEFILE_FAIL2);
			return true;
		}
		
		return true;
	}
	
	/**
	 * We go into a directory, delete all sub files and directory underneath it
	 * @param f: File to delete
	 */
	private void delete(File f)
	{
		// Children go first because a non-empty directory cannot be deleted; failures are only
		// printed.
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				delete(c);
			}
		}
		if (!f.delete()) {
			try {
				throw new FileNotFoundException("Failed to delete file: " + f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This function will help to delete empty old directory.
	 * @param fileToCheckAndDelete: Check this folder
	 * @return True if everything goes well.
	 */
	private boolean deleteDirectoryIfExists(String fileToCheckAndDelete) {
		File checkingPath = new File(fileToCheckAndDelete);
		
		IALog.log(Constants.DELETEDIR_START + fileToCheckAndDelete);
		
		if(checkingPath.exists() && checkingPath.isDirectory()) {
			IALog.log(Constants.DELETEDIR_MESSAGE);
			// File.delete removes only an empty directory, so a folder that still has content is
			// kept and reported as failed. The caller ignores that result.
			if(checkingPath.delete()) {
				IALog.log(Constants.DELETEDIR_SUCCESS);
			}
			else {
				IALog.log(Constants.DELETEDIR_FAIL);
				return false;
			}
		}
		else {
			IALog.log(Constants.DELETEDIR_FAIL2);
			return true;
		}
		return true;
	}
}
