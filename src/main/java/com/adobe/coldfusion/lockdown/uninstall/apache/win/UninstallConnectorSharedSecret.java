/*
 * Clears the shared secret from the server's AJP connector in runtime/conf/server.xml and then
 * restarts the web server. removeSharedSecret trims the install path and calls
 * removeSharedSecretFromServerXml, which makes two passes over the file. readXMLToGetNodeNumber
 * finds the index of the matching Connector element, and removeAttributeFromXml removes
 * requiredSecret from the element at that index and rewrites the file. restartApache runs only
 * after that edit succeeds. restartCF is a separate entry point that runs the server's own restart
 * command.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.win;

import com.adobe.coldfusion.lockdown.apache.core.RestartServices;
import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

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

	public boolean removeSharedSecret(String cfPath, String connectorNumberInConfig, String binPath, String apacheRestartType, String homeDir) {
		
		// cfPath must be non-empty or substring throws. A trailing slash or backslash is dropped
		// so later joins do not double the separator, e.g. "C:\cf\" becomes "C:\cf".
		String checkLastCharater = cfPath.substring(cfPath.length() - 1);
		if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\")){
			cfPath = cfPath.substring(0,cfPath.length() - 1);
		}
		
		if(removeSharedSecretFromServerXml(cfPath)){
			IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTIIS_START);
			// True comes back only when both the XML edit and the restart succeed; a failed edit
			// skips the restart entirely.
			if(restartApache(binPath, apacheRestartType, homeDir)){
				IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTIIS_SUCCESS);
				IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_START);
				return true;
			}
		}
		return false;
	}
	
	public boolean restartCF(String cfPath) {
		
		IALog.log("Restarting CF");
		
		String[] commands = new String[2];
		commands[0] = cfPath + sep + "bin" + sep + "coldfusion.exe";
		commands[1] = "restart";
		
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));			

			String op = null;
			StringBuffer sbf = new StringBuffer();
			// Each line keeps the platform line separator so the single log entry keeps the tool's
			// layout. The method returns true whether or not the command ran.
			while(((op = stdInput.readLine()) != null)){
				sbf.append(op);
				sbf.append(System.getProperty("line.separator"));
			}			
			IALog.log(sbf.toString());
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public boolean restartApache(String apacheBinPath, String apacheRestartType, String homeDir) {
		
		RestartServices restartServices = new RestartServices();
		String[] commands = null;
		// "manual" passes just restart to the configured binary. Any other type uses the -k
		// restart form, e.g. "<bin> -k restart".
		if(apacheRestartType.contentEquals("manual")){
			commands = new String[2];
			commands[0] = apacheBinPath;			
			commands[1] = "restart";
		}else{
			commands = new String[3];
			commands[0] = apacheBinPath;
			commands[1] = "-k";
			commands[2] = "restart";			
		}
		// Only an exit status of 0 counts as a restart.
		HashMap<String, String> returnValue = restartServices.runCommandAndReturnAllValues(commands);
		if(returnValue.get("status").contentEquals("0")){
			return true;
		}
		return false;
	}
	
	private boolean removeSharedSecretFromServerXml(String cfPath) {
				
		String serverXmlPath = cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml";
		
		IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_GETPOSITION_START);		
		int connectorNodeToUpdateNumber = readXMLToGetNodeNumber(serverXmlPath);
		// 999 is what readXMLToGetNodeNumber returns when the file cannot be parsed, so no edit is
		// attempted.
		if(connectorNodeToUpdateNumber == 999){
			IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_GETPOSITION_FAIL);
			return false;
		}
				
		IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_START);
		if(removeAttributeFromXml(serverXmlPath, connectorNodeToUpdateNumber)){			
			IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_SUCCESS);
			return true;
		}
		
		IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_FAIL);
		return false;
	}

	private boolean removeAttributeFromXml(String serverXmlPath, int connectorNodeToUpdateNumber) {
		try {

			DocumentBuilderFactory docFactory = 	XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.parse(serverXmlPath);
			// The index is a document-order position among all Connector elements, the same order
			// readXMLToGetNodeNumber counted in. It only holds if the file is unchanged between
			// the two parses.
			Element element = (Element) doc.getElementsByTagName("Connector").item(connectorNodeToUpdateNumber);

			element.removeAttribute("requiredSecret");

			TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			// The whole document is written back over the file it was parsed from. Any exception
			// below leaves false as the result.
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

	private int readXMLToGetNodeNumber(String serverXmlPath) {
		try {

			DocumentBuilderFactory docFactory =  XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.parse(serverXmlPath);
			NodeList connectors = doc.getElementsByTagName("Connector");			
			
			int nodeNumber = 0;			
			// A connector qualifies when four of its attributes match: protocol AJP/1.3, any port,
			// tomcatAuthentication false, and any requiredSecret. The counter resets for each
			// connector, and a later qualifying connector overwrites an earlier index. For
			// example, an HTTP connector at index 0 and a full AJP connector at index 1 give 1.
			// With no qualifying connector the result stays 0.
			for (int temp = 0; temp < connectors.getLength(); temp++) {

				Node connectorNode = connectors.item(temp);					
				NamedNodeMap atrributeList = connectorNode.getAttributes();			

				//Check the required attributes
				int matches = 0;
				for(int i=0; i< atrributeList.getLength(); i++){
					String attributeName = atrributeList.item(i).getNodeName();
					String attributeValue = atrributeList.item(i).getNodeValue();
					if((attributeName.contentEquals("protocol") && (attributeValue.contentEquals("AJP/1.3")))
							|| (attributeName.contentEquals("port"))
							|| (attributeName.contentEquals("tomcatAuthentication") && (attributeValue.contentEquals("false")))
							|| (attributeName.contentEquals("requiredSecret"))){
						matches++;
					}

					if(matches == 4){
						nodeNumber= temp;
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
