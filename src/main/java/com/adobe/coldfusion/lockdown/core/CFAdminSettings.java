/*
 * Backs up three ColdFusion Administrator settings and then changes them, using HTTP POSTs to a
 * lockdown CFC on localhost, and can later restore the saved values. changeRequiredAdminSettings
 * first reads each setting's current value with getAdminSettings and writes those values into an
 * XML file under the home directory. It then sets each setting to its new value with
 * setAdminSettings and records success by pushing a State onto the caller's stack.
 * revertCFAdminSettings reads that XML file back and posts each stored value. The backup path
 * fixed in the constructor is the only state that backup and revert share, so a revert depends on
 * an earlier backup having written the file.
 */
package com.adobe.coldfusion.lockdown.core;

import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CFAdminSettings {
	/**
	 * These fields are set once in the constructor and never reassigned; the backup file path is
	 * derived from them.
	 */
	private String HOME;
	private String FOLDER_NAME_FOR_BACKUP;
	private String FILE_NAME_FOR_BACKUP;
	private String BACKUP_NAME;

	public CFAdminSettings(String homeDir) {

		HOME = homeDir;
		FOLDER_NAME_FOR_BACKUP = "CFAdminSettings";
		FILE_NAME_FOR_BACKUP = "CFAdminSettings.xml";
		// For example, a homeDir of "/opt/lock" on a Unix system gives
		// "/opt/lock/CFAdminSettings/CFAdminSettings.xml".
		BACKUP_NAME = HOME + File.separator + FOLDER_NAME_FOR_BACKUP
				+ File.separator + FILE_NAME_FOR_BACKUP;
	}

	public boolean changeRequiredAdminSettings(String adminUsername,
			String adminPassword, String adminPort, String cfPath,
			String osType, Stack<State> state) {

		IALog.log(Constants.CFADMINSETTINGS_START);
		// The && short-circuits, so settings are changed only after the backup file has been
		// written successfully.
		if (takeBackup(adminUsername, adminPassword, adminPort, cfPath, osType)
				&& changeSettings(adminUsername, adminPassword, adminPort,
						cfPath, osType)) {
			IALog.log(Constants.CFADMINSETTINGS_SUCCESS);
			// The state is pushed only when both backup and change succeed, so the stack records
			// this step only when there is a backup to revert to.
			state.push(State.changeCFAdminSettings);
			return true;
		} else {
			IALog.log(Constants.CFADMINSETTINGS_FAIL);
			return false;
		}
	}

	/* changes the required settings */
	private boolean changeSettings(String adminUsername, String adminPassword,
			String adminPort, String cfPath, String osType) {

		IALog.log(Constants.CFADMINSETTINGS_CHANGESETTINGS_START);
		// Counts the setting calls whose result was not the "none" failure marker from callUrl.
		int i = 0;
		String url = "http://localhost:" + adminPort
				+ "/CFIDE/lockdown/lockdown.cfc"
				+ "?method=setAdminSettings";
		HashMap<String, Object> settingsToCheckMap = getSettingsListForCFAdmin(
				cfPath, osType);
		ArrayList<String> settingsList = (ArrayList<String>) settingsToCheckMap
				.get("listOfSettings");
		HashMap<String, String> mapOfSettings = (HashMap<String, String>) settingsToCheckMap
				.get("mapOfSettings");
		for (String settingName : settingsList) {
			String urlParameters = "";
			// This tests the setting name, not its value. None of the three names from
			// getSettingsListForCFAdmin contains these substrings, so each takes the else branch
			// and sends its mapped value "true" after trimming.
			if (settingName.trim().toLowerCase().contains("true")
					|| settingName.trim().toLowerCase().contains("false")
					|| settingName.trim().toLowerCase().contains("yes")
					|| settingName.trim().toLowerCase().contains("no")) {
				urlParameters = "username=" + encodeParameter(adminUsername)
						+ "&password=" + encodeParameter(adminPassword)
						+ "&settingtocall=" + settingName
						+ "&settingvalue="
						+ Boolean.parseBoolean(
								mapOfSettings.get(settingName).trim());
			} else {
				urlParameters = "username=" + encodeParameter(adminUsername)
						+ "&password=" + encodeParameter(adminPassword)
						+ "&settingtocall=" + settingName
						+ "&settingvalue="
						+ mapOfSettings.get(settingName).trim();
			}
			String returnedValue = callUrl(url, urlParameters);
			IALog.log(Constants.CFADMINSETTINGS_CALLURL_MESSAGE + returnedValue);
			if (!returnedValue.contentEquals("none")) {
				i++;
			}
		}
		// i is incremented only on passes whose call did not return the "none" marker, so this
		// holds only when every call succeeded.
		if (i == settingsList.size()) {
			IALog.log(Constants.CFADMINSETTINGS_CHANGESETTINGS_SUCCESS);
			return true;
		} else {
			IALog.log(Constants.CFADMINSETTINGS_CHANGESETTINGS_FAIL);
			return false;
		}
	}

	/* does backup of all the required settings */
	private boolean takeBackup(String adminUsername, String adminPassword,
			String adminPort, String cfPath, String osType) {
		IALog.log(Constants.CFADMINSETTINGS_BACKUP_START);
		// The setting value is read from the text between these two WDDX markers in the CFC's
		// response.
		String settingsValueStart = "<wddxPacket version='1.0'><header/><data><string>";
		String settingsValueEnd = "</string></data></wddxPacket>";
		String url = "http://localhost:" + adminPort
				+ "/CFIDE/lockdown/lockdown.cfc"
				+ "?method=getAdminSettings";
		String urlParameters;
		HashMap<String, String> backupValues = new HashMap<String, String>();

		HashMap<String, Object> settingsToCheckMap = getSettingsListForCFAdmin(
				cfPath, osType);
		ArrayList<String> settingsToCheck = (ArrayList<String>) settingsToCheckMap
				.get("listOfSettings");
		for (String setting : settingsToCheck) {
			// Call ColdFusion's administration lockdown CFC for all the
			// settings.
			urlParameters = "username=" + encodeParameter(adminUsername)
					+ "&password=" + encodeParameter(adminPassword)
					+ "&settingtocall=" + setting;
			String backupValue = callUrl(url, urlParameters);
			// With a response such as "<wddxPacket
			// version='1.0'><header/><data><string>true</string></data></wddxPacket>" plus a line
			// separator, index falls just past "<string>" and indexEnd at "</string>", so
			// currentValue is "true".
			int index = backupValue.indexOf(settingsValueStart)
					+ settingsValueStart.length();
			int indexEnd = backupValue.indexOf(settingsValueEnd);
			// a failed call returns "none", which has no packet to cut out
			String currentValue = backupValue.indexOf(settingsValueStart) >= 0
					&& indexEnd >= index ? backupValue.substring(index,
					indexEnd) : backupValue;
			IALog.log(Constants.CFADMINSETTINGS_CALLURL_MESSAGE + currentValue);
			// The cut-out currentValue goes into the backup. A setting whose call failed is left out
			// of the file.
			if (!backupValue.contentEquals("none")) {
				backupValues.put(setting, currentValue);
			} else {
				IALog.log(Constants.CFADMINSETTINGS_CALLURL_MESSAGE
						+ backupValue);
			}
		}

		File backupFolder = new File(HOME + File.separator
				+ FOLDER_NAME_FOR_BACKUP);
		// Check if folder is there or not.
		if (!backupFolder.exists() || !backupFolder.isDirectory()) {
			boolean successful = backupFolder.mkdirs();
			if (!successful) {
				return false;
			}
		} else {
			// Check if file is there to be deleted.
			if (!deleteFileIfExists(BACKUP_NAME))
				IALog.log(Constants.CFADMINSETTINGS_BACKUP_FAIL);
		}
		if (writeToXml(backupValues, cfPath)) {
			IALog.log(Constants.CFADMINSETTINGS_BACKUP_SUCCESS);
			return true;
		} else {
			return false;
		}
	}

	/* write the old values of setting in to xml file */
	private boolean writeToXml(HashMap<String, String> backupValues,
			String cfPath) {
		try {

			DocumentBuilderFactory docFactory = XMLUtils
					.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// root elements
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("oldValues");
			doc.appendChild(rootElement);

			// staff elements
			Element staff = doc.createElement("runtime");
			rootElement.appendChild(staff);

			// set attribute to staff element
			staff.setAttribute("id", "1");

			// HashMap iteration order is unspecified, so the order of child elements can vary
			// between runs. An empty map still produces a file with an empty "runtime" element.
			Set<String> allKeys = backupValues.keySet();
			for (String key : allKeys) {
				Element settingsName = doc.createElement(key);
				settingsName.appendChild(doc.createTextNode(backupValues.get(key)));
				staff.appendChild(settingsName);

			}
			// write the content into xml file
			TransformerFactory transformerFactory = XMLUtils
					.getSecureTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(BACKUP_NAME));

			transformer.transform(source, result);

			// Success is reported only when the file actually exists after the transform, not
			// merely when the transform returned normally.
			File checkFile = new File(BACKUP_NAME);
			if (checkFile.exists() && checkFile.isFile()) {
				return true;
			}
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
			return false;
		} catch (TransformerException tfe) {
			tfe.printStackTrace();
			return false;
		}
		return false;
	}

	/* form-encodes a single parameter value */
	private String encodeParameter(String value) {
		// A null value is sent as the literal text "null" instead of throwing.
		if (value == null) {
			return "null";
		}
		try {
			// Every Java platform must support UTF-8, so the fallback to the raw value is not
			// expected to run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/* perform POST with the form data. */
	private String callUrl(String url, String urlParameters) {

		HttpURLConnection con;
		try {
			URL obj = new URL(url);
			con = (HttpURLConnection) obj.openConnection();
			// add request header
			con.setRequestMethod("POST");
			con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
			// Send post request
			con.setDoOutput(true);
			// writeBytes keeps only the low byte of each char; the URL-encoded username and
			// password are plain ASCII.
			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();
			int responseCode = con.getResponseCode();
			// Any non-200 status is reported as "none", the same marker used for exceptions, and
			// the callers treat that marker as failure.
			if (responseCode != 200) {
				return "none";
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(
					con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			// readLine strips line terminators, so each line gets the platform separator back. An
			// empty body gives "", which callers count as success because it is not "none".
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
				response.append(System.getProperty("line.separator"));
			}
			IALog.log(response.toString());
			in.close();
			return response.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "none";
		} catch (IOException e) {
			e.printStackTrace();
			return "none";
		}
	}

	/* Gets the list of the settings and their values to be changed. */
	private HashMap<String, Object> getSettingsListForCFAdmin(String cfPath,
			String osType) {
		HashMap<String, Object> settingsMapWithValue = new HashMap<String, Object>();
		// The list fixes the order of the calls and drives the loops in the callers, while the map
		// supplies each setting's target value.
		ArrayList<String> AdminSettings = new ArrayList<String>();
		AdminSettings.add("disableServiceFactory");
		AdminSettings.add("dumpunnamedappscope");
		AdminSettings.add("secureSessionCookie");
		HashMap<String, Object> settingMap = new HashMap<String, Object>();
		settingMap.put("disableServiceFactory", "true");
		settingMap.put("dumpunnamedappscope", "true");
		settingMap.put("secureSessionCookie", "true");
		settingsMapWithValue.put("listOfSettings", AdminSettings);
		settingsMapWithValue.put("mapOfSettings", settingMap);
		return settingsMapWithValue;
	}

	/* delete file if found in the given location */
	private boolean deleteFileIfExists(String fileToCheckAndDelete) {
		File checkingPath = new File(fileToCheckAndDelete);
		IALog.log(Constants.DELETEFILE_START + fileToCheckAndDelete);
		// A path that does not exist, or is not a regular file, counts as success; only a failed
		// delete of an existing file returns false.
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

	/* this function will revert ColdFusion Admin settings */
	public boolean revertCFAdminSettings(String adminUsername,
			String adminPassword, String adminPort) {
		IALog.log("Reverting ColdFusion Admin settings during lockdown!");
		int i = 0;
		String url = "http://localhost:" + adminPort
				+ "/CFIDE/lockdown/lockdown.cfc"
				+ "?method=setAdminSettings";
		HashMap<String, String> settingsToCheckMap = readBackedupSettings();
		// "status" is "false" when the backup file could not be read or parsed; in that case
		// nothing is reverted.
		if (settingsToCheckMap.get("status").contentEquals("false")) {
			return false;
		}
		Iterator it = settingsToCheckMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			String urlParameters = "";
			// The "status" entry is counted as done so that i can reach the map's size. It is
			// never sent to the CFC.
			if (key.contentEquals("status")) {
				i++;
				continue;
			}
			// Boolean.parseBoolean gives true only for "true" in any case, so a stored "yes" is
			// also mapped to true.
			if (value.trim().toLowerCase().contains("true")
					|| value.trim().toLowerCase().contains("false")
					|| value.trim().toLowerCase().contains("yes")
					|| value.trim().toLowerCase().contains("no")) {
				urlParameters = "username=" + encodeParameter(adminUsername)
						+ "&password=" + encodeParameter(adminPassword)
						+ "&settingtocall=" + key
						+ "&settingvalue="
						+ (Boolean.parseBoolean(value.trim())
								|| value.trim().equalsIgnoreCase("yes"));
			} else {
				urlParameters = "username=" + encodeParameter(adminUsername)
						+ "&password=" + encodeParameter(adminPassword)
						+ "&settingtocall=" + key
						+ "&settingvalue=" + value.trim();
			}
			if (!callUrl(url, urlParameters).contentEquals("none")) {
				i++;
			}
		}
		
		// For example, a map holding "status" and three settings has size 4; the status entry plus
		// three successful calls give i = 4 and the method returns true, while any "none" result
		// leaves i below 4.
		if (i == settingsToCheckMap.size()) {
			return true;
		} else {
			return false;
		}
	}
	/* puts the text of the named child element, if present */
	private void putIfPresent(HashMap<String, String> values,
			Element eElement, String name) {
		// Only the first matching descendant is used, and its text content is stored unchanged.
		Node node = eElement.getElementsByTagName(name).item(0);
		if (node != null) {
			values.put(name, node.getTextContent());
		}
	}

	/* reads from the backedup settings */
	private HashMap<String, String> readBackedupSettings() {
		HashMap<String, String> getOrigValues = new HashMap<String, String>();
		// "status" starts as "false" and becomes "true" only if parsing finishes; any caught parse
		// or I/O error leaves it "false".
		getOrigValues.put("status", "false");
		try {
			File fXmlFile = new File(BACKUP_NAME);
			DocumentBuilderFactory dbFactory = XMLUtils
					.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);

			// optional, but recommended
			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName("runtime");

			// If several "runtime" elements are present, a later one overwrites the values read
			// from an earlier one for the same setting.
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;

					// If an element is absent, for example because its backup call failed, item(0)
					// is null and that setting is skipped.
					putIfPresent(getOrigValues, eElement, "disableServiceFactory");
					putIfPresent(getOrigValues, eElement, "dumpunnamedappscope");
					putIfPresent(getOrigValues, eElement, "secureSessionCookie");
				}
			}
			getOrigValues.put("status", "true");

		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return getOrigValues;
	}
}
