/*
 * Restores the ColdFusion shutdown port in runtime/conf/server.xml during uninstall and restarts
 * ColdFusion. restoreShutdownPort reads the shutdown flag and the saved shutdownport value from
 * config_coldfusion.xml in the home directory. When the flag is "true", it stops ColdFusion,
 * writes the saved port onto the port attribute of server.xml's root element and starts ColdFusion
 * again; otherwise it only restarts ColdFusion. Each start, stop or restart runs the install's
 * bin/coldfusion script through bash and succeeds only when the script exits with status 0.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.osx;

import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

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

	private String	HOME;
	private String	sep;
	private String	PROPERTIES_FILE_CONFIG;

	public UninstallShutdownPort(String homeDir)
	{
		HOME = homeDir;
		sep =  File.separator;
		PROPERTIES_FILE_CONFIG = HOME + sep + "config_coldfusion.xml";
	}

	public boolean restoreShutdownPort(String cfPath) {

		String locationToCheckXMLFile = cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml";
		UninstallColdFusion uninstallCF = new UninstallColdFusion(HOME);
		String toshutdown = uninstallCF.readPropertiesFile(PROPERTIES_FILE_CONFIG, "shutdown");
		// Any value other than exactly "true", including a missing key, takes the restart-only
		// branch.
		if (toshutdown.contentEquals("true")) {
			String origPort = uninstallCF.readPropertiesFile(PROPERTIES_FILE_CONFIG,
					"shutdownport");
			// ColdFusion is stopped before server.xml is rewritten, then started again.
			// A failed stop or write ends the chain early, and CF is started again.
			if (startStopCF(cfPath, "stop") && writeToFile(origPort, locationToCheckXMLFile)) {
				IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_START);
				// If the write succeeded but the start fails, false is returned even though
				// server.xml already holds the restored port.
				if (startStopCF(cfPath, "start")) {
					IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_SUCCESS);
					return true;
				}
			} else {
				// The start is attempted so ColdFusion is not left stopped, but the method still
				// returns false whatever its result.
				startStopCF(cfPath, "start");
			}
		}

		else {
			IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_START);
			if (restartCF(cfPath)) {
				IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_SUCCESS);
				return true;
			}
		}
		return false;
	}

	private boolean writeToFile(String shutdownPort, String locationToCheckXMLFile) {
		try {
			File inputFile = new File(locationToCheckXMLFile);

			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputFile);

			// Only the root element's port attribute is changed, so Connector ports elsewhere in
			// the file keep their values; normalize merges adjacent text nodes and leaves
			// attributes as they are.
			doc.getDocumentElement().normalize();
			// Now get the Root element of xml file
			Node staff = doc.getDocumentElement();
			// Get attributes of the Root element
			NamedNodeMap attr = staff.getAttributes();
			// Get the node 'port' from the Root element
			Node nodeAttr = attr.getNamedItem("port");

			// Set new value of 'port'
			nodeAttr.setTextContent(shutdownPort);

			// write the content into xml file
			TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			// For an attribute node, setTextContent replaces its value, so the serialized document
			// carries the saved port when it overwrites server.xml.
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

	private boolean startStopCF(String cfPath, String type) {
		// The script path and verb are joined into one string that bash -c parses, so "stop" runs
		// <cfPath>/bin/coldfusion stop; cfPath is used as given, without the trailing-separator
		// trim the other classes apply.
		String[] commands = { "/bin/bash", "-c", cfPath + File.separator + "bin"+ File.separator + "coldfusion " + type };
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuffer sbf = new StringBuffer();
			// Reading until end of stream waits for the script to close stdout. The result is the
			// script's exit status.
			while ((op = stdInput.readLine()) != null) {
				sbf.append(op);
				sbf.append(System.getProperty("line.separator"));
			}
			// The script's whole output is logged as one block after its stdout closes.
			IALog.log(sbf.toString());
			return proc.waitFor() == 0;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			// Restoring the interrupt flag lets callers see the interruption, and the method then
			// reports false.
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}
		return false;

	}

	private boolean restartCF(String cfPath) {
		// Same as startStopCF with "restart".
		String[] commands = { "/bin/bash", "-c", cfPath + File.separator + "bin"+ File.separator + "coldfusion restart" };
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuffer sbf = new StringBuffer();
			while ((op = stdInput.readLine()) != null) {
				sbf.append(op);
				sbf.append(System.getProperty("line.separator"));
			}
			IALog.log(sbf.toString());
			return proc.waitFor() == 0;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}
		return false;

	}

}
