/*
 * Changes the port attribute on the root element of ColdFusion's runtime/conf/server.xml and keeps
 * the old value so it can be restored. changeShutDownPort drives the sequence. takeBackup reads
 * the current port with readXML and records it in the shared properties object and in a backup XML
 * under HOME/others. ColdFusion is then stopped through RestartServices, writeToFile sets the new
 * port, a State entry is pushed for the caller, and ColdFusion is started again. The properties
 * object, loaded from config_coldfusion.xml by the homeDir constructor, is written back at several
 * steps, and revertShutdownPort repeats the stop, write and start with a given port.
 */
package com.adobe.coldfusion.lockdown.apache.core;

import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Stack;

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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ShutDownPort {

	/**
	 * These paths default to the working directory, and the homeDir constructor rebuilds them all
	 * from the given directory, e.g. /opt/tool gives /opt/tool/config_coldfusion.xml and
	 * /opt/tool/others/runtime_conf_shutdownport.xml.
	 */
	private String sep = File.separator;
	private String HOME = System.getProperty("user.dir");
	private String PROPERTIES_FILE = HOME + sep + "config_coldfusion.xml";
    private String BACKUP_FOLDER_NAME = "others";
    private String BACKUP_FILE_NAME = "runtime_conf_shutdownport.xml";
    private String BACKUP_PATH = HOME + sep + BACKUP_FOLDER_NAME + sep + BACKUP_FILE_NAME;

    /**
     * Set only by the homeDir constructor; with the no-arg constructor it stays null, so
     * changeShutDownPort and takeBackup, which write to it, need an instance built with a home
     * directory.
     */
    private Properties props;
    ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();
	
	
	public ShutDownPort(){
	
	}
	
	public ShutDownPort(String homeDir){
		sep = File.separator;
		HOME = homeDir;
		PROPERTIES_FILE = HOME + sep + "config_coldfusion.xml";
	    BACKUP_FOLDER_NAME = "others";
	    BACKUP_FILE_NAME = "runtime_conf_shutdownport.xml";
	    BACKUP_PATH = HOME + sep + BACKUP_FOLDER_NAME + sep + BACKUP_FILE_NAME;

	    props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
	}
	
	public boolean changeShutDownPort(String cfPath, HashMap<String, String> allCFSettingsAsked, Stack<State>state) {
		IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_START);
		RestartServices restartServices = new RestartServices();
		
		// Drops one trailing / or \ so no doubled separator is joined in, e.g. /opt/cf/ becomes
		// /opt/cf and the file checked is /opt/cf/runtime/conf/server.xml; cfPath must be
		// non-empty or substring throws.
		String checkLastCharater = cfPath.substring(cfPath.length() - 1);
		if (checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\")){
			cfPath = cfPath.substring(0, cfPath.length() - 1);
		}
		
		String locationToCheckXMLFile = cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml";
		
		// username is used only on macOS, where ColdFusion is started through sudo -u as that
		// account.
		String username = allCFSettingsAsked.get("systemUsername");

		
		String shutdown= allCFSettingsAsked.get("shutdown");	

		
		// The setting counts as enabled only for t or true in any letter case; a missing shutdown
		// entry throws because toLowerCase is called on null.
		if (shutdown.toLowerCase().contentEquals("t") || shutdown.toLowerCase().contentEquals("true")){
			props.put("shutdown","true");
		}
		else{
			// When the setting is disabled, the flag is saved and ColdFusion is restarted without
			// touching server.xml, and the method reports success; on macOS this is a stop
			// followed by a start as username, elsewhere a single restart.
			IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_MESSAGE);
			props.put("shutdown","false");
			readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
			if (System.getProperty("os.name")
					.toLowerCase().indexOf("mac") >= 0) {
				restartServices.startStopCFUnix(cfPath, "stop");
				restartServices.startStopCFUnixWithUser(cfPath, "start", username);
			}
			else{
				restartServices.restartCFUnix(cfPath);					
			}
			return true;
		}
		
		String shutdownPort = allCFSettingsAsked.get("shutdownPort");	

		// take backup of settings before changing the port
		if (takeBackup(locationToCheckXMLFile)){

			// ColdFusion is stopped before server.xml is edited and started again whether or not
			// the write succeeds; the properties file is saved only after a successful start.
			if (restartServices.startStopCFUnix(cfPath, "stop")){
				
				if (writeToFile(shutdownPort, locationToCheckXMLFile)){
		
					// The State entry is pushed as soon as server.xml holds the new port, before
					// ColdFusion is started.
					state.push(State.changeShutdownPort);
					
					if (System.getProperty("os.name")
							.toLowerCase().indexOf("mac") >= 0) {
						if (restartServices.startStopCFUnixWithUser(cfPath, "start", username)){
							readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
							return true;
						}
					}
					else {
						if (restartServices.startStopCFUnix(cfPath, "start")){
							readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
							return true;
						}
					}
				}
				else if (System.getProperty("os.name")
						.toLowerCase().indexOf("mac") >= 0) {
					restartServices.startStopCFUnixWithUser(cfPath, "start", username);
				}
				else {
					restartServices.startStopCFUnix(cfPath, "start");
				}
			}
		}
		
		// Reached when the backup, the stop or the write fails (ColdFusion has then been started
		// again if it was stopped), or when the start reports failure.
		IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_FAIL);
		return false;
	}

	/**
	 * Sets the root element's port attribute to shutdownPort and rewrites server.xml in place,
	 * using the same file as parse source and output. The root must already carry a port
	 * attribute, otherwise getNamedItem returns null and the call throws; parse, I/O and transform
	 * failures are printed and give false.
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
	        
	        // write the changes back to the xml file
	        TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();
	        Transformer transformer = transformerFactory.newTransformer();
	        DOMSource source = new DOMSource(doc);
	        StreamResult result = new StreamResult(new File(locationToCheckXMLFile));
	        transformer.transform(source, result);
	        return true;
	        
		} catch (SAXException | IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (TransformerException e2){
			e2.printStackTrace();
		}
		return false;
	}

	/**
	 * Succeeds only if the backup folder exists or can be created, any old backup file is removed,
	 * the current port is read and the backup XML is written. The old port is stored in props as
	 * shutdownport and the properties file is saved before the backup XML is written. returnedPort
	 * stays "none" when the folder cannot be created or the old file cannot be deleted, and
	 * readXML also yields "none" on a parse failure; either case returns false.
	 */
	private boolean takeBackup(String locationToCheckXMLFile) {
		
		String returnedPort = "none";
		
		String path = HOME + sep + BACKUP_FOLDER_NAME;		
		String filePath = BACKUP_PATH;
		File checkingPath = new File(path);
		
		// check for folder and create one if required
		if(checkingPath.exists() && checkingPath.isDirectory()) { 

			IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_BACKUP_MESSAGE);
			
			if (deleteFileIfExists(filePath)){
				
				returnedPort = readXML(locationToCheckXMLFile);
				props.put("shutdownport",returnedPort);
				readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
				
			}
			
			
		}
		
		else{
			File dir = new File(path);
			boolean successful = dir.mkdirs();
			if (successful)
			{
				returnedPort = readXML(locationToCheckXMLFile);
				props.put("shutdownport",returnedPort);
				readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
				
			}
			
		}
		
		if (!returnedPort.contentEquals("none")){
			
			if( writeXML(returnedPort, filePath)){
				return true;
			}
			else{
				return false;
			}
			
		}
		

		return false;
		
	}
	
	/**
	 * Builds oldValues, then runtime with id 1, then ShutdownPort holding the old port as text,
	 * writes it to filePath, and reports success only if a regular file then exists there.
	 */
	private boolean writeXML(String returnedPort, String filePath){
		
		try {

			DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// root elements
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("oldValues");
			doc.appendChild(rootElement);

			Element staff = doc.createElement("runtime");
			rootElement.appendChild(staff);

			// set attribute to staff element
			staff.setAttribute("id", "1");

			Element settingsName = doc.createElement("ShutdownPort");
			settingsName.appendChild(doc.createTextNode(returnedPort));
			staff.appendChild(settingsName);
			
			
			// write the content into xml file
			TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(filePath));

			transformer.transform(source, result);
			
			IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_SAVEXML);
			
			File checkFile = new File(filePath);
			if (checkFile.exists() && checkFile.isFile()){
				return true;
			}
			else{
				return false;
			}

		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
			return false;

		} catch (TransformerException tfe) {
			tfe.printStackTrace();
			return false;

		}
		
	}
		
	/**
	 * Returns the root element's port attribute from the given file, or "none" when the parser
	 * cannot be built or the file cannot be read or parsed; takeBackup treats "none" as failure.
	 */
	public String readXML(String locationToCheckXMLFile){
		
		try {
			
			File inputFile = new File(locationToCheckXMLFile);
			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputFile);
			doc.getDocumentElement().normalize();
			
			return doc.getDocumentElement().getAttribute("port");
	        
		} catch (SAXException | IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} 
		
		return "none";
		
	}
	
	/**
	 * Returns true when nothing is at the path, when the path is not a regular file, or when the
	 * file is deleted; it returns false only when an existing file cannot be deleted.
	 */
	private boolean deleteFileIfExists(String fileToCheckAndDelete){
		
		File checkingPath = new File(fileToCheckAndDelete);
		IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_START + fileToCheckAndDelete);
		

		if(checkingPath.exists() && checkingPath.isFile()) { 

			IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_MESSAGE);
			
			if(checkingPath.delete())
			{
				IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_SUCCESS);
				return true;
			}
			else
			{
				IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_FAIL);
				return false;
			}	
		}
		else{
			IALog.log(Constants.SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_SUCCES2);
			return true;
		}
	}
	
	/**
	 * Uses cfPath as given, without the trailing-separator trimming of changeShutDownPort, and
	 * stops and starts ColdFusion as the current user on every OS. ColdFusion is started again
	 * when writing the old port fails, but the result is then false.
	 */
	public boolean revertShutdownPort(String oldPort, String cfPath) {
		RestartServices restartServices = new RestartServices();
		String locationToCheckXMLFile = cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml";
		
		if (restartServices.startStopCFUnix(cfPath, "stop")){
			if (writeToFile(oldPort, locationToCheckXMLFile)){
				if (restartServices.startStopCFUnix(cfPath, "start")){
					return true;
				}
			}
			else {
				restartServices.startStopCFUnix(cfPath, "start");
			}
		}
		
		return false;
	}
}
