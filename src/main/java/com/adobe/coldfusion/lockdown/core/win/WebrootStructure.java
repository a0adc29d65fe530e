/*
 * Ensures each website's webroot directory exists and records the website name to directory
 * mapping in websitenames.xml under a home directory. getWebRoot first deletes any previous
 * websitenames.xml, so a failed run leaves no file behind; checkFolderExists then counts the
 * directories that exist or are created, and only when all of them count does createXML write a
 * new file.
 */
package com.adobe.coldfusion.lockdown.core.win;

import com.adobe.coldfusion.lockdown.utils.XMLUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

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

public class WebrootStructure {
	private String HOME;
	private String PROPERTIES_FILE;

	public WebrootStructure(String homeDir) {
		HOME = homeDir;
		PROPERTIES_FILE = HOME + File.separator + "websitenames.xml";
	}

	/**
	 * Returns true only when every directory exists or was created; an empty map also returns true
	 * and yields a file with an empty servers element.
	 */
	public boolean getWebRoot(HashMap<String, String> websiteNameList) {
		File checkPath = new File(PROPERTIES_FILE);
		if (checkPath.exists() && checkPath.isFile()) {
			checkPath.delete();
		}
		if (checkFolderExists(websiteNameList)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean checkFolderExists(HashMap<String, String> websiteNameList) {
		int i = 0;
		for (Map.Entry<String, String> entry : websiteNameList.entrySet()) {
			File checkingPath = new File(entry.getValue());
			// An existing path that is a regular file is passed to mkdirs, which then fails, so
			// that entry is not counted.
			if (checkingPath.exists() && checkingPath.isDirectory()) {
				i++;
			} else {
				File dir = new File(entry.getValue());
				boolean successful = dir.mkdirs();
				if (successful) {
					i++;
				}
			}
		}
		// With three entries and one directory that cannot be created, i is 2 and no XML is
		// written.
		if (i == websiteNameList.size()) {
			createXML(PROPERTIES_FILE, websiteNameList);
			// Returns true even if createXML failed, because that method only prints its
			// exceptions.
			return true;
		} else {
			return false;
		}

	}

	private void createXML(String filePath, HashMap<String, String> websiteNameList) {
		try {
			// Let us create secure documentBuilderFactory object.
			DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// new XML Document
			Document doc = docBuilder.newDocument();
			Element servers = doc.createElement("servers");
			doc.appendChild(servers);

			// Each entry becomes a server element holding websitename (the key) and websitewebroot
			// (the value), in HashMap iteration order, which is unspecified.
			for (Map.Entry<String, String> entry : websiteNameList.entrySet()) {
				Element server = doc.createElement("server");
				servers.appendChild(server);

				Element websitename = doc.createElement("websitename");
				websitename.appendChild(doc.createTextNode(entry.getKey()));
				server.appendChild(websitename);
				Element directory = doc.createElement("websitewebroot");
				directory.appendChild(doc.createTextNode(entry.getValue()));
				server.appendChild(directory);
			}

			// Let us create secure TransformerFactory object.
			TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();

			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(filePath));
			transformer.transform(source, result);

		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (TransformerException tfe) {
			tfe.printStackTrace();
		}
	}
}
