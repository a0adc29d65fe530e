/*
 * Backs up the IIS anonymous authentication settings through appcmd.exe, turns them on when
 * needed, and later restores them from the backup. checkAuthentication first has
 * isAuthenticationPresent dump the global section and each site's section to XML files under the
 * home directory, and checkAuthenticationPresent parses each dump. Only when some site's dump
 * fails, or lacks an enabled value of true, does authenticateUser run the set commands and push a
 * state onto the caller's stack. revertAnonymousAuth reads the global backup file, reapplies its
 * enabled and userName values, and then deletes the whole backup folder, so it depends on an
 * earlier checkAuthentication having written that file.
 */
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
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CheckAuthentication {

	private String sep = File.separator;
	private String HOME;
	/**
	 * Folder under HOME that holds the global backup file and one subfolder per site.
	 */
	private String ANONYMOUS_AUTHENTICATION_PATH;
	private String ANONYMOUS_AUTHENTICATION_BACKUP_NAME;
	/**
	 * Location of the global backup, the only file revertAnonymousAuth reads; each per-site backup
	 * uses the same file name inside its own site subfolder.
	 */
	private String ANONYMOUS_AUTHENTICATION_BACKUP_PATH;

	/**
	 * Derives every path from homeDir once. For a home of C:\h this gives
	 * C:\h\Anonymous_Authentication\AnonymousAuthenticationBackup.xml.
	 */
	public CheckAuthentication(String homeDir) {
		HOME = homeDir;
		ANONYMOUS_AUTHENTICATION_PATH = HOME + sep + "Anonymous_Authentication";
		ANONYMOUS_AUTHENTICATION_BACKUP_NAME = "AnonymousAuthenticationBackup.xml";
		ANONYMOUS_AUTHENTICATION_BACKUP_PATH = ANONYMOUS_AUTHENTICATION_PATH + sep + ANONYMOUS_AUTHENTICATION_BACKUP_NAME;
	}

	/**
	 * Returns true either when every site already reports anonymous authentication as enabled, or
	 * when the set commands succeed for every site. The state is pushed only in the second case,
	 * so the stack records a change only when one was actually made.
	 */
	public boolean checkAuthentication(ArrayList<String> allWebsites, Stack<State> state) {

		IALog.log(Constants.AUTHENTICATION_START);

		if (!isAuthenticationPresent(allWebsites)) {
			IALog.log(Constants.AUTHENTICATION_MESSAGE);
			if (authenticateUser(allWebsites)) {
				state.push(State.configureAnonymousAuthentication);
				return true;
			} else {
				IALog.log(Constants.AUTHENTICATION_FAIL);
				return false;
			}
		} else {
			IALog.log(Constants.AUTHENTICATION_SUCCESS);
			return true;
		}
	}

	/**
	 * Counts down from the number of sites and subtracts one each time both appcmd runs finish
	 * without an IOException. Example: with three sites and one IOException, the count ends at 1
	 * and the method returns false. The site name is used only in the log line, because the
	 * commands target the section without a site path.
	 */
	private boolean authenticateUser(ArrayList<String> allWebsites) {

		int numberOfWebsites = allWebsites.size();
		IALog.log(Constants.AUTHENTICATION_AUTHENTICATEUSER_START);
		for (String websiteName : allWebsites) {

			String[] commands = { System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "set", "config",
					"-section:anonymousAuthentication", "/enabled:\"" + "true" + "\"" };

			String[] commands2 = { System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "set", "config",
					"-section:anonymousAuthentication", "/userName:\"" + "" + "\"", "--password" };

			Runtime rt = Runtime.getRuntime();
			try {
				Process proc = rt.exec(commands);
				BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String op = null;
				// Each process's output is read to the end before the next command starts.
				while ((op = stdInput.readLine()) != null) {
					IALog.log(op);
				}

				IALog.log(Constants.AUTHENTICATION_AUTHENTICATEUSER_SUCCESS);

				proc = rt.exec(commands2);
				stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				op = null;
				while ((op = stdInput.readLine()) != null) {
					IALog.log(op);
				}

				IALog.log(Constants.AUTHENTICATION_AUTHENTICATEUSER_SUCCESS1 + websiteName);
				numberOfWebsites -= 1;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (numberOfWebsites == 0) {
			IALog.log(Constants.AUTHENTICATION_AUTHENTICATEUSER_SUCCESS2);
			return true;
		} else {
			IALog.log(Constants.AUTHENTICATION_AUTHENTICATEUSER_FAIL);
			return false;
		}
	}

	/**
	 * Takes the global backup first, but its result is only logged and does not affect the return
	 * value. A site counts as done only when its backup file is written and shows enabled as true.
	 * An empty list leaves the count at 0 and returns true.
	 */
	private boolean isAuthenticationPresent(ArrayList<String> allWebsites) {

		IALog.log(Constants.AUTHENTICATION_BACKUP_START);
		int numberOfWebsites = allWebsites.size();
		File folderPath = new File(ANONYMOUS_AUTHENTICATION_PATH);
		if (!folderPath.exists()) {
			folderPath.mkdirs();
		}
		// Taking Global Backup
		if (takeBackup("", ANONYMOUS_AUTHENTICATION_BACKUP_PATH, "global")) {
			IALog.log(Constants.AUTHENTICATION_BACKUP_SUCCESS);
		}

		// Taking All website backup

		for (String websiteName : allWebsites) {

			// Per-site paths are joined with a backslash rather than sep, so this layout is built
			// for Windows.
			String path = ANONYMOUS_AUTHENTICATION_PATH + "\\" + websiteName;
			String filePath = path + "\\" + ANONYMOUS_AUTHENTICATION_BACKUP_NAME;

			File checkingPath = new File(path);
			if (checkingPath.exists() && checkingPath.isDirectory()) {
				// deleteFileIfExists also returns true when no earlier file exists, so a leftover
				// directory without a file still gets a fresh backup.
				if (deleteFileIfExists(filePath) && takeBackup(websiteName, filePath, "all")) {
					IALog.log(Constants.AUTHENTICATION_BACKUP_SUCCESS1 + websiteName);
					numberOfWebsites -= 1;
				}
			} else {
				File dir = new File(path);
				boolean successful = dir.mkdir();
				if (successful && takeBackup(websiteName, filePath, "all")) {
					IALog.log(Constants.AUTHENTICATION_BACKUP_SUCCESS1 + websiteName);
					numberOfWebsites -= 1;
				}
			}

		}
		if (numberOfWebsites == 0) {
			IALog.log(Constants.AUTHENTICATION_BACKUP_SUCCESS2);
			return true;
		} else {
			IALog.log(Constants.AUTHENTICATION_BACKUP_FAIL);
			return false;
		}
	}

	/**
	 * A type of "global" omits the site argument; any other type puts the quoted site name before
	 * the section. The command's output is written to filePath, and the method returns true only
	 * if the file exists afterwards and parses with enabled set to true.
	 */
	private boolean takeBackup(String websiteName, String filePath, String type) {

		String[] commands = null;
		if (type.contentEquals("global")) {
			commands = new String[] { System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "list", "config",
					"-section:anonymousAuthentication", "/xml" };
		} else {
			commands = new String[] { System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "list", "config",
					"\"" + websiteName + "\"", "-section:anonymousAuthentication", "/xml" };
		}
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			StringBuilder content = new StringBuilder();
			String line = null;
			while ((line = stdInput.readLine()) != null) {
				content.append(line);
				content.append(System.getProperty("line.separator"));
			}
			// Overwrites any existing file at filePath with the captured output, encoded as UTF-8.
			PrintWriter writer = new PrintWriter(filePath, "UTF-8");
			writer.print(content.toString());
			writer.close();
			// For the "file" type only the first argument is used, so passing filePath twice is
			// enough here.
			if (!checkFileExists(filePath, filePath, "file")) {
				return false;
			}
			if (!checkAuthenticationPresent(filePath)) {
				return false;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Returns true on the first anonymousAuthentication element whose enabled attribute contains
	 * "true". Any parse or read exception is caught and falls through to the false result.
	 */
	private boolean checkAuthenticationPresent(String pathForBackupFile) {
		try {
			File fXmlFile = new File(pathForBackupFile);
			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);

			doc.getDocumentElement().normalize();

			IALog.log("Root element :" + doc.getDocumentElement().getNodeName());

			NodeList nList = doc.getElementsByTagName("anonymousAuthentication");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;
					if (eElement.getAttribute("enabled").contains("true")) {
						IALog.log(Constants.AUTHENTICATION_CHECKAUTH_SUCCESS);
						return true;
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		IALog.log(Constants.AUTHENTICATION_CHECKAUTH_FAIL);
		return false;
	}

	/**
	 * Requires the global backup file. Even after the restore succeeds, true is returned only once
	 * the backup folder has been deleted. The website names are not used by this method.
	 */
	public boolean revertAnonymousAuth(ArrayList<String> websiteNames) {

		IALog.log(Constants.ROLLBACK_AUTHENTICATION_UNINSTALL_START);
		File checkingPath = new File(ANONYMOUS_AUTHENTICATION_BACKUP_PATH);
		if (!checkingPath.exists()) {
			IALog.log(Constants.ROLLBACK_AUTHENTICATION_UNINSTALL_FAIL);
			return false;
		}

		HashMap<String, String> origValues = getOrigValuesFromXML(ANONYMOUS_AUTHENTICATION_BACKUP_PATH);
		// A status of "false" means the backup could not be parsed, so nothing is restored.
		if (origValues.get("status").contentEquals("true")) {
			IALog.log(Constants.ROLLBACK_AUTHENTICATION_RESTORE_START);
			if (restoreOrig(origValues.get("AuthEnabled"), origValues.get("AuthUserName"))) {
				IALog.log(Constants.ROLLBACK_AUTHENTICATION_RESTORE_SUCCESS);
				IALog.log(Constants.ROLLBACK_AUTHENTICATION_DELETEBACKUP_START);
				if (deleteBackupFiles()) {
					IALog.log(Constants.ROLLBACK_AUTHENTICATION_DELETEBACKUP_SUCCESS);
					return true;
				}

			}

		}
		IALog.log(Constants.ROLLBACK_AUTHENTICATION_RESTORE_FAIL);
		return false;
	}

	/**
	 * Always returns a map whose "status" key is "true" on a successful parse and "false" after a
	 * SAX, parser configuration or I/O exception. The other keys are present only if the matching
	 * attributes were found.
	 */
	private HashMap<String, String> getOrigValuesFromXML(String filePath) {
		IALog.log(Constants.READ_BACKUP_TO_RESTORE);
		HashMap<String, String> getOrigValues = new HashMap<String, String>();

		try {
			File fXmlFile = new File(filePath);
			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
			doc.getDocumentElement().normalize();

			// Walk the document tree collecting the original enabled/userName values
			if (doc.hasChildNodes()) {
				NodeList nodeList = doc.getChildNodes();
				getOrigValues = printNode(nodeList, getOrigValues);
			}
			getOrigValues.put("status", "true");
			return getOrigValues;

		} catch (SAXException e) {

			e.printStackTrace();
		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		getOrigValues.put("status", "false");
		return getOrigValues;
	}

	/**
	 * Walks the tree depth-first and fills the map that is passed in, returning that same map.
	 * Because put replaces any earlier entry, the last matching element in document order decides
	 * AuthEnabled and AuthUserName.
	 */
	private HashMap<String, String> printNode(NodeList nodeList, HashMap<String, String> getOrigValues) {

		for (int count = 0; count < nodeList.getLength(); count++) {

			Node tempNode = nodeList.item(count);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
				if (tempNode.getNodeName().contains("system.webServer-security-authentication-anonymousAuthentication")) {
					if (tempNode.hasAttributes()) {
						NamedNodeMap nodeMap = tempNode.getAttributes();

						for (int i = 0; i < nodeMap.getLength(); i++) {

							Node node = nodeMap.item(i);

							// Attribute names are matched by substring, so any attribute whose
							// name contains "enabled" or "userName" is collected.
							if (node.getNodeName().contains("enabled")) {
								getOrigValues.put("AuthEnabled", node.getNodeValue());
							} else if (node.getNodeName().contains("userName")) {
								getOrigValues.put("AuthUserName", node.getNodeValue());
							}
						}
					}
				}
				if (tempNode.hasChildNodes()) {
					// loop again if has child nodes
					printNode(tempNode.getChildNodes(), getOrigValues);
				}
			}
		}
		return getOrigValues;
	}

	/**
	 * Removes the whole backup folder, including every per-site subfolder. It returns true even if
	 * some deletions fail, because those failures are only printed.
	 */
	private boolean deleteBackupFiles() {

		File backupXMLFile = new File(ANONYMOUS_AUTHENTICATION_PATH);
		delete(backupXMLFile);
		IALog.log(Constants.DIRECTORY_DELETE_SUCCESS + ANONYMOUS_AUTHENTICATION_PATH);
		return true;
	}

	private void delete(File f) {
		if (f.isDirectory()) {
			// Children are removed first because File.delete fails on a directory that is not
			// empty.
			for (File c : f.listFiles())
				delete(c);
		}
		if (!f.delete())
			try {
				// The exception is thrown and caught at once, so a failed deletion only prints a
				// stack trace and does not stop the recursion.
				throw new FileNotFoundException(Constants.FILE_DELETE_FAIL + f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Applies the backed-up values in order: enabled first, then userName. It stops with false as
	 * soon as either command exits with a non-zero code.
	 */
	private boolean restoreOrig(String authEnabled, String authUsername) {

		String[] commands = { System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "set", "config",
				"-section:anonymousAuthentication", "/enabled:\"" + authEnabled + "\"" };

		String[] commands2 = { System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe", "set", "config",
				"-section:anonymousAuthentication", "/userName:\"" + authUsername + "\"" };

		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			// Output is drained before waitFor so the child process cannot block on a full pipe.
			while ((op = stdInput.readLine()) != null) {
				IALog.log(op);
			}
			if (proc.waitFor() != 0) {
				return false;
			}

			IALog.log(Constants.ROLLBACK_AUTHENTICATION_DISABLE);

			proc = rt.exec(commands2);
			stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			op = null;
			while ((op = stdInput.readLine()) != null) {
				IALog.log(op);
			}
			if (proc.waitFor() != 0) {
				return false;
			}

			IALog.log(Constants.ROLLBACK_AUTHENTICATION_CHANGE_USERNAME + authUsername + "!");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that callers can still see the interruption.
			Thread.currentThread().interrupt();
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The "directory" type joins the path and the name with a backslash, the "file" type checks
	 * nameToCheck alone, and any other type returns false.
	 */
	private boolean checkFileExists(String nameToCheck, String pathToCheck, String type) {
		if (type.contains("directory")) { // check directory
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
	 * Returns false only when an existing file cannot be deleted. A missing path, or one that is
	 * not a regular file, counts as success.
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
			return true;
		}

	}

}
