/*
 * Removes the requiredSecret attribute from the AJP connector in the server's
 * runtime/conf/server.xml, then restarts Apache. removeSharedSecret trims the install path and
 * calls removeSharedSecretFromServerXml. That method parses the file once to find the connector
 * index with readXMLToGetNodeNumber, then reparses it in removeAttributeFromXml to drop the
 * attribute and write the document back. Both parses use the XMLUtils factories. The restart goes
 * through UninstallColdFusion.restartApacheUnix and runs only after the file was written.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.linux;

import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.File;
import java.io.IOException;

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

public class UninstallConnectorSharedSecret {

	private String sep = File.separator;

	public boolean removeSharedSecret(String cfPath, String connectorNumberInConfig, String binPath,
			String apacheScriptPath) {

		// Strips one trailing separator; cfPath must be non-empty.
		String checkLastCharater = cfPath.substring(cfPath.length() - 1);

		if (checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\")) {
			cfPath = cfPath.substring(0, cfPath.length() - 1);
		}

		UninstallColdFusion restartApache = new UninstallColdFusion();

		if (removeSharedSecretFromServerXml(cfPath)) {
			IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTIIS_START);
			if (restartApache.restartApacheUnix(apacheScriptPath)) {
				IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTIIS_SUCCESS);
				return true;
			}
		}
		return false;
	}

	private boolean removeSharedSecretFromServerXml(String cfPath) {
		String serverXmlPath = cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml";

		// Read Server.xml to return the connector tag number required for shared secret
		// update.
		IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_GETPOSITION_START);
		int connectorNodeToUpdateNumber = readXMLToGetNodeNumber(serverXmlPath);

		// 999 is what readXMLToGetNodeNumber returns on a parse failure; any other value,
		// including 0 when no connector qualified, proceeds to the edit.
		if (connectorNodeToUpdateNumber == 999) {
			IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_GETPOSITION_FAIL);
			return false;
		} else {
			IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_START);
			if (removeAttributeFromXml(serverXmlPath, connectorNodeToUpdateNumber)) {
				IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_SUCCESS);
				return true;
			} else {
				IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_FAIL);
				return false;
			}
		}
	}

	private boolean removeAttributeFromXml(String serverXmlPath, int connectorNodeToUpdateNumber) {
		try {
			DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder;
			docBuilder = docFactory.newDocumentBuilder();
			Document doc;

			doc = docBuilder.parse(serverXmlPath);
			// The index counts Connector elements in document order, the same order
			// readXMLToGetNodeNumber scanned, so the file must not change between the two parses.
			Element element = (Element) doc.getElementsByTagName("Connector").item(connectorNodeToUpdateNumber);

			// Removing an absent attribute has no effect, so the file is still rewritten if
			// requiredSecret is already gone.
			element.removeAttribute("requiredSecret");

			// write the content into xml file

			TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			// Overwrites server.xml with the whole transformed document.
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
	 * A Connector qualifies with protocol="AJP/1.3", a port attribute of any value,
	 * tomcatAuthentication="false" and a requiredSecret attribute. matches is reset per connector
	 * and tested after each attribute, so the index is recorded once all four are seen; e.g. a
	 * qualifying third Connector gives 2. When several qualify the last wins, and when none does 0
	 * is returned.
	 */
	private int readXMLToGetNodeNumber(String serverXmlPath) {
		try {
			DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder;
			docBuilder = docFactory.newDocumentBuilder();
			Document doc;

			doc = docBuilder.parse(serverXmlPath);
			NodeList connectors = doc.getElementsByTagName("Connector");
			Node connectorNode;
			NamedNodeMap atrributeList;
			int nodeNumber = 0;

			for (int temp = 0; temp < connectors.getLength(); temp++) {
				connectorNode = connectors.item(temp);
				atrributeList = connectorNode.getAttributes();

				int matches = 0;

				for (int i = 0; i < atrributeList.getLength(); i++) {
					String attributeName = atrributeList.item(i).getNodeName();
					String attributeValue = atrributeList.item(i).getNodeValue();

					if ((attributeName.contentEquals("protocol") && (attributeValue.contentEquals("AJP/1.3")))) {
						matches++;
					}

					if ((attributeName.contentEquals("port"))) {
						matches++;
					}
					if ((attributeName.contentEquals("tomcatAuthentication"))
							&& (attributeValue.contentEquals("false"))) {
						matches++;
					}

					if ((attributeName.contentEquals("requiredSecret"))) {
						matches++;
					}

					if (matches == 4) {
						nodeNumber = temp;
					}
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
		// Parse failures end here with 999, the value the caller checks for.
		return 999;
	}
}
