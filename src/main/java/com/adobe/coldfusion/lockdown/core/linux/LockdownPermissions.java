/*
 * Records the POSIX mode string, owner and group of the CF directory and the webroot into
 * PostLockdown/permissions.xml under the home directory, so they can be read back later.
 * takePermissionsBackup creates that folder and runs the per-path capture once for each path. In
 * debug mode it also asks the win-package LockdownPermissions for the shutdown port and the CF
 * Scripts alias, and only logs when those lookups fail.
 */
package com.adobe.coldfusion.lockdown.core.linux;

import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.utils.IALog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;
import java.util.Set;

public class LockdownPermissions {

	private String HOME;
	private String sep;

	private String BACKUP_FOLDER;
	private String BACKUP_FILE_PATH;

	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

	public LockdownPermissions(String homeDir) {
		this.HOME = homeDir;
		sep = File.separator;

		// Both paths are fixed at construction from the home directory, e.g. /opt/lock gives
		// /opt/lock/PostLockdown/permissions.xml.
		BACKUP_FOLDER = HOME + sep + "PostLockdown";
		BACKUP_FILE_PATH = BACKUP_FOLDER + sep + "permissions.xml";
	}

	/**
	 * gets the current permissions of the CF directory and the webroot, ensures backup of the same for use during restore
	 */
	public boolean takePermissionsBackup(String cfPath, String webrootPath, String adminUsername, String adminPassword, String adminPort) {
		File backupFolder = new File(BACKUP_FOLDER);
		if (!backupFolder.exists())
			backupFolder.mkdirs();

		boolean result = true;
		// Both captures write to the same file under separate key sets. A failure in one still
		// lets the other run, and either failure makes the result false.
		if (!getCurrentPermissionsForUnix(cfPath, BACKUP_FILE_PATH, "cf")) {
			IALog.log("Error in getting permissions of CF directory during postlockdown");
			result = false;
		}
		if (!getCurrentPermissionsForUnix(webrootPath, BACKUP_FILE_PATH, "webroot")) {
			IALog.log("Error in getting permissions of websites during postlockdown");
			result = false;
		}

		// These lookups only log on failure and never change the returned result.
		if(IALog.isDebugMode()) {
			com.adobe.coldfusion.lockdown.core.win.LockdownPermissions getPermissions = new com.adobe.coldfusion.lockdown.core.win.LockdownPermissions(HOME);
			if (!getPermissions.getShutdownPort(cfPath)) {
				IALog.log("Error in getting value of shutdown port during postlockdown");
			}
			if (!getPermissions.getCFScriptAlias(adminUsername, adminPassword, adminPort)) {
				IALog.log("Error in getting value of CF Scripts Alias during postlockdown");
			}
		}
		
		return result;
	}

	/**
	 * get permissions, owner and group of the given file/directory and store them in the backup property file
	 */
	private boolean getCurrentPermissionsForUnix(String path, String backupfilePath, String type) {

		Properties props = readWritePropertiesFile.createPropertiesObject(backupfilePath);

		String owner = "NA";
		String filePerm = "";
		String ownerPerm = "";
		String groupPerm = "";
		// Any type other than cf selects the webroot keys. Both types write the one shared path
		// key, so after a full backup it holds the webroot path.
		if (type.contentEquals("cf")) {
			filePerm = "permissions_CF";
			ownerPerm = "owner_CF";
			groupPerm = "group_CF";
		} else {
			filePerm = "permissions_webroot";
			ownerPerm = "owner_webroot";
			groupPerm = "group_webroot";
		}
		try {
			Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(path));
			owner = Files.getOwner(Paths.get(path)).toString();

			// The group is read without following links, while the mode and owner above follow
			// them.
			String group = Files.readAttributes(new File(path).toPath(), PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS).group().toString();

			// E.g. mode 750 renders as rwxr-x---.
			String permissions = PosixFilePermissions.toString(set);

			if (owner.contentEquals("NA"))
				return false;

			props.setProperty(filePerm, permissions);
			props.setProperty(ownerPerm, owner);
			props.setProperty(groupPerm, group);
			props.setProperty("path", path);

			readWritePropertiesFile.writePropertiesFile(props, backupfilePath);

		} catch (IOException e) {
			// An I/O error while reading the attributes returns false before anything is written.
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
