/*
 * Reverts a changed shutdown port in the ColdFusion runtime's server.xml and restarts Windows
 * services afterwards. restoreShutdownPort reads a shutdown flag and a stored port from
 * config_coldfusion.xml under the home directory. When the flag is true, it stops the named
 * service, rewrites the root element's port attribute through writeToFile, starts the service
 * again, and then restarts the other services listed by Common. When the flag is anything else, it
 * only restarts every listed service. Each step depends on the one before it succeeding.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.win;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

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
	private String HOME, sep;
	private String PROPERTIES_FILE_CONFIG;
	
	public UninstallShutdownPort(String homeDir){
		HOME = homeDir;
		sep = File.separator;
		// Holds the shutdown and shutdownport keys that restoreShutdownPort reads.
		PROPERTIES_FILE_CONFIG = HOME + sep + "config_coldfusion.xml";
	}
	
	public boolean restoreShutdownPort(String cfPath, String instanceName, String coldFusionServiceName) {
		Common common = new Common();
		ArrayList<String> serviceNames = common.serviceNames(cfPath, instanceName, coldFusionServiceName);
		String locationToCheckXMLFile = cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml";
		
		// check if shutdown port was modified or not
		UninstallColdFusion uninstallCF = new UninstallColdFusion(HOME);
		// Only the exact text true selects the restore branch; any other value goes to the plain
		// restart branch below.
		String toshutdown = uninstallCF.readPropertiesFile(PROPERTIES_FILE_CONFIG, "shutdown");
		if(toshutdown.contentEquals("true")){
			String origPort = uninstallCF.readPropertiesFile(PROPERTIES_FILE_CONFIG, "shutdownport");
			// If stopping fails, nothing is written and the method falls through to return false.
			if(startStopCF(coldFusionServiceName, "stop")) {
				if(writeToFile(origPort, locationToCheckXMLFile)){
					IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_START);
					if(startStopCF(coldFusionServiceName, "start")){
						IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_SUCCESS);
						ArrayList<String> servicesToRestart = new ArrayList<String>();
						// Services whose name contains Application Server are skipped, so only the
						// others are restarted after the main service has been started again.
						for(String services : serviceNames){
							if(!services.contains("Application Server"))
								servicesToRestart.add(services);
						}
						if(restartCFUsingService(servicesToRestart))
							IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_SUCCESS);
						// Returns true once the main service has started, whatever
						// restartCFUsingService reports.
						return true;
					}
				} else {
					// The write failed after the stop, so the service is started again to leave it
					// running before false is returned.
					startStopCF(coldFusionServiceName, "start");
				}
			}
		}else {
			IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTCF_START);
			// restartCFUsingService always returns true, so this branch returns true even when no
			// service restarted.
			if(restartCFUsingService(serviceNames)){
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
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            
            // The whole file is parsed into memory before the StreamResult below reopens the same
            // path for writing, so rewriting it in place keeps the rest of its content.
            Document doc = dBuilder.parse(inputFile);
            doc.getDocumentElement().normalize();

            Node staff = doc.getDocumentElement();
            NamedNodeMap attr = staff.getAttributes();
            // Only the port attribute of the root element is changed; for an attribute node,
            // setTextContent replaces its value with the stored port.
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

	/**
	 * Delegates to Common.startStopCFWindows with type stop or start and passes its result
	 * through.
	 */
	private boolean startStopCF(String coldFusionServiceName, String type) {
		Common common = new Common();
		if(common.startStopCFWindows(coldFusionServiceName, type))
			return true;
		return false;
	}
	
	/**
	 * Restarts each named service in turn and counts the successes; the count is only logged, and
	 * true is returned even when every restart failed or the list is empty.
	 */
	private boolean restartCFUsingService(ArrayList<String> serviceNames) {
		int i = 0;
		Common common = new Common();
		for(String serviceName : serviceNames) {
			if(common.restartCFWindows(serviceName))
				i++;
		}
		if(i>0)
			IALog.log("Services restarted: " + i);
		return true;
	}
}
