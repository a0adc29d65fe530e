/*
 * Restores each IIS website's X-Powered-By custom header from XML backups kept under X_Powered_By
 * in the home directory, then removes that backup folder. For each site, getOrigValuesFromXML
 * parses its XPoweredByBackup.xml, printNode walks the tree to collect "status" and "value", and
 * restoreXPoweredByHeader re-adds the header with appcmd.exe. The folder is deleted only when
 * every listed site had the header recorded and its restore command ran.
 */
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UninstallXPoweredByHeader {

	/**
	 * Paths are built once in the constructor; each site's backup is
	 * X_POWERED_PATH/websiteName/XPoweredByBackup.xml.
	 */
	String HOME, sep, X_POWERED_PATH, X_POWERED_BACKUP_NAME, X_POWERED_BACKUP_PATH;

	public UninstallXPoweredByHeader(String homeDir) {
		sep = File.separator;
		HOME = homeDir;
		X_POWERED_PATH = HOME + sep + "X_Powered_By";

		X_POWERED_BACKUP_NAME = "XPoweredByBackup.xml";
		X_POWERED_BACKUP_PATH = X_POWERED_PATH + sep + X_POWERED_BACKUP_NAME;
	}

	/**
	 * numberOfWebsites starts at the list size and drops by one per restored site; with three
	 * sites where one backup has status "false", it ends at 1, so the backups stay and false is
	 * returned. An empty list is already zero and deletes the folder.
	 */
	public boolean uninstallXPoweredByHeader(ArrayList<String> websiteNames) {

		IALog.log(Constants.UNINSTALLXPOWERED_START);
		int numberOfWebsites = websiteNames.size();
		for (String websiteName : websiteNames) {

			// One missing backup ends the whole run at once, leaving sites restored so far as they
			// are and every backup in place.
			if (!(new File(X_POWERED_PATH + sep + websiteName + sep + X_POWERED_BACKUP_NAME).exists()))
				{
					IALog.log(Constants.UNINSTALLXPOWERED_FAIL);
					return false;
				}

			HashMap<String, String> origValues = getOrigValuesFromXML(
					X_POWERED_PATH + sep + websiteName + sep + X_POWERED_BACKUP_NAME);

			// getOrigValuesFromXML always sets "status", so this lookup never returns null.
			if (origValues.get("status").contentEquals("present")) {
				IALog.log(Constants.UNINSTALLXPOWERED_MESSAGE + websiteName);
				if (restoreXPoweredByHeader(origValues.get("value"), websiteName)) {
					IALog.log(Constants.UNINSTALLXPOWERED_SUCCESS + websiteName);
					numberOfWebsites--;
				}
			}
		}

		// Delete backup files
		if (numberOfWebsites == 0) {
			IALog.log(Constants.UNINSTALLXPOWERED_BACKUP_START);
			// deleteBackupFiles always returns true, so success follows whenever every site was
			// restored.
			if (deleteBackupFiles()) {
				IALog.log(Constants.UNINSTALLXPOWERED_BACKUP_SUCCESS);
				IALog.log(Constants.UNINSTALLXPOWERED_SUCCESS2);
				return true;
			}
		}
		IALog.log(Constants.UNINSTALLXPOWERED_FAIL2);
		return false;
	}

	private boolean deleteBackupFiles() {
		File backupXMLFile = new File(X_POWERED_PATH);

		delete(backupXMLFile);
		IALog.log(Constants.UNINSTALLXPOWERED_BACKUP_SUCCESS2 + X_POWERED_PATH);
		return true;
	}

	/**
	 * Deletes depth-first so each directory is emptied before its own delete; a failed delete is
	 * only printed and the walk goes on.
	 */
	private void delete(File f) {
		if (f.isDirectory()) {
			for (File c : f.listFiles())
				delete(c);
		}
		if (!f.delete())
			try {
				throw new FileNotFoundException(Constants.UNINSTALLXPOWERED_BACKUP_FAIL + f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
	}

	private boolean restoreXPoweredByHeader(String value, String websiteName) {
		// The cmd /C command runs appcmd.exe from the WINDIR system32\inetsrv folder and appends a
		// customHeaders entry named X-Powered-By with the saved value to the site's httpProtocol
		// section; site name and value are placed into the command text as given.
		String[] commands = { "cmd", "/C",
				System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep
						+ "appcmd.exe set config \"" + websiteName
						+ "\" /section:httpProtocol /+customHeaders.[name='X-Powered-By',value='" + value + "']" };

		// Run the command in windows terminal
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try {
			proc = rt.exec(commands);

			// Only the error stream is read and logged; standard output is left unread.
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

			// Read the error output from the command
			StringBuilder output = new StringBuilder();
			String line = null;

			while ((line = stdInput.readLine()) != null) {
				output.append(line);
				output.append(System.getProperty("line.separator"));
			}

			IALog.log(output.toString());

			// True means only that the process started and its error stream was read to the end;
			// the exit code is not checked.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Parse errors are printed and leave whatever was collected; unless "status" is "present", it
	 * is set to "false", so callers always find a status key.
	 */
	private HashMap<String, String> getOrigValuesFromXML(String filePath) {
		IALog.log(Constants.UNINSTALLXPOWERED_GETOORIGVALUES_START);
		HashMap<String, String> getOrigValues = new HashMap<String, String>();
		try {

			File fXmlFile = new File(filePath);
			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);

			doc.getDocumentElement().normalize();

			if (doc.hasChildNodes()) {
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

		if (getOrigValues.containsKey("status"))
			if (getOrigValues.get("status").contentEquals("present"))
				return getOrigValues;

		getOrigValues.put("status", "false");
		return getOrigValues;
	}

	// iterate through the nodes
	private HashMap<String, String> printNode(NodeList nodeList, HashMap<String, String> getOrigValues) {

		// Recurses into every element; the nested call fills the same map in place, so its return
		// value is not needed.
		for (int count = 0; count < nodeList.getLength(); count++) {

			Node tempNode = nodeList.item(count);

			// make sure it's element node.
			if (tempNode.getNodeType() == Node.ELEMENT_NODE) {

				// Any element whose name contains "add" and that has attributes is examined.
				if (tempNode.getNodeName().contains("add") && tempNode.hasAttributes()) {

					// get attributes names and values
					NamedNodeMap nodeMap = tempNode.getAttributes();
					boolean isXPoweredBy = false;

					for (int i = 0; i < nodeMap.getLength(); i++) {

						Node node = nodeMap.item(i);

						// A "value" attribute is kept only if an attribute whose name contains
						// "name" and equals X-Powered-By came before it in this element's map;
						// isXPoweredBy resets for each element.
						if (node.getNodeName().contains("name")) {
							if (node.getNodeValue().contentEquals("X-Powered-By")) {
								IALog.log(Constants.UNINSTALLXPOWERED_GETOORIGVALUES_SUCCESS);
								getOrigValues.put("status", "present");
								isXPoweredBy = true;
							}
						} else if (node.getNodeName().contains("value"))
							if (isXPoweredBy) {
								// A later matching element overwrites a value found earlier.
								getOrigValues.put("value", node.getNodeValue());
								IALog.log(Constants.UNINSTALLXPOWERED_GETOORIGVALUES_MESSAGE
										+ node.getNodeValue());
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
