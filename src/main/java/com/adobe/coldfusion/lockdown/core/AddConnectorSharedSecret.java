/*
 * Adds or removes a shared secret between the ColdFusion AJP/1.3 connector in
 * runtime/conf/server.xml and a web server connector's workers.properties, for IIS, Apache on Unix
 * and Apache on Windows. Each add path generates one 15-character hex secret. It writes the secret
 * as the requiredSecret attribute of the chosen Connector element, then as
 * worker.<worker.list>.secret in the matching workers.properties, and then restarts the affected
 * servers. A marker is pushed onto the caller's State stack after each step that completes, so a
 * later failure leaves a record of what was already changed. IIS websites are mapped to numbered
 * folders under config/wsconfig by reading each folder's README and, for the All case, by asking
 * appcmd for site names and physical paths.
 */
package com.adobe.coldfusion.lockdown.core;

import com.adobe.coldfusion.lockdown.apache.core.RestartServices;
import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
* This file includes function that needs to be executed in order for Connector Shared Secret section to work
*/

public class AddConnectorSharedSecret {

	/**
	 * Platform path separator, used to build the file paths below.
	 */
	private String sep;
	/**
	 * Path of config_coldfusion.xml under the home directory given to the constructor; the Apache
	 * add methods write props back to it.
	 */
	private String PROPERTIES_FILE;
	/**
	 * Properties loaded once at construction; the Apache add methods put
	 * sharedsecretconnectornumber into this object before writing it back to PROPERTIES_FILE.
	 */
	private Properties props;
	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

	/**
	 * Reads config_coldfusion.xml under homeDir once, here, so later changes to that file by other
	 * code are not seen through props.
	 */
	public AddConnectorSharedSecret(String homeDir) {
		sep = File.separator;
		PROPERTIES_FILE = homeDir + File.separator + "config_coldfusion.xml";
		props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
	}

	// Add Connector shared secret - IIS
	public boolean addSharedSecretIIS(String cfPath, HashMap<String, String> websiteNameList, Stack<State> state) {
		// i counts the websites that are handled: those whose folder got the secret and whose site
		// restarted, plus those whose folder was already handled. The method returns true only
		// when i reaches the number of websites. Example: three websites, two sharing folder 1 and
		// one using folder 2, give i = 3 if both folders succeed.
		int i = 0, count = 0;
		IALog.log(Constants.CONNECTORSHAREDSECRET_START);
		// Maps each connector number already written to the first website that used it, so a
		// folder shared by several websites gets the secret and a restart only once.
		HashMap <String,String> alreadyAddedInFiles = new HashMap <String,String>();
		// A single trailing / or \ is dropped so that joining with sep gives no doubled separator;
		// an empty cfPath would make substring throw.
		String checkLastCharater = cfPath.substring(cfPath.length() - 1);
		if (checkLastCharater.contentEquals("/")
				|| checkLastCharater.contentEquals("\\")) {
			cfPath = cfPath.substring(0, cfPath.length() - 1);
		}
		IALog.log(Constants.CONNECTORSHAREDSECRET_GENERATESECRETKEY);
		// The same secret goes into server.xml and every workers.properties written in this call,
		// because both ends of the AJP connection must hold the same value.
		String randomSecret = generateSecret();
		// Resolves to a config folder beside cfPath. For example, C:\CF\cfusion gives
		// C:\CF\cfusion\..\config\wsconfig, which is C:\CF\config\wsconfig.
		String wsconfigPath = cfPath + sep + ".." + sep + "config" + sep
				+ "wsconfig";
		// server.xml is updated first; if that fails, no workers.properties is touched and no
		// state is pushed.
		if (addSharedSecretToServerXml(cfPath, randomSecret) == false) {
			return false;
		}

		// Marks server.xml as changed before any workers.properties is attempted.
		state.push(State.addConnectorSharedSecretToServerxml);
		for (Map.Entry<String, String> entry : websiteNameList.entrySet()) {
			boolean flag_toPutInPropertiesFile = true;
			String websiteName = entry.getKey();

			// Returns a folder name such as "1", or "none" when no folder under wsconfig matches
			// the website.
			String connectorNumberInConfig = checkConnectorNumberInConfigIIS(
					wsconfigPath, websiteName);
			IALog.log(websiteName +" -> " + connectorNumberInConfig);
			
			if (alreadyAddedInFiles.containsKey(connectorNumberInConfig))
				flag_toPutInPropertiesFile = false;

			if(true == flag_toPutInPropertiesFile){
				alreadyAddedInFiles.put(connectorNumberInConfig, websiteName);
				// worker.list=worker1 could be different for every file
				if (addSharedSecretToWorkersProperties(cfPath, randomSecret,
						connectorNumberInConfig)) {
					IALog.log(Constants.CONNECTORSHAREDSECRET_RESTARTIIS_START);
					if (restartIIS(websiteName)) {
						IALog.log(Constants.CONNECTORSHAREDSECRET_RESTARTIIS_SUCCESS);
						IALog.log(Constants.CONNECTORSHAREDSECRET_SUCCESS);
						IALog.log(Constants.CONNECTORSHAREDSECRET_MESSAGE);
						// Stack.search returns -1 when the marker is absent, so the
						// workers.properties marker is pushed only once however many folders
						// succeed.
						count = state.search(State.addConnectorSharedSecretToWorkersProperties);
						if(count== -1){
							state.push(State.addConnectorSharedSecretToWorkersProperties);
						}
						// Counted only after both the file write and restartIIS report success.
						i++;
					}
				}
			}
			else{
				// A website sharing an already handled folder counts as done without a second
				// write or restart.
				i++;
			}
		}

		if (i == websiteNameList.size())
			return true;

		return false;
	}

	// Restart IIS when a particular website is selected
	private boolean restartIIS(String websiteName) {

		// Starts the named IIS site with appcmd through cmd /C. The name is wrapped in double
		// quotes so a name with spaces stays one argument, unless it already starts with a quote;
		// for example, Default Web Site becomes /site.name:"Default Web Site". The result is true
		// once the command output has been read to its end, whatever appcmd reports. Only an
		// IOException from starting or reading the process gives false.
		String[] commands = null;
		IALog.log("Website being restarted is: " + websiteName);
		// in case website name has double quotes or quotes then we need to skip
		// adding the another set of quotes.
		if (websiteName.startsWith("\"") || websiteName.startsWith("'"))
			commands = new String[] {
					"cmd",
					"/C",
					System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv"
							+ sep + "appcmd.exe start site /site.name:"
							+ websiteName };
		else
			commands = new String[] {
					"cmd",
					"/C",
					System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv"
							+ sep + "appcmd.exe start site /site.name:\""
							+ websiteName + "\"" };

		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));

			String op = null;
			// read the output from the command
			while ((op = stdInput.readLine()) != null) {
				IALog.log(op);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			IALog.log(Constants.CONNECTORSHAREDSECRET_RESTARTIIS_FAIL);
			return false;
		}
	}

	// add secret value to worker.properties
	private boolean addSharedSecretToWorkersProperties(String cfPath,
			String randomSecret, String connectorNumberInConfig) {
		// Writes the secret into
		// cfPath/../config/wsconfig/<connectorNumberInConfig>/workers.properties. A missing file
		// or a read failure returns false before anything is written. Otherwise the file is
		// rewritten with the loaded entries plus the secret, and the method returns true.
		IALog.log(Constants.CONNECTORSHAREDSECRET_ADDTOWORKERSPROP_START);
		Properties propsNew = new Properties();
		String path = cfPath + sep + ".." + sep + "config" + sep + "wsconfig"
				+ sep + connectorNumberInConfig + sep + "workers.properties";
		File file = new File(path);
		if (!file.exists()) {
			IALog.log(Constants.CONNECTORSHAREDSECRET_ADDTOWORKERSPROP_FAIL);
			return false;
		}

		IALog.log(Constants.CONNECTORSHAREDSECRET_ADDTOWORKERSPROP_MESSAGE);
		try {
			InputStream is = new FileInputStream(path);
			propsNew.load(is);
			Enumeration<?> e = propsNew.propertyNames();

			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String value = propsNew.getProperty(key);
				propsNew.setProperty(key, value);
			}
		} catch (IOException e) {
			e.printStackTrace();
			IALog.log(Constants.CONNECTORSHAREDSECRET_ADDTOWORKERSPROP_FAIL);
			return false;
		}
		// The key is built from the worker.list value; for example, worker.list=cfusion gives
		// worker.cfusion.secret. If worker.list is absent, string concatenation gives
		// worker.null.secret.
		String instanceName = propsNew.getProperty("worker.list");
		IALog.log(Constants.CONNECTORSHAREDSECRET_ADDTOWORKERSPROP_MESSAGE2);
		// put replaces any secret already stored under the same key, so a rerun overwrites the old
		// value instead of adding another entry.
		propsNew.put("worker." + instanceName + ".secret", randomSecret);
		IALog.log(Constants.CONNECTORSHAREDSECRET_ADDTOWORKERSPROP_MESSAGE3);
		readWritePropertiesFile.writePropertiesFile(propsNew, path);
		IALog.log(Constants.CONNECTORSHAREDSECRET_ADDTOWORKERSPROP_SUCCESS);
		return true;
	}

	// add secret value to worker.properties - Unix
	private boolean addSharedSecretToWorkersPropertiesUnix(String cfPath,
			String randomSecret, String connectorNumberInConfig,
			String webserverConfDirectory) {
		// Works like addSharedSecretToWorkersProperties, except that when the wsconfig/<n> file is
		// missing it falls back to workers.properties directly inside webserverConfDirectory.
		IALog.log(Constants.CONNECTORSHAREDSECRET_ADDTOWORKERSPROP_START);
		Properties propsNew = new Properties();
		String path = cfPath + sep + ".." + sep + "config" + sep + "wsconfig"
				+ sep + connectorNumberInConfig + sep + "workers.properties";
		File file = new File(path);
		if (!file.exists()) {
			file = new File(webserverConfDirectory + sep + "workers.properties");
			// path is switched as well, so both the load and the later write use the fallback
			// file.
			path = webserverConfDirectory + sep + "workers.properties";
			if (!file.exists()) {
				IALog.log(Constants.CONNECTORSHAREDSECRET_ADDTOWORKERSPROP_FAIL);
				return false;
			}
		}

		IALog.log(Constants.CONNECTORSHAREDSECRET_ADDTOWORKERSPROP_MESSAGE);
		try {
			InputStream is = new FileInputStream(path);
			propsNew.load(is);
			Enumeration<?> e = propsNew.propertyNames();

			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String value = propsNew.getProperty(key);
				propsNew.setProperty(key, value);
			}
		} catch (IOException e) {
			e.printStackTrace();
			IALog.log(Constants.CONNECTORSHAREDSECRET_ADDTOWORKERSPROP_FAIL);
			return false;
		}
		// Same key rule as the IIS variant: worker.<worker.list>.secret.
		String instanceName = propsNew.getProperty("worker.list");
		IALog.log(Constants.CONNECTORSHAREDSECRET_ADDTOWORKERSPROP_MESSAGE2);
		propsNew.put("worker." + instanceName + ".secret", randomSecret);
		IALog.log(Constants.CONNECTORSHAREDSECRET_ADDTOWORKERSPROP_MESSAGE3);
		readWritePropertiesFile.writePropertiesFile(propsNew, path);
		IALog.log(Constants.CONNECTORSHAREDSECRET_ADDTOWORKERSPROP_SUCCESS);
		return true;
	}

	// add the requiredSecret attribute to ajp 1.3 connector inside server.xml
	private boolean addSharedSecretToServerXml(String cfPath,
			String randomSecret) {
		// Chooses the Connector index with readXMLToGetNodeNumber, then sets requiredSecret on
		// that element through addAttributeToXml; the returned flag reflects only that write.
		int connectorNodeToUpdateNumber;
		String serverXmlPath = cfPath + sep + "runtime" + sep + "conf" + sep
				+ "server.xml";
		IALog.log(Constants.CONNECTORSHAREDSECRET_ADDTOSERVERXML_START);
		connectorNodeToUpdateNumber = readXMLToGetNodeNumber(serverXmlPath);
		IALog.log(Constants.CONNECTORSHAREDSECRET_ADDTOSERVERXML_MESSAGE);
		if (addAttributeToXml(serverXmlPath, connectorNodeToUpdateNumber,
				randomSecret)) {
			IALog.log(Constants.CONNECTORSHAREDSECRET_ADDTOSERVERXML_SUCCESS);
			return true;
		}
		IALog.log(Constants.CONNECTORSHAREDSECRET_ADDTOSERVERXML_FAIL);
		return false;
	}

	/**
	 * Parses server.xml and sets requiredSecret on the Connector at the given index, counted in
	 * document order across the whole file, replacing any existing value. It then serializes the
	 * whole document back over the same file. Any caught parser, I/O or transformer failure is
	 * printed and gives false.
	 */
	private boolean addAttributeToXml(String serverXmlPath,
			int connectorNodeToUpdateNumber, String randomSecret) {
		try {
			DocumentBuilderFactory docFactory = XMLUtils
					.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(serverXmlPath);
			Element element = (Element) doc.getElementsByTagName("Connector")
					.item(connectorNodeToUpdateNumber);
			element.setAttribute("requiredSecret", randomSecret);

			// write the document back to the file
			TransformerFactory transformerFactory = XMLUtils
					.getSecureTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(serverXmlPath));

			// Overwriting the source file is possible because the whole document was already
			// parsed into memory.
			transformer.transform(source, result);
			return true;
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the requiredSecret of the Connector at the given index, or "" when parsing fails.
	 */
	private String readAttributeFromXml(String serverXmlPath,
			int connectorNodeToUpdateNumber) {
		String sharedSecretValue = "";
		try {
			DocumentBuilderFactory docFactory = XMLUtils
					.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(serverXmlPath);
			// A connector without requiredSecret (no secret set) gives ""
			sharedSecretValue = ((Element) doc
					.getElementsByTagName("Connector")
					.item(connectorNodeToUpdateNumber)).getAttribute("requiredSecret");
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		}

		return sharedSecretValue;
	}

	/**
	 * Mirrors addAttributeToXml: drops requiredSecret from the indexed Connector and rewrites
	 * server.xml. Removing an absent attribute leaves the element unchanged and still returns
	 * true.
	 */
	private boolean removeAttributeFromXml(String serverXmlPath,
			int connectorNodeToUpdateNumber) {
		try {
			DocumentBuilderFactory docFactory = XMLUtils
					.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(serverXmlPath);
			Element element = (Element) doc.getElementsByTagName("Connector")
					.item(connectorNodeToUpdateNumber);
			element.removeAttribute("requiredSecret");

			// write the document back to the file
			TransformerFactory transformerFactory = XMLUtils
					.getSecureTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(serverXmlPath));

			transformer.transform(source, result);
			return true;
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * For each Connector, counts the attributes that are protocol="AJP/1.3", any port attribute,
	 * or tomcatAuthentication="false"; a count of 3 selects it. The last Connector to reach 3
	 * wins, and if none does the result stays 0, the first Connector in the file. Example: an HTTP
	 * Connector (port, protocol="HTTP/1.1") scores 1, and an AJP Connector (port,
	 * protocol="AJP/1.3", tomcatAuthentication="false") scores 3, so the result is index 1.
	 */
	private int readXMLToGetNodeNumber(String serverXmlPath) {
		try {
			DocumentBuilderFactory docFactory = XMLUtils
					.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(serverXmlPath);
			NodeList connectors = doc.getElementsByTagName("Connector");

			// check for AJP 1.3 connector
			int nodeNumber = 0;
			for (int temp = 0; temp < connectors.getLength(); temp++) {
				Node connectorNode = connectors.item(temp);

				NamedNodeMap atrributeList = connectorNode.getAttributes();

				// Reset for each Connector so that matches from one element never carry over into
				// the next.
				int matches = 0;
				for (int i = 0; i < atrributeList.getLength(); i++) {
					String attributeName = atrributeList.item(i).getNodeName();
					String attributeValue = (atrributeList.item(i))
							.getNodeValue();
					if ((attributeName.contentEquals("protocol") && attributeValue
							.contentEquals("AJP/1.3"))
							|| attributeName.contentEquals("port")
							|| (attributeName
									.contentEquals("tomcatAuthentication") && attributeValue
									.contentEquals("false")))
						matches++;

					// Checked after every attribute, so a Connector is recorded as soon as it
					// reaches 3 and stays recorded as its remaining attributes are read.
					if (matches == 3)
						nodeNumber = temp;
				}
			}

			return nodeNumber;
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (SAXException sae) {
			sae.printStackTrace();
		}

		// return 999 if server.xml could not be read
		return 999;
	}

	/**
	 * Builds a secret of exactly numchars lowercase hex digits from SecureRandom ints. toHexString
	 * drops leading zeros, so each int adds 1 to 8 digits; the loop appends until there are at
	 * least 15 and then cuts to 15. For example, "9f3a0c11" followed by "4be02d7a" gives 16
	 * characters, trimmed to "9f3a0c114be02d7".
	 */
	private String generateSecret() {
		int numchars = 15;
		SecureRandom r = new SecureRandom();
		StringBuffer sb = new StringBuffer();

		while (sb.length() < numchars) {
			sb.append(Integer.toHexString(r.nextInt()));
		}

		return sb.toString().substring(0, numchars);
	}

	/**
	 * Scans the immediate subfolders of path, skipping one named backup, and returns the name of
	 * the first whose README names the website. Returns "none" when the folder cannot be listed or
	 * nothing matches. listFiles gives no set order, so if two folders match, which one is
	 * returned is not fixed.
	 */
	public String checkConnectorNumberInConfigIIS(String path, String websiteName) {
		IALog.log("Checking for the website: " + websiteName + " in " + path);

		File[] files = new File(path).listFiles();
		if (files == null)
			return "none";

		for (File file : files) {
			IALog.log("File found has name: " + file.getName()
					+ " with path: " + file.getAbsolutePath());
			if (file.isDirectory()) {
				if (!file.getName().contentEquals("backup")) {
					IALog.log("Folder is not named backup. So checking it");
					try {
						if (readReadmeFileIIS(file.getCanonicalPath(),
								file.listFiles(), websiteName)) {
							IALog.log("For website: " + websiteName
									+ " connector shared secret number is: "
									+ file.getName());
							return file.getName();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return "none";
	}

	/**
	 * Looks in one connector folder for a file named exactly README and tests its seventh line
	 * (index 6) for "IIS web site: <name>", with or without double quotes around the name. If that
	 * line instead says "IIS web site: All", the website matches only when checkWebsitePartOfAll
	 * ties it to this folder. Returns false when no README matches.
	 */
	private boolean readReadmeFileIIS(String folderPath, File[] files,
			String websiteName) {

		IALog.log("Connector Folder Number: " + folderPath);
		for (File file : files) {
			IALog.log("File with name: " + file.getName()
					+ " found in the folder: " + folderPath);

			if (file.isFile() && file.getName().contentEquals("README")) {
				IALog.log("README file found");
				try {
					String line6 = (Files.readAllLines(Paths.get(file
							.getCanonicalPath())).get(6));
					IALog.log("Searching line: " + line6);
					if (line6.contains("IIS web site: " + websiteName)
							|| line6.contains("IIS web site: \"" + websiteName
									+ "\"")) {
						IALog.log("Website found.");
						return true;
					} else if (line6.contains("IIS web site: All")) {
						IALog.log("All website present.");
						IALog.log("Checking if " + websiteName
								+ " is a part of All connector");
						if (checkWebsitePartOfAll(websiteName, folderPath)) {
							return true;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Lists all IIS site names with appcmd and, when one equals websiteName exactly
	 * (case-sensitive), passes the decision to checkWebsiteInConnector. A failed command leaves
	 * the list empty, which gives false.
	 */
	private boolean checkWebsitePartOfAll(String websiteName, String folderPath) {
		String[] commands = new String[] {
				"cmd",
				"/C",
				System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv"
						+ sep + "appcmd.exe  list site /text:name" };

		ArrayList<String> getWebsiteName = new ArrayList<String>();
		Runtime rt = Runtime.getRuntime();

		try {
			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));

			String op = null;
			// read the output from the command
			while ((op = stdInput.readLine()) != null) {
				IALog.log(op);
				// Blank lines are skipped and the rest trimmed, so the exact comparison below is
				// not thrown off by padding.
				if (op.length() > 0)
					getWebsiteName.add(op.trim());
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		for (String websiteNames : getWebsiteName) {
			IALog.log("Website name found is: " + websiteNames);
			if (websiteNames.contentEquals(websiteName)) {
				IALog.log("Checking if All connector present for website: "
						+ websiteName);
				if (checkWebsiteInConnector(websiteNames, folderPath)) {
					IALog.log("All connector found for the website");
					return true;
				} else {
					IALog.log("All connector not present for the website");
				}
			}
		}
		return false;
	}

	private boolean checkWebsiteInConnector(String websiteName, String folderPath) {

		// Pipes the appcmd record of the site's root application into appcmd list vdir to print
		// its physical paths. Returns true when any printed path and folderPath both exist and
		// have the same canonical path, so that differences such as .. segments or trailing
		// separators still compare equal.
		String[] commands = new String[] {
				"cmd",
				"/C",
				System.getenv("WINDIR")
						+ "\\system32\\inetsrv\\appcmd list app /site.name:\""
						+ websiteName + "\" /path:\"/\" /xml | "
						+ System.getenv("WINDIR")
						+ "\\system32\\inetsrv\\appcmd list vdir /in /text:physicalPath" };

		Runtime rt = Runtime.getRuntime();

		try {
			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));

			String op = null;
			// read the output from the command
			while ((op = stdInput.readLine()) != null) {
				// if web directory of the website and that of All connector
				// folder match then return true
				File filePath = new File(op);
				File origPath = new File(folderPath);
				if (filePath.exists() && origPath.exists()) {
					if (filePath.getCanonicalPath().contentEquals(
							origPath.getCanonicalPath())) {
						return true;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getConnectorSharedSecretValueFromWorkerProperties(
			String cfPath, String instanceName, String connectorNumberInConfig) {
		// Reads worker.<instanceName>.secret from
		// wsconfig/<connectorNumberInConfig>/workers.properties; the caller supplies the worker
		// name instead of the method reading worker.list.
		String wsconfigPath = cfPath + sep + ".." + sep + "config" + sep
				+ "wsconfig";
		String workerPropertiesFilePath = wsconfigPath + sep
				+ connectorNumberInConfig + sep + "workers.properties";
		String key = "worker." + instanceName + ".secret";
		String connectorSharedSecretValue = readWritePropertiesFile
				.readPropertiesFile(key, workerPropertiesFilePath);
		return connectorSharedSecretValue;
	}

	public String getSharedSecretFromServerXML(String cfPath) {
		// Uses the same Connector selection as addSharedSecretToServerXml, returning "" when no
		// secret is set or server.xml cannot be parsed.
		String serverXmlPath = cfPath + sep + "runtime" + sep + "conf" + sep
				+ "server.xml";
		int connectorNodeToUpdateNumber = readXMLToGetNodeNumber(serverXmlPath);
		return readAttributeFromXml(serverXmlPath, connectorNodeToUpdateNumber);
	}

	/**
	 * Apache on Unix: records the connector number in config_coldfusion.xml, then writes one new
	 * secret to server.xml and to workers.properties, pushing a state marker after each, and
	 * finally restarts Apache with the given script. A failing step returns false at once, leaving
	 * the earlier steps and their markers in place.
	 */
	public boolean addSharedSecretUnix(String cfPath, String binPath,
			String apacheScriptPath, int apacheConnectorNumber,
			String webserverConfDirectory, Stack<State> state) {
		IALog.log(Constants.CONNECTORSHAREDSECRET_START);
		RestartServices restartServices = new RestartServices();
		String checkLastCharater = cfPath.substring(cfPath.length() - 1);
		if (checkLastCharater.contentEquals("/")
				|| checkLastCharater.contentEquals("\\")) {
			cfPath = cfPath.substring(0, cfPath.length() - 1);
		}
		IALog.log(Constants.CONNECTORSHAREDSECRET_GENERATESECRETKEY);
		String randomSecret = generateSecret();
		String connectorNumberInConfig = Integer
				.toString(apacheConnectorNumber);
		// Stored before any other change, so the number is kept in config_coldfusion.xml even when
		// a later step fails.
		props.put("sharedsecretconnectornumber", connectorNumberInConfig);
		readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);

		if (!addSharedSecretToServerXml(cfPath, randomSecret)) {
			return false;
		}
		state.push(State.addConnectorSharedSecretToServerxml);

		if (!addSharedSecretToWorkersPropertiesUnix(cfPath, randomSecret,
				connectorNumberInConfig, webserverConfDirectory)) {
			return false;
		}
		state.push(State.addConnectorSharedSecretToWorkersProperties);

		IALog.log(Constants.CONNECTORSHAREDSECRET_RESTARTWEBSERVER_START);
		if (restartServices.restartApacheUnix(apacheScriptPath)) {
			IALog.log(Constants.CONNECTORSHAREDSECRET_RESTARTWEBSERVER_SUCCESS);
			IALog.log(Constants.CONNECTORSHAREDSECRET_SUCCESS);
			IALog.log(Constants.CONNECTORSHAREDSECRET_MESSAGE);
			return true;
		}
		return false;
	}

	/**
	 * Apache on Windows: same first steps as addSharedSecretUnix, including the workers.properties
	 * lookup with its webserverConfDirectory fallback, followed by restarts of Apache and of the
	 * ColdFusion service.
	 */
	public boolean addSharedSecretApacheWindows(String cfPath, String binPath,
			int apacheConnectorNumber, String webserverConfDirectory,
			String apacheRestartType, String coldFusionServiceName,
			Stack<State> state) {
		IALog.log(Constants.CONNECTORSHAREDSECRET_START);
		RestartServices restartServices = new RestartServices();
		Common common = new Common();
		String checkLastCharater = cfPath.substring(cfPath.length() - 1);
		if (checkLastCharater.contentEquals("/")
				|| checkLastCharater.contentEquals("\\")) {
			cfPath = cfPath.substring(0, cfPath.length() - 1);
		}
		IALog.log(Constants.CONNECTORSHAREDSECRET_GENERATESECRETKEY);
		String randomSecret = generateSecret();
		String connectorNumberInConfig = Integer
				.toString(apacheConnectorNumber);
		props.put("sharedsecretconnectornumber", connectorNumberInConfig);
		readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);

		if (!addSharedSecretToServerXml(cfPath, randomSecret)) {
			return false;
		}
		state.push(State.addConnectorSharedSecretToServerxml);

		if (!addSharedSecretToWorkersPropertiesUnix(cfPath, randomSecret,
				connectorNumberInConfig, webserverConfDirectory)) {
			return false;
		}
		state.push(State.addConnectorSharedSecretToWorkersProperties);

		IALog.log(Constants.CONNECTORSHAREDSECRET_RESTARTWEBSERVER_START);
		int flag_apacheRestart = 0;
		// "manual" restarts Apache from binPath, and any other value is passed on to
		// restartApacheWindowsUsingServices. Both branches set the flag whatever the call did, so
		// the ColdFusion restart always follows.
		if (apacheRestartType.contentEquals("manual")) {
			restartServices.restartApacheWindowsManual(binPath);
			flag_apacheRestart = 1;
		} else {
			restartServices.restartApacheWindowsUsingServices(apacheRestartType);
			flag_apacheRestart = 1;
		}

		// if apache restart is successful then restart ColdFusion
		if (flag_apacheRestart == 1) {
			IALog.log(Constants.CONNECTORSHAREDSECRET_RESTARTWEBSERVER_SUCCESS);
			IALog.log(Constants.CONNECTORSHAREDSECRET_RESTARTCF_START);
			// && skips start when stop fails, so start runs only after a successful stop; either
			// one failing returns false.
			if (common
					.startStopCFWindows(coldFusionServiceName, "stop")
					&& common.startStopCFWindows(coldFusionServiceName, "start")) {
				IALog.log(Constants.CONNECTORSHAREDSECRET_RESTARTCF_SUCCESS);
				IALog.log(Constants.CONNECTORSHAREDSECRET_SUCCESS);
				IALog.log(Constants.CONNECTORSHAREDSECRET_MESSAGE);
				return true;
			}
		}
		return false;
	}

	public boolean removeConnectorSharedSecretFromServerxml(
			HashMap<String,String> allCFSettingsAsked, String cfPath, String instanceName) {
		// Removes requiredSecret from the selected AJP Connector and restarts ColdFusion. A 999
		// index, meaning server.xml could not be read, returns false before anything changes. A
		// "/" separator selects the Unix restart through cfPath; otherwise the Windows service
		// named by coldFusionServiceName in allCFSettingsAsked is restarted.
		int connectorNodeToUpdateNumber;
		RestartServices restartServices = new RestartServices();
		Common common = new Common();
		String serverXmlPath = cfPath + sep + "runtime" + sep + "conf" + sep
				+ "server.xml";
		connectorNodeToUpdateNumber = readXMLToGetNodeNumber(serverXmlPath);
		
		if(connectorNodeToUpdateNumber == 999)
			return false;
		
		if (removeAttributeFromXml(serverXmlPath, connectorNodeToUpdateNumber)) {

			// Restart of CF also needed
			if (File.separator.contains("/")) {
				if (restartServices.restartCFUnix(cfPath)) {
					return true;
				}
			} else {
				String coldFusionServiceName = allCFSettingsAsked.get("coldFusionServiceName");
				
				if(common.restartCFWindows(coldFusionServiceName))
					return true;
			}
		}
		return false;
	}

	/**
	 * Removes worker.<worker.list>.secret from wsconfig/<n>/workers.properties. Returns false only
	 * when that file does not exist or cannot be read.
	 */
	public boolean removeSharedSecretFromWorkersProperties(HashMap<String,String> allCFSettingsAsked,
			String cfPath, String sharedSecretConnectorNumber) {
		
		// Same layout as the add methods: cfPath/../config/wsconfig/<n>/workers.properties.
		String path = cfPath + sep + ".." + sep + "config" + sep + "wsconfig"
				+ sep + sharedSecretConnectorNumber + sep
				+ "workers.properties";
		File file = new File(path);
		Properties propsNew = new Properties();
		
		if (file.exists()) {
			try {
				InputStream is = new FileInputStream(path);
				propsNew.load(is);
				Enumeration<?> e = propsNew.propertyNames();

				while (e.hasMoreElements()) {
					String key = (String) e.nextElement();
					String value = propsNew.getProperty(key);
					propsNew.setProperty(key, value);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
			String instanceName = propsNew.getProperty("worker.list");
			// Removing an absent key has no effect, so the file is still rewritten and true
			// returned when no secret was set.
			propsNew.remove("worker." + instanceName + ".secret");
			readWritePropertiesFile.writePropertiesFile(propsNew, path);
			return true;
		}
		return false;
	}

	public boolean removeSharedSecretFromWorkersPropertiesIIS(
			HashMap<String,String> allCFSettingsAsked, String cfPath,
			HashMap<String, String> websiteNameList) {

		// IIS counterpart: for each website it finds the connector folder and removes
		// worker.<worker.list>.secret once per folder, deduplicated the same way as in
		// addSharedSecretIIS. Returns true only when every website is counted. An exception during
		// one website's step skips its count and so makes the result false.
		HashMap<String, String> alreadyRemovedFromProperties = new HashMap<String, String>();
		String websiteName;
		int i = 0;
		
		for (Map.Entry<String, String> entry : websiteNameList.entrySet()) {
			
			try {
				websiteName = entry.getKey();
				String wsconfigPath = cfPath + sep + ".." + sep + "config"
						+ sep + "wsconfig";
	
				String sharedSecretConnectorNumber = checkConnectorNumberInConfigIIS(
						wsconfigPath, websiteName);
	
				boolean flag_toRemove = true;
				if (alreadyRemovedFromProperties.containsKey(sharedSecretConnectorNumber))
					flag_toRemove = false;
	
				if (true == flag_toRemove) {
					alreadyRemovedFromProperties.put(sharedSecretConnectorNumber,
							websiteName);
	
					Properties propsNew = new Properties();
					String path = cfPath + sep + ".." + sep + "config" + sep
							+ "wsconfig" + sep + sharedSecretConnectorNumber + sep
							+ "workers.properties";
					File file = new File(path);
					// When the file is absent or fails to load, propsNew stays empty but is still
					// passed to writePropertiesFile with this path, and the website is still
					// counted.
					if(file.exists()){
						try {
							InputStream is = new FileInputStream(path);
							propsNew.load(is);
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
					String instanceName = propsNew.getProperty("worker.list");
					
					propsNew.remove("worker." + instanceName + ".secret");
					readWritePropertiesFile.writePropertiesFile(propsNew, path);
					i++;
				}else{
					i++;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (i == websiteNameList.size()) {
			return true;
		}

		return false;
	}
}
