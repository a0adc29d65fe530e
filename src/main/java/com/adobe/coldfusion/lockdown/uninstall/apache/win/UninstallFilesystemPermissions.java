/*
 * Restores file system ACLs saved before lockdown and then grants full control on several
 * directories. Both public methods map each saved ACL file in the backup folder under the home
 * directory to the directory icacls should restore it onto. They pass that map to
 * restorePermissionForFileSystem, which runs one icacls /restore per entry and empties the map.
 * restoreOrigPermissions also adds per-connector backups found in that folder, then issues icacls
 * /grant:r commands through getCommandForFilePermissions and callModify. Both methods report
 * outcomes only through the log and return true.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.win;

import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UninstallFilesystemPermissions {

	private String HOME;
	private String FOLDER_PERMISSIONS;
	private String sep;

	public UninstallFilesystemPermissions(String homeDir){
		this.HOME = homeDir;
		sep = File.separator;
		// Folder holding the saved ACL files that both restore methods read.
		FOLDER_PERMISSIONS = HOME+sep+"CF_FileSystemPermission";
	}	
	
	public boolean restoreOrigPermissionsWebroot(String webserverHome, String webrootPath){

		String backupToRestoreFrom, pathToRestore;
		HashMap<String, String> mapForPermissionsRestoration = new HashMap<String, String>();		

		backupToRestoreFrom = FOLDER_PERMISSIONS + sep + "webserverHome.xml";
		// Example: a webserverHome of "C:\ws" gives the target "C:\ws\..\".
		pathToRestore = webserverHome + sep + ".." + sep;
		mapForPermissionsRestoration.put(backupToRestoreFrom, pathToRestore);
		
		backupToRestoreFrom = FOLDER_PERMISSIONS + sep + "cfwebroot.xml";
		pathToRestore = webrootPath + sep + ".." + sep;
		mapForPermissionsRestoration.put(backupToRestoreFrom, pathToRestore);
		
		UninstallColdFusion uninstallCF = new UninstallColdFusion(HOME);
		String fileUploadStatus = uninstallCF.readPropertiesFile("fileuploadstatus");
		// The upload directory is added only when the recorded status is exactly "true". Its path
		// comes from the same settings source, read through UninstallColdFusion with this class's
		// home directory.
		if(fileUploadStatus.contentEquals("true")){			
			String webrootUploadDirectory = uninstallCF.readPropertiesFile("webrootPathUpload");
			backupToRestoreFrom = FOLDER_PERMISSIONS + sep + "cffileupload.xml";
			pathToRestore = webrootUploadDirectory + sep + ".." + sep;
			mapForPermissionsRestoration.put(backupToRestoreFrom, pathToRestore);			
		}

		if(!restorePermissionForFileSystem(mapForPermissionsRestoration)){
			IALog.log(Constants.FILESYSTEMPERMISSIONS_FAIL);
		}else{
			IALog.log(Constants.FILESYSTEMPERMISSIONS_SUCCESS);
		}
		return true;
	}
	
	public boolean restoreOrigPermissions(String cfPath, String webserverHome, String webrootPath, String newUser, String newUserDomainName, String homeDir){
		
		// cfPath must be non-empty. A trailing separator is dropped so the ".." joins below start
		// from the install directory itself.
		String checkLastCharater = cfPath.substring(cfPath.length() - 1);
		if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\")){
			cfPath = cfPath.substring(0,cfPath.length() - 1);
		}
		
		String backupToRestoreFrom, pathToRestore;
		HashMap<String, String> mapForPermissionsRestoration = new HashMap<String, String>();

		File folder_backup = new File(FOLDER_PERMISSIONS);
		// The backup folder must exist, since listFiles returns null otherwise and the loop below
		// reads its length.
		File[] listOfFiles = folder_backup.listFiles();

		backupToRestoreFrom = FOLDER_PERMISSIONS + sep + "cfroot.xml";
		// The install root and JRE backups both restore onto the install directory's parent. They
		// stay separate entries because their keys differ.
		pathToRestore = cfPath + sep + "..";
		mapForPermissionsRestoration.put(backupToRestoreFrom, pathToRestore);

		backupToRestoreFrom = FOLDER_PERMISSIONS + sep + "cfjre.xml";
		pathToRestore = cfPath + sep + "..";
		mapForPermissionsRestoration.put(backupToRestoreFrom, pathToRestore);
		
		String wsconfigPath = cfPath + sep + ".." + sep + "config" + sep + "wsconfig";
		
		//Connectors restoration
		for (int i = 0; i < listOfFiles.length; i++) {
			// A backup named "3_connector.xml" yields folder number "3" (the text before the first
			// underscore). It restores onto config\wsconfig\3\..\, which is the wsconfig folder
			// itself.
			if (listOfFiles[i].isFile() && listOfFiles[i].getName().contains("_connector.xml")) {
				String  folderNumber= listOfFiles[i].getName().split("_")[0];
				pathToRestore = wsconfigPath + sep + folderNumber + sep + ".." + sep;
				backupToRestoreFrom = listOfFiles[i].getAbsolutePath();
				mapForPermissionsRestoration.put(backupToRestoreFrom, pathToRestore);
			}
		}

		// wsconfig was saved from the folder under config, so config is its target.
		backupToRestoreFrom = FOLDER_PERMISSIONS + sep + "config_wsconfig.xml";
		pathToRestore = cfPath + sep + ".." + sep + "config";
		mapForPermissionsRestoration.put(backupToRestoreFrom, pathToRestore);

		backupToRestoreFrom = FOLDER_PERMISSIONS + sep + "cfusion_wwwroot_cfscripts.xml";
		pathToRestore = cfPath + sep + "wwwroot" + sep;
		mapForPermissionsRestoration.put(backupToRestoreFrom, pathToRestore);

		backupToRestoreFrom = FOLDER_PERMISSIONS + sep + "webserverHome.xml";
		pathToRestore = webserverHome + sep + ".." + sep;
		mapForPermissionsRestoration.put(backupToRestoreFrom, pathToRestore);

		backupToRestoreFrom = FOLDER_PERMISSIONS + sep + "cfwebroot.xml";
		pathToRestore = webrootPath + sep + ".." + sep;
		mapForPermissionsRestoration.put(backupToRestoreFrom, pathToRestore);
		
		// Unlike restoreOrigPermissionsWebroot, this reads the upload setting through the homeDir
		// argument rather than the constructor's home.
		UninstallColdFusion uninstallCF = new UninstallColdFusion(homeDir);
		String fileUploadStatus = uninstallCF.readPropertiesFile("fileuploadstatus");
		if(fileUploadStatus.contentEquals("true")){			
			String webrootUploadDirectory = uninstallCF.readPropertiesFile("webrootPathUpload");
			backupToRestoreFrom = FOLDER_PERMISSIONS + sep + "cffileupload.xml";
			pathToRestore = webrootUploadDirectory + sep + ".." + sep;
			mapForPermissionsRestoration.put(backupToRestoreFrom, pathToRestore);			
		}

		if(!restorePermissionForFileSystem(mapForPermissionsRestoration)){
			IALog.log(Constants.FILESYSTEMPERMISSIONS_FAIL);
		}else{
			IALog.log(Constants.FILESYSTEMPERMISSIONS_SUCCESS);
		}
		
		//Add Admin user to CF and JRE
		IALog.log(Constants.FILESYSTEMPERMISSIONS_ADMINUSER_START);
		// The quoted path ends with a space so getCommandForFilePermissions can append its
		// switches directly. Each of the four directories below gets four grants: the domain user
		// with (OI)(CI)F, so folders and files inherit full control, then plain F, then the same
		// pair for Administrators. /T recurses, /C continues past errors and /Q suppresses success
		// messages.
		String path = "\"" + cfPath + "\" ";			
		String permissions = "\"" + newUserDomainName + "\\" + newUser + "\":(OI)(CI)F /T /Q /C";
		callModify(getCommandForFilePermissions(path, false, permissions), path, newUser);
		
		permissions = "\"" + newUserDomainName + "\\" + newUser + "\":F /T /Q /C";
		callModify(getCommandForFilePermissions(path, false, permissions), path, newUser);
		
		permissions = "Administrators" + ":(OI)(CI)F /T /Q /C";
		callModify(getCommandForFilePermissions(path, false, permissions), path, "Administrators");
		
		permissions = "Administrators" + ":F /T /Q /C";
		callModify(getCommandForFilePermissions(path, false, permissions), path, "Administrators");
		
		//jre
		path = "\"" + cfPath + sep + ".." + sep + "jre\" ";
		
		permissions = "\"" + newUserDomainName + "\\" + newUser + "\":(OI)(CI)F /T /Q /C";
		callModify(getCommandForFilePermissions(path, false, permissions), path, newUser);
		
		permissions = "\"" + newUserDomainName + "\\" + newUser + "\":F /T /Q /C";
		callModify(getCommandForFilePermissions(path, false, permissions), path, newUser);
		
		permissions = "Administrators" + ":(OI)(CI)F /T /Q /C";
		callModify(getCommandForFilePermissions(path, false, permissions), path, "Administrators");
		
		permissions = "Administrators" + ":F /T /Q /C";
		callModify(getCommandForFilePermissions(path, false, permissions), path, "Administrators");
		
		//webroot
		path = "\"" + webrootPath + "\" ";
		permissions = "\"" + newUserDomainName + "\\" + newUser + "\":(OI)(CI)F /T /Q /C";
		callModify(getCommandForFilePermissions(path, false, permissions), path, newUser);
		
		permissions = "\"" + newUserDomainName + "\\" + newUser + "\":F /T /Q /C";
		callModify(getCommandForFilePermissions(path, false, permissions), path, newUser);
				
		permissions = "Administrators" + ":(OI)(CI)F /T /Q /C";
		callModify(getCommandForFilePermissions(path, false, permissions), path, "Administrators");
		
		permissions = "Administrators" + ":F /T /Q /C";
		callModify(getCommandForFilePermissions(path, false, permissions), path, "Administrators");
		
		//Web server Home permission
		path = "\"" + webserverHome + "\" ";
		permissions = "\"" + newUserDomainName + "\\" + newUser + "\":(OI)(CI)F /T /Q /C";
		callModify(getCommandForFilePermissions(path, false, permissions), path, newUser);
		
		permissions = "\"" + newUserDomainName + "\\" + newUser + "\":F /T /Q /C";
		callModify(getCommandForFilePermissions(path, false, permissions), path, newUser);
		
		permissions = "Administrators" + ":(OI)(CI)F /T /Q /C";
		callModify(getCommandForFilePermissions(path, false, permissions), path, "Administrators");
		
		permissions = "Administrators" + ":F /T /Q /C";
		callModify(getCommandForFilePermissions(path, false, permissions), path, "Administrators");		
		
		return true;
	}
	
	/**
	 * Logs the command's standard output line by line. An IOException is only printed, so callers
	 * get no result back.
	 */
	private void callModify(String[] commands, String path, String user) {		
		
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));			

			String op = null;
			while(((op = stdInput.readLine()) != null)){
				IALog.log(op);
			}			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean restorePermissionForFileSystem(HashMap<String, String> mapForPermissionsRestoration) {
		
		int i=0;
		// entries are removed while iterating, so keep the original count
		int total = mapForPermissionsRestoration.size();
		for (Iterator<Map.Entry<String, String>> it = mapForPermissionsRestoration.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> pair = it.next();

			String command = "";
			// consider the permissions to be applied on the parent directory hence one directory before what we are going to apply
			// So if we have to apply to folder cf, icacls is applied on the directory above cf
			if (pair.getValue().contains(" ")) {
				command = "icacls \"" + (pair.getValue().endsWith(sep) ? pair.getValue().substring(0, pair.getValue().length() - 1) : pair.getValue()) + "\" /restore " + "\"" + pair.getKey() + "\" /T /C /Q";
			} else {
				command = "icacls " + pair.getValue() + " /restore " + "\"" + pair.getKey() + "\" /T /C /Q";
			}		

			String[] commands;
			commands = new String[3];
			commands[0] = "cmd";
			commands[1] = "/C";
			// cmd /C receives the whole icacls line as one string and splits it itself.
			commands[2] = command;		

			Runtime rt = Runtime.getRuntime();
			try {
				Process proc = rt.exec(commands);

				BufferedReader stdInput = new BufferedReader(new InputStreamReader(
						proc.getInputStream()));
				BufferedReader stdError = new BufferedReader(new InputStreamReader(
						proc.getErrorStream()));

				String op = null;
				while(((op = stdInput.readLine()) != null)){
					IALog.log(op);
				}
				String opError = null;
				while(((opError = stdError.readLine()) != null)){
					IALog.log(opError);
				}
				IALog.log(Constants.PERMISSIONS_RESTORE_FILE + pair.getValue() + " !");
				// i counts entries whose command started and whose output was fully read. For
				// example, five entries with one IOException give false.
				i++;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Each entry is removed after its attempt, so the caller's map is empty on return.
			it.remove();
		}
		if(i== total){
			IALog.log(Constants.PERMISSIONS_RESTORE_ALL_SUCCESS);
			return true;
		}
		return false;
	}

	private String[] getCommandForFilePermissions(String pathToModifyPermissions, boolean takeInheritance, String permissions) {		

		String[] commands;
		// takeInheritance adds /inheritance:r, which drops inherited entries before granting;
		// every call shown passes false. For example, a quoted C:\cf path plus a trailing space,
		// with Administrators:F /T /Q /C, gives icacls "C:\cf" /grant:r Administrators:F /T /Q /C.
		if(takeInheritance){
			commands = new String[3];
			commands[0] = "cmd";
			commands[1] = "/C";
			commands[2] = "icacls " + pathToModifyPermissions + "/inheritance:r /grant:r " + permissions;
		}else{
			commands = new String[3];
			commands[0] = "cmd";
			commands[1] = "/C";
			commands[2] = "icacls " + pathToModifyPermissions + "/grant:r " + permissions;
		}
		return commands;
	}	
}
