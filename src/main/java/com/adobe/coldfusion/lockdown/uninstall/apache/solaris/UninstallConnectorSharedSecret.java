/*
 * Removes the requiredSecret attribute from an AJP Connector in ColdFusion's
 * runtime/conf/server.xml, then restarts Apache. removeSharedSecret normalises cfPath and calls
 * removeSharedSecretFromServerXml. That method parses the file once to find the Connector's index,
 * then parses it again to strip the attribute at that index and write the file back. Both passes
 * list Connectors with getElementsByTagName in document order, so the index is valid only if
 * server.xml does not change between them. The Apache restart runs only after the attribute
 * removal succeeded.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.solaris;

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
	
	/** This Class will remove the parameters added to the server.xml for setting the shared secret */
	
	private String sep = File.separator;
	
	/** 
	 * Removes the value from the server.xml file and restarts the Apache server.
	 * @return		TRUE if it is successful, FALSE otherwise.
	 */
	public boolean removeSharedSecret(String cfPath, String connectorNumberInConfig, String  binPath,String apacheScriptPath)
	{
		// cfPath must be non-empty; a single trailing slash or backslash is dropped so the later
		// join does not double it, e.g. "/opt/cf/" becomes "/opt/cf".
		String checkLastCharater = cfPath.substring(cfPath.length() - 1);
		if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
		{
			cfPath = cfPath.substring(0, cfPath.length() - 1);
		}
		UninstallColdFusion restartApache = new UninstallColdFusion();
		if(removeSharedSecretFromServerXml(cfPath))
		{
			IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTIIS_START);
			// True is returned only when both the XML edit and this restart report success.
			if(restartApache.restartApacheUnix(apacheScriptPath))
			{
				IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTIIS_SUCCESS);
				return true;
			}
		}
		return false;
	}
	
	private boolean removeSharedSecretFromServerXml(String cfPath)
	{
		String serverXmlPath = cfPath+sep+"runtime"+sep+"conf"+sep+"server.xml";
		IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_GETPOSITION_START);
		
		int connectorNodeToUpdateNumber = readXMLToGetNodeNumber(serverXmlPath);
		// 999 is the value readXMLToGetNodeNumber returns after a parse or read exception; any
		// other number is used as a Connector index.
		if(connectorNodeToUpdateNumber == 999)
		{
			IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_GETPOSITION_FAIL);
			return false;
		}
		else
		{
			IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_START);
			if(removeAttributeFromXml(serverXmlPath, connectorNodeToUpdateNumber))
			{
				IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_SUCCESS);
				return true;
			}
			else{
				IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_FAIL);
				return false;
			}
		}
		
	}
	
	private boolean removeAttributeFromXml(String serverXmlPath, int connectorNodeToUpdateNumber)
	{
		// Remove the requiredSecret attribute from the connector param of server.xml at the location received above
		try {
			DocumentBuilderFactory docFactory = XMLUtils
					.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(serverXmlPath);

			// Returns a Node list of all Connector elements
			NodeList connectors = doc.getElementsByTagName("Connector");
			// The index comes from readXMLToGetNodeNumber; removeAttribute leaves an element
			// without requiredSecret as it was.
			Element element = (Element) connectors.item(connectorNodeToUpdateNumber);
			element.removeAttribute("requiredSecret");
			TransformerFactory transformerFactory = XMLUtils
					.getSecureTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			// The transformed document overwrites the same server.xml it was parsed from.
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
	
	private int readXMLToGetNodeNumber(String serverXmlPath)
	{
		// Stays 0 when no Connector matches, so the first Connector in the file is then chosen.
		int nodeNumber = 0;

		try {
			DocumentBuilderFactory docFactory = XMLUtils
					.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(serverXmlPath);

			// Returns a Node list of all Connector elements
			NodeList connectors = doc.getElementsByTagName("Connector");

			for (int temp = 0; temp < connectors.getLength(); temp++) {

				Node connectorNode = connectors.item(temp);
				NamedNodeMap atrributeList = connectorNode.getAttributes();
				// Reset for each Connector; only four distinct attribute names can match, so a
				// count of four means every condition holds.
				int matches = 0;
				for (int i = 0; i < atrributeList.getLength(); i++) {

					String attributeName = atrributeList.item(i).getNodeName();
					String attributeValue = atrributeList.item(i)
							.getNodeValue();
					// A Connector counts when it has protocol="AJP/1.3",
					// tomcatAuthentication="false", and a port and a requiredSecret with any
					// value. Example: with an HTTP Connector at index 0 and a full match at index
					// 1, nodeNumber becomes 1.
					if ((attributeName.contentEquals("protocol") && attributeValue
							.contentEquals("AJP/1.3"))
							|| attributeName.contentEquals("port")
							|| (attributeName
									.contentEquals("tomcatAuthentication") && attributeValue
									.contentEquals("false"))
									|| attributeName.contentEquals("requiredSecret")) {
						matches++;
					}
					if (matches == 4) 
					{
						// Later full matches overwrite earlier ones, so the last matching
						// Connector in document order wins.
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
		return 999;
	}
}
