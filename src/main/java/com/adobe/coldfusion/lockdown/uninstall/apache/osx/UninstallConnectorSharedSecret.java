/*
 * Removes the requiredSecret attribute from one AJP Connector in the ColdFusion runtime's
 * conf/server.xml and then restarts Apache. removeSharedSecret trims the install path and calls
 * removeSharedSecretFromServerXml. That method first gets the index of the matching Connector from
 * readXMLToGetNodeNumber, then has removeAttributeFromXml parse the file again, drop the attribute
 * from that element and write the document back over the same file. Apache is restarted through
 * restartApacheUnix with the given script path only after the XML edit succeeds. The method
 * returns true only when both steps succeed.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.osx;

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

		// cfPath must be non-empty, since substring(length - 1) throws on an empty string; one
		// trailing slash or backslash is dropped, so "/opt/cf/" becomes "/opt/cf" before
		// runtime/conf/server.xml is appended.
		String checkLastCharater = cfPath.substring(cfPath.length() - 1);
		if (checkLastCharater.contentEquals("/")
				|| checkLastCharater.contentEquals("\\"))
			cfPath = cfPath.substring(0, cfPath.length() - 1);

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
		IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_GETPOSITION_START);
		int connectorNodeToUpdateNumber = readXMLToGetNodeNumber(serverXmlPath);
		// 999 is what readXMLToGetNodeNumber returns when the file cannot be parsed, and it is
		// treated as failure before anything is written.
		if (connectorNodeToUpdateNumber == 999) {
			IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_GETPOSITION_FAIL);
			return false;
		}
		IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_START);
		if (removeAttributeFromXml(serverXmlPath, connectorNodeToUpdateNumber)) {
			IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_SUCCESS);
			return true;
		}
		IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_FAIL);
		return false;

	}

	private boolean removeAttributeFromXml(String serverXmlPath, int connectorNodeToUpdateNumber) {
		try {

			DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder;
			docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.parse(serverXmlPath);
			// The index counts Connector elements in document order across the whole file, the
			// same order readXMLToGetNodeNumber walked, so both parses must see the same file
			// contents.
			Element element = (Element) doc.getElementsByTagName("Connector").item(connectorNodeToUpdateNumber);
			element.removeAttribute("requiredSecret");

			// write the content into xml file
			TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(serverXmlPath));
			// Serializes the edited DOM back to server.xml, replacing the file's previous
			// contents.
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

	/*
	 * 1. First we read xml to see if attribute 'protocol', 'port',
	 * 'tomcatAuthentication' AND 'requiredSecret' are present 2. If present
	 * then get their nodeNumber from nodeList of all the nodes.
	 */

	private int readXMLToGetNodeNumber(String serverXmlPath) {

		try {
			DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(serverXmlPath);

			NodeList connectors = doc.getElementsByTagName("Connector");
			int nodeNumber = 0;
			// iterate through the all nodes, 1 by 1
			for (int temp = 0; temp < connectors.getLength(); temp++) {
				Node connectorNode = connectors.item(temp);
				NamedNodeMap atrributeList = connectorNode.getAttributes();
				int matches = 0;
				// iterate through the all attributes of current node, 1
				// by 1
				for (int i = 0; i < atrributeList.getLength(); i++) {
					String attributeName = atrributeList.item(i).getNodeName();
					String attributeValue = atrributeList.item(i).getNodeValue();
					/*
					 * Get node number of which attribute 'protocol' AND 'port'
					 * AND 'tomcatAuthentication' are present. We need to remove
					 * 'requiredSecret' only form this node.
					 */
					if (attributeName.contentEquals("protocol") && attributeValue.contentEquals("AJP/1.3")
							|| attributeName.contentEquals("port")
							|| attributeName.contentEquals("tomcatAuthentication")
									&& attributeValue.contentEquals("false")
							|| attributeName.contentEquals("requiredSecret")) {
						// && binds tighter than ||, so protocol counts only with the value AJP/1.3
						// and tomcatAuthentication only with false, while port and requiredSecret
						// count with any value.
						matches++;
					}
					// Attribute names are unique within an element, so a count of 4 means all four
					// conditions hold. For example, protocol="AJP/1.3" port="8012"
					// tomcatAuthentication="false" requiredSecret="s" reaches 4 on the last of
					// them. A later Connector that also matches overwrites nodeNumber, so the last
					// match wins.
					if (matches == 4) {
						nodeNumber = temp;
					}

				}

			}
			return nodeNumber;
		}

		catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (SAXException sae) {
			sae.printStackTrace();
		}
		// Reached only after a parser configuration, I/O or SAX failure.
		return 999;
	}

}
