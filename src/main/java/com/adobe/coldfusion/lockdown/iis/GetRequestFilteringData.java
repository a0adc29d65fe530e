/*
 * Changes IIS request filtering for a list of websites by running appcmd.exe, and keeps a journal
 * so the changes can be undone. For each website, the current requestFiltering section is saved as
 * XML under the Request_Deny_URL folder. The deny URL sequences and always allowed URLs found in
 * that XML are then removed, and the given ones are added. Each removal and addition is recorded
 * as a key in a Properties object that all methods share, and after each step that object is
 * rewritten to oldconfig_requestdeny.xml. The revert path reads that file back, removes what was
 * added, re-adds what was removed, and then deletes the backup folders and the file.
 */
package com.adobe.coldfusion.lockdown.iis;

import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All methods share the props journal and the two parsed lists held in fields, so calls on one
 * instance change common state.
 */
public class GetRequestFilteringData
{

	private String HOME;
	/**
	 * Root folder for backups; each website gets a subfolder named after it that holds
	 * getRequestFiltering.xml, e.g. home\Request_Deny_URL\Site1\getRequestFiltering.xml.
	 */
	private String REQUEST_DENY_PATH;
	private String GET_DEFAULT_REQUEST_FILTERING_FILENAME;
	/**
	 * Always allowed URLs that printNote collected from the current backup; deleteExistingSettings
	 * clears and refills this list for each website.
	 */
	private ArrayList<String> allowedListDenyUrlSequences;
	/**
	 * Deny URL sequences that printNote collected from the current backup, filled and cleared the
	 * same way as the allowed list.
	 */
	private ArrayList<String> deniedListDenyUrlSequences;
	private String PROPERTIES_FILE;
	/**
	 * Journal of every change, keyed as website name plus action prefix plus counter, e.g.
	 * Site1_settings_adding_deny_1; it is loaded once in the constructor and written back by
	 * writePropertiesFile.
	 */
	private Properties props;

	public GetRequestFilteringData(String homeDir)
	{
		HOME = homeDir;
		REQUEST_DENY_PATH = HOME + sep + "Request_Deny_URL";
		GET_DEFAULT_REQUEST_FILTERING_FILENAME = "getRequestFiltering.xml";
		allowedListDenyUrlSequences = new ArrayList<String>();
		deniedListDenyUrlSequences = new ArrayList<String>();
		PROPERTIES_FILE = HOME + sep + "oldconfig_requestdeny.xml";
		// Loading the existing file keeps entries recorded by an earlier run, so a revert still
		// sees them; a missing file gives an empty journal.
		props = createPropertiesObject(PROPERTIES_FILE);
	}

	/*
	 * For each website: 1) Back up the current request filtering section into
	 * Request_Deny_URL/<<Website Name>>/getRequestFiltering.xml, creating the
	 * folder if needed. Websites whose backup fails are skipped. 2) Remove the
	 * existing deny URL sequences and always allowed URLs listed in the
	 * backup. 3) Add the given deny URL sequences and always allowed URLs. If
	 * step 2 or 3 fails, all changes are reverted. Every change is recorded in
	 * the properties file.
	 */

	public boolean getRequestDenyBackup(ArrayList<String> websiteNames, ArrayList<String> blockingList, ArrayList<String> allowedList, Stack<State> state)
	{
		/* Get the Request deny filter data */
		IALog.log(Constants.REQUESTFILTERING_BACKUP_START);
		// Websites are handled one at a time; a failure on a later website reverts every name in
		// the list, including websites already finished.
		for (String websiteName : websiteNames)
		{
			IALog.log(Constants.REQUESTFILTERING_MESSAGE + websiteName);
			// The backup comes first because deleteExistingSettings reads the entries to remove
			// from the XML file this step writes.
			if (!getRequestFilteringBackup(websiteName))
			{
				continue;
			}
			else
			{
				// The backup folder key is persisted before anything changes, so a revert can find
				// and delete the folder.
				writePropertiesFile(props);
			}

			/* Delete existing deny and allow settings */
			if (!deleteExistingSettings(websiteName, GET_DEFAULT_REQUEST_FILTERING_FILENAME))
			{
				/* If it fails, we need to revert, do not retry */
				IALog.log(Constants.REQUESTFILTERING_REVERT_START);
				// The revert reads the properties file, not the in-memory journal, so it sees only
				// what earlier writes persisted.
				revertDeletedSettings(websiteNames);
				return false;
			}
			else
			{
				writePropertiesFile(props);
			}

			/* Add the deny URL sequences */
			if (!denyUrlSequences(websiteName, blockingList))
			{
				// The entries added before the failure are written first, so the revert removes them.
				writePropertiesFile(props);
				IALog.log(Constants.REQUESTFILTERING_REVERT_START);
				revertDeletedSettings(websiteNames);
				return false;
			}
			else
			{
				writePropertiesFile(props);
			}
			if (!allowUrlSequences(websiteName, allowedList))
			{
				// The entries added before the failure are written first, so the revert removes them.
				writePropertiesFile(props);
				IALog.log(Constants.REQUESTFILTERING_REVERT_START);
				revertDeletedSettings(websiteNames);
				return false;
			}
			else
			{
				writePropertiesFile(props);
			}
			IALog.log(Constants.REQUESTFILTERING_SUCCESS + websiteName);
		}

		// The state marker is pushed only after the loop completes, so a caller unwinding the
		// stack knows this step finished; websites skipped for a failed backup still lead here and
		// to true.
		state.push(State.getRequestFilteringData);
		return true;
	}

	/*
	 * Reads the recorded changes from the properties file, removes the added
	 * entries and restores the deleted ones for each website. When every
	 * website was restored, the backup folders and the properties file are
	 * deleted.
	 */
	public boolean revertDeletedSettings(ArrayList<String> websiteNames)
	{
		// allDeniedList and allAllowedList gather values that were removed and must be re-added;
		// the two ToRemove maps gather values that were added and must be removed again.
		HashMap<String, ArrayList<String>> allDeniedList = new HashMap<String, ArrayList<String>>();
		HashMap<String, ArrayList<String>> allAllowedList = new HashMap<String, ArrayList<String>>();
		HashMap<String, ArrayList<String>> allDeniedListToRemove = new HashMap<String, ArrayList<String>>();
		HashMap<String, ArrayList<String>> allAllowedListToRemove = new HashMap<String, ArrayList<String>>();
		ArrayList<String> foldersToDelete = new ArrayList<String>();

		// If the journal file cannot be opened or read, the method returns false without touching
		// IIS.
		if (getOldPropertiesToRestore(allDeniedList, allAllowedList, allDeniedListToRemove, allAllowedListToRemove, websiteNames, foldersToDelete))
		{
			int i = 0;
			for (String websiteName : websiteNames)
			{
				// A lookup gives null for a website with no recorded keys; deleteSettings,
				// denyUrlSequences and allowUrlSequences all treat null as nothing to do, so such
				// a website counts as restored.
				ArrayList<String> allowedListToDeletePerWebsite = allAllowedListToRemove.get(websiteName);
				ArrayList<String> deniedListToDeletePerWebsite = allDeniedListToRemove.get(websiteName);
				ArrayList<String> allowedListToAddPerWebsite = allAllowedList.get(websiteName);
				ArrayList<String> deniedListToAddPerWebsite = allDeniedList.get(websiteName);

				if (deleteSettings(websiteName, allowedListToDeletePerWebsite, deniedListToDeletePerWebsite))
				{
					// Added entries are removed before removed ones are re-added, so a value found
					// in both lists ends up present.
					if (denyUrlSequences(websiteName, deniedListToAddPerWebsite) && allowUrlSequences(websiteName, allowedListToAddPerWebsite))
					{
						// i counts fully restored websites; with three names and one failure it
						// ends at 2, and no cleanup happens.
						i++;
					}
				}
			}

			// Cleanup runs only when every website was restored, so a partial revert leaves the
			// folders and the journal in place for another attempt.
			if (i == websiteNames.size())
			{
				for (String folderToDelete : foldersToDelete)
				{
					deleteDirectoryIfExists(folderToDelete);
				}

				// The revert returns true even if the journal file cannot be deleted; only the
				// success message depends on the delete.
				if (deleteFileIfExists(PROPERTIES_FILE))
				{
					IALog.log(Constants.REQUESTFILTERING_REVERT_SUCCESS);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Sorts each journal key into the four maps and the folder list by matching website name plus
	 * prefix. Properties enumerates in hash order, so values land in each list in that order
	 * rather than by numeric suffix. Returns false only when the file cannot be opened or read.
	 */
	private boolean getOldPropertiesToRestore(HashMap<String, ArrayList<String>> allDeniedList, HashMap<String, ArrayList<String>> allAllowedList,
			HashMap<String, ArrayList<String>> allDeniedListToRemove, HashMap<String, ArrayList<String>> allAllowedListToRemove, ArrayList<String> websiteNames,
			ArrayList<String> foldersToDelete)
	{
		InputStream input = null;
		Properties prop = new Properties();
		try
		{
			input = new FileInputStream(PROPERTIES_FILE);
			prop.load(new InputStreamReader(input, "UTF-8"));

			Enumeration<?> e = prop.propertyNames();
			while (e.hasMoreElements())
			{
				String key = (String) e.nextElement();
				String value = prop.getProperty(key);
				// Each key is tested against every website name, so keys for websites not in the
				// list are ignored.
				for (String websitename : websiteNames)
				{
					/* Get Deleting deny values for each websitename */
					if (key.startsWith(websitename + "_settings_deleting_deny_"))
					{
						if (allDeniedList.containsKey(websitename))
						{
							ArrayList<String> listOfDeniedUrls = allDeniedList.get(websitename);
							listOfDeniedUrls.add(value);
							allDeniedList.put(websitename, listOfDeniedUrls);
						}
						else
						{
							ArrayList<String> listOfDeniedUrls = new ArrayList<String>();
							listOfDeniedUrls.add(value);
							allDeniedList.put(websitename, listOfDeniedUrls);
						}
					}
					/* Get Deleting alwaysallow values for each websitename */
					else if (key.startsWith(websitename + "_settings_deleting_alwaysallow_"))
					{
						if (allAllowedList.containsKey(websitename))
						{
							ArrayList<String> listOfAllowedUrls = allAllowedList.get(websitename);
							listOfAllowedUrls.add(value);
							allAllowedList.put(websitename, listOfAllowedUrls);
						}
						else
						{
							ArrayList<String> listOfAllowedUrls = new ArrayList<String>();
							listOfAllowedUrls.add(value);
							allAllowedList.put(websitename, listOfAllowedUrls);
						}
					}
					/* Get Adding alwaysallow values for each websitename */
					else if (key.startsWith(websitename + "_settings_adding_alwaysallow_"))
					{
						if (allAllowedListToRemove.containsKey(websitename))
						{
							ArrayList<String> listOfAllowedUrls = allAllowedListToRemove.get(websitename);
							listOfAllowedUrls.add(value);
							allAllowedListToRemove.put(websitename, listOfAllowedUrls);
						}
						else
						{
							ArrayList<String> listOfAllowedUrls = new ArrayList<String>();
							listOfAllowedUrls.add(value);
							allAllowedListToRemove.put(websitename, listOfAllowedUrls);
						}
					}
					/* Get Adding deny values for each websitename */
					else if (key.startsWith(websitename + "_settings_adding_deny_"))
					{
						if (allDeniedListToRemove.containsKey(websitename))
						{
							ArrayList<String> listOfDeniedUrls = allDeniedListToRemove.get(websitename);
							listOfDeniedUrls.add(value);
							allDeniedListToRemove.put(websitename, listOfDeniedUrls);
						}
						else
						{
							ArrayList<String> listOfDeniedUrls = new ArrayList<String>();
							listOfDeniedUrls.add(value);
							allDeniedListToRemove.put(websitename, listOfDeniedUrls);
						}
					}
					/* Get all folders which needs to be deleted */
					else if (key.equals(websitename + "_DenyUrlFilteringBackup_Folder"))
					{
						// The contains check keeps each folder path in the list once.
						if (!foldersToDelete.contains(value))
						{
							foldersToDelete.add(value);
						}
					}
				}
			}
			return true;

		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// The InputStreamReader wraps this stream, so closing input releases the file.
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Adds each URL to the website's alwaysAllowedUrls collection, running one appcmd process per
	 * entry, and records each accepted URL as _settings_adding_alwaysallow_<n>. A null or empty
	 * list counts as success. Example: for [a, b, c] where appcmd rejects b, keys _1=a and _2=c
	 * are set and false is returned.
	 */
	private boolean allowUrlSequences(String websiteName, ArrayList<String> allowList)
	{
		IALog.log(Constants.REQUESTFILTERING_ALLOW_START);
		if ((allowList != null) && (allowList.size() != 0))
		{
			int i = 1;
			boolean added = true;
			for (String items : allowList)
			{
				IALog.log(Constants.REQUESTFILTERING_ALLOW_MESSAGE + items);
				// '/+' adds an element to the collection named by the selector, here an
				// alwaysAllowedUrls entry with the given url; the appcmd path is built from the
				// WINDIR variable.
				String[] commands =
				{ System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "set", "config", "\"" + websiteName + "\"",
						"-section:system.webServer/security/requestFiltering", "/+\"alwaysAllowedUrls.[url='" + items + "']\"" };
				Runtime rt = Runtime.getRuntime();
				try
				{
					Process proc = rt.exec(commands);
					BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
					StringBuilder output = new StringBuilder();
					String line = null;
					// All standard output is read before waitFor, so a full output pipe cannot
					// stall the child process and the wait.
					while ((line = stdInput.readLine()) != null)
					{
						output.append(line);
						output.append(System.getProperty("line.separator"));
					}
					IALog.log(output.toString());
					// An entry appcmd refused is not recorded, and the step fails once the rest were tried.
					if (proc.waitFor() != 0)
					{
						added = false;
						continue;
					}
					props.setProperty(websiteName + "_settings_adding_alwaysallow_" + i, items);
					// The counter advances only when the entry was added, so a failure leaves no key
					// and no gap.
					i++;
				}
				catch (IOException | InterruptedException e)
				{
					// An exception on one entry marks the step failed, but the loop goes on with
					// the rest.
					e.printStackTrace();
					added = false;
				}
			}
			return added;
		}
		return true;
	}

	/**
	 * Same procedure as allowUrlSequences, but for the denyUrlSequences collection, recording
	 * accepted entries as _settings_adding_deny_<n>.
	 */
	private boolean denyUrlSequences(String websiteName, ArrayList<String> blockingList)
	{
		IALog.log(Constants.REQUESTFILTERING_DENY_START);
		if ((blockingList != null) && (blockingList.size() != 0))
		{
			// The counter restarts at 1 on each call, so a second call for the same website
			// overwrites the keys of the first.
			int i = 1;
			boolean added = true;
			for (String items : blockingList)
			{
				IALog.log(Constants.REQUESTFILTERING_DENY_MESSAGE + items);
				String[] commands =
				{ System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "set", "config", "\"" + websiteName + "\"",
						"-section:system.webserver/security/requestFiltering", "/+\"denyUrlSequences.[sequence='" + items + "']\"" };
				Runtime rt = Runtime.getRuntime();
				try
				{
					Process proc = rt.exec(commands);
					BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
					StringBuilder output = new StringBuilder();
					String line = null;
					while ((line = stdInput.readLine()) != null)
					{
						output.append(line);
						output.append(System.getProperty("line.separator"));
					}
					IALog.log(output.toString());
					// An entry appcmd refused is not recorded, and the step fails once the rest were tried.
					if (proc.waitFor() != 0)
					{
						added = false;
						continue;
					}
					props.setProperty(websiteName + "_settings_adding_deny_" + i, items);
					i++;
				}
				catch (IOException | InterruptedException e)
				{
					e.printStackTrace();
					added = false;
				}
			}
			return added;
		}
		return true;
	}

	/**
	 * Parses the website's backup XML, collects its existing entries into the field lists, and
	 * removes them from IIS through deleteSettings. Returns false when the backup is missing,
	 * cannot be parsed or has no nodes.
	 */
	private boolean deleteExistingSettings(String websiteName, String xml_file_name_with_backup)
	{
		IALog.log(Constants.REQUESTFILTERING_DELETEEXISTING_START + websiteName);
		String readSettings = REQUEST_DENY_PATH + "\\" + websiteName + "\\" + xml_file_name_with_backup;
		File checkingPath = new File(readSettings);
		/* If the file does not exist */
		if ((!checkingPath.exists()) && (!checkingPath.isFile()))
		{
			IALog.log(Constants.REQUESTFILTERING_DELETEEXISTING_MESSAGE + websiteName);
			return false;
		}
		else
		{
			try
			{
				File fXmlFile = new File(readSettings);
				// The builder comes from the XMLUtils factory; a parse error on malformed appcmd
				// output is caught below and turned into false.
				DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(fXmlFile);
				doc.getDocumentElement().normalize();
				if (!doc.hasChildNodes())
				{
					return false;
				}
				// Fills the instance lists from the parsed backup. Those lists are cleared first,
				// so they hold only the values collected for this website.
				allowedListDenyUrlSequences.clear();
				deniedListDenyUrlSequences.clear();
				// 'none' is a starting parent name that matches neither collection, so only
				// elements below denyUrlSequences or alwaysAllowedUrls are collected.
				printNote(doc.getChildNodes(), "none");
				IALog.log(Constants.REQUESTFILTERING_DELETEEXISTING_MESSAGE2 + websiteName);
				if (deleteSettings(websiteName, allowedListDenyUrlSequences, deniedListDenyUrlSequences))
				{
					IALog.log(Constants.REQUESTFILTERING_DELETEEXISTING_SUCCESS);
					return true;
				}
				else
				{
					IALog.log(Constants.REQUESTFILTERING_DELETEEXISTING_FAIL);
					return false;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Removes each given always allowed URL and deny sequence with appcmd's '/-' syntax and
	 * records each as a _settings_deleting_* key with its own counter. An entry is recorded once
	 * the process output is read, whatever appcmd's exit status; an IOException skips only that
	 * entry's key. Returns true in every case, null lists included.
	 */
	private boolean deleteSettings(String websiteName, ArrayList<String> allowedList, ArrayList<String> deniedList)
	{
		IALog.log(Constants.REQUESTFILTERING_DELETEEXISTING_MESSAGE3 + websiteName);
		/* Remove the already existing always allowed URLs */
		IALog.log(Constants.REQUESTFILTERING_DELETEEXISTING_MESSAGE4);
		int i = 1;
		if (allowedList != null)
		{
			for (String items : allowedList)
			{
				IALog.log(Constants.REQUESTFILTERING_DELETEEXISTING_MESSAGE5 + items);
				String[] commands =
				{ System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "set", "config", "\"" + websiteName + "\"",
						"-section:system.webserver/security/requestFiltering", "/-\"alwaysAllowedUrls.[url='" + items + "']\"" };
				Runtime rt = Runtime.getRuntime();
				try
				{
					Process proc = rt.exec(commands);
					BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
					StringBuilder output = new StringBuilder();
					String line = null;
					while ((line = stdInput.readLine()) != null)
					{
						output.append(line);
						output.append(System.getProperty("line.separator"));
					}
					IALog.log(output.toString());
					// Recording the removed value lets a revert add it back; the counter keeps
					// keys distinct, e.g. /a and /b become _1 and _2.
					props.setProperty(websiteName + "_settings_deleting_alwaysallow_" + i, items);
					i++;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		/* Now remove the already existing deny sequences */
		IALog.log(Constants.REQUESTFILTERING_DELETEEXISTING_MESSAGE6);
		// The deny counter can restart at 1 because its keys use a different prefix.
		i = 1;
		if (deniedList != null)
		{
			for (String items : deniedList)
			{
				IALog.log("Trying to remove the setting: " + items);
				String[] commands =
				{ System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "set", "config", "\"" + websiteName + "\"",
						"-section:system.webserver/security/requestFiltering", "/-\"denyUrlSequences.[sequence='" + items + "']\"" };
				Runtime rt = Runtime.getRuntime();
				try
				{
					Process proc = rt.exec(commands);
					BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
					StringBuilder output = new StringBuilder();
					String line = null;
					while ((line = stdInput.readLine()) != null)
					{
						output.append(line);
						output.append(System.getProperty("line.separator"));
					}
					IALog.log(output.toString());
					props.setProperty(websiteName + "_settings_deleting_deny_" + i, items);
					i++;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Writes the output of appcmd list config for the website's requestFiltering section, in XML
	 * form, to the website's getRequestFiltering.xml. An existing folder has its old backup file
	 * removed first; a missing folder is created with mkdirs. Returns true only when the file
	 * exists after writing.
	 */
	private boolean getRequestFilteringBackup(String websiteName)
	{
		IALog.log(Constants.REQUESTFILTERING_BACKUP_START2 + websiteName);
		File checkingPath = new File(REQUEST_DENY_PATH + "\\" + websiteName);
		String path = REQUEST_DENY_PATH + "\\" + websiteName;
		if ((checkingPath.exists()) && (checkingPath.isDirectory()))
		{
			IALog.log(Constants.REQUESTFILTERING_BACKUP_MESSAGE);
			// The folder key is recorded before the backup is taken, so a revert can remove the
			// folder even if this call fails later.
			props.setProperty(websiteName + "_DenyUrlFilteringBackup_Folder", REQUEST_DENY_PATH + "\\" + websiteName);
			// deleteFileIfExists also returns true when no old file is there, so only a failed
			// delete stops the backup.
			if (deleteFileIfExists(path + "\\" + GET_DEFAULT_REQUEST_FILTERING_FILENAME))
			{
				IALog.log(Constants.REQUESTFILTERING_BACKUP_MESSAGE2);
				String[] commands =
				{ System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "list", "config", "\"" + websiteName + "\"",
						"-section:system.webserver/security/requestFiltering", "/xml" };
				Runtime rt = Runtime.getRuntime();
				try
				{
					Process proc = rt.exec(commands);
					BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
					StringBuilder output = new StringBuilder();
					String line = null;
					while ((line = stdInput.readLine()) != null)
					{
						output.append(line);
						output.append(System.getProperty("line.separator"));
					}
					// The file holds whatever appcmd printed; the exit status is not read, so the
					// check below proves only that the file was written.
					PrintWriter writer = new PrintWriter(path + "\\" + GET_DEFAULT_REQUEST_FILTERING_FILENAME, "UTF-8");
					writer.print(output.toString());
					writer.close();
					// For type 'file', checkFileExists uses the first argument as the full path
					// and ignores the second.
					if (!checkFileExists(path + "\\" + GET_DEFAULT_REQUEST_FILTERING_FILENAME, path, "file"))
					{
						IALog.log(Constants.REQUESTFILTERING_BACKUP_FAIL);
						return false;
					}
					// This key points at the backup file itself, separate from the folder key.
					props.setProperty(websiteName + "_DenyUrlFilteringBackup", path + "\\" + GET_DEFAULT_REQUEST_FILTERING_FILENAME);
					IALog.log(Constants.REQUESTFILTERING_BACKUP_SUCCESS);

					return true;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

		}
		else
		{
			File dir = new File(path);
			// mkdirs also creates Request_Deny_URL itself when the first website is handled.
			boolean successful = dir.mkdirs();
			if (successful)
			{
				IALog.log(Constants.REQUESTFILTERING_BACKUP_SUCCESS2 + path);
				props.setProperty(websiteName + "_DenyUrlFilteringBackup_Folder", REQUEST_DENY_PATH + "\\" + websiteName);
				IALog.log(Constants.REQUESTFILTERING_BACKUP_MESSAGE2);
				String[] commands =
				{ System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "list", "config", "\"" + websiteName + "\"",
						"-section:system.webserver/security/requestFiltering", "/xml" };
				Runtime rt = Runtime.getRuntime();
				try
				{
					Process proc = rt.exec(commands);
					BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
					StringBuilder output = new StringBuilder();
					String line = null;
					while ((line = stdInput.readLine()) != null)
					{
						output.append(line);
						output.append(System.getProperty("line.separator"));
					}
					PrintWriter writer = new PrintWriter(path + "\\" + GET_DEFAULT_REQUEST_FILTERING_FILENAME, "UTF-8");
					writer.print(output.toString());
					writer.close();
					if (!checkFileExists(path + "\\" + GET_DEFAULT_REQUEST_FILTERING_FILENAME, path, "file"))
					{
						IALog.log(Constants.REQUESTFILTERING_BACKUP_FAIL);
						return false;
					}
					props.setProperty(websiteName + "_DenyUrlFilteringBackup", path + "\\" + GET_DEFAULT_REQUEST_FILTERING_FILENAME);
					IALog.log(Constants.REQUESTFILTERING_BACKUP_SUCCESS);
					return true;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// A folder that cannot be created ends the call with false, and nothing is
				// recorded for this website.
				IALog.log(Constants.REQUESTFILTERING_BACKUP_FAIL2);
			}
		}
		return false;
	}

	/**
	 * Returns false only when an existing file could not be deleted; a missing path or a directory
	 * counts as success.
	 */
	private boolean deleteFileIfExists(String fileToCheckAndDelete)
	{
		File checkingPath = new File(fileToCheckAndDelete);
		IALog.log(Constants.DELETEFILE_START + fileToCheckAndDelete);
		if ((checkingPath.exists()) && (checkingPath.isFile()))
		{
			IALog.log(Constants.DELETEFILE_MESSAGE);
			if (checkingPath.delete())
			{
				IALog.log(Constants.DELETEFILE_SUCCESS);
				return true;
			}
			else
			{
				IALog.log(Constants.DELETEFILE_FAIL);
				return false;
			}
		}
		IALog.log(Constants.DELETEFILE_FAIL2);
		return true;
	}

	/**
	 * Returns false only when an existing directory could not be removed; File.delete removes a
	 * directory only when it is empty.
	 */
	private boolean deleteDirectoryIfExists(String fileToCheckAndDelete)
	{
		File checkingPath = new File(fileToCheckAndDelete);
		IALog.log(Constants.DELETEDIR_START + fileToCheckAndDelete);
		if ((checkingPath.exists()) && (checkingPath.isDirectory()))
		{
			IALog.log(Constants.DELETEDIR_MESSAGE);
			if (checkingPath.delete())
			{
				IALog.log(Constants.DELETEDIR_SUCCESS);
				return true;
			}
			else
			{
				IALog.log(Constants.DELETEDIR_FAIL);
				return false;
			}
		}
		IALog.log(Constants.DELETEDIR_FAIL2);
		return true;
	}

	/**
	 * For 'directory', the name is resolved under pathToCheck; for 'file', nameToCheck alone is
	 * the path. Any other type gives false.
	 */
	private boolean checkFileExists(String nameToCheck, String pathToCheck, String type)
	{
		if (type.contains("directory"))
		{
			File checkingPath = new File(pathToCheck + "\\" + nameToCheck);
			if ((checkingPath.exists()) && (checkingPath.isDirectory()))
			{
				return true;
			}
		}
		else if (type.contains("file"))
		{
			File checkingPath = new File(nameToCheck);
			if ((checkingPath.exists()) && (checkingPath.isFile()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks the DOM depth first, passing each element's name down as the parent name. Under a
	 * parent whose name contains denyUrlSequences, attributes with 'sequence' in their name go to
	 * the denied list; under alwaysAllowedUrls, attributes with 'url' go to the allowed list.
	 * Example: <denyUrlSequences><add sequence="x"/></denyUrlSequences> yields one denied value,
	 * x.
	 */
	private void printNote(NodeList nodeList, String parentNodeName)
	{

		for (int count = 0; count < nodeList.getLength(); count++)
		{
			Node tempNode = nodeList.item(count);

			// make sure it's element node.
			if (tempNode.getNodeType() == Node.ELEMENT_NODE)
			{
				if (parentNodeName.contains("denyUrlSequences"))
				{
					if (tempNode.hasAttributes())
					{

						// get attributes names and values
						NamedNodeMap nodeMap = tempNode.getAttributes();

						for (int i = 0; i < nodeMap.getLength(); i++)
						{
							Node node = nodeMap.item(i);
							if ((node.getNodeName()).contains("sequence"))
							{
								deniedListDenyUrlSequences.add(node.getNodeValue());
							}
						}
					}
				}
				else if (parentNodeName.contains("alwaysAllowedUrls"))
				{
					if (tempNode.hasAttributes())
					{

						// get attributes names and values
						NamedNodeMap nodeMap = tempNode.getAttributes();

						for (int i = 0; i < nodeMap.getLength(); i++)
						{

							Node node = nodeMap.item(i);
							if ((node.getNodeName()).contains("url"))
							{
								allowedListDenyUrlSequences.add(node.getNodeValue());
							}
						}
					}
				}

				// The recursion also continues below matched elements, so nested elements are
				// visited with their own names as parent.
				if (tempNode.hasChildNodes())
				{
					// loop again if has child nodes
					printNote(tempNode.getChildNodes(), tempNode.getNodeName());
				}

			}

		}
	}

	/**
	 * Returns an empty Properties when the file is missing; on a read error it returns whatever
	 * was loaded before the error.
	 */
	private Properties createPropertiesObject(String filePath)
	{
		File file = new File(filePath);
		Properties propsNew = new Properties();

		if (file.exists())
		{
			/* Now map all the properties from the configuration file */
			try
			{
				InputStream is = new FileInputStream(filePath);
				propsNew.load(new InputStreamReader(is, "UTF-8"));

				Enumeration<?> e = propsNew.propertyNames();
				while (e.hasMoreElements())
				{
					String key = (String) e.nextElement();
					String value = propsNew.getProperty(key);
					propsNew.setProperty(key, value);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}
		return propsNew;
	}

	/**
	 * Each call replaces the whole file with the full journal, so after a successful write the
	 * file matches memory; a write error is only printed, and the caller is not told.
	 */
	private void writePropertiesFile(Properties propsToWrite)
	{
		/* Store properties after each change in the properties file */
		File configPath = new File(PROPERTIES_FILE);
		FileWriter writer;
		try
		{
			writer = new FileWriter(configPath);
			propsToWrite.store(writer, "Used Settings");
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Declared last, but instance initializers run before the constructor body, so sep is already
	 * set when the constructor uses it.
	 */
	private String sep = File.separator;

}
