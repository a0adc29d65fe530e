/*
 * Restores the shutdown port in the server's runtime/conf/server.xml when config_coldfusion.xml
 * says lockdown changed it; otherwise it just restarts the server. restoreShutdownPort reads both
 * settings through UninstallColdFusion. It stops the server via the bin/coldfusion script before
 * the edit and starts it afterwards. writeToFile does the XML edit, and startStopCF and restartCF
 * run the script through bash and judge it by its exit code.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.linux;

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

	private String HOME;
	private String sep;
	private String PROPERTIES_FILE_CONFIG;

	public UninstallShutdownPort(String homeDir) {
		HOME = homeDir;
		sep = File.separator;
		PROPERTIES_FILE_CONFIG = HOME + sep + "config_coldfusion.xml";
	}

	public boolean restoreShutdownPort(String cfPath) {
		String locationToCheckXMLFile = cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml";
		UninstallColdFusion uninstallCF = new UninstallColdFusion(HOME);

		// Only the exact value "true" selects the port restore; anything else, including a missing
		// key, takes the restart branch.
		String toshutdown = uninstallCF.readPropertiesFile(PROPERTIES_FILE_CONFIG, "shutdown");

		if (toshutdown.contentEquals("true")) {

			String origPort = uninstallCF.readPropertiesFile(PROPERTIES_FILE_CONFIG, "shutdownport");

			// stop ColdFusion, then write the original port in the xml file
			if (startStopCF(cfPath, "stop")) {

				if (writeToFile(origPort, locationToCheckXMLFile)) {
					IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_START);

					// Start ColdFusion
					if (startStopCF(cfPath, "start")) {
						IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_SUCCESS);
						return true;
					}

				} else {
					// A failed write still starts the server again, but the method returns false
					// regardless of this start.
					startStopCF(cfPath, "start");
				}
			}
		} else {

			IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_START);

			// Restart ColdFusion
			if (restartCF(cfPath)) {
				IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_SUCCESS);
				return true;
			}

		}
		return false;
	}

	/**
	 * Sets the port attribute of the document's root element, the Server element of a Tomcat-style
	 * server.xml, to the recorded value, then rewrites the whole file. The root must carry a port
	 * attribute.
	 */
	private boolean writeToFile(String shutdownPort, String locationToCheckXMLFile) {
		try {
			File inputFile = new File(locationToCheckXMLFile);
			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc;

			doc = dBuilder.parse(inputFile);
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

	private boolean startStopCF(String cfPath, String type) {

		// bash -c receives one string, so the shell splits the script path from the stop or start
		// argument.
		String[] commands = { "/bin/bash", "-c", cfPath + File.separator + "bin" + File.separator + "coldfusion " + type };

		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			String op = null;
			StringBuffer sbf = new StringBuffer();

			// Standard output is drained before waitFor, so the child cannot block on a full pipe;
			// the collected text is logged as one entry.
			while ((op = stdInput.readLine()) != null) {
				sbf.append(op)
						.append(System.getProperty("line.separator"));
			}

			IALog.log(sbf.toString());
			// Success means exit status 0; an interrupt restores the thread's interrupt flag and
			// counts as failure.
			return proc.waitFor() == 0;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Works like startStopCF with the fixed argument restart.
	 */
	private boolean restartCF(String cfPath) {

		String[] commands = { "/bin/bash", "-c", cfPath + File.separator + "bin" + File.separator + "coldfusion restart" };

		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			String op = null;
			StringBuffer sbf = new StringBuffer();

			while ((op = stdInput.readLine()) != null) {
				sbf.append(op)
						.append(System.getProperty("line.separator"));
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
