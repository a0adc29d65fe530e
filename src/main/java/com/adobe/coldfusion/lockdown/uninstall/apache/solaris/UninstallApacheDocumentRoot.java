/*
 * Undoes the lockdown's Apache changes using values recorded in oldconfig.xml under HOME.
 * restoreDocumentRoot puts the original user and group names back into the server configuration,
 * then passes the recorded blockURI_confchange text to ReadHttpdConfFile.changeHttpdFile, then
 * stops and starts Apache. The two edits only log when they succeed and never prevent the restart.
 * Only a failed stop or start makes the method return false.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.solaris;

import com.adobe.coldfusion.lockdown.apache.core.ReadHttpdConfFile;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

public class UninstallApacheDocumentRoot {
	
	
	private String HOME;
	private String sep;
	private String PROPERTIES_FILE;

	private static final String APACHE2_EVN_VALUES = "envvars";
	private static final String APACHE2_CONF_FILE = "apache2.conf";

	public UninstallApacheDocumentRoot(String homeDir) {
		HOME = homeDir;
		sep = File.separator;
		PROPERTIES_FILE = HOME+ sep + "oldconfig.xml";
	}
	
	public boolean restoreDocumentRoot() {
		
		ReadHttpdConfFile readHttpdConfFile= new ReadHttpdConfFile();
	  	UninstallColdFusion lockDownApache = new UninstallColdFusion();
		String usernameAttributeOld,usernameAttributeNew,groupnameAttributeOld,groupnameAttributeNew;
		String apacheScriptPath,apacheConfFilePath;
		String confChangeURIBlocks;

		usernameAttributeOld = lockDownApache.readPropertiesFile(PROPERTIES_FILE, "oldUserNameAttr");
		usernameAttributeNew = lockDownApache.readPropertiesFile(PROPERTIES_FILE, "newUserNameAttr");
		groupnameAttributeOld = lockDownApache.readPropertiesFile(PROPERTIES_FILE, "oldGroupNameAttr");
		groupnameAttributeNew = lockDownApache.readPropertiesFile(PROPERTIES_FILE, "newGroupNameAttr");
		apacheScriptPath = lockDownApache.readPropertiesFile(PROPERTIES_FILE,"webserverscriptpath");		
		apacheConfFilePath = lockDownApache.readPropertiesFile(PROPERTIES_FILE,"webserverconffile");		

		String fileToChange = apacheConfFilePath;
		//With an apache2.conf layout the user and group names live in the envvars file next to it
		if (apacheConfFilePath.contains(APACHE2_CONF_FILE)) {
			// For example, /etc/apache2/apache2.conf becomes /etc/apache2/envvars. The test above
			// is a substring match on the whole path, so any path containing apache2.conf takes
			// this branch.
			fileToChange = new File(apacheConfFilePath).getParentFile().getAbsolutePath()+File.separator+APACHE2_EVN_VALUES;
		}

		// The lockdown values are passed as the text to find and the recorded original values as
		// the replacements, so each new attribute is turned back into its old one.
		if (changeApacheGroupNameFromConfFile(fileToChange,usernameAttributeNew, usernameAttributeOld,groupnameAttributeNew, groupnameAttributeOld))
		{ 
			IALog.log(Constants.DOCROOT_USERS_SUCCESS);
		}

		confChangeURIBlocks = lockDownApache.readPropertiesFile(PROPERTIES_FILE,"blockURI_confchange");
		if (readHttpdConfFile.changeHttpdFile(apacheConfFilePath, confChangeURIBlocks, ""))
		{
			IALog.log(Constants.DOCROOT_CONFREF_SUCCESS);
		}

		//restart apache
		if (!lockDownApache.stopApacheUnix(apacheScriptPath)) {
			return false;
		}
		// apachectl stop only signals Apache, so, as in the lockdown, wait for it to let go of its
		// port before starting it again.
		try {
			// An interrupt only cuts the wait short, and Apache is started anyway.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		if (!lockDownApache.startApacheUnix(apacheScriptPath)) {
			return false;
		}

		return true;
	}

	/**
	 * Reads the whole file, replaces every occurrence of each target text (not just on User or
	 * Group lines), and writes the result back over the same file. Lines are rejoined with the
	 * platform line separator, so the file always ends with one, and the bytes are written in the
	 * default charset. Any exception logs PROBLEM_READING_FILE and returns false.
	 */
	private boolean changeApacheGroupNameFromConfFile(String fileToRead, String userNameToChange, String newUserName, String groupNameToChange, String newGroupName) {
		try {
		     BufferedReader file = new BufferedReader(new FileReader(fileToRead));
		     String line;
		     StringBuffer inputBuffer = new StringBuffer();

		     while ((line = file.readLine()) != null) {
		          inputBuffer.append(line);
		          inputBuffer.append(System.getProperty("line.separator"));
		     }
		     String inputStr = inputBuffer.toString();
		     file.close();
		     // The user replacement runs first, so the group replacement also sees any text the
		     // user replacement produced.
		     inputStr = inputStr.replace(userNameToChange, newUserName);
		     inputStr = inputStr.replace(groupNameToChange, newGroupName);
		     // write the new string with the replaced line OVER the same file
		     FileOutputStream fileOut = new FileOutputStream(fileToRead);
		     fileOut.write(inputStr.getBytes());
		     fileOut.close();
		} catch (Exception e) {
			IALog.log(Constants.PROBLEM_READING_FILE);
			return false;
		} 
	return true;
}

}
