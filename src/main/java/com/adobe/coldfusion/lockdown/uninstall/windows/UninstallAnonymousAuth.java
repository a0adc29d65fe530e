/*
 * Restores IIS anonymous authentication from a backup XML file and then removes the backup.
 * uninstallAnonymousAuth first checks that AnonymousAuthenticationBackup.xml exists in the
 * Anonymous_Authentication folder of the home directory. It reads the saved enabled and userName
 * values through getOrigValuesFromXML and printNode, applies them with appcmd in restoreOrig, and
 * finally deletes the whole folder. The status key in the reader's map gates the restore. The
 * folder is deleted only after both appcmd calls succeed, so a failed restore leaves the backup in
 * place.
 */
package com.adobe.coldfusion.lockdown.uninstall.windows;

import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UninstallAnonymousAuth {
	String sep = File.separator, HOME, ANONYMOUS_AUTHENTICATION_PATH, ANONYMOUS_AUTHENTICATION_BACKUP_NAME, ANONYMOUS_AUTHENTICATION_BACKUP_PATH;
	
	public UninstallAnonymousAuth(String homeDir){
		HOME = homeDir;
		ANONYMOUS_AUTHENTICATION_PATH = HOME + sep + "Anonymous_Authentication";
		ANONYMOUS_AUTHENTICATION_BACKUP_NAME =  "AnonymousAuthenticationBackup.xml";
		// The backup file sits inside ANONYMOUS_AUTHENTICATION_PATH, the folder that is deleted
		// after a successful restore.
		ANONYMOUS_AUTHENTICATION_BACKUP_PATH = ANONYMOUS_AUTHENTICATION_PATH + sep + ANONYMOUS_AUTHENTICATION_BACKUP_NAME; 
	}
	
	public boolean uninstallAnonymousAuth(ArrayList<String> websiteNames) {

		IALog.log(Constants.ANONYMOUS_AUTHENTICATION_UNINSTALL_START);
		
		// Without the backup there are no values to restore, so the step fails before any command
		// runs.
		if(!new File(ANONYMOUS_AUTHENTICATION_BACKUP_PATH).exists()) {
			IALog.log(Constants.ANONYMOUS_AUTHENTICATION_UNINSTALL_FAIL);
			return false;
		}
		HashMap<String, String> origValues = getOrigValuesFromXML(ANONYMOUS_AUTHENTICATION_BACKUP_PATH);
		// status is true whenever the file parsed, even if neither attribute was found in it.
		if(origValues.get("status").contentEquals("true")){
			IALog.log(Constants.ANONYMOUS_AUTHENTICATION_RESTORE_START);
			// The values are passed as read; the commands name no site path, so they are applied
			// to the anonymousAuthentication section without reference to websiteNames.
			if(restoreOrig(origValues.get("AuthEnabled"), origValues.get("AuthUserName"))){
				IALog.log(Constants.ANONYMOUS_AUTHENTICATION_RESTORE_SUCCESS);
				// delete backup files
				IALog.log(Constants.ANONYMOUS_AUTHENTICATION_DELETEBACKUP_START);
				if(deleteBackupFiles()){
					IALog.log(Constants.ANONYMOUS_AUTHENTICATION_DELETEBACKUP_SUCCESS);
					return true;
				}
			}
		}
		// Reached when parsing or either appcmd call did not succeed, since deleteBackupFiles
		// always returns true.
		IALog.log(Constants.ANONYMOUS_AUTHENTICATION_RESTORE_FAIL);
		return false;
	}
	
	private boolean deleteBackupFiles() {
		// Deletes the whole Anonymous_Authentication folder, not just the XML file, and reports
		// success whatever delete managed to remove.
		File backupXMLFile = new File(ANONYMOUS_AUTHENTICATION_PATH);
		delete(backupXMLFile);
		IALog.log(Constants.DIRECTORY_DELETE_SUCCESS + ANONYMOUS_AUTHENTICATION_PATH);
		return true;
	}
	
	private void delete(File f) {
		// Children are deleted first because File.delete cannot remove a directory that still has
		// entries.
		if(f.isDirectory()){
			for(File c: f.listFiles())
				delete(c);
		}
		if(!f.delete()){
			// The exception is thrown and caught on the spot only to print a stack trace naming
			// the file; the calling loop carries on with the remaining entries.
			try {
				throw new FileNotFoundException(Constants.FILE_DELETE_FAIL + f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean restoreOrig(String authEnabled, String authUsername) {
		// restore anonymous authentication enabled state
		String commands[] = {"cmd", "/C", System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe set config -section:anonymousAuthentication /enabled:\"" + authEnabled + "\""};
		// Like the command above, this is one string run through cmd /C; the quotes keep a value
		// containing spaces as a single appcmd argument.
		String commands2[] = {"cmd", "/C", System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe set config -section:anonymousAuthentication /userName:\"" + authUsername + "\""};
		Runtime rt = java.lang.Runtime.getRuntime();
		try {
			 Process proc = rt.exec(commands);

		     BufferedReader stdInput = new BufferedReader(new 
		         InputStreamReader(proc.getInputStream()));
		        
		     // read the output from the command
		     String op = null;
		     while ((op = stdInput.readLine()) != null) {
		    	 IALog.log(op);
		     }
		     // A non-zero exit stops here, so the user name is not changed when setting the
		     // enabled state failed.
		     if (proc.waitFor() != 0) {
		    	 return false;
		     }
		     IALog.log(Constants.ANONYMOUS_AUTHENTICATION_DISABLE);
		     
		     // change anonymous authentication username
		     proc = rt.exec(commands2);
		     stdInput = new BufferedReader(new 
			         InputStreamReader(proc.getInputStream()));
		     op = null;
		     while ((op = stdInput.readLine()) != null) {
		    	 IALog.log(op);
		     }
		     // true is returned only when both commands exited with 0.
		     if (proc.waitFor() != 0) {
		    	 return false;
		     }
		     IALog.log(Constants.ANONYMOUS_AUTHENTICATION_CHANGE_USERNAME + authUsername + "!");
		     
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			// Restores the interrupt flag before reporting failure.
			Thread.currentThread().interrupt();
			e.printStackTrace();
			return false;
		}
	}

	private HashMap<String, String> getOrigValuesFromXML(String filePath) {
		IALog.log(Constants.READ_BACKUP_TO_RESTORE);
		HashMap<String, String> getOrigValues = new HashMap<String, String>();
		try {
            File fXmlFile = new File(filePath);
            DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fXmlFile);
            doc.getDocumentElement().normalize();
            
            // The walk starts from the document's own children, so the root element itself is
            // checked too.
            if (doc.hasChildNodes()) {
                NodeList nodeList = doc.getChildNodes();
                getOrigValues = printNode(nodeList, getOrigValues);
            }
            
            // status is set after the walk whatever it found, so it signals only that the file was
            // read and parsed.
            getOrigValues.put("status", "true");
            return getOrigValues;
            
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
		// On a parse or read error the map holds only status false, since the walk never ran.
		getOrigValues.put("status", "false");
		return getOrigValues;
	}
	
	/**
	 * Walks element nodes depth first and fills the shared map in place; the same map is returned,
	 * so ignoring the recursive call's return loses nothing. For example, an element named
	 * system.webServer-security-authentication-anonymousAuthentication with enabled="false" and
	 * userName="user1" yields AuthEnabled=false and AuthUserName=user1.
	 */
	private HashMap<String, String> printNode(NodeList nodeList, HashMap<String, String> getOrigValues) {

        for (int count = 0; count < nodeList.getLength(); count++) {

            Node tempNode = nodeList.item(count);
            if (tempNode.getNodeType() == Node.ELEMENT_NODE) {

                // Matching is by substring, so any element whose name contains this text counts,
                // and a later match overwrites values from an earlier one.
                if (tempNode.getNodeName().contains("system.webServer-security-authentication-anonymousAuthentication")) {                
                    if (tempNode.hasAttributes()) {

                    	// get attributes names and values
                        NamedNodeMap nodeMap = tempNode.getAttributes();

                        for (int i = 0; i < nodeMap.getLength(); i++) {

                            Node node = nodeMap.item(i);
                            // Attribute names are also matched by substring, and enabled is tested
                            // before userName.
                            if(node.getNodeName().contains("enabled"))
                            	getOrigValues.put("AuthEnabled", node.getNodeValue());
                            else if(node.getNodeName().contains("userName"))
                            	getOrigValues.put("AuthUserName", node.getNodeValue());
                        }
                    }
                }
                // Every element's children are searched, including those of a matching element.
                if (tempNode.hasChildNodes()) {
                    printNode(tempNode.getChildNodes(), getOrigValues);
                }
            }
        }
		return getOrigValues;
    }
}
