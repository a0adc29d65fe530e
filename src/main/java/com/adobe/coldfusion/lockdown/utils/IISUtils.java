/*
 * Supports locking down IIS websites against ColdFusion instances by listing candidates and
 * recording choices in a mapper XML file. Candidate lists come from ColdFusion's
 * config/instances.xml, from config/wsconfig/wsconfig.properties, and from IIS's appcmd.exe, which
 * is run through cmd /C to turn site IDs and root physical paths into site names. Names already
 * recorded in the mapper XML are subtracted from those lists.
 * lockdownIISWebsiteWithColdFusionInstance appends to or creates that XML as
 * servers/server/instancename/directory with optional websites, lockdownUninstallInstance removes
 * server entries, and readInstanceMapperXML reads values back. Most failures are printed as stack
 * traces and yield empty lists or a false return rather than propagating.
 */
package com.adobe.coldfusion.lockdown.utils;

import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IISUtils extends CommonUtils {

    /**
     * Builds a new list on each call, holding the one path to leave reachable, so callers may
     * change it without affecting later calls.
     */
    public static ArrayList<String> getAllRequestDenyUrlAllowed(){
        ArrayList<String> allowList = new ArrayList<>();
        allowList.add("/jakarta/isapi_redirect.dll");

        return allowList;
    }

    /**
     * Builds a new list on each call with thirteen path fragments to deny, in the order added;
     * callers may change it freely.
     */
    public static ArrayList<String> getAllRequestDenyUrlBlocks(){
        ArrayList<String> blockingList = new ArrayList<>();
        blockingList.add("/Application.cfc");
        blockingList.add("/WEB-INF");
        blockingList.add("/cfformgateway");
        blockingList.add("/flex2gateway");
        blockingList.add("/cfform-internal");
        blockingList.add("/flex-internal");
        blockingList.add("/WSRPProducer");
        blockingList.add("/JSDebugServlet");
        blockingList.add("/securityanalyzer");
        blockingList.add(".svn");
        blockingList.add(".git");
        blockingList.add("/CFIDE");
        blockingList.add("/jakarta");

        return blockingList;
    }

    /**
     * Deletes any existing file at xmlFileName, then has cmd write appcmd's site list as XML into
     * that file through shell redirection, and logs both output streams. The return value is false
     * on every path, so it carries no success signal; callers must check the file itself.
     */
    public static boolean createXMLWithWebitesInIIS(String xmlFileName) {
        File checkingPath = new File(xmlFileName);

        // A directory at this path is left alone; if deletion of a file fails, only the first log
        // line appears and the shell redirect still truncates the file.
        if(checkingPath.exists() && checkingPath.isFile()){
            IALog.log("Website name file already exists");
            if(checkingPath.delete()) IALog.log("Existing file deleted");
        }
        // The redirect works only because cmd /C interprets the whole third string; Runtime.exec
        // with an array runs no shell of its own. The file name is quoted so paths with spaces
        // survive. An unset WINDIR makes getenv return null, and the path then starts with "null".
        String[] commands = {
                "cmd",
                "/C",
                System.getenv("WINDIR") +"\\system32\\inetsrv\\appcmd.exe list site /xml > \"" + xmlFileName + "\""
        };

        Runtime rt = Runtime.getRuntime();
        try
        {

            Process process = rt.exec(commands);

            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(process.getInputStream()));

            StringBuilder output = new StringBuilder();
            String line = null;

            // With the redirect in place appcmd's standard output goes into the file, so this
            // stream mostly collects only what cmd itself prints.
            while ((line = reader.readLine()) != null) {
                output.append(line);
                output.append(System.getProperty("line.separator"));
            }
            IALog.log(output.toString());

            BufferedReader readerError =
                    new BufferedReader(new InputStreamReader(process.getErrorStream()));

            StringBuilder errorOutput = new StringBuilder();
            String lineError = null;

            while ((lineError = readerError.readLine()) != null) {
                errorOutput.append(lineError);
                errorOutput.append(System.getProperty("line.separator"));
            }


            // Error text from appcmd or cmd, such as a missing appcmd.exe, shows up only in this
            // log line.
            IALog.log(errorOutput.toString());


        }
        catch (IOException e)
        {
            // An IOException from exec or from reading is printed, and the method falls through to
            // the same false return.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads all ColdFusion instance names from config/instances.xml under the given ColdFusion root folder.
     * @param coldFusionInstallationDirectory path of the ColdFusion root folder
     */
    public static ArrayList<String> getAllColdFusionInstances(String coldFusionInstallationDirectory){
        // With root C:\ColdFusion on Windows this yields C:\ColdFusion\config\instances.xml.
        String pathToReadInstances = coldFusionInstallationDirectory + File.separator + "config" + File.separator + "instances.xml";
        ArrayList<String> instanceNames = new ArrayList<>();
        try{
            File inputFile = new File(pathToReadInstances);

            DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(inputFile);

            // getElementsByTagName searches the whole document in document order, so every server
            // element at any depth contributes a name.
            NodeList nList = doc.getElementsByTagName("server");

            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    // Takes the first name descendant, trimmed. A server element with no name
                    // makes item(0) null and throws, which the catch below turns into an early
                    // return of the names gathered so far.
                    String instanceName = eElement.getElementsByTagName("name").item(0).getTextContent().trim();
                    instanceNames.add(instanceName);
                }
            }

        }catch (Exception e){
            // A missing or unparsable file is only printed, so an empty result can mean either no
            // instances or an unreadable file.
            e.printStackTrace();
        }

        return instanceNames;
    }

    /**
     * Collects IIS sites that wsconfig.properties binds to a connector for any instance other than
     * instanceName. Each value is split on commas: field 0 is the server type, field 1 a site ID
     * and field 3 the instance name. For value "IIS,3,x,cfusion" and instanceName "other", the
     * entry matches and ID 3 is resolved to a name through appcmd. ID 0 marks a connector for all
     * sites; then the sites whose root physical path is the wsconfig subfolder named by the key
     * are taken instead.
     */
    private static ArrayList<String> getIISWebsitesConfiguredWithConnectorNotWithGivenInstance(String cfRoot, String instanceName){
        ArrayList<String> connectorConfiguredWebsites = new ArrayList<>();
        ArrayList<String> websitesInAll = new ArrayList<>();

        String wsconfigFolder = cfRoot + File.separator + "config" + File.separator + "wsconfig";

        //read properties
        String wsconfig_properties_file = wsconfigFolder + File.separator + "wsconfig.properties";
        // A missing properties file gives an empty Properties, so the loop never runs and the
        // result is empty.
        Properties props = readAllPropertiesFromFile(wsconfig_properties_file);

        Enumeration e = props.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = props.getProperty(key);
            // A value with fewer than four fields throws ArrayIndexOutOfBoundsException, and a
            // non-numeric ID throws NumberFormatException in parseInt; neither is caught here, so
            // both reach the caller.
            String[] values = value.split(",");

            if(values[0].contentEquals("IIS") && !values[3].contentEquals(instanceName)){
                String websiteID = values[1] ;
                if(Integer.parseInt(websiteID) == 0) {
                    // This assignment replaces the earlier list, so with several ID-0 entries only
                    // the last one enumerated counts, and Properties enumeration order is not the
                    // order of lines in the file.
                    websitesInAll = getAllWebsiteNamesForAllConnector(wsconfigFolder, key);
                }
                else{
                    String websiteName = getWebsiteNameFromID(websiteID);
                    // "NA" is the marker getWebsiteNameFromID returns when appcmd could not run or
                    // wrote to its error stream.
                    if (!websiteName.contentEquals("NA")) connectorConfiguredWebsites.add(websiteName);
                }
            }
        }
        // All-sites matches come first, then sites found by ID; a site found both ways appears
        // twice.
        ArrayList<String> all = new ArrayList<>();
        if(websitesInAll.size() > 0) all.addAll(websitesInAll);
        if(connectorConfiguredWebsites.size() > 0) all.addAll(connectorConfiguredWebsites);

        return all;
    }

    /**
     * Same walk as the method above with the instance test inverted: it keeps entries whose field
     * 3 equals instanceName exactly, and it logs each site resolved by ID.
     */
    private static ArrayList<String> getIISWebsitesConfiguredWithConnectorWithGivenInstance(String cfRoot, String instanceName){
        ArrayList<String> connectorConfiguredWebsites = new ArrayList<>();
        ArrayList<String> websitesInAll = new ArrayList<>();

        String wsconfigFolder = cfRoot + File.separator + "config" + File.separator + "wsconfig";

        //read properties
        String wsconfig_properties_file = wsconfigFolder + File.separator + "wsconfig.properties";
        Properties props = readAllPropertiesFromFile(wsconfig_properties_file);

        Enumeration e = props.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = props.getProperty(key);
            String[] values = value.split(",");

            if(values[0].contentEquals("IIS") && values[3].contentEquals(instanceName)){
                String websiteID = values[1] ;
                if(Integer.parseInt(websiteID) == 0) {
                    websitesInAll = getAllWebsiteNamesForAllConnector(wsconfigFolder, key);
                }
                else{
                    String websiteName = getWebsiteNameFromID(websiteID);
                    if (!websiteName.contentEquals("NA"))
                    {
                        IALog.log(websiteName);
                        connectorConfiguredWebsites.add(websiteName);
                    }
                }
            }
        }
        ArrayList<String> all = new ArrayList<>();
        if(websitesInAll.size() > 0) all.addAll(websitesInAll);
        if(connectorConfiguredWebsites.size() > 0) all.addAll(connectorConfiguredWebsites);

        return all;
    }

    /**
     * Lists every IIS site name with appcmd, one per output line, trimmed with blank lines
     * skipped. It then keeps the names whose root application's physical path is the folder
     * wsconfigPath plus key; key "1" gives config\wsconfig\1. Each site costs one more appcmd
     * pipeline through checkWebsiteInConnector.
     */
    private static ArrayList<String> getAllWebsiteNamesForAllConnector(String wsconfigPath, String key){
        String sep = File.separator;
        String [] commands = {
                "cmd",
                "/C",
                System.getenv("WINDIR") + sep +"system32"+ sep + "inetsrv" + sep + "appcmd.exe  list site /text:name"
        };

        ArrayList<String> getWebsiteName = new ArrayList<>();
        ArrayList<String> requiredWebsites = new ArrayList<>();
        Runtime rt = Runtime.getRuntime();

        try {
            Process proc = rt.exec(commands);
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String op = null;

            while ((op = stdInput.readLine()) != null) {
                if (op.length() > 0)
                    getWebsiteName.add(op.trim());
            }
        } catch (IOException e) {
            // If the listing fails, the name list stays empty, so the result is empty as well.
            e.printStackTrace();
        }

        for (String websiteName : getWebsiteName){
            // folderPath does not depend on the loop variable; it is rebuilt unchanged on each
            // pass.
            String folderPath = wsconfigPath + sep + key;
            if(checkWebsiteInConnector(websiteName, folderPath)){
                IALog.log(websiteName);
                requiredWebsites.add(websiteName);
            }
        }

        return requiredWebsites;
    }

    /**
     * Pipes appcmd's XML for the site's root application "/" into appcmd list vdir /in, which
     * reads that XML from standard input and prints each virtual directory's physical path. The
     * result is true as soon as one printed path exists and has the same canonical path as
     * folderPath. Comparing canonical paths means relative segments and redundant separators do
     * not prevent a match.
     */
    private static boolean checkWebsiteInConnector(String websiteName, String folderPath){
        String[] commands = {
                "cmd",
                "/C",
                System.getenv("WINDIR") + "\\system32\\inetsrv\\appcmd list app /site.name:\""+ websiteName + "\" /path:\"/\" /xml | "+
                System.getenv("WINDIR") + "\\system32\\inetsrv\\appcmd list vdir /in /text:physicalPath"
        };

        Runtime rt = Runtime.getRuntime();
        try {
            Process proc = rt.exec(commands);
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String op = null;
            while ((op = stdInput.readLine()) != null) {
                File filePath = new File(op);
                File origPath = new File(folderPath);
                // Both paths must exist. A printed path that still holds a variable such as
                // %SystemDrive% is not expanded by File, so it fails exists() and never matches.
                if(filePath.exists() && origPath.exists() && filePath.getCanonicalPath().contentEquals(origPath.getCanonicalPath())) return true;
            }

            return false;
        } catch (IOException e) {
            // An IOException gives the same false result as finding no match.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Runs appcmd list site with /site.id and /text:name and returns its trimmed output, for
     * example the site's display name for an ID that appcmd knows. It returns "NA" if the command
     * could not be run or wrote anything to its error stream. If appcmd writes nothing to either
     * stream, the result is an empty string rather than "NA".
     */
    private static String getWebsiteNameFromID(String websiteID)
    {
        String sep = File.separator;
        String [] commands = {
            "cmd",
                "/C",
                System.getenv("WINDIR") + sep +"system32"+ sep + "inetsrv" + sep + "appcmd.exe list site /site.id:"+ websiteID +" /text:name"
        };

        HashMap<String, String> getWebsiteName = runCommand(commands);

        // "input" and "error" exist only when status is "true", and the && short-circuit ensures
        // error is never read from a map that lacks it.
        if(getWebsiteName.get("status").contentEquals("true") && getWebsiteName.get("error").trim().length() == 0){
            return getWebsiteName.get("input").trim();
        } else
        {
            return "NA";
        }
    }

    /**
     * Runs the command and reads all of standard output, then all of standard error, into strings
     * joined with the platform line separator. The exit code is not consulted, so a failing
     * command whose streams could be read still reports status "true".
     */
    private static HashMap<String, String> runCommand(String[] commands){
        HashMap<String, String> returnValue = new HashMap<>();
        // The key starts as "false" so that an IOException anywhere below leaves it false, with no
        // "input" or "error" keys present.
        returnValue.put("status", "false");

        Runtime rt = Runtime.getRuntime();
        try
        {
            Process proc = rt.exec(commands);
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line = null;
            while ((line = stdInput.readLine()) != null) {
                output.append(line);
                output.append(System.getProperty("line.separator"));
            }

            BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            StringBuilder errorOutput = new StringBuilder();
            String lineError = null;

            while ((lineError = stdError.readLine()) != null) {
                errorOutput.append(lineError);
                errorOutput.append(System.getProperty("line.separator"));
            }

            returnValue.put("status", "true");
            returnValue.put("input", output.toString());
            returnValue.put("error", errorOutput.toString());

        }catch (IOException e){
            e.printStackTrace();
        }
        return returnValue;
    }

    public static ArrayList<String> getAlreadyLockdownIISWebsites(String xmlFilePath){
        // Returns the websitename text of every website element in the mapper file, or an empty
        // list if the file does not exist.
        ArrayList<String> alreadyLockedDownIISWebsites = readInstanceMapperXML(xmlFilePath, "websitename", "website");

        return alreadyLockedDownIISWebsites;
    }

    public static ArrayList<String> getAlreadyLockdownCFusionInstances(String xmlFilePath){
        // Returns the instancename text of every server element in the mapper file, in document
        // order.
        ArrayList<String> alreadyLockedDownInstances = readInstanceMapperXML(xmlFilePath, "instancename", "server");

        return alreadyLockedDownInstances;
    }

    /**
     * Subtracts every instance already recorded in the mapper file from those in instances.xml.
     * removeAll drops all occurrences using exact, case-sensitive string equality.
     */
    public static ArrayList<String> getColdFusionInstanceAvailableForLockdown(String cfRoot, String xmlPath) {
        ArrayList<String> allCFInstances = getAllColdFusionInstances(cfRoot);
        ArrayList<String> alreadyLockDownCFInstances = getAlreadyLockdownCFusionInstances(xmlPath);
        allCFInstances.removeAll(alreadyLockDownCFInstances);

        return allCFInstances;
    }

    /**
     * Only delegates and logs: the sites returned are those whose connector entry names this
     * instance, meant to be preselected for the user.
     */
    public static ArrayList<String> getIISWebsitesConfiguredWithConnector(String instanceName, String cfRoot) {
        ArrayList<String> websitesConfigured = getIISWebsitesConfiguredWithConnectorWithGivenInstance(cfRoot, instanceName);
        IALog.log("If websites which are already configured with connector with the instance: " + instanceName+ " are found, they will be pre-selected in the Webites in IIS screen");
        for(String websiteName : websitesConfigured){
            IALog.log("Website already configured with connector: " +websiteName);
        }
        return websitesConfigured;
    }

    /**
     * Starts from every site that getAllWebsites reports for iisWebsitePath, then removes the
     * sites recorded in the mapper file and the sites bound by a connector to another instance.
     * Sites bound to this same instance stay available.
     */
    public static ArrayList<String> getIisWebsitesAvailableForLockdown(String cfRoot, String xmlPath, String iisWebsitePath, String instanceName) {
        ArrayList<String> connectorConfiguredWebsites = getIISWebsitesConfiguredWithConnectorNotWithGivenInstance(cfRoot, instanceName);
        ArrayList<String> allIISWebsites = getAllWebsites(iisWebsitePath);
        ArrayList<String> alreadyLockdownIISWebsites = getAlreadyLockdownIISWebsites(xmlPath);
        allIISWebsites.removeAll(alreadyLockdownIISWebsites);
        allIISWebsites.removeAll(connectorConfiguredWebsites);

        return allIISWebsites;
    }

    /**
     * A non-empty mapping writes a server entry with a websites list; a null or empty mapping
     * writes one without it. An existing file is appended to, otherwise a new one is created. The
     * method returns true on every path, since the helpers only print their failures.
     */
    public static boolean lockdownIISWebsiteWithColdFusionInstance(HashMap<String, String> websiteMapping,
                                                                   String cfusionInstanceName,
                                                                   String xmlPath, String cfPath) {
        String instanceName = cfusionInstanceName;
        String lockdownFilePath = xmlPath;

        File checkPath = new File(lockdownFilePath);

        if(websiteMapping != null && !websiteMapping.isEmpty()){
            // A directory at this path counts as absent, so the create branch runs and its write
            // then fails inside the transformer.
            if(checkPath.exists() && checkPath.isFile()) {
                editInstanceMapperXML(instanceName, websiteMapping, lockdownFilePath, cfPath);
                return true;
            }else{
                createInstanceMapperXML(instanceName, websiteMapping, lockdownFilePath, cfPath);
                return true;
            }
        }else{ // use this in apache
            if(checkPath.exists() && checkPath.isFile()) {
                editInstanceMapperXMLApache(instanceName, lockdownFilePath, cfPath);
                return true;
            }else{
                createInstanceMapperXMLApache(instanceName, lockdownFilePath, cfPath);
                return true;
            }
        }
    }

    /**
     * Parses the mapper file and takes its first servers element. It removes each direct server
     * child whose instancename text equals instanceName exactly, without trimming, then rewrites
     * the whole file. It returns false on every path, including success.
     */
    public static boolean lockdownUninstallInstance(String instanceName, String lockdownXmlFilePath) {
        try {
            String filepath = lockdownXmlFilePath;
            DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(filepath);
            // If the file has no servers element, item(0) is null and the next call throws; the
            // final catch prints it and the file is left untouched.
            Node host = doc.getElementsByTagName("servers").item(0);
            NodeList list = host.getChildNodes();
            Node toRemoveNode = null;
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    if ("server".equals(node.getNodeName())) {
                        toRemoveNode = node;
                        Element eElement = (Element) node;
                        // A server element with no instancename makes item(0) null and throws,
                        // which aborts the method before anything is written.
                        if( eElement.getElementsByTagName("instancename").item(0).getTextContent().contentEquals(instanceName)){
                            host.removeChild(toRemoveNode);
                        }
                    }
                }
            }

            TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();
            Transformer transformer = transformerFactory.newTransformer();

            DOMSource source = new DOMSource(doc);
            // The file is rewritten only after every earlier step succeeds, so a failure leaves
            // the previous content in place.
            StreamResult result = new StreamResult(new File(lockdownXmlFilePath));

            transformer.transform(source, result);
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (TransformerException tfe) {
            tfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception sae) {
            sae.printStackTrace();
        }
        return false;
    }

    /**
     * Editing instances mapper xml to add cold fusion instance and websites configured with that IIS
     */

    private static void editInstanceMapperXML(String instanceName, HashMap<String, String> websiteMapping, String lockdownXmlFilePath, String cfPath) {
        // Appends one server element, with instancename, directory and a websites list, to the
        // document's first child. Each mapping entry becomes a website element, with the key as
        // websitename and the value as websiteroot. The code relies on the root servers element
        // being the first child, as the create methods write it. No check for an existing entry
        // with the same instance name is made, so repeated calls add duplicate server elements.
        try {

            String filepath = lockdownXmlFilePath;
            DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(filepath);

            Node servers = doc.getFirstChild();

            // server elements
            Element server = doc.createElement("server");
            servers.appendChild(server);

            // instancename
            Element instancename = doc.createElement("instancename");
            instancename.appendChild(doc.createTextNode(instanceName));
            server.appendChild(instancename);

            //directory
            Element directory = doc.createElement("directory");
            directory.appendChild(doc.createTextNode(cfPath));
            server.appendChild(directory);

            //websites
            Element websites = doc.createElement("websites");
            server.appendChild(websites);

            // HashMap iteration order, not the order in which the caller added entries, decides
            // the order of website elements.
            for(Map.Entry<String, String> entry: websiteMapping.entrySet()) {

                Element website = doc.createElement("website");
                websites.appendChild(website);

                Element websitename = doc.createElement("websitename");
                websitename.appendChild(doc.createTextNode(entry.getKey()));
                website.appendChild(websitename);

                Element websiteRoot = doc.createElement("websiteroot");
                websiteRoot.appendChild(doc.createTextNode(entry.getValue()));
                website.appendChild(websiteRoot);
            }

            // write the content into xml file
            TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();
            Transformer transformer = transformerFactory.newTransformer();

            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(filepath));

            transformer.transform(source, result);

        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (TransformerException tfe) {
            tfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception sae) {
            sae.printStackTrace();
        }
    }

    /**
     * Builds a fresh document with a servers root, one server and its websites, and overwrites the
     * file at lockdownXmlFilePath. Only ParserConfigurationException and TransformerException are
     * caught here, so any other exception reaches lockdownIISWebsiteWithColdFusionInstance.
     */
    private static void createInstanceMapperXML(String insName, HashMap<String, String> websiteMapping, String lockdownXmlFilePath, String cfPath) {
        try {

            DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();

            // servers element
            Element servers = doc.createElement("servers");
            doc.appendChild(servers);

            // server elements
            Element server = doc.createElement("server");
            servers.appendChild(server);

            // instancename
            Element instancename = doc.createElement("instancename");
            instancename.appendChild(doc.createTextNode(insName));
            server.appendChild(instancename);

            //directory
            Element directory = doc.createElement("directory");
            directory.appendChild(doc.createTextNode(cfPath));
            server.appendChild(directory);

            //websites
            Element websites = doc.createElement("websites");
            server.appendChild(websites);

            for(Map.Entry<String, String> entry: websiteMapping.entrySet()) {
                Element website = doc.createElement("website");
                websites.appendChild(website);

                Element websitename = doc.createElement("websitename");
                websitename.appendChild(doc.createTextNode(entry.getKey()));
                website.appendChild(websitename);

                Element websiteRoot = doc.createElement("websiteroot");
                websiteRoot.appendChild(doc.createTextNode(entry.getValue()));
                website.appendChild(websiteRoot);
            }

            // write the content into xml file
            TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();
            Transformer transformer = transformerFactory.newTransformer();

            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(lockdownXmlFilePath));

            transformer.transform(source, result);

        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (TransformerException tfe) {
            tfe.printStackTrace();
        }
    }

    /**
     * Appends a server element holding only instancename and directory. Because there is no
     * websites element, this entry adds nothing to getAlreadyLockdownIISWebsites, but it does
     * count for getAlreadyLockdownCFusionInstances.
     */
    private static void editInstanceMapperXMLApache(String instanceName, String lockdownXmlFilePath, String cfPath) {
        try {

            String filepath = lockdownXmlFilePath;
            DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(filepath);

            Node servers = doc.getFirstChild();

            // server elements
            Element server = doc.createElement("server");
            servers.appendChild(server);

            // instancename
            Element instancename = doc.createElement("instancename");
            instancename.appendChild(doc.createTextNode(instanceName));
            server.appendChild(instancename);

            //directory
            Element directory = doc.createElement("directory");
            directory.appendChild(doc.createTextNode(cfPath));
            server.appendChild(directory);

            // write the content into xml file
            TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();
            Transformer transformer = transformerFactory.newTransformer();

            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(filepath));

            transformer.transform(source, result);

        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (TransformerException tfe) {
            tfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception sae) {
            sae.printStackTrace();
        }
    }


    /**
     * Creates the mapper file with one server element holding only instancename and directory,
     * replacing any file content at that path.
     */
    private static void createInstanceMapperXMLApache(String insName, String lockdownXmlFilePath, String cfPath) {
        try {

            DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();

            // servers element
            Element servers = doc.createElement("servers");
            doc.appendChild(servers);

            // server elements
            Element server = doc.createElement("server");
            servers.appendChild(server);

            // instancename
            Element instancename = doc.createElement("instancename");
            instancename.appendChild(doc.createTextNode(insName));
            server.appendChild(instancename);

            //directory
            Element directory = doc.createElement("directory");
            directory.appendChild(doc.createTextNode(cfPath));
            server.appendChild(directory);

            // write the content into xml file
            TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();
            Transformer transformer = transformerFactory.newTransformer();

            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(lockdownXmlFilePath));

            transformer.transform(source, result);

        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (TransformerException tfe) {
            tfe.printStackTrace();
        }
    }

    /**
     * For every parentKey element at any depth, adds the untrimmed text of its first keyToCheck
     * descendant. For example, parentKey "server" with key "instancename" gives one name per
     * server element. A missing file returns an empty list without any log line. An element
     * lacking the key throws on the null item, and the catch returns what was gathered before it.
     */
    private static ArrayList<String> readInstanceMapperXML(String xmlFilePath, String keyToCheck, String parentKey) {

        ArrayList<String> returnValues = new ArrayList<>();
        try{
            File fXmlFile = new File(xmlFilePath);

            if(fXmlFile.exists()){

                DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);

                NodeList nList = doc.getElementsByTagName(parentKey);

                for (int temp = 0; temp < nList.getLength(); temp++) {
                    Node nNode = nList.item(temp);
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        returnValues.add((eElement.getElementsByTagName(keyToCheck).item(0).getTextContent()));
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return returnValues;
    }

    // Reading properties from wsconfig file
    private static Properties readAllPropertiesFromFile(String filePath){
        // Loads the file as Java properties into a new object that is always returned, never null.
        File file = new File(filePath);
        Properties propsNew = new Properties();
        if(file.exists()) {
            try {
                InputStream is = new FileInputStream(filePath);
                propsNew.load(is);

                Enumeration<?> e = propsNew.propertyNames();
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    String value = propsNew.getProperty(key);
                    propsNew.setProperty(key, value);
                }
            } catch (IOException e) {
                // On a read error the exception is printed and the Properties object is returned
                // as it stands.
                e.printStackTrace();
            }
        }else{
            // A missing file is only logged, and callers receive empty Properties, so their loops
            // do nothing.
            IALog.log("File doesn't exist!");
        }
        return propsNew;
    }

}
