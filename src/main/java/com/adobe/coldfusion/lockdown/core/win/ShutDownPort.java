/*
 * Changes the shutdown port in a ColdFusion install's runtime/conf/server.xml on Windows, and
 * records the choice in config_coldfusion.xml under a home directory. changeShutDownPort drives
 * the flow: it backs up the current port to others/runtime_conf_shutdownport.xml, stops the
 * service, rewrites the port, pushes a State entry, then starts the service again.
 * revertShutdownPort runs the same stop, write and start sequence with a port the caller supplies.
 * The props object is shared: takeBackup stores the old port under "shutdownport", and
 * changeShutDownPort stores the "shutdown" flag, each saving the file again.
 */
package com.adobe.coldfusion.lockdown.core.win;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ShutDownPort {
	private String sep = File.separator;
	/**
	 * With the no-argument constructor, every path below is based on the JVM working directory.
	 */
	private String HOME = System.getProperty("user.dir");
	private String PROPERTIES_FILE = HOME + sep + "config_coldfusion.xml";
	private String BACKUP_FOLDER_NAME = "others";
	private String BACKUP_FILE_NAME = "runtime_conf_shutdownport.xml";
	/**
	 * The backup lives at HOME/others/runtime_conf_shutdownport.xml, for example
	 * C:\lockdown\others\runtime_conf_shutdownport.xml when HOME is C:\lockdown.
	 */
	private String BACKUP_PATH = HOME + sep + BACKUP_FOLDER_NAME + sep + BACKUP_FILE_NAME;
	private Properties props;
	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

	public ShutDownPort() {
	}

	/**
	 * Rebuilds every path from homeDir and loads props from config_coldfusion.xml there; the field
	 * initializers above have already run with the working directory.
	 */
	public ShutDownPort(String homeDir) {
		sep = File.separator;
		HOME = homeDir;
		PROPERTIES_FILE = HOME + sep + "config_coldfusion.xml";
		BACKUP_FOLDER_NAME = "others";
		BACKUP_FILE_NAME = "runtime_conf_shutdownport.xml";
		BACKUP_PATH = HOME + sep + BACKUP_FOLDER_NAME + sep + BACKUP_FILE_NAME;
		props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
	}

	public boolean changeShutDownPort(String cfPath, HashMap<String, String> allCFSettingsAsked,
			String coldFusionServiceName, Stack<State> state) {
		IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_START);
		// A trailing '/' or '\' is dropped so the joined path has no doubled separator; an empty
		// cfPath makes substring(-1) throw StringIndexOutOfBoundsException.
		String checkLastCharater = cfPath.substring(cfPath.length() - 1);
		if (checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\")) {
			cfPath = cfPath.substring(0, cfPath.length() - 1);
		}
		String locationToCheckXMLFile = cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml";
		Common common = new Common();

		String shutdown = allCFSettingsAsked.get("shutdown");
		// Only "t" or "true", in any case, select the change branch; any other value takes the
		// else branch, and a missing key makes toLowerCase throw a NullPointerException.
		if (shutdown.toLowerCase().contentEquals("t") || shutdown.toLowerCase().contentEquals("true")) {
			props.put("shutdown", "true");
			// Get new port
			String shutdownPort = allCFSettingsAsked.get("shutdownPort");
			// 1.Take backup
			if (takeBackup(locationToCheckXMLFile)) {
				// 2.stop CF windows service
				if (common.startStopCFWindows(coldFusionServiceName, "stop")) {
					// 3.write new port
					if (writeToFile(shutdownPort, locationToCheckXMLFile)) {
						// The state is pushed once server.xml holds the new port, before the
						// restart, so a caller can still revert even if the start below fails.
						state.push(State.changeShutdownPort);
						// 4.start CF windows service
						if (common.startStopCFWindows(coldFusionServiceName, "start")) {
							// The "shutdown" flag is saved only after a full successful change;
							// takeBackup has already saved the old port.
							readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
							return true;
						}
					} else {
						// Restarts the service that was stopped, so a failed write does not leave
						// it down; the method still returns false.
						common.startStopCFWindows(coldFusionServiceName, "start");
					}
				}
			}
		} else {
			IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_MESSAGE);
			// The flag is saved before the restart, so it stays false even if the stop or start
			// fails.
			props.put("shutdown", "false");
			readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
			if (common.startStopCFWindows(coldFusionServiceName, "stop")) {
				if (common.startStopCFWindows(coldFusionServiceName, "start")) {
					return true;
				}
			}
		}
		IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_FAIL);
		return false;
	}

	private boolean writeToFile(String shutdownPort, String locationToCheckXMLFile) {
		try {
			File inputFile = new File(locationToCheckXMLFile);
			// Let us create secure documentBuilderFactory object.
			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();

			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputFile);
			doc.getDocumentElement().normalize();
			Node staff = doc.getDocumentElement();
			NamedNodeMap attr = staff.getAttributes();
			// Reads the port attribute of the root element; if the root has none, nodeAttr is null
			// and the next call throws an uncaught NullPointerException.
			Node nodeAttr = attr.getNamedItem("port");
			nodeAttr.setTextContent(shutdownPort);

			// Let us create secure TransformerFactory object.
			TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();

			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			// Writes the edited document back over the same server.xml it was parsed from.
			StreamResult result = new StreamResult(new File(locationToCheckXMLFile));
			transformer.transform(source, result);
			return true;
		} catch (SAXException | IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}

		return false;
	}

	private boolean takeBackup(String locationToCheckXMLFile) {
		// "none" marks that no port was read; it stays so when the delete or mkdirs fails, and
		// readXML also returns it on a parse error.
		String returnedPort = "none";
		// 1.Check folder exists or not if not create folder
		String path = HOME + sep + BACKUP_FOLDER_NAME;

		// 2.check for BACKUP_FILE_NAME if exixts delete it
		String filePath = BACKUP_PATH;
		File checkingPath = new File(path);
		if (checkingPath.exists() && checkingPath.isDirectory()) {
			IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_BACKUP_MESSAGE);
			// deleteFileIfExists also returns true when no old backup exists, so only a failed
			// delete skips reading the port.
			if (deleteFileIfExists(filePath)) {
				// Now read the locationToCheckXMLFile and get the value of the port
				returnedPort = readXML(locationToCheckXMLFile);
				props.put("shutdownport", returnedPort);
				readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
			}
		} else {
			File dir = new File(path);
			boolean successful = dir.mkdirs();
			if (successful) {
				returnedPort = readXML(locationToCheckXMLFile);
				props.put("shutdownport", returnedPort);
				readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
			}
		}

		// A root element without a port attribute makes readXML return "", which is not "none", so
		// an empty port is still backed up.
		if (!returnedPort.contentEquals("none") && writeXML(returnedPort, filePath)) {
			return true;
		}
		return false;
	}

	private boolean writeXML(String returnedPort, String filePath) {
		try {
			// Let us create secure documentBuilderFactory object.
			DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// root elements
			Document doc = docBuilder.newDocument();
			// Builds <oldValues><runtime
			// id="1"><ShutdownPort>8007</ShutdownPort></runtime></oldValues> for a returnedPort of
			// "8007".
			Element rootElement = doc.createElement("oldValues");
			doc.appendChild(rootElement);
			// settings elements
			Element staff = doc.createElement("runtime");
			rootElement.appendChild(staff);

			staff.setAttribute("id", "1");

			// settings name elements
			Element settingsName = doc.createElement("ShutdownPort");
			settingsName.appendChild(doc.createTextNode(returnedPort));
			staff.appendChild(settingsName);

			// write the content into xml file
			// Let us create secure TransformerFactory object.
			TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();

			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(filePath));
			transformer.transform(source, result);
			IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_SAVEXML);
			// Check whether file has been saved or not
			File checkFile = new File(filePath);
			// Success is judged by the file existing as a regular file after the transform.
			if (checkFile.exists() && checkFile.isFile()) {
				return true;
			} else {
				return false;
			}

		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (TransformerException tfe) {
			tfe.printStackTrace();
		}
		return false;
	}

	public String readXML(String locationToCheckXMLFile) {
		try {
			File inputFile = new File(locationToCheckXMLFile);
			// Let us create secure documentBuilderFactory object.
			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();

			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputFile);
			doc.getDocumentElement().normalize();
			// getAttribute gives "" when the root has no port attribute; "none" is returned only
			// on a parse or I/O error.
			return doc.getDocumentElement().getAttribute("port");

		} catch (SAXException | IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return "none";
	}

	private boolean deleteFileIfExists(String fileToCheckAndDelete) {
		File checkingPath = new File(fileToCheckAndDelete);
		IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_START + fileToCheckAndDelete);
		if (checkingPath.exists() && checkingPath.isFile()) {
			IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_MESSAGE);
			if (checkingPath.delete()) {
				// Delete success
				IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_SUCCESS);
				return true;
			} else {
				IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_FAIL);
				return false;
			}
		} else {
			// A path that is absent, or is not a regular file, counts as already deleted and
			// returns true.
			IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_SUCCES2);
			return true;
		}
	}

	/**
	 * Unlike changeShutDownPort, cfPath is used as given, with no trailing separator removed, and
	 * neither props nor the state stack is touched.
	 */
	public boolean revertShutdownPort(String oldPort, String cfPath, String coldFusionServiceName) {
		String locationToCheckXMLFile = cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml";
		Common common = new Common();
		if (common.startStopCFWindows(coldFusionServiceName, "stop")) {
			if (writeToFile(oldPort, locationToCheckXMLFile)) {
				if (common.startStopCFWindows(coldFusionServiceName, "start")) {
					return true;
				}
			} else {
				// Starts the stopped service again after a failed write, then falls through to
				// return false.
				common.startStopCFWindows(coldFusionServiceName, "start");
			}
		}
		return false;
	}
}
