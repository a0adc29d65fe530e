/*
 * Puts back the Tomcat shutdown port in ColdFusion's runtime/conf/server.xml and restarts
 * ColdFusion. restoreShutdownPort reads the "shutdown" and "shutdownport" entries of
 * config_coldfusion.xml through UninstallColdFusion. When shutdown is "true", it stops ColdFusion,
 * rewrites the port attribute on the root element, and starts ColdFusion again; otherwise it only
 * restarts. The server is controlled through the bin/coldfusion script run by bash, and success is
 * taken from the script's exit status.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.solaris;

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
		this.sep = File.separator;
		// The settings file is looked up in the home directory passed to the constructor.
		PROPERTIES_FILE_CONFIG = HOME +sep+"config_coldfusion.xml";
	}

	/** 
	 * Restores the original shutdown port in the server.xml file and restarts the ColdFusion server.
	 * @return		TRUE if it is successful, FALSE otherwise.
	 */
	public boolean restoreShutdownPort(String cfPath)
	{
		String locationToCheckXMLFile = cfPath+sep+"runtime"+sep+"conf"+sep+"server.xml";
		UninstallColdFusion uninstallCF = new UninstallColdFusion(HOME);
		String toshutdown = uninstallCF.readPropertiesFile(PROPERTIES_FILE_CONFIG,"shutdown");
		// Any value other than "true", including a missing entry, skips the port edit and only
		// restarts ColdFusion.
		if(toshutdown.contentEquals("true"))
		{
			String origPort = uninstallCF.readPropertiesFile(PROPERTIES_FILE_CONFIG,"shutdownport");
			// The server is stopped before server.xml is edited, and the restored port takes
			// effect on the following start.
			if(startStopCF(cfPath,"stop"))
			{
				if(writeToFile(origPort,locationToCheckXMLFile))
				{
					IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_START);
					if(startStopCF(cfPath,"start"))
					{
						IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_SUCCESS);
						return true;
					}
				}
				else
				{
					// After a failed write the server is still started so it is not left down, but
					// the method then returns false.
					startStopCF(cfPath,"start");
				}
			}
		}
		else
		{
			IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_START);
			if(restartCF(cfPath))
			{
				IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_SUCCESS);
				return true;
			}
		}
		return false;
	}

	private boolean writeToFile(String shutdownPort, String locationToCheckXMLFile)
	{

		try {

			File inputFile = new File(locationToCheckXMLFile);
			DocumentBuilderFactory dbFactory = XMLUtils
					.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputFile);
			doc.getDocumentElement().normalize();

			// In Tomcat's server.xml the root element is Server, whose port attribute is the
			// shutdown port.
			Node staff = doc.getDocumentElement();
			NamedNodeMap attr = staff.getAttributes();
			Node nodeAttr = attr.getNamedItem("port");
			// On an attribute node, setTextContent replaces the attribute's value, so origPort is
			// written as read.
			nodeAttr.setTextContent(shutdownPort);
			

			TransformerFactory transformerFactory = XMLUtils
					.getSecureTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(locationToCheckXMLFile));
			transformer.transform(source, result);
			return true;

		}catch (SAXException | IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the script's exit status; a launch failure is printed and gives false. The whole
	 * command goes through bash -c as one string, with type as the script's argument.
	 */
	private boolean startStopCF(String cfPath,String type)
	{
		String[] commands = {"/bin/bash","-c",cfPath+File.separator+"bin"+File.separator+"coldfusion "+type};
		Runtime rt = Runtime.getRuntime();
		try{
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new 
					InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuffer sbf = new StringBuffer();
			// Standard output is drained fully before waitFor, and the collected text is then
			// logged as one entry.
			while((op = stdInput.readLine()) != null){
				sbf.append(op);
				sbf.append(System.getProperty("line.separator"));
			}
			IALog.log(sbf.toString());
			return proc.waitFor() == 0;
		}catch(IOException e){
			e.printStackTrace();
		}catch(InterruptedException e){
			// Restores the interrupt flag so callers can still see the interruption.
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Same as startStopCF with restart.
	 */
	private boolean restartCF(String cfPath)
	{
		// Only the script argument differs from startStopCF; output handling and the exit-status
		// check are the same.
		String[] commands = {"/bin/bash","-c",cfPath+File.separator+"bin"+File.separator+"coldfusion restart"};
		Runtime rt = Runtime.getRuntime();
		try{
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new 
					InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuffer sbf = new StringBuffer();
			while((op = stdInput.readLine()) != null){
				sbf.append(op);
				sbf.append(System.getProperty("line.separator"));
			}
			IALog.log(sbf.toString());
			return proc.waitFor() == 0;
		}catch(IOException e){
			e.printStackTrace();
		}catch(InterruptedException e){
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}
		return false;
	}
	

}
