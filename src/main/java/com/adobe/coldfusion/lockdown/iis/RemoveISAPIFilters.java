package com.adobe.coldfusion.lockdown.iis;

import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Removes the IIS ISAPI filters whose names contain "asp.net", globally and for each website. The
 * section is first written as XML to backup files under HOME\ISAPIFilters, and revertISAPIFilters
 * later reads those files back.
 */
public class RemoveISAPIFilters {

	private String sep = File.separator;
	private String HOME;
	private String ISAPI_FILTER_PATH;
	private String ISAPI_FILTER_BACKUP_NAME;
	private String ISAPI_FILTER_BACKUP_PATH;

	// constructor to initialize the backup paths of the required configuration
	// settings
	public RemoveISAPIFilters(String homeDir) {
		HOME = homeDir;
		// Example: with homeDir C:\lockdown the global backup is
		// C:\lockdown\ISAPIFilters\ISAPIFilters.xml and a site's backup is
		// C:\lockdown\ISAPIFilters\Default Web Site\ISAPIFilters.xml.
		ISAPI_FILTER_PATH = HOME + this.sep + "ISAPIFilters";
		ISAPI_FILTER_BACKUP_NAME = "ISAPIFilters.xml";
		ISAPI_FILTER_BACKUP_PATH = ISAPI_FILTER_PATH + sep + ISAPI_FILTER_BACKUP_NAME;
	}

	/*
	 * Function : removeISAPIFilters Objective : Entrance function to start the
	 * entire remove ISAPI filter process Steps : Take the backup of the ISAPI
	 * Filter, retrieve ASP.NET ISAPI filters from the file and remove them,
	 * globally and for every website
	 */
	public boolean removeISAPIFilters(ArrayList<String> allWebsiteNames, Stack<State> state) {

		IALog.log(Constants.ISAPIFILTERS_START);

		// Counts down for every website that was handled successfully
		int numberOfWebsites = allWebsiteNames.size();
		// The filter names to remove are read back from this backup file, so the backup has to
		// succeed first. If it fails, the global filters stay and the websites are still
		// processed. The global outcome never affects the return value.
		if (takeBackup("", ISAPI_FILTER_BACKUP_PATH, "global")) {
			IALog.log(Constants.ISAPIFILTERS_BACKUP_SUCCESS);

			ArrayList<String> isapiFilterNames = new ArrayList<String>();
			HashMap<String, String> isapiFilterMapping = getISAPIFilterNames(ISAPI_FILTER_BACKUP_PATH);

			for (Map.Entry<String, String> entry : isapiFilterMapping.entrySet()) {
				isapiFilterNames.add(entry.getKey());
			}

			if (isapiFilterNames.size() <= 0) {
				IALog.log(Constants.ISAPIFILTERS_GETFILTERS_SUCCESS);
			} else {

				IALog.log(Constants.ISAPIFILTERS_REMOVEFILTERS_MESSAGE);

				if (removeTheFoundISAPIFilters(isapiFilterNames, "", "global")) {
					IALog.log(Constants.ISAPIFILTERS_SUCCESS);
				}
			}
		}

		for (String websiteName : allWebsiteNames) {

			// Path where the backup file of the website needs to be stored
			String path_to_check = ISAPI_FILTER_PATH + "\\" + websiteName + "\\" + ISAPI_FILTER_BACKUP_NAME;
			// Backslashes here and sep in revertISAPIFilters resolve to the same path on Windows,
			// where appcmd runs.
			String folder_to_check = ISAPI_FILTER_PATH + "\\" + websiteName;

			if (backupISAPIFilters(websiteName, path_to_check, folder_to_check)) {
				IALog.log(Constants.ISAPIFILTERS_GETFILTERS_START);

				// Retrieve special ISAPI Filters using the backup XML file
				// created
				ArrayList<String> isapiFilterNames = new ArrayList<String>();
				HashMap<String, String> isapiFilterMapping = getISAPIFilterNames(path_to_check);

				for (Map.Entry<String, String> entry : isapiFilterMapping.entrySet()) {
					isapiFilterNames.add(entry.getKey());
				}

				// A website with no matching filters counts as handled.
				if (isapiFilterNames.size() <= 0) {
					IALog.log(Constants.ISAPIFILTERS_GETFILTERS_SUCCESS);
					numberOfWebsites -= 1;
					continue;
				} else {
					IALog.log(Constants.ISAPIFILTERS_GETFILTERS_SUCCESS2);
				}

				if (removeTheFoundISAPIFilters(isapiFilterNames, websiteName, "all")) {
					numberOfWebsites -= 1;
				}
			}
		}

		// True only when every website was backed up and either had all its matching filters
		// removed or had none. With an empty website list this holds at once. The state is pushed
		// only here, so RollbackIIS calls the restore step only after a full success.
		if (numberOfWebsites == 0) {
			IALog.log(Constants.ISAPIFILTERS_SUCCESS2);
			state.push(State.removeISAPIFilters);
			return true;
		}
		return false;
	}

	/*
	 * Function : removeTheFoundISAPIFilters Objective : Remove the given ISAPI
	 * filters Steps : Run appcmd for every filter name, globally or for the
	 * given website
	 */
	private boolean removeTheFoundISAPIFilters(ArrayList<String> isapiFilterNames, String websiteName, String type) {
		// A filter counts as removed once appcmd could be started and its output was read to the
		// end. The exit code is not inspected.
		int numberOfFilters = isapiFilterNames.size();

		for (String filtername : isapiFilterNames) {
			IALog.log(Constants.ISAPIFILTERS_REMOVEFILTERS_START);

			String[] commands = null;

			// Exactly "global" edits the server-level section; any other type targets websiteName.
			if (type.contentEquals("global")) {
				commands = new String[] {
						System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "set",
						"config", "/section:isapiFilters", "/-[name='" + filtername + "']" };
			} else {
				commands = new String[] {
						System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "set",
						"config", "\"" + websiteName + "\"", "/section:isapiFilters",
						"/-[name='" + filtername + "']" };
			}

			Runtime rt = Runtime.getRuntime();
			Process proc;
			try {
				proc = rt.exec(commands);

				BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String op = null;
				// Reading the output to end of stream keeps the removals one after another.
				while ((op = stdInput.readLine()) != null) {
					IALog.log(op);
				}

				IALog.log(Constants.ISAPIFILTERS_REMOVEFILTERS_SUCCESS + filtername);
				numberOfFilters -= 1;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (numberOfFilters > 0) {
			IALog.log(Constants.ISAPIFILTERS_REMOVEFILTERS_FAIL);
			return false;
		} else {
			IALog.log(Constants.ISAPIFILTERS_REMOVEFILTERS_SUCCESS2);
			return true;
		}
	}

	/*
	 * Function : getISAPIFilterNames Objective : Get ISAPI filter names and
	 * their paths, store only filter names that contain asp.net Steps : Pick XML
	 * file and retrieve the tags of ASP.net from it
	 */
	private HashMap<String, String> getISAPIFilterNames(String backupName) {
		// Key is the filter name and value its path, since a restore needs both. Names match
		// case-insensitively, e.g. "ASP.NET_4.0_64bit". A repeated name keeps only its last path.
		HashMap<String, String> isapiFilterNames = new HashMap<String, String>();
		try {

			// Parses the backup XML file
			File fXmlFile = new File(backupName);
			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
			doc.getDocumentElement().normalize();

			IALog.log("Root element :" + doc.getDocumentElement().getNodeName());

			NodeList nList = doc.getElementsByTagName("filter");

			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					if (eElement.getAttribute("name").toLowerCase().contains("asp.net")) {
						isapiFilterNames.put(eElement.getAttribute("name"), eElement.getAttribute("path"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isapiFilterNames;
	}

	/*
	 * Function : backupISAPIFilters Objective : Check backup folder and file
	 * paths and take backups of ISAPI Filters Steps : Check the paths, take
	 * backups
	 */
	private boolean backupISAPIFilters(String websiteName, String path_to_check, String folder_to_check) {
		String path = folder_to_check;
		String filePath = path_to_check;

		// Checks if the required directory exists
		// If not creates a directory with the path specified
		File checkingPath = new File(path);
		// An earlier backup is deleted first, so the existence check in takeBackup only passes for
		// a file written in this run. If that delete fails, no new backup is taken.
		if (checkingPath.exists() && checkingPath.isDirectory()) {
			// Deletes the file if it exists or continues further
			if (deleteFileIfExists(filePath) && takeBackup(websiteName, filePath, "all")) {
				IALog.log(Constants.ISAPIFILTERS_BACKUP_SUCCESS2 + websiteName);
				return true;
			}
		} else {
			File dir = new File(path);
			// mkdirs fails, for example, when a plain file already has this path; then no backup
			// is taken.
			boolean successful = dir.mkdirs();
			if (successful && takeBackup(websiteName, filePath, "all")) {
				IALog.log(Constants.ISAPIFILTERS_BACKUP_SUCCESS2 + websiteName);
				return true;
			}
		}
		return false;
	}

	/*
	 * Function : takeBackup Objective : Create a backup of ISAPI Filters
	 * Steps : Check the existence of ISAPIFilters directory, take backup into
	 * path to check and verify if the backup operation was successful
	 */
	private boolean takeBackup(String websiteName, String filePath, String type) {
		// Command to list the ISAPI filters section as XML
		String[] commands = null;

		// Per-site folders are created by backupISAPIFilters; this only makes sure the shared root
		// exists.
		File folderPath = new File(ISAPI_FILTER_PATH);
		if (!folderPath.exists()) {
			folderPath.mkdirs();
		}

		if (type.contentEquals("global")) {
			commands = new String[] { System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe",
					"list", "config", "/section:isapiFilters", "/xml" };
		} else {
			commands = new String[] { System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe",
					"list", "config", "\"" + websiteName + "\"", "/section:isapiFilters", "/xml" };
		}

		Runtime rt = Runtime.getRuntime();
		Process proc;
		try {
			proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			StringBuilder str = new StringBuilder();
			String line = null;

			while ((line = stdInput.readLine()) != null) {
				// Lines are rejoined with the platform separator; the result overwrites filePath
				// as UTF-8.
				str.append(line);
				str.append(System.getProperty("line.separator"));
			}

			PrintWriter writer = new PrintWriter(filePath, "UTF-8");
			writer.print(str.toString());
			writer.close();

			// The only check is that the file exists, so empty appcmd output still counts as a
			// backup.
			if (checkFileExists(filePath, filePath, "file")) {
				IALog.log(Constants.ISAPIFILTERS_BACKUP_SUCCESS3);
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/*
	 * Function : checkFileExists Objective : Common function for a directory
	 * and file exists check
	 */
	private boolean checkFileExists(String nameToCheck, String pathToCheck, String type) {
		File checkingPath;

		// Types are matched with contains and "directory" is tried first; any other type returns
		// false. For "file" only nameToCheck is used.
		if (type.contains("directory")) {
			checkingPath = new File(pathToCheck + "\\" + nameToCheck);
			if (checkingPath.exists() && checkingPath.isDirectory()) {
				return true;
			} else {
				return false;
			}
		} else if (type.contains("file")) {
			checkingPath = new File(nameToCheck);
			if (checkingPath.exists() && checkingPath.isFile()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/*
	 * Function : deleteFileIfExists Objective : Check if a particular XML file
	 * exists Steps : Delete the file, if exists
	 */
	private boolean deleteFileIfExists(String fileToCheckAndDelete) {
		File checkingPath;

		checkingPath = new File(fileToCheckAndDelete);
		IALog.log(Constants.DELETEFILE_START + fileToCheckAndDelete);

		// Returns true when there is nothing to delete; false only when an existing file can't be
		// removed.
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
			return true;
		}
	}

	/*
	 * Function : revertISAPIFilters Objective : Revert the changes made by removal
	 * of ISAPI Filters Steps : Restore the ISAPI filters from the backup files,
	 * globally and for every website, then delete the backup files
	 */
	@SuppressWarnings("resource")
	public boolean revertISAPIFilters(ArrayList<String> websiteNames) {
		IALog.log(Constants.ROLLBACK_ISAPI_START);

		// Without the global backup nothing is restored and no backup is deleted.
		if (!(new File(ISAPI_FILTER_BACKUP_PATH)).exists()) {
			IALog.log(Constants.ROLLBACK_ISAPI_FAIL);
			return false;
		}

		int numberOfWebsites = websiteNames.size();

		IALog.log(Constants.ROLLBACK_ISAPI_GETFILTERS_START);

		ArrayList<String> isapiFilterNames = new ArrayList<String>();
		HashMap<String, String> isapiFilterMapping = getISAPIFilterNames(ISAPI_FILTER_BACKUP_PATH);

		for (Map.Entry<String, String> entry : isapiFilterMapping.entrySet()) {
			isapiFilterNames.add(entry.getKey());
		}
		if (isapiFilterNames.size() <= 0) {
			IALog.log(Constants.ROLLBACK_ISAPI_GETFILTERS_FAIL);
		} else {
			IALog.log(Constants.ROLLBACK_ISAPI_GETFILTERS_SUCCESS1);
			if (restoreTheFoundISAPIFilters(isapiFilterMapping, "", "global")) {
				IALog.log(Constants.ROLLBACK_ISAPI_GETFILTERS_SUCCESS2);
			}
		}

		for (String websiteName : websiteNames) {
			String path_to_check = ISAPI_FILTER_PATH + sep + websiteName + sep + ISAPI_FILTER_BACKUP_NAME;

			IALog.log(Constants.ROLLBACK_ISAPI_GETFILTERS_WEBSITE_START + websiteName);

			// Retrieve special ISAPI Filters using the backup XML file created
			ArrayList<String> isapiFilterNames_individual = new ArrayList<String>();
			HashMap<String, String> isapiFilterMapping_individual = getISAPIFilterNames(path_to_check);

			for (Map.Entry<String, String> entry : isapiFilterMapping_individual.entrySet()) {
				isapiFilterNames_individual.add(entry.getKey());
			}

			if (isapiFilterNames_individual.size() <= 0) {
				IALog.log(Constants.ROLLBACK_ISAPI_GETFILTERS_WEBSITE_FAIL);
				continue;
			} else {
				IALog.log(Constants.ROLLBACK_ISAPI_GETFILTERS_WEBSITE_SUCCESS);
			}

			if (restoreTheFoundISAPIFilters(isapiFilterMapping_individual, websiteName, "all")) {
				IALog.log(Constants.ROLLBACK_ISAPI_GETFILTERS_WEBSITE_SUCCESS2);
				numberOfWebsites -= 1;
			}
		}

		// Sites whose backup has no matching filters never count down, so this message appears
		// only when every site had filters restored. The count does not affect the return value.
		if (numberOfWebsites == 0) {
			IALog.log(Constants.ROLLBACK_ISAPI_SUCCESS);
		}

		// The backup folder is removed whatever the restore results were, so a second revert stops
		// at the missing global backup.
		if (deleteBackupFiles()) {
			IALog.log(Constants.ROLLBACK_ISAPI_BACKUP_SUCCESS);

			IALog.log(Constants.ROLLBACK_ISAPI_SUCCESS3);
			// deleteBackupFiles always returns true, so this method returns true whenever the
			// global backup existed.
			return true;
		} else {
			IALog.log(Constants.ROLLBACK_ISAPI_FAIL2);
			return false;
		}
	}

	/*
	 * Function : deleteBackupFiles Objective : Delete the permanent storage or
	 * the backup space
	 */
	private boolean deleteBackupFiles() {
		File backupXMLFile = new File(ISAPI_FILTER_PATH);
		// Removes the backup directory if exists
		delete(backupXMLFile);

		IALog.log(Constants.ROLLBACK_ISAPI_BACKUP_SUCCESS2 + ISAPI_FILTER_PATH);
		return true;
	}

	/*
	 * Function : delete Objective : Delete a file Steps : Delete a file by
	 * looping through available files
	 */
	private void delete(File f) {
		// Children are deleted first because File.delete fails on a non-empty directory. Failures
		// are only printed, never returned.
		if (f.isDirectory()) {
			for (File c : f.listFiles())
				delete(c);
		}
		if (!f.delete())
			try {
				throw new FileNotFoundException(Constants.ROLLBACK_ISAPI_BACKUP_FAIL + f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
	}

	/*
	 * Function : restoreTheFoundISAPIFilters Objective : Restore ISAPI Filters
	 * Steps : Run appcmd for every filter name and path, globally or for the
	 * given website
	 */
	private boolean restoreTheFoundISAPIFilters(HashMap<String, String> isapiFilterMapping, String websiteName,
			String level) {
		// Same counting rule as removal: a filter counts once appcmd ran and its output was read
		// to the end.
		int numberOfFilters = isapiFilterMapping.size();
		for (Map.Entry<String, String> entry : isapiFilterMapping.entrySet()) {
			IALog.log(Constants.ROLLBACK_ISAPI_RESTORE_START);

			String[] commands = null;

			if (level.contentEquals("global")) {
				// "/+[...]" adds the entry back with the name and path recorded in the backup.
				commands = new String[] {
						System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "set",
						"config", "/section:isapiFilters",
						"/+[name='" + entry.getKey() + "',path='" + entry.getValue() + "']" };
			} else {
				commands = new String[] {
						System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "set",
						"config", "\"" + websiteName + "\"", "/section:isapiFilters",
						"/+[name='" + entry.getKey() + "',path='" + entry.getValue() + "']" };
			}

			Runtime rt = Runtime.getRuntime();
			Process proc;
			try {
				proc = rt.exec(commands);

				BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String op = null;
				while ((op = stdInput.readLine()) != null) {
					IALog.log(op);
				}

				IALog.log(Constants.ROLLBACK_ISAPI_RESTORE_SUCCESS1 + entry.getKey());
				numberOfFilters -= 1;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (numberOfFilters > 0) {
			IALog.log(Constants.ROLLBACK_ISAPI_RESTORE_FAIL);
			return false;
		} else {
			IALog.log(Constants.ROLLBACK_ISAPI_RESTORE_SUCCESS2);
			return true;
		}
	}
}
