/*
 * Reverses the Apache-side lockdown changes recorded in oldconfig.xml under the home directory. It
 * swaps the user and group values back in the server's config or envvars file, passes the recorded
 * URI-block text to ReadHttpdConfFile.changeHttpdFile, then stops and starts Apache. Every setting
 * is read through UninstallColdFusion.readPropertiesFile. Only the final stop and start decide the
 * result; the two file edits just log on success.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.linux;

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
		// Key=value record written at lockdown, read once per setting in restoreDocumentRoot.
		PROPERTIES_FILE = HOME + sep + "oldconfig.xml";
	}

	public boolean restoreDocumentRoot() {
		ReadHttpdConfFile readHttpdConfFile = new ReadHttpdConfFile();
		UninstallColdFusion lockDownApache = new UninstallColdFusion();

		String usernameAttributeOld = lockDownApache.readPropertiesFile(PROPERTIES_FILE, "oldUserNameAttr");
		String usernameAttributeNew = lockDownApache.readPropertiesFile(PROPERTIES_FILE, "newUserNameAttr");
		String groupnameAttributeOld = lockDownApache.readPropertiesFile(PROPERTIES_FILE, "oldGroupNameAttr");
		String groupnameAttributeNew = lockDownApache.readPropertiesFile(PROPERTIES_FILE, "newGroupNameAttr");
		String apacheScriptPath = lockDownApache.readPropertiesFile(PROPERTIES_FILE, "webserverscriptpath");
		String apacheConfFilePath = lockDownApache.readPropertiesFile(PROPERTIES_FILE, "webserverconffile");
		
		// When the main file is apache2.conf, the user and group live in envvars beside it, so
		// that file is edited instead; e.g. /etc/apache2/apache2.conf gives /etc/apache2/envvars.
		// Any other path is edited in place.
		String fileToChange = apacheConfFilePath;
		if(apacheConfFilePath.contains(APACHE2_CONF_FILE)) {
			fileToChange = new File(apacheConfFilePath).getParentFile().getAbsolutePath()+File.separator+APACHE2_EVN_VALUES;
		}
		// Arguments are ordered so each recorded new user or group value is replaced by its
		// recorded old value.
		if (changeApacheGroupNameFromConfFile(fileToChange, usernameAttributeNew, usernameAttributeOld,
				groupnameAttributeNew, groupnameAttributeOld)) {
			IALog.log(Constants.DOCROOT_USERS_SUCCESS);
		}

		String confChangeURIBlocks = lockDownApache.readPropertiesFile(PROPERTIES_FILE, "blockURI_confchange");
		if (readHttpdConfFile.changeHttpdFile(apacheConfFilePath, confChangeURIBlocks, "")) {
			IALog.log(Constants.DOCROOT_CONFREF_SUCCESS);
		}

		// The pause below runs whether or not stop succeeded; if stop failed, the short-circuit
		// skips the start and false is returned.
		boolean stopped = lockDownApache.stopApacheUnix(apacheScriptPath);
		// apachectl stop only signals Apache, so, as in the lockdown, wait for it to let go of its
		// port before starting it again.
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		if (stopped && lockDownApache.startApacheUnix(apacheScriptPath)) {
			return true;

		}
		return false;
	}

	/**
	 * Rewrites the whole file with every literal occurrence of the second argument replaced by the
	 * third, then the fourth by the fifth, using String.replace, so matches inside longer words
	 * change too. Lines are rejoined with the platform line separator, a final newline is always
	 * written, and bytes use the default charset. Any exception logs and returns false.
	 */
	private boolean changeApacheGroupNameFromConfFile(String fileToRead, String userNameToChange, String newUserName,
			String groupNameToChange, String newGroupName){
		try {
			// input the file content to the StringBuffer "inputBuffer"
			BufferedReader file = new BufferedReader(new FileReader(fileToRead));
			StringBuffer inputBuffer = new StringBuffer();
			String line;

			while ((line = file.readLine()) != null) {
				inputBuffer.append(line);
				inputBuffer.append(System.getProperty("line.separator"));
			}
			String inputStr = inputBuffer.toString();
			file.close();

			// replace the user and group names in the content
			inputStr = inputStr.replace(userNameToChange, newUserName);
			inputStr = inputStr.replace(groupNameToChange, newGroupName);

			FileOutputStream fileOut = new FileOutputStream(fileToRead);
			fileOut.write(inputStr.getBytes());
			fileOut.close();
			return true;

		} catch (Exception e) {
			IALog.log(Constants.PROBLEM_READING_FILE);
			return false;
		}
	}

}
