package com.adobe.coldfusion.lockdown.apache.windows;

import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.utils.IALog;

import java.io.File;
import java.util.Properties;

/**
 * Records pre-lockdown permissions and settings under homeDir\PostLockdown, e.g.
 * "C:\lockdown\PostLockdown\permissions.xml".
 */
public class LockdownPermissions {

	private String HOME;
	private String sep;
	private String BACKUP_FOLDER;
	private String BACKUP_FILE_PATH;
	private Properties props;

	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

	public LockdownPermissions(String homeDir) {
		HOME = homeDir;
		sep = File.separator;
		BACKUP_FOLDER = HOME + sep + "PostLockdown";
		BACKUP_FILE_PATH = BACKUP_FOLDER + sep + "permissions.xml";
		props = readWritePropertiesFile.createPropertiesObject(BACKUP_FILE_PATH);
	}

	/***
	 * Takes permissions backup for the settings that will change during post
	 * lockdown and writes the webroot path to permissions.xml
	 *
	 * @param cfPath
	 * @param webrootPath
	 * @param adminUsername
	 * @param adminPassword
	 * @param adminPort
	 * @return always true; failures are only logged
	 */
	public boolean takePermissionsBackup(String cfPath, String webrootPath, String adminUsername, String adminPassword,
	                                     String adminPort) {

		// Create a folder and file to store permissions.

		File backupFolder = new File(BACKUP_FOLDER);
		// The mkdirs result is not checked.
		if (!backupFolder.exists()) {
			backupFolder.mkdirs();
		}

		// Fully qualified because it shares this class's simple name.
		com.adobe.coldfusion.lockdown.core.win.LockdownPermissions getPermissions = new com.adobe.coldfusion.lockdown.core.win.LockdownPermissions(
		    HOME);

		//Getting Permissions for CF Folder

		if (!getPermissions.takeInstancePermissions(cfPath)) {
			IALog.log("Error in getting permissions of CF directory during postlockdown");

		}
		// The webroot path is saved even when the instance permissions could not be read.
		props.put("path", webrootPath);
		readWritePropertiesFile.writePropertiesFile(props, BACKUP_FILE_PATH);

		String backupPath;
		// Get permissions for website

		backupPath = BACKUP_FOLDER + sep + "permissions_website.xml";

		if (!getPermissions.getCurrentPermissions(webrootPath, backupPath)) {
			IALog.log("Error in getting permissions of websites during postlockdown");

		}

		// The shutdown port and CF script aliases are only captured in debug mode.
		if (IALog.isDebugMode()) {

			// Get existing shutdown port (DEBUG MODE ONLY)
			if (!getPermissions.getShutdownPort(cfPath)) {
				IALog.log("Error in getting value of shutdown port during postlockdown");
			}

			// Getting existing cfscripts aliases
			if (!getPermissions.getCFScriptAlias(adminUsername, adminPassword, adminPort)) {
				IALog.log("Error in getting value of CF Scripts Alias during postlockdown");

			}
		}

		// Always true; each failed capture above is only logged.
		return true;
	}
}
