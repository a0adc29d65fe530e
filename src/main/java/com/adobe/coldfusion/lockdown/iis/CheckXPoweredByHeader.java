/*
 * Removes the X-Powered-By response header with value ASP.NET from IIS sites by running
 * appcmd.exe, and can add it back later from saved backups. For each site, checkResponseHeader
 * clears or creates a folder under HOME\X_Powered_By and writes the site's httpProtocol section
 * there as XML. It runs the removal only when that backup shows the header, and pushes
 * State.removeXPoweredByHeader on the caller's stack once every site is handled.
 * revertXPoweredByHeader needs those backup files: it reads the saved header value, re-adds it,
 * and deletes the backup tree once every site is restored.
 */
package com.adobe.coldfusion.lockdown.iis;

import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CheckXPoweredByHeader {
   
    private String sep = File.separator;
    private String HOME;
    /**
     * Root folder for backups; each site gets a subfolder named after the site that holds one
     * XPoweredByBackup.xml file.
     */
    private String X_POWERED_PATH;
    private String X_POWERED_BACKUP_NAME;
    
    public CheckXPoweredByHeader(String homeDir) {
        this.sep = File.separator;
        this.HOME =  homeDir;
        X_POWERED_PATH = HOME + sep + "X_Powered_By";
        X_POWERED_BACKUP_NAME = "XPoweredByBackup.xml";
    }
    
    /**
     * A counter starts at the number of sites and drops by one for each site that is handled, so
     * the state is pushed and true returned only when it reaches zero. An empty list returns true
     * at once. Example: with three sites where one removal fails, the counter ends at 1, the
     * result is false and nothing is pushed.
     */
    public boolean checkResponseHeader(ArrayList<String> allWebsiteNames, Stack<State> state) {
                
        IALog.log(Constants.XPOWERED_START);
        int numberOfWebsites = allWebsiteNames.size();
        for(String websiteName : allWebsiteNames){
            // These paths use a backslash, while revertXPoweredByHeader builds the same paths with
            // sep; on Windows both give the same file.
            String folderPath = X_POWERED_PATH + "\\" + websiteName;
            String filePath = folderPath + "\\" + X_POWERED_BACKUP_NAME;
            // A false result here covers both a site without the header and a failed backup, and
            // either way the site is counted as handled.
            if(checkIfHeaderExists(websiteName, folderPath, filePath)){
                if(removeCustomHeader(websiteName)){
                    numberOfWebsites--;
                }else{
                    IALog.log(Constants.XPOWERED_REMOVEHEADER_FAIL);
                }
            }else{
                IALog.log(Constants.XPOWERED_CHECKHEADER_SUCCESS);
                numberOfWebsites--;
            }    
        }
        
        if(numberOfWebsites == 0){
            state.push(State.removeXPoweredByHeader);
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * Deletes only the customHeaders entry whose name is X-Powered-By and whose value is ASP.NET.
     * The result is true once appcmd's output has been read, whatever its exit code; it is false
     * only when an IOException is thrown.
     */
    private boolean removeCustomHeader(String websiteName) {
        
        IALog.log(Constants.XPOWERED_REMOVEHEADER_START);
        // The site name is wrapped in quotes so that names with spaces reach appcmd as one value;
        // the tool path is built from the WINDIR variable.
        String[] commands = { System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe" , "set",
            "config", "\""+websiteName+"\"", "/section:httpProtocol", "/-customHeaders.[name='X-Powered-By',value='ASP.NET']" };

        Runtime rt = Runtime.getRuntime();
        try {
            Process proc = rt.exec(commands);
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            String op = null;
            // Reading stdout to its end waits until appcmd closes its output, so its messages are
            // logged before success is reported.
            while ((op = stdInput.readLine()) != null) {
                IALog.log(op);
            }

            IALog.log(Constants.XPOWERED_REMOVEHEADER_SUCCESS);
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }   
    
    /**
     * Returns true only when a fresh backup was written and shows the header. If the site folder
     * already exists, an older backup is deleted first so a stale file cannot stand in for the
     * current config. If the folder is missing it is created, and a failed mkdirs gives false.
     */
    private boolean checkIfHeaderExists(String websiteName, String folderPath, String filePath){
        
        String path = folderPath;
        File checkingPath = new File(path);
        if (checkingPath.exists() && checkingPath.isDirectory()) {
            
            if(deleteFileIfExists(filePath) && takeBackup(websiteName, filePath)){
                IALog.log(Constants.XPOWERED_BACKUP_SUCCESS + websiteName);
                return true;
            }
        } else {
            File dir = new File(path);
            boolean successful = dir.mkdirs();
            if (successful){
                if( takeBackup(websiteName, filePath) ){
                    IALog.log(Constants.XPOWERED_BACKUP_SUCCESS + websiteName);
                    return true;
                }
            }
        }
        return false;    
    }
    
    /**
     * Captures appcmd's XML listing of the site's httpProtocol section line by line, adds the
     * platform line separator after each line, and overwrites the backup file in UTF-8.
     */
    private boolean takeBackup(String websiteName, String filePath){
     
        String[] commands = { System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe" , "list",
            "config", "\""+websiteName+"\"", "/section:httpProtocol", "/xml" };

        Runtime rt = Runtime.getRuntime();
        try {
            Process proc = rt.exec(commands);
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            StringBuilder output = new StringBuilder();
            String line = null;
            while ((line = stdInput.readLine()) != null) {
                output.append(line);
                output.append(System.getProperty("line.separator"));
            }

            PrintWriter writer = new PrintWriter(filePath, "UTF-8");
            writer.print(output.toString());
            writer.close();
            
            // With type "file", checkFileExists looks only at its first argument, so the same path
            // is passed twice.
            if( !checkFileExists(filePath, filePath, "file") ){
                return false;
            }
            //Checking Whether header is present or not
            if ( !checkHeaderPresentOrNot(filePath) ){
                    return false;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Parses the backup and scans every add element at any depth, returning true at the first
     * whose name attribute contains X-Powered-By. Because this is a substring test, a name such as
     * X-Powered-By-Extra also matches. Any parse or I/O exception is printed and treated as the
     * header being absent.
     */
    private boolean checkHeaderPresentOrNot(String pathForBackupFile) {

        IALog.log(Constants.XPOWERED_CHECKHEADER_START);
        try {

                File fXmlFile = new File(pathForBackupFile);
                DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);
                    
                doc.getDocumentElement().normalize();
                
                IALog.log("Root element :" + doc.getDocumentElement().getNodeName());
                    
                NodeList nList = doc.getElementsByTagName("add");
                        
                for (int temp = 0; temp < nList.getLength(); temp++){

                        Node nNode = nList.item(temp);
                            
                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            
                            Element eElement = (Element) nNode;
                            
                            if( eElement.getAttribute("name").contains("X-Powered-By") ){
                                IALog.log(Constants.XPOWERED_CHECKHEADER_SUCCESS1);
                                return true;
                            }
                        }
                    }
            } catch (Exception e) {
                    e.printStackTrace();
            }
            IALog.log(Constants.XPOWERED_CHECKHEADER_FAIL);
            return false;

    }    
    
    /**
     * The type is matched by substring. For "directory", pathToCheck and nameToCheck are joined
     * with a backslash; for "file", nameToCheck alone is the path. Any other type gives false.
     */
    private boolean checkFileExists(String nameToCheck, String pathToCheck, String type){
        
        if( type.contains("directory") ){
            File checkingPath = new File( pathToCheck + "\\" + nameToCheck );
            if (checkingPath.exists() && checkingPath.isDirectory()) {
                return true;
            } else {
                return false;
            }
        }else if( type.contains("file") ){
            File checkingPath = new File( nameToCheck );
            if (checkingPath.exists() && checkingPath.isFile()) {
                return true;
            } else {
                return false;
            }
        }else{
            return false;
        }
    }    
    
    /**
     * Returns true both when the file was deleted and when there was nothing to delete. It is
     * false only when a file exists and cannot be removed, which stops the backup in
     * checkIfHeaderExists.
     */
    private boolean deleteFileIfExists(String fileToCheckAndDelete){
        
            File checkingPath = new File( fileToCheckAndDelete );
            IALog.log(Constants.DELETEFILE_START + fileToCheckAndDelete);
            if (checkingPath.exists() && checkingPath.isFile()) {
                IALog.log(Constants.DELETEFILE_MESSAGE);
                if(checkingPath.delete()){
                    IALog.log(Constants.DELETEFILE_SUCCESS);
                    return true;
                }
                IALog.log(Constants.DELETEFILE_FAIL);
                return false;
            }
            IALog.log(Constants.DELETEFILE_FAIL2);
            return true;
    }
    
    /**
     * A site with no backup file stops the whole revert at once with false, and later sites are
     * not restored. A site whose backup lacks the header is not counted down, so the counter stays
     * above zero and the backups are kept. Example: with two sites whose backups both have the
     * header and are restored, the counter reaches 0, the backup folder is removed and the result
     * is true.
     */
    public boolean revertXPoweredByHeader(ArrayList<String> websiteNames){

        IALog.log(Constants.ROLLBACK_XPOWERED_START);
        int numberOfWebsites = websiteNames.size();
        for(String websiteName : websiteNames){
            if(!new File(X_POWERED_PATH + sep + websiteName + sep + X_POWERED_BACKUP_NAME).exists()) {
                
                IALog.log(Constants.ROLLBACK_XPOWERED_FAIL);
                return false;
            }
            HashMap<String, String> origValues = getOrigValuesFromXML(X_POWERED_PATH + sep + websiteName + sep + X_POWERED_BACKUP_NAME);

            // status is always set by getOrigValuesFromXML, to either "present" or "false", so
            // this lookup cannot miss.
            if(origValues.get("status").contentEquals("present")){
                
                IALog.log(Constants.ROLLBACK_XPOWERED_MESSAGE + websiteName);

                if(restoreXPoweredByHeader(origValues.get("value"), websiteName)) {
                    
                    IALog.log(Constants.ROLLBACK_XPOWERED_SUCCESS + websiteName);
                    numberOfWebsites--;
                }
            }
        }
        
        if(numberOfWebsites == 0){

            IALog.log(Constants.ROLLBACK_XPOWERED_BACKUP_START);
            if(deleteBackupFiles()){
                IALog.log(Constants.ROLLBACK_XPOWERED_BACKUP_SUCCESS);
                IALog.log(Constants.ROLLBACK_XPOWERED_SUCCESS2);
                return true;
            }
        }
        IALog.log(Constants.ROLLBACK_XPOWERED_FAIL2);
        return false;
    }
    
    /**
     * Removes the whole X_Powered_By tree and always returns true; failed deletions are only
     * printed by delete.
     */
    private boolean deleteBackupFiles() {
        
        File backupXMLFile = new File(X_POWERED_PATH);
        delete( backupXMLFile);
        IALog.log(Constants.ROLLBACK_XPOWERED_BACKUP_SUCCESS2 + X_POWERED_PATH);
            
        return true; 
    }
    
    /**
     * Deletes depth first, children before their folder, because a directory that still has
     * entries cannot be deleted.
     */
    private void delete(File f){
        
        if (f.isDirectory()){
            for (File c : f.listFiles()) {
                delete(c);
            }
        }
        if (!f.delete()){
            try {
                // The exception is thrown and caught at once only to print a trace naming the
                // file; deletion of the remaining entries goes on.
                throw new FileNotFoundException(Constants.ROLLBACK_XPOWERED_BACKUP_FAIL+ f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Adds a customHeaders entry named X-Powered-By with the value saved in the backup. The result
     * is true unless starting or reading the process throws an IOException.
     */
    private boolean restoreXPoweredByHeader(String value, String websiteName) {
        
        String[] commands = { System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe" , "set",
            "config", "\""+websiteName+"\"", "/section:httpProtocol", "/+customHeaders.[name='X-Powered-By',value='"+value+"']" };

        Runtime rt = Runtime.getRuntime();
        try {
            Process proc = rt.exec(commands);
            // Here the error stream is read and logged, so appcmd's error text is what reaches the
            // log.
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

            StringBuilder output = new StringBuilder();
            String line = null;
            while ((line = stdInput.readLine()) != null) {
                output.append(line);
                output.append(System.getProperty("line.separator"));
            }
            IALog.log(output.toString());

            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        
    }
    
    /**
     * Fills a map with the keys name, status and value from the backup. Parse or I/O errors are
     * printed and leave the map without "present", so status becomes "false" and the site is not
     * restored.
     */
    private HashMap<String, String> getOrigValuesFromXML(String filePath) {
        
        IALog.log(Constants.ROLLBACK_XPOWERED_GETOORIGVALUES_START);
        HashMap<String, String> getOrigValues = new HashMap<String, String>();
       
        try{
            File fXmlFile = new File(filePath);
            DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fXmlFile);

            doc.getDocumentElement().normalize();
            
            if(doc.hasChildNodes()){
                NodeList nodeList = doc.getChildNodes();
                getOrigValues = printNode(nodeList, getOrigValues);
            }

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch(IOException e){
            e.printStackTrace();
        }
        
        // Any status other than "present", including a missing key, is set to "false".
        if(getOrigValues.containsKey("status") && getOrigValues.get("status").contentEquals("present")) {
            
            return getOrigValues;
        }else{
            
            getOrigValues.put("status", "false");
            return getOrigValues;
        }
    }
    
    /**
     * Walks the element tree recursively and fills the shared map in place, so the result of each
     * nested call can be ignored. Unlike checkHeaderPresentOrNot, the name must equal X-Powered-By
     * exactly for status to be set to "present".
     */
    private HashMap<String, String> printNode(NodeList nodeList, HashMap<String, String> getOrigValues) {
        
        for (int count = 0; count < nodeList.getLength(); count++) {

            Node tempNode = nodeList.item(count);

            // make sure it's element node.
            if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
                
                // The tag test is by substring, so any element whose name contains "add" is
                // examined, not only add itself.
                if(tempNode.getNodeName().contains("add") && tempNode.hasAttributes()){
                    
                    NamedNodeMap nodeMap = tempNode.getAttributes();
                    
                    for (int i = 0; i < nodeMap.getLength(); i++) {
                        
                        Node node = nodeMap.item(i);
                        
                        if (node.getNodeName().contains("name")) {
                            if(node.getNodeValue().contentEquals("X-Powered-By")) {
                                
                                IALog.log(Constants.ROLLBACK_XPOWERED_GETOORIGVALUES_SUCCESS);
                                getOrigValues.put("name", node.getNodeValue());
                                getOrigValues.put("status", "present");
                            }
                        }
                        else if (node.getNodeName().contains("value")) {
                            // A value is kept only when this add element is named X-Powered-By. A
                            // later matching add element overwrites earlier entries.
                            if("X-Powered-By".equals(((Element) tempNode).getAttribute("name"))) {
                                // If the header has no value attribute, no "value" key is stored
                                // and the restore gets null as its value.
                                getOrigValues.put("value", node.getNodeValue());
                            }
                        }
                    }
                }
                // Recursion reaches add elements nested at any depth under the root.
                if (tempNode.hasChildNodes()) {

                    // loop again if has child nodes
                    printNode(tempNode.getChildNodes(), getOrigValues);
                }
            }
        }
        return getOrigValues;        
    }    

}
