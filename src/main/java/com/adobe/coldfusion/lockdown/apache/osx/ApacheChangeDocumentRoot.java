/*
 * Points an Apache server's DocumentRoot at a given webroot, gives that webroot its own
 * <Directory> block, restarts Apache, and records what it changed in the oldconfig.xml properties
 * file under the home directory. changeDocumentRoot and revertDocumentRoot share that file through
 * the props object and PROPERTIES_FILE. The forward step saves each original text and its
 * replacement under paired keys such as webrootChangedOrigValue and webrootChangedNewValue. The
 * revert reads those pairs back and swaps them the other way, and also undoes user, group and
 * URI-block edits whose keys this class never writes.
 */
package com.adobe.coldfusion.lockdown.apache.osx;

import com.adobe.coldfusion.lockdown.apache.core.ReadHttpdConfFile;
import com.adobe.coldfusion.lockdown.apache.core.RestartServices;
import com.adobe.coldfusion.lockdown.apache.solaris.Constants;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Properties;
import java.util.Stack;

/**
 * Each instance is bound to one home directory, so one instance's changes can be reverted by any
 * later instance built with the same path.
 */
public class ApacheChangeDocumentRoot {

    private String HOME;
    private String PROPERTIES_FILE;
    private Properties props;
    ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

    public ApacheChangeDocumentRoot(String homeDir) {
    	HOME = homeDir;
    	// All bookkeeping keys for changes and reverts live in this one file.
    	PROPERTIES_FILE = HOME + File.separator + "oldconfig.xml";
    	// Loaded once here; every later write saves the whole object, so keys written earlier in a
    	// run stay in the file alongside new ones.
    	props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
    }

    /**
     * Changes webroot.
     * Changes Document Root in httpd.conf and sets up the default
     * entry in <Directory> tags for the current documentRoot.
     */
    public boolean changeDocumentRoot(String cfPath, String webroot, String apacheConfDirectory, String cfwebroot, String apacheBinPath, String apacheVersionNumber, Stack<State> state) {
        
    	IALog.log(Constants.CHANGEDOCROOT_START);

        // Created per call; neither helper is kept in a field.
        RestartServices restartServices = new RestartServices();
        ReadHttpdConfFile readHttpdConfFile = new ReadHttpdConfFile();
        // stays NA when the document root already points to the requested webroot
        String oldWebroot = "NA";
        
        IALog.log(Constants.CHANGEDOCROOT_CHECKWEBROOT_START);

        //check to see if the document root directive already contains the setting that we are trying to set
        if(!readHttpdConfFile.checkHttpdConfFile(apacheConfDirectory, webroot, "DocumentRoot")){
            // Reached only when checkHttpdConfFile returns false, meaning the requested webroot
            // was not already the DocumentRoot.
            IALog.log(Constants.CHANGEDOCROOT_CHECKWEBROOT_SUCCESS);
            IALog.log(Constants.CHANGEDOCROOT_GETWEBROOT_START);

            //read the current docroot
            oldWebroot = readHttpdConfFile.readHttpdConfFile(apacheConfDirectory, "DocumentRoot \"");

            // The reader returns the text "NA" when it finds no line to return, and without the
            // current root there is nothing to replace.
            if(oldWebroot.contentEquals("NA")){
                IALog.log(Constants.CHANGEDOCROOT_GETWEBROOT_FAIL);
                return false;
            } else {
                IALog.log(Constants.CHANGEDOCROOT_GETWEBROOT_MESSAGE + oldWebroot);
            }

            //take the value part of the retrieved DocumentRoot directive
            String[] oldDocRoot = oldWebroot.split(" ");
            // Keeps the value with its quotes: the line DocumentRoot "/srv/www" splits into
            // DocumentRoot and "/srv/www", so the search text built below is DocumentRoot
            // "/srv/www", matching the file exactly.
            oldWebroot = oldDocRoot[1];

            //change docroot
            if(!readHttpdConfFile.changeHttpdFile(apacheConfDirectory, "DocumentRoot " + oldWebroot, "DocumentRoot \"" + webroot + "\"")){
                IALog.log(Constants.CHANGEDOCROOT_CHANGEWEBROOT_FAIL);
                return false;
            }
            IALog.log(Constants.CHANGEDOCROOT_GETWEBROOT_SUCCESS);
            // Saved before the permission step so that a revert can restore the DocumentRoot even
            // if a later step fails.
            props.put("webrootChanged", "true");
            props.put("webrootPath", webroot);
            props.put("webrootChangedOrigValue", "DocumentRoot " + oldWebroot);
            props.put("webrootChangedNewValue", "DocumentRoot \"" + webroot + "\"");
            readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
        }
        else {
        	// Written as false so that revertDocumentRoot skips the DocumentRoot swap.
        	props.put("webrootChanged", "false");
            readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
        	IALog.log(Constants.CHANGEDOCROOT_CHANGEWEBROOT_SUCCESS);
        }
       
        IALog.log(Constants.CHANGEDOCROOT_CHANGEPERM_START);

        //change the directory permissions
        if(!readHttpdConfFile.checkHttpdConfFile(apacheConfDirectory,"\"" + webroot + "\">", "<Directory")){
            // When the DocumentRoot already matched, oldWebroot is still "NA" and there is no old
            // <Directory> block to rewrite, so the call fails here.
            if(oldWebroot.contentEquals("NA")){
                IALog.log(Constants.CHANGEDOCROOT_CHANGEPERM_FAIL);
                return false;
            }
            IALog.log(Constants.CHANGEDOCROOT_CHANGEPERM_MESSAGE);
            IALog.log(Constants.CHANGEDOCROOT_CHANGEPERM_MESSAGE2);
            //read the <Directory> block of the old docroot
            String chunkedData = readHttpdConfFile.readHttpdConfFileInChunks(apacheConfDirectory, "<Directory " + oldWebroot + ">", "</Directory>");

            // Holds the replacement <Directory> block built for the detected Apache version.
            String newChunkedData = "";

            // The version is matched by substring. 2.2 gets Order and Allow directives, 2.4 gets
            // require all granted, and any other version fails without touching the block,
            // although a DocumentRoot change above has already been written.
            if(apacheVersionNumber.contains("2.2")){
                //apache version 2.2
                StringBuffer buffer = new StringBuffer();
                buffer.append("<Directory " + "\"" + webroot + "\">");
                // Uses the platform line separator, so the new block's line endings follow the
                // host system rather than the conf file.
                buffer.append(System.getProperty("line.separator"));
                buffer.append("Options none");
                buffer.append(System.getProperty("line.separator"));
                buffer.append("AllowOverride None");
                buffer.append(System.getProperty("line.separator"));
                buffer.append("Order deny,allow");
                buffer.append(System.getProperty("line.separator"));
                buffer.append("Allow from all");
                buffer.append(System.getProperty("line.separator"));
                buffer.append("</Directory>");
                buffer.append(System.getProperty("line.separator"));
                newChunkedData = buffer.toString();
            } else if(apacheVersionNumber.contains("2.4")){
                //apache version 2.4
                StringBuffer buffer = new StringBuffer();
                buffer.append("<Directory " + "\"" + webroot + "\">");
                buffer.append(System.getProperty("line.separator"));
                buffer.append("Options none");
                buffer.append(System.getProperty("line.separator"));
                buffer.append("AllowOverride None");
                buffer.append(System.getProperty("line.separator"));
                buffer.append("require all granted");
                buffer.append(System.getProperty("line.separator"));
                buffer.append("</Directory>");
                buffer.append(System.getProperty("line.separator"));
                newChunkedData = buffer.toString();
            } else {
                IALog.log(Constants.CHANGEDOCROOT_CHANGEPERM_FAIL);
                return false;
            }

            // Replaces the old root's whole <Directory> block with the new one, and stores both
            // texts so the revert can put the original back verbatim.
            if(readHttpdConfFile.changeHttpdFile(apacheConfDirectory, chunkedData, newChunkedData) == true) {
                IALog.log(Constants.CHANGEDOCROOT_CHANGEPERM_SUCCESS);
                props.put("webrootDirectoryPermissionsChanged", "true");
                props.put("webrootDirectoryPermissionsChangedOrigValue", chunkedData);
                props.put("webrootDirectoryPermissionsChangedNewValue", newChunkedData);
                readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
            }
            else {
            	IALog.log(Constants.CHANGEDOCROOT_CHANGEPERM_FAIL2);
            	return false;
            }
        }
        else {
        	// Recorded as false so that the revert skips the block swap.
        	props.put("webrootDirectoryPermissionsChanged", "false");
            readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
        	IALog.log(Constants.CHANGEDOCROOT_CHANGEPERM_SUCCESS2);
        }

        IALog.log(Constants.RESTARTAPACHE_START);
        //restart apache
        if(restartServices.restartApacheUnix(apacheBinPath)){
            IALog.log(Constants.RESTARTAPACHE_SUCCESS);
            // The state is pushed only after Apache restarts, so a failed restart returns false
            // with the conf edits and the saved properties left in place.
            state.push(State.changeDocumentRoot);
            return true;
        }

        IALog.log(Constants.CHANGEDOCROOT_FAIL);
		return false;
    }
    
    /**
     * Undoes the changes through the pairs saved in the properties file. Each step only logs its
     * result, and the return value depends on the restart alone.
     */
    public boolean revertDocumentRoot() {

    	ReadHttpdConfFile readHttpdConfFile = new ReadHttpdConfFile();
        RestartServices restartService = new RestartServices();
        // Values are read back from the file on disk, not from props, so a revert works in a fresh
        // instance.
        String webrootChanged = readWritePropertiesFile.readPropertiesFile("webrootChanged", PROPERTIES_FILE);
        String webrootDirectoryPermissionsChanged = readWritePropertiesFile.readPropertiesFile("webrootDirectoryPermissionsChanged", PROPERTIES_FILE);
        // confFilePath and webserverbindirectory are read but never written by this class.
        String webserverConfFilePath = readWritePropertiesFile.readPropertiesFile("confFilePath", PROPERTIES_FILE);
        String apacheBinPath = readWritePropertiesFile.readPropertiesFile("webserverbindirectory", PROPERTIES_FILE);
        if(webrootChanged.contentEquals("true")) {
        	String webrootChangedOrigValue = readWritePropertiesFile.readPropertiesFile("webrootChangedOrigValue", PROPERTIES_FILE);
        	String webrootChangedNewValue = readWritePropertiesFile.readPropertiesFile("webrootChangedNewValue", PROPERTIES_FILE);
        	// Arguments are in reverse order from the forward step: the new text is searched for
        	// and the original text is put back.
        	if(readHttpdConfFile.changeHttpdFile(webserverConfFilePath, webrootChangedNewValue, webrootChangedOrigValue)){
                IALog.log(Constants.CHANGEDOCROOT_REVERT_WEBROOT_SUCCESS);
            }
        }
        if(webrootDirectoryPermissionsChanged.contentEquals("true")) {
        	String webrootDirectoryPermissionsChangedOrigValue = readWritePropertiesFile.readPropertiesFile("webrootDirectoryPermissionsChangedOrigValue", PROPERTIES_FILE);
        	String webrootDirectoryPermissionsChangedNewValue = readWritePropertiesFile.readPropertiesFile("webrootDirectoryPermissionsChangedNewValue", PROPERTIES_FILE);
        	if(readHttpdConfFile.changeHttpdFile(webserverConfFilePath, webrootDirectoryPermissionsChangedNewValue, webrootDirectoryPermissionsChangedOrigValue)){
                IALog.log(Constants.CHANGEDOCROOT_REVERT_PERMISSIONS_SUCCESS);
            }
        }
        
    	String usernameAttributeOld = readWritePropertiesFile.readPropertiesFile("oldUserNameAttr", PROPERTIES_FILE);
        String usernameAttributeNew = readWritePropertiesFile.readPropertiesFile("newUserNameAttr", PROPERTIES_FILE);
        String groupnameAttributeOld = readWritePropertiesFile.readPropertiesFile("oldGroupNameAttr", PROPERTIES_FILE);
        String groupnameAttributeNew = readWritePropertiesFile.readPropertiesFile("newGroupNameAttr", PROPERTIES_FILE);
        // Passes the new user and group values as the text to find and the old values as
        // replacements, which swaps the earlier edit back.
        if(changeApacheGroupNameFromConfFile(webserverConfFilePath, usernameAttributeNew, usernameAttributeOld, groupnameAttributeNew, groupnameAttributeOld)) {
            IALog.log(Constants.CHANGEDOCROOT_REVERT_USERS_SUCCESS);
        }
        
        String confChangeURIBlocks = readWritePropertiesFile.readPropertiesFile("blockURI_confchange", PROPERTIES_FILE);
        // Removes the stored URI block text by replacing it with an empty string.
        if(readHttpdConfFile.changeHttpdFile(webserverConfFilePath, confChangeURIBlocks, "")){
            IALog.log(Constants.CHANGEDOCROOT_REVERT_REFERENCE_SUCCESS);
        }
        if(restartService.restartApacheUnix(apacheBinPath)) {
        	return true;
        } else {
        	return false;
        }
    }
    
    /**
     * Rewrites the file in place: String.replace swaps every literal occurrence of the user text
     * and then of the group text.
     */
    private boolean changeApacheGroupNameFromConfFile(String fileToRead, String userNameToChange, String newUserName, String groupNameToChange, String newGroupName) {
        try
        {
          BufferedReader file = new BufferedReader(new FileReader(fileToRead));
          StringBuffer inputBuffer = new StringBuffer();
          String line;

          // readLine drops each line ending, and a newline is appended after every line, so CRLF
          // files come back with LF endings and always end with a newline.
          while ((line = file.readLine()) != null) {
            inputBuffer.append(line);
            inputBuffer.append('\n');
          }
          String inputStr = inputBuffer.toString();

          // The reader is closed before the same path is reopened for writing.
          file.close();
          inputStr = inputStr.replace(userNameToChange, newUserName);
          inputStr = inputStr.replace(groupNameToChange, newGroupName);

          // Opening without append truncates the file, and getBytes encodes the text in the
          // platform default charset.
          FileOutputStream fileOut = new FileOutputStream(fileToRead);
          fileOut.write(inputStr.getBytes());
          fileOut.close();
          return true;
        }
        catch (Exception e)
        {
            // Any exception, whether from reading or writing, is logged and reported as false.
            IALog.log(Constants.ADDAPACHETOGROUP_READCONFFILE_FAIL);
            return false;
        }
  }
}
