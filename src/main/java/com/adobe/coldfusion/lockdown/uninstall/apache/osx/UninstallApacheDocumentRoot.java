/*
 * Reverts the Apache changes made at lockdown, using values stored in oldconfig.xml under the home
 * directory. It swaps the lockdown user and group names back in the configuration file, or in the
 * envvars file beside apache2.conf. It then reverts the URI blocks through ReadHttpdConfFile and
 * restarts Apache by stopping it, waiting and starting it again. Only the restart decides the
 * return value; the two edits just log when they succeed.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.osx;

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
	private static final String APACHE2_EVN_VALUES= "envvars";
	private static final String APACHE2_CONF_FILE = "apache2.conf";
	
	public UninstallApacheDocumentRoot(String homeDir){
		HOME = homeDir;
		sep = File.separator;
		PROPERTIES_FILE = HOME + sep + "oldconfig.xml";
	}
	
	public boolean restoreDocumentRoot()
	{
		ReadHttpdConfFile readHttpdConfFile = new ReadHttpdConfFile();
		UninstallColdFusion lockDownApache = new UninstallColdFusion();
		String usernameAttributeOld= lockDownApache.readPropertiesFile( PROPERTIES_FILE,"oldUserNameAttr");
		String usernameAttributeNew= lockDownApache.readPropertiesFile( PROPERTIES_FILE,"newUserNameAttr");
		String groupnameAttributeOld= lockDownApache.readPropertiesFile( PROPERTIES_FILE,"oldGroupNameAttr");
		String groupnameAttributeNew= lockDownApache.readPropertiesFile( PROPERTIES_FILE,"newGroupNameAttr");
		
		String apacheScriptPath = lockDownApache.readPropertiesFile( PROPERTIES_FILE,"webserverscriptpath");
		String apacheConfFilePath  = lockDownApache.readPropertiesFile( PROPERTIES_FILE,"webserverconffile");

		String fileToChange = apacheConfFilePath;
		// Any path containing "apache2.conf" redirects the name edit to the sibling envvars file,
		// e.g. "/etc/apache2/apache2.conf" becomes "/etc/apache2/envvars".
		if(apacheConfFilePath.contains(APACHE2_CONF_FILE))
		{
			fileToChange = new File(apacheConfFilePath).getParentFile().getAbsolutePath()+File.separator+APACHE2_EVN_VALUES;

		}
		
		// The new names are the search text and the old ones the replacements, so the lockdown
		// names turn back into the originals. A failure here only skips the log line.
		if(changeApacheGroupNameFromConfFile(fileToChange, usernameAttributeNew, usernameAttributeOld, groupnameAttributeNew, groupnameAttributeOld))
		{
			IALog.log(Constants.DOCROOT_USERS_SUCCESS);
		}
		
		
		
		String confChangeURIBlocks = lockDownApache.readPropertiesFile(PROPERTIES_FILE, "blockURI_confchange");
		// Its result only decides whether the message is logged; the restart below runs either
		// way.
		if(readHttpdConfFile.changeHttpdFile(apacheConfFilePath, confChangeURIBlocks,""))
		{
				
			IALog.log(Constants.DOCROOT_CONFREF_SUCCESS);
		}

		//Restart Apache
				boolean stopped = lockDownApache.stopApacheUnix(apacheScriptPath);
				// apachectl stop only signals Apache, so, as in the lockdown, wait for it to let go
				// of its port before starting it again.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
				// && short-circuits, so start is attempted only when stop reported success.
				if(stopped && lockDownApache.startApacheUnix(apacheScriptPath))
				{
					return true;
				}
		
		return false;
	}
	
	
	/**
	 * Reads the whole file, replaces every literal occurrence of each search string (not a regex,
	 * not whole words), and writes the text back. Line endings become the platform separator. Any
	 * exception logs PROBLEM_READING_FILE and returns false.
	 */
	private boolean changeApacheGroupNameFromConfFile(String fileToRead, String userNameToChange, String newUserName, String groupNameToChange, String newGroupName) {

		try {

			BufferedReader file = new BufferedReader(new FileReader(fileToRead));
			String line;
	
			StringBuffer inputBuffer = new StringBuffer();


			while ((line = file.readLine()) != null)
			{
				inputBuffer.append(line);
				inputBuffer.append(System.getProperty("line.separator"));
			}


			String inputStr = inputBuffer.toString();
			file.close();
			// The user name is replaced before the group name. Substrings also match, e.g.
			// replacing "cfuser" with "daemon" turns "cfuser2" into "daemon2".
			inputStr = inputStr.replace(userNameToChange, newUserName);
			inputStr = inputStr.replace(groupNameToChange, newGroupName);


			FileOutputStream fileOut = new FileOutputStream(fileToRead);
			// getBytes uses the platform default charset, which may differ from the file's
			// original encoding.
			fileOut.write(inputStr.getBytes());
			fileOut.close();

		} catch (Exception e) {
			IALog.log(Constants.PROBLEM_READING_FILE);
			return false;
		}
		return true;
	}
	
}
