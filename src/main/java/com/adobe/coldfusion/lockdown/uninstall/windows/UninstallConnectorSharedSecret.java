package com.adobe.coldfusion.lockdown.uninstall.windows;

import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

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

/**
 * This class removes the changes required for setting up shared secret config.
 */
public class UninstallConnectorSharedSecret {

    private String sep = File.separator;

    /**
     * Performs the following steps for each website to remove shared secret requirement.
     * 1) Removes Shared Secret entry from server.xml
     * 2) Removes worker secret entry from workers.properties.
     * 3) Starts the IIS website.
     * 
     * @param cfPath This is the path to cf installation.
     * @param websiteNameList Map whose keys are the names of the IIS websites
     * @return true if all the steps succeeded for every website else false.
     */
    public boolean removeSharedSecret(String cfPath,
                                      HashMap<String, String> websiteNameList) {
        // cfPath must be non-empty, because substring(length-1) throws on an empty string. A
        // trailing separator is stripped so the joined paths below do not get a doubled separator,
        // e.g. "C:\CF\cfusion\" becomes "C:\CF\cfusion".
        String checkLastCharater = cfPath.substring(cfPath.length()-1);
        if (checkLastCharater.contentEquals("/") || 
            checkLastCharater.contentEquals("\\")) {
         cfPath = cfPath.substring(0, cfPath.length()-1);
        }
        
        // The wsconfig folder is a sibling of cfPath. For example, "C:\CF\cfusion" gives
        // "C:\CF\cfusion\..\config\wsconfig", which resolves to "C:\CF\config\wsconfig".
        String wsconfigPath = cfPath + sep + ".." + sep + "config"
                        + sep + "wsconfig";
        // Counts the websites for which all three steps succeeded.
        int i = 0;
        for (Map.Entry<String, String> entry : websiteNameList.entrySet()) {
            String websiteName = entry.getKey();
            // This yields "none" when no wsconfig folder matches the website. The
            // workers.properties step then looks in a folder named "none".
            String connectorNumberInConfig = checkConnectorNumberInConfig(wsconfigPath,
                                                              websiteName);            
            // The && chain runs the steps in order. workers.properties is touched only if
            // server.xml was updated, and the site is started only if both edits succeeded.
            // server.xml is processed again on every iteration.
            if (removeSharedSecretFromServerXml(cfPath) && 
                            removeSharedSecretFromWorkersProperties(cfPath, connectorNumberInConfig)) {
                IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTIIS_START);
                if (restartIIS(websiteName)) {
                    IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTIIS_SUCCESS);
                    i++;
                }

            }
         }
        // An empty map leaves both values at 0, so the method returns true.
        if (i == websiteNameList.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the IIS web site
     * @param websiteName This is the name of IIS website
     * @return true if succeeded else false.
     */
    private boolean restartIIS(String websiteName) {
        // Create a list of commands, that we will subsequently execute via a
        // command shell. See execution code below.
        String[] commands = new String[] {"cmd", "/C", 
                        System.getenv("WINDIR") + sep + "system32"
                        + sep + "inetsrv" + sep + "appcmd.exe start site /site.name:\""
                        + websiteName + "\""};

        Runtime rt = Runtime.getRuntime();
        Process proc;
        try {
            proc = rt.exec(commands);
            BufferedReader stdInput = new BufferedReader(
                            new InputStreamReader(proc.getInputStream()));
            String op = null;
            // Reading until end of stream blocks until appcmd closes its output, so the start
            // command has finished before the next website is handled.
            while ((op = stdInput.readLine()) != null) {
                IALog.log(op);
            }
            // A true result means appcmd could be launched and its output was read. The process
            // exit status is not examined.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            IALog.log(Constants.CONNECTOR_SHARED_SECRET_RESTARTIIS_FAIL);
            return false;
        }
    }

    /**
     * Removes worker secret entry from workers.properties.
     * @param cfPath This is the path to cf installation.
     * @param connectorNumber This is the StringNumber corresponding
     *        to the IIS website for which shared secret is enabled
     * @return true if succeeded else false.
     */
    private boolean removeSharedSecretFromWorkersProperties(String cfPath, 
                                                            String connectorNumber) {
        IALog.log(Constants.CONNECTOR_SHARED_SECRET_WORKERSPROPERTIES);
        String path = cfPath + sep + ".." + sep + "config" + sep + "wsconfig"
                        + sep + connectorNumber + sep
                        + "workers.properties";
        File file = new File(path);
        Properties propsNew = new Properties();
        IALog.log(Constants.CONNECTOR_SHARED_SECRET_READ_PROPERTIES_START);
        if (file.exists()) {
            try {
                InputStream is = new FileInputStream(path);
                // The file is read as UTF-8.
                propsNew.load(new InputStreamReader(is, "UTF-8"));
                Enumeration<?> e = propsNew.propertyNames();
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    String value = propsNew.getProperty(key);
                    propsNew.setProperty(key, value);
                }
            } catch (IOException e) {
                e.printStackTrace();
                IALog.log(Constants.CONNECTOR_SHARED_SECRET_READ_PROPERTIES_FAIL);
                return false;
            }
            // The value of worker.list is used as the worker name. For example,
            // worker.list=cfusion removes the key worker.cfusion.secret.
            String instanceName = propsNew.getProperty("worker.list");
            IALog.log(Constants.CONNECTOR_SHARED_SECRET_PROPERTIES_FILE_UPDATE);
            // Properties.remove does nothing if the key is absent, and the file is still rewritten
            // and true returned.
            propsNew.remove("worker." + instanceName + ".secret");
            IALog.log(Constants.CONNECTOR_SHARED_SECRET_PROPERTIES_FILE_SAVE);
            try {
                writePropertiesFile(propsNew, path);
            } catch (UncheckedIOException e) {
                return false;
            }
            return true;
        } else {
            IALog.log(Constants.CONNECTOR_SHARED_SECRET_READ_PROPERTIES_FAIL);
            return false;
        }
    }

    /**
     * Saves the properties to properties file.
     * @param propertiesToWrite This is the properties to be saved
     * @param pathToWrite This is path to properties file.
     */
    private void writePropertiesFile(Properties propertiesToWrite,
                                     String pathToWrite) {
        File configPath = new File(pathToWrite);
        try {
            FileWriter writer = new FileWriter(configPath);
            // store rewrites the whole file in Properties format with a "Used Settings" comment
            // and a timestamp header. The original comments and key order are not kept.
            propertiesToWrite.store(writer, "Used Settings");
            writer.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Removes shared secret entry from server.xml
     * @param cfPath This is the path to cf installation.
     * @return true if succeeded else false.
     */
    private boolean removeSharedSecretFromServerXml(String cfPath) {
        String serverXmlPath = cfPath + sep + "runtime" + sep + "conf"
                        + sep + "server.xml";
        IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_GETPOSITION_START);
        // 999 is the sentinel for an unreadable server.xml. A result of 0 is ambiguous: it means
        // either that the first Connector matched or that none did, and in both cases the first
        // Connector is edited.
        int connectorNodeToUpdateNumber = readXMLToGetNodeNumber(serverXmlPath);
        if (connectorNodeToUpdateNumber == 999) {
            IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_GETPOSITION_FAIL);
            return false;
        }
        IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_START);
        if (removeAttributeFromXml(serverXmlPath, connectorNodeToUpdateNumber)) {
            IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_SUCCESS);
            return true;
        } else {
            IALog.log(Constants.CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_FAIL);
            return false;
        }
    }

    /**
     * This removes the requiredSecret attribute from server.xml
     * @param serverXmlPath is the path to server.xml
     * @param connectorNodeToUpdateNumber is the node number to be updated.
     * @return true if succeeded else false.
     */
    private boolean removeAttributeFromXml(String serverXmlPath,
                                           int connectorNodeToUpdateNumber) {
        try {
            DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
            DocumentBuilder docBuilder;

            docBuilder = docFactory.newDocumentBuilder();

            Document doc = docBuilder.parse(serverXmlPath);

            // The index counts Connector elements in document order. This matches
            // readXMLToGetNodeNumber, which uses the same getElementsByTagName lookup on the same
            // file.
            Element element = (Element) doc.getElementsByTagName("Connector")
                            .item(connectorNodeToUpdateNumber);
            // Per DOM, removing an attribute that is not present is a no-op, so running this twice
            // leaves the file unchanged apart from reserialisation.
            element.removeAttribute("requiredSecret");
            
            TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            // The transform overwrites server.xml in place with the modified document.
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
     * Used to get the Node number of the server.xml to be updated.
     * @param serverXmlPath is the path to server.xml
     * @return Node number of the Connector to be updated in server.xml
     * (0 if no Connector matches). If server.xml cannot be read returns 999.
     */
    private int readXMLToGetNodeNumber(String serverXmlPath) {
        try {
            DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(serverXmlPath);
            NodeList connectors = doc.getElementsByTagName("Connector");
            int nodeNumber = 0;
            for (int temp = 0; temp < connectors.getLength(); temp++) {
                Node connectorNode = connectors.item(temp);
                NamedNodeMap atrributeList = connectorNode.getAttributes();
                int matches = 0;
                for (int i = 0; i < atrributeList.getLength(); i++) {
                    String attributeName = atrributeList.item(i).getNodeName();
                    String attributeValue = atrributeList.item(i)
                                    .getNodeValue();
                    // && binds tighter than ||, so four conditions count: protocol equal to
                    // AJP/1.3, any port, tomcatAuthentication equal to false, and any
                    // requiredSecret. Since attribute names are unique within an element, 4 means
                    // all four are present. Example: protocol="AJP/1.3" port="8018"
                    // tomcatAuthentication="false" requiredSecret="x".
                    if (attributeName.contentEquals("protocol")
                                    && attributeValue.contentEquals("AJP/1.3")
                                    || attributeName.contentEquals("port")
                                    || attributeName.contentEquals(
                                                                   "tomcatAuthentication")
                                    && attributeValue.contentEquals("false")
                                    || attributeName
                                                    .contentEquals("requiredSecret")) {
                        matches++;
                    }
                    // This is checked inside the attribute loop, so a connector is chosen as soon
                    // as its fourth match is seen. When several connectors match, the last one
                    // wins.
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
        return 999;
    }

    /**
     * Finds the connector number corresponding to the IIS web site
     * for which shared secret is to be removed.
     * @param path This is the path to wsconfig directory.
     * @param websiteName This is the name of the website for which shared
     * secret is to be removed.
     * @return This returns the string number corresponding to the IIS web site
     * which is the name of the folder containing workers.properties,
     * or "none" if no folder matches.
     */
    private String checkConnectorNumberInConfig(String path, String websiteName) {
        // wsconfig must exist as a directory, because listFiles returns null otherwise and the
        // loop would throw. The first matching folder in listFiles order is returned.
        File[] files = new File(path).listFiles();
        for (File file : files) {
            // The backup folder is skipped so that a saved copy of a connector's README is never
            // taken as the live connector.
            if (file.isDirectory() && !(file.getName().contentEquals("backup"))) {
                try {
                    if (readReadmeFile(file.getCanonicalPath(),
                                       file.listFiles(), websiteName)) {
                        IALog.log("For website: " + websiteName
                                                + " connector shared secret number is: " + file.getName());
                        return file.getName();
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "none";
    }

    /**
     * Reads the README file located in wsconfig number folder to 
     * check if it corresponds to the given website.
     * @param folderPath is the path to the folder in wsconfig
     * which has name as a StringNumber
     * @param files is the list of files in folderPath
     * @param websiteName is the name of the website for which
     * to remove shared secret config.
     * @return boolean - This returns true if it points to
     * the website otherwise false.
     */
    private boolean readReadmeFile(String folderPath, File[] files,
                                   String websiteName) {
        IALog.log("ConnectorFolder Number: " + folderPath);
        for (File file : files) {
            if (file.isFile() && file.getName().contentEquals("README")) {
                try {
                    // get(6) is the seventh line, zero-based. A README with fewer than seven lines
                    // throws IndexOutOfBoundsException, which the IOException handler does not
                    // catch.
                    String line6 = Files.readAllLines(Paths.get(file.getAbsolutePath()))
                                    .get(6);
                    // Both the unquoted and the quoted form of the site name are accepted.
                    if (line6.contains("IIS web site: " + websiteName) || 
                        line6.contains("IIS web site: \"" + websiteName + "\"")) {
                        return true;
                    } else if (line6.contains("IIS web site: All")) {
                        // The connector covers all websites; verify that this
                        // website actually belongs to this connector folder.
                        IALog.log("IIS website found!");
                        if (checkWebsitePartOfAll(websiteName, folderPath)) {
                            return true;
                        } else {
                            continue;
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * This is used to check and verify if websiteName corresponds
     * to folderPath.
     * @param websiteName is the name of the website for which this check is to be done.
     * @param folderPath is the path to the folder in wsconfig which has name
     * as StringNumber.
     * @return returns true if verified.
     */
    private boolean checkWebsitePartOfAll(String websiteName,
                                          String folderPath) {

        String[] commands = new String[] {"cmd", "/C",
                        System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv"
                        + sep + "appcmd.exe  list site /text:name"};
        ArrayList<String> getWebsiteName = new ArrayList<String>();
        Runtime rt = Runtime.getRuntime();
        Process proc;
        try {
            proc = rt.exec(commands);
            BufferedReader stdInput = new BufferedReader(
                            new InputStreamReader(proc.getInputStream()));
            String op = null;
            while ((op = stdInput.readLine()) != null) {
                // appcmd prints one site name per line. Blank lines are skipped and surrounding
                // whitespace is trimmed before the exact, case-sensitive comparison below.
                if (op.length() > 0)
                    getWebsiteName.add(op.trim());
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        for (String websiteNames : getWebsiteName) {
            if (websiteNames.contentEquals(websiteName)) {
                IALog.log("Checking if All connector present for website: "
                                + websiteName);
                if (checkWebsiteInConnector(websiteNames, folderPath))
                    return true;
            }
        }
        return false;
    }

    /**
     * This is used to check whether the root physical path of websiteName
     * matches folderPath.
     * @param websiteName is the name of the website for which this check is to be done.
     * @param folderPath is the path to the folder in wsconfig which has name
     * as StringNumber.
     * @return returns true if verified.
     */
    private boolean checkWebsiteInConnector(String websiteName,
                                            String folderPath) {

        // The first appcmd emits the site's root application as XML. Piped into the second, it
        // prints the physical path of that application's virtual directories.
        String[] commands = new String[] {"cmd", "/C",
                        System.getenv("WINDIR") + "\\system32\\inetsrv\\appcmd list app /site.name:\"" + websiteName
                                        + "\" /path:\"/\" /xml | " + 
                        System.getenv("WINDIR") + "\\system32"
                                        + "\\inetsrv\\appcmd list vdir /in /text:physicalPath"};

        Runtime rt = Runtime.getRuntime();
        Process proc;
        try {
            proc = rt.exec(commands);
            BufferedReader stdInput = new BufferedReader(
                            new InputStreamReader(proc.getInputStream()));
            String op = null;
            while ((op = stdInput.readLine()) != null) {
                File filePath = new File(op);
                File origPath = new File(folderPath);
                // Canonical paths are compared only when both exist, so case, ".." and separator
                // differences in the printed path do not prevent a match.
                if (filePath.exists() && origPath.exists()) {
                    if (filePath.getCanonicalPath()
                                    .contentEquals(origPath.getCanonicalPath())) {
                        return true;
                    }
                }
            }

        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }

}
