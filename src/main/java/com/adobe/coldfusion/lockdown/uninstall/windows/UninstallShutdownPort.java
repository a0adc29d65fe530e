/*
 * Reverts the shutdown port saved during lockdown and then restarts the ColdFusion Windows
 * services. restoreShutdownPort reads a "shutdown" flag and the saved "shutdownport" value through
 * readPropertiesFile, stops the named service, writes the port into runtime/conf/server.xml,
 * starts the service again and restarts the other services. When the flag is not "true", it only
 * restarts every service. Service control goes through Common.
 */
package com.adobe.coldfusion.lockdown.uninstall.windows;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class UninstallShutdownPort {

	/**
	 * These are fixed by the constructor and shared by all methods; PROPERTIES_FILE is the source
	 * of every saved value.
	 */
	private String HOME, sep, PROPERTIES_FILE;

	public UninstallShutdownPort(String homeDir) {
		HOME = homeDir;
		sep = File.separator;
		PROPERTIES_FILE = HOME + sep + "config_coldfusion.xml";
	}

	/**
	 * Returns true only when the stop, rewrite, start and restart sequence succeeds, or, when the
	 * port was never changed, when the restart step completes; every other path ends in the
	 * failure log and false.
	 */
	public boolean restoreShutdownPort(String cfPath, String instanceName, String coldFusionServiceName) {

		Common common = new Common();
		ArrayList<String> serviceNames = common.serviceNames(cfPath, instanceName, coldFusionServiceName);
		
		String locationToCheckXMLFile = cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml";

		// step 1: setPort to original port
		// check first if shutdownChanged - "true"
		String toshutdown = readPropertiesFile("shutdown");
		IALog.log("Was shutdown port changed: " + toshutdown);
		// A missing key or unreadable file yields "none", which takes the else branch and only
		// restarts services.
		if (toshutdown.contentEquals("true")) {
			IALog.log(Constants.UNINSTALLSHUTDOWNPORT_GETORIG_START);
			String origPort = readPropertiesFile("shutdownport");
			IALog.log(Constants.UNINSTALLSHUTDOWNPORT_GETORIG_SUCCESS + origPort);

			// Stop CF
			if (restartCF(coldFusionServiceName, "stop")) {
				IALog.log(Constants.UNINSTALLSHUTDOWNPORT_CHANGEPORT_START);
				// write the original shutdown port back into server.xml
				if (writeToFile(origPort, locationToCheckXMLFile)) {
					IALog.log(Constants.UNINSTALLSHUTDOWNPORT_CHANGEPORT_SUCCESS);
					// step 2: restartCF service
					IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_START);
					// restart cf
					if (restartCF(coldFusionServiceName, "start")) {
						// The Application Server was just started, so restart only the remaining
						// services
						ArrayList<String> servicesToRestart = new ArrayList<>();
						// Names containing "Application Server" are skipped because it was just
						// started; with the Application Server and one add-on service listed, only
						// the add-on is restarted.
						for (String services : serviceNames) {
							if (!services.contains("Application Server"))
								servicesToRestart.add(services);
						}
						// restartCFUsingService always returns true, so this branch is taken
						// whenever the start above succeeded.
						if (restartCFUsingService(servicesToRestart)) {
							IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_SUCCESS);
							IALog.log(Constants.UNINSTALLSHUTDOWNPORT_SUCCESS);
							return true;
						}
					}
				} else {
					// The rewrite failed after the stop, so the service is brought back with
					// server.xml unchanged; the method still returns false.
					restartCF(coldFusionServiceName, "start");
				}
			}

		} else {
			IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_START);
			if (restartCFUsingService(serviceNames)) {
				IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_SUCCESS);
				IALog.log(Constants.UNINSTALLSHUTDOWNPORT_SUCCESS2);
				return true;
			}
		}

		IALog.log(Constants.UNINSTALLSHUTDOWNPORT_FAIL);
		return false;
	}

	/**
	 * Sets the "port" attribute of the root element of server.xml and writes the whole document
	 * back over the same file. Parse, I/O and transform errors return false; a root without a port
	 * attribute makes getNamedItem return null, and that NullPointerException is not caught here.
	 */
	private boolean writeToFile(String shutdownPort, String locationToCheckXMLFile) {
		try {

			File inputFile = new File(locationToCheckXMLFile);
			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputFile);
			doc.getDocumentElement().normalize();

			Node staff = doc.getDocumentElement();
			NamedNodeMap attr = staff.getAttributes();
			Node nodeAttr = attr.getNamedItem("port");
			nodeAttr.setTextContent(shutdownPort);

			TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);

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

	private boolean restartCF(String coldFusionServiceName, String type) {
		Common common = new Common();
		if (common.startStopCFWindows(coldFusionServiceName, type))
			return true;
		else
			return false;
	}

	/**
	 * Counts successful restarts only for the log line; the result is true whatever the count,
	 * including for an empty list.
	 */
	private boolean restartCFUsingService(ArrayList<String> serviceNames) {
		int i = 0;
		Common common = new Common();
		for (String serviceName : serviceNames) {
			if (common.restartCFWindows(serviceName))
				i++;
		}
		if (i > 0)
			IALog.log("Services restarted: " + i);
		return true;
	}

	/**
	 * Reads the file as UTF-8 key=value properties text and returns the value stored under
	 * keyToCheck, or "none" when the key is absent or the file cannot be read.
	 */
	public String readPropertiesFile(String keyToCheck) {
		Properties prop = new Properties();
		InputStream input = null;
		String returnValue = "none";

		try {
			input = new FileInputStream(PROPERTIES_FILE);
			prop.load(new InputStreamReader(input, "UTF-8"));

			for (Enumeration<?> e = prop.propertyNames(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				String value = prop.getProperty(key);

				if (key.contentEquals(keyToCheck))
					returnValue = value;
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// A failure to close is printed and does not change the returned value.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

		return returnValue;

	}

}
