/*
 * Saves, tightens and restores Windows file-system ACLs for the folders under and beside cfPath
 * and for a web root and its optional upload folder. Before any change, each target's current ACLs
 * are saved with icacls /save into a backup folder under HOME. A fixed series of grant commands,
 * built by Common, is then run through callModify. The revert methods map each saved file back to
 * the directory it must be restored into, run icacls /restore, and then grant full control again
 * to the admin user and Administrators. Web root settings are kept in a properties file under
 * HOME, which the constructor loads. Each completed step pushes a State onto the caller's stack.
 */
package com.adobe.coldfusion.lockdown.apache.windows;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

public class SpecifyPermissions {

private String sep = File.separator;
/**
 * Base directory passed to the constructor. The backup folder and the properties file both sit
 * directly under it.
 */
private String HOME;
private String FOLDER_AUTHENTICATION;
private String BACKUP_PERMISSIONS_FILENAME;
/**
 * Full path of backup.xml in the backup folder. getCurrentPermissions deletes this file before a
 * new backup is taken.
 */
private String BACKUP_PERMISSIONS;
private String PROPERTIES_FILE;
/**
 * Loaded once in the constructor. specifyPermissionsToWebroots adds keys to it and then writes the
 * whole set back, so keys read from an earlier file are kept.
 */
private Properties props;

/**
 * Derives every path from homeDir. For example, C:\lock gives
 * C:\lock\CF_FileSystemPermission\backup.xml and C:\lock\oldconfig.xml.
 */
public SpecifyPermissions(String homeDir){

	this.HOME = homeDir;
	this.FOLDER_AUTHENTICATION = HOME + sep + "CF_FileSystemPermission";
	this.BACKUP_PERMISSIONS_FILENAME = "backup.xml";
	this.BACKUP_PERMISSIONS = FOLDER_AUTHENTICATION + sep + BACKUP_PERMISSIONS_FILENAME;
	this.PROPERTIES_FILE = HOME + File.separator + "oldconfig.xml";

	// If the properties file does not exist yet, props starts empty.
	props = createPropertiesObject(PROPERTIES_FILE);
	
}

/*
 * Backs up and then sets the file system permissions for ColdFusion.
 * ColdFusion Root folder, user who is launching CF, system administrator name(who administers the windows machine), apache connector number are required parameters
 */
public boolean changePermissionsForCF(String cfPath, String cfUsername, String cfUserDomainName, String apacheUsername, String apacheUserDomainName, String systemAdminUsername, String systemAdminUserDomainName, int apacheConnectorNumber, Stack<State> state) {

	// Grants are applied only after the backup succeeds. modifyPermissionsOtherFolders returns
	// true in every case, so the backup alone decides the result.
	IALog.log(Constants.SPECIFYPERMISSIONS_CF_START);

	// taking backup of current permissions with their scope as well
	if (getCurrentPermissions(cfPath,apacheConnectorNumber)) {
		// Individual icacls failures inside this call are only logged and do not change the
		// boolean.
		if (modifyPermissionsOtherFolders(cfPath, cfUsername, cfUserDomainName, apacheConnectorNumber, apacheUsername, apacheUserDomainName, systemAdminUsername, systemAdminUserDomainName))
		{
			IALog.log(Constants.SPECIFYPERMISSIONS_CF_SUCCESS);
			// Records the completed step. On any failure nothing is pushed and the stack is left
			// as it was.
			state.push(State.setupFileSystemPermissionForCF);
			return true;
		}
	}
	
	return false;
}


/*
 * Set up permissions
 */
private boolean modifyPermissionsOtherFolders(String cfPath, String cfUsername, String cfUserDomainName, int apacheConnectorNumber, String apacheUsername, String apacheUserDomainName, String systemAdminUsername, String systemAdminUserDomainName)
{
	// For each target the first grant passes true as the second argument and the rest pass false.
	// The grants for a target run in the order written.
	Common getCommand = new Common();
	String path = "";
	String permissions = "";
	
	// The path is quoted and ends in a space. The same string is passed to callModify, which
	// writes it to the log.
	path = "\"" + cfPath + "\" ";
	permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUsername + "\":(OI)(CI)F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path,true,permissions),path,systemAdminUsername);
	// The second grant has no inheritance flags, so with /T it sets F directly on every existing
	// item below the path.
	permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUsername + "\":F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,systemAdminUsername);
	// Administrators is the local built-in group, written without a domain prefix or quotes.
	permissions = "Administrators:(OI)(CI)F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,"Administrators");
	permissions = "Administrators:F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,"Administrators");
	permissions = "\"" + cfUserDomainName + "\\" + cfUsername + "\":(OI)(CI)F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,cfUsername);
	permissions = "\"" + cfUserDomainName + "\\" + cfUsername + "\":F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,cfUsername);
	// The web server user gets only read and execute, inherited and then set explicitly, like the
	// grants above.
	permissions = "\"" + apacheUserDomainName + "\\" + apacheUsername + "\":(OI)(CI)(R,X) /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,apacheUsername);
	permissions = "\"" + apacheUserDomainName + "\\" + apacheUsername + "\":(R,X) /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,apacheUsername);
	
	// jre lies next to cfPath, at cfPath\..\jre, and receives the same eight grants as cfPath.
	path = "\"" + cfPath + sep + ".." + sep + "jre\" ";
	permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUsername + "\":(OI)(CI)F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path,true,permissions),path,systemAdminUsername);
	permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUsername + "\":F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,systemAdminUsername);
	permissions = "Administrators:(OI)(CI)F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,"Administrators");
	permissions = "Administrators:F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,"Administrators");
	permissions = "\"" + cfUserDomainName + "\\" + cfUsername + "\":(OI)(CI)F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,cfUsername);
	permissions = "\"" + cfUserDomainName + "\\" + cfUsername + "\":F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,cfUsername);
	permissions = "\"" + apacheUserDomainName + "\\" + apacheUsername + "\":(OI)(CI)(R,X) /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,apacheUsername);
	permissions = "\"" + apacheUserDomainName + "\\" + apacheUsername + "\":(R,X) /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,apacheUsername);	
	
	// No /T and no (OI)(CI), so only the wsconfig folder's own ACL changes. The connector folder
	// below gets its own grants. The cf user gets RD,RC,X here, without R.
	path = "\"" + cfPath + sep + ".." + sep + "config" + sep + "wsconfig\" ";
	permissions = "\"" + apacheUserDomainName + "\\" + apacheUsername + "\":(RD,RC,X,R) /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,apacheUsername);
	permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUsername + "\":F /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,systemAdminUsername);
	permissions = "Administrators:F /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,"Administrators");
	permissions = "\"" + cfUserDomainName + "\\" + cfUsername + "\":(RD,RC,X) /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,cfUsername);

	// The connector folder is named by the number. For example, 3 gives
	// cfPath\..\config\wsconfig\3.
	path = "\"" + cfPath + sep + ".." + sep + "config" + sep + "wsconfig" + sep + apacheConnectorNumber + "\" ";
	permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUsername + "\":(OI)(CI)F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path,true,permissions),path,systemAdminUsername);
	permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUsername + "\":F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,systemAdminUsername);
	permissions = "Administrators:(OI)(CI)F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,"Administrators");
	permissions = "Administrators:F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,"Administrators");
	permissions = "\"" + cfUserDomainName + "\\" + cfUsername + "\":(OI)(CI)(RD,RC,X,R) /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,cfUsername);
	permissions = "\"" + cfUserDomainName + "\\" + cfUsername + "\":(RD,RC,X,R) /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,cfUsername);
	permissions = "\"" + apacheUserDomainName + "\\" + apacheUsername + "\":(OI)(CI)(RD,RC,X,R) /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,apacheUsername);
	permissions = "\"" + apacheUserDomainName + "\\" + apacheUsername + "\":(RD,RC,X,R) /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,apacheUsername);

	// Single files get one grant each, without /T. The two log files receive R,W so the web server
	// user can write to them.
	path = "\"" + cfPath + sep + ".." + sep + "config" + sep + "wsconfig" +  sep + apacheConnectorNumber + sep + "mod_jk.log" + "\" " ;
	permissions = "\"" + apacheUserDomainName + "\\" + apacheUsername + "\":(R,W) /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,apacheUsername);
	
	path = "\"" + cfPath + sep + ".." + sep + "config" + sep + "wsconfig" +   sep + apacheConnectorNumber + sep + "isapi_redirect.log" + "\" "; 
	permissions = "\"" + apacheUserDomainName + "\\" + apacheUsername + "\":(R,W) /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,apacheUsername);

	// The library file gets read and execute for both the web server user and the cf user.
	path = "\"" + cfPath + sep + ".." + sep + "config" + sep + "wsconfig" +   sep + apacheConnectorNumber + sep + "isapi_redirect.dll" + "\" "; 
	permissions = "\"" + apacheUserDomainName + "\\" + apacheUsername + "\":(R,X,RC,RD) /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,apacheUsername);
	permissions = "\"" + cfUserDomainName + "\\" + cfUsername + "\":(R,X,RC,RD) /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,cfUsername);

	// cf_scripts is under wwwroot inside cfPath itself, not under its parent.
	path = "\"" + cfPath + sep + "wwwroot" + sep + "cf_scripts\" ";
	permissions = "\"" + apacheUserDomainName + "\\" + apacheUsername + "\":(OI)(CI)(RC,RD,R,X) /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,apacheUsername);
	permissions = "\"" + apacheUserDomainName + "\\" + apacheUsername + "\":(RC,RD,R,X) /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,apacheUsername);
	permissions = "\"" + cfUserDomainName + "\\" + cfUsername + "\":(OI)(CI)(RC,RD,R,X) /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,cfUsername);
	permissions = "\"" + cfUserDomainName + "\\" + cfUsername + "\":(RC,RD,R,X) /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,cfUsername);

	// No per-command status reaches this point, because callModify returns nothing.
	return true;
	
}

/**
 * Runs one command array and copies its stdout to the log line by line. It then logs a success
 * line naming the user and path. The process exit code is not checked, and stderr is not read. An
 * IOException prints the stack trace and skips the success line.
 */
private void callModify(String [] commands,String path, String user){
	
	Runtime rt = Runtime.getRuntime();
    Process proc;
    String op = null;
	try {
		proc = rt.exec(commands);
		BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
		// readLine returns null only when the child closes stdout, so this loop waits for the
		// command to finish writing.
		while ((op = stdInput.readLine()) != null) {
			IALog.log(op);
		}
		IALog.log(Constants.SPECIFYPERMISSIONS_CHANGEPERM_SUCCESS+ user +Constants.SPECIFYPERMISSIONS_CHANGEPERM_SUCCESS2+ path);
    }
	catch (IOException e) {
		e.printStackTrace();
	}
}

/*
 * Back up current permissions for all folders
 * cfroot, jre, config/wsconfig, connector folder and cfusion/wwwroot/cf_scripts
 */
private boolean getCurrentPermissions(String cfPath,int apacheConnectorNumber) {

	// Two paths lead to a backup. If the backup folder exists, backup.xml is deleted and then the
	// five saves run. If the folder is missing, it is created first. True is returned only when
	// takeBackup confirms all save files exist.
	IALog.log(Constants.SPECIFYPERMISSIONS_BACKUP_START);
	
	String path = this.FOLDER_AUTHENTICATION;
	String filePath = this.BACKUP_PERMISSIONS;		
	File checkingPath = new File(path);
	// If a regular file sits at the backup folder's path, execution falls to the else branch.
	// There mkdirs fails, and the method returns false.
	if(checkingPath.exists() && checkingPath.isDirectory()) {
		
		IALog.log(Constants.SPECIFYPERMISSIONS_BACKUP_MESSAGE);
		// Short-circuit: if backup.xml exists and cannot be deleted, takeBackup is never called.
		if(deleteFileIfExists(filePath) && takeBackup(cfPath,apacheConnectorNumber)) {
			
			IALog.log(Constants.SPECIFYPERMISSIONS_BACKUP_SUCCESS);
			return true;	
		}
			
	}
	else {
		
		File dir = new File(path);
		// When mkdirs returns false, no backup is attempted and the failure message is logged.
		boolean successful = dir.mkdirs();
			if(successful)	if(takeBackup(cfPath,apacheConnectorNumber)) {
				
				IALog.log(Constants.SPECIFYPERMISSIONS_BACKUP_SUCCESS);
				return true;
				
				}
	}
	
	IALog.log(Constants.SPECIFYPERMISSIONS_BACKUP_FAIL);
	return false;
}


/**
 * Saves the ACLs of five targets into separate files and then checks that all five files exist.
 * The revert method later restores each file into the parent of the folder that was saved.
 */
private boolean takeBackup (String cfPath, int apacheConnectorNumber) {
	
	ArrayList<String> paths = new ArrayList<String>();
	
	// cmd /C runs icacls through the shell, so the whole icacls call is one string with each path
	// in quotes.
	String commands[] = {"cmd","/C","icacls \"" + cfPath + "\" /save " + "\"" + this.FOLDER_AUTHENTICATION + sep + "cfroot.xml\" /T /C /Q"};
	String path = FOLDER_AUTHENTICATION + sep + "cfroot.xml";
	prepareForBackup(commands,path);
	paths.add(path);

	commands =  new String[]{"cmd","/C","icacls \"" + cfPath + sep + ".." + sep + "jre\" /save " + "\"" + this.FOLDER_AUTHENTICATION + sep + "cfjre.xml\" /T /Q"};
	path = FOLDER_AUTHENTICATION + sep + "cfjre.xml";
	prepareForBackup(commands,path); 
	paths.add(path);
	
	commands =  new String[]{"cmd","/C","icacls \"" + cfPath + sep + ".." + sep + "config" + sep + "wsconfig\" /save" + " \"" + this.FOLDER_AUTHENTICATION + sep + "config_wsconfig.xml\" /T /C /Q"};
	path = FOLDER_AUTHENTICATION + sep + "config_wsconfig.xml"; 
	prepareForBackup(commands,path);
	paths.add(path);
	
	// The file name starts with the connector number, for example 3_connector.xml.
	// revertCFFileSystemPermissions reads the text before the first underscore to find the folder
	// again.
	commands =  new String[]{"cmd","/C","icacls \"" + cfPath + sep + ".." + sep + "config" + sep + "wsconfig" + sep + apacheConnectorNumber + "\" /save" + " \"" + this.FOLDER_AUTHENTICATION + sep + apacheConnectorNumber + "_connector.xml\" /T /C /Q"};
	path = FOLDER_AUTHENTICATION + sep + apacheConnectorNumber + "_connector.xml"; 
	prepareForBackup(commands,path);
	paths.add(path);
	
	commands =  new String[]{"cmd","/C","icacls \"" + cfPath + sep + "wwwroot" + sep + "cf_scripts\" /save" + " \"" + this.FOLDER_AUTHENTICATION + sep + "cfusion_wwwroot_cfscripts.xml\" /T /C /Q"};
	path = FOLDER_AUTHENTICATION + sep + "cfusion_wwwroot_cfscripts.xml"; 
	prepareForBackup(commands,path);
	paths.add(path);
	
	// Counts only regular files that exist. Success requires all five, for example 5 of 5; with 4
	// of 5 the method returns false.
	int i = 0;
	for(String pathToCheck: paths) {
		
		File checkingPath = new File(pathToCheck);
		if(checkingPath.exists() && checkingPath.isFile()) {
			i++;
		}		
	}
	
	// The return value of each save is not used. Whether a save worked is judged only by the
	// presence of its file.
	if(i == paths.size()) {
		
		return true;
	}
	else {
			
		return false;
	}

}	
/**
 * The save runs only when deleteFileIfExists returns true. If an old file cannot be deleted, this
 * save is skipped and the old file stays in place.
 */
private void prepareForBackup(String [] commands, String path){
		
	if (this.deleteFileIfExists(path)) {
			
		takeBackupNow(commands);
	}
}

/**
 * Returns false only when starting the process or reading its output throws IOException. A
 * non-zero icacls exit still returns true.
 */
private boolean takeBackupNow(String [] commands) {
	
	 Runtime rt = Runtime.getRuntime();
     Process proc;
	try {
		proc = rt.exec(commands);
		BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
		  
		String op = null;
		while ((op = stdInput.readLine()) != null) {
		    IALog.log(op);
		}
				
	 } 
	catch (IOException e) {
			e.printStackTrace();
			return false;
	}
	return true;
}

/**
 * Returns true when nothing needed deleting or when the deletion succeeded. Returns false only
 * when an existing regular file could not be removed. A directory at the path is left alone and
 * counts as true.
 */
private boolean deleteFileIfExists(String fileToCheckAndDelete) {
	
	File checkingPath = new File(fileToCheckAndDelete);
	
	IALog.log(Constants.DELETEFILE_START+fileToCheckAndDelete);
	if(checkingPath.exists() && checkingPath.isFile()) {
		
		IALog.log(Constants.DELETEFILE_MESSAGE);
		if(checkingPath.delete()) {
			IALog.log(Constants.DELETEFILE_SUCCESS);
			return true;
		}
		else{

			IALog.log(Constants.DELETEFILE_FAIL);
			return false;
		}
	}
	else {

		IALog.log(Constants.DELETEFILE_FAIL2);
		return true;	
	}
}


/**
 * Makes sure the web root is a directory, saves its ACLs (and the upload folder's ACLs when
 * fileUploads is "true"), and applies the grants. It then stores the settings in the properties
 * file and pushes a State. fileUploads must match "true" exactly, case included; any other text
 * skips the upload folder.
 */
public boolean specifyPermissionsToWebroots
(String webroot, 
String cfUser,
String cfDomainName,
String fileUploads,
String fileUploadDirectory,
String apacheUser,
String apacheUserDomainName,
String adminUser,
String adminUserDomainName,
Stack<State> state){
		
	IALog.log(Constants.SPECIFYPERMISSIONS_WEBROOT_START);
	String path = "";
	String permissions = "";
	
	IALog.log(Constants.SPECIFYPERMISSIONS_WEBROOT_MESSAGE);
		
	// A missing web root is created. If a regular file exists at that path, it is deleted and
	// replaced by a directory. The results of mkdirs and delete are not checked.
	File webrootExists = new File(webroot);
	if (!webrootExists.exists()){
			webrootExists.mkdirs();
	}
	else if (!webrootExists.isDirectory()){					
			webrootExists.delete();
			webrootExists.mkdirs();
	}
	Common getCommand = new Common();
	IALog.log(Constants.SPECIFYPERMISSIONS_WEBROOT_BACKUP_START);
	// takeBackupWebroot returns true in every case, so in practice the grant branch always runs.
	if (takeBackupWebroot(webroot, fileUploads, fileUploadDirectory ))
	{
		IALog.log(Constants.SPECIFYPERMISSIONS_WEBROOT_BACKUP_SUCCESS);
		IALog.log(Constants.SPECIFYPERMISSIONS_WEBROOT_CHANGEPERM_START);
		path = "\"" + webroot + "\" ";
		permissions = "\"" + adminUserDomainName + "\\" + adminUser + "\":(OI)(CI)F /T /Q /C";
		callModify(getCommand.getCommandForFilePermissions(path,true,permissions),path,adminUser);
		permissions = "\"" + adminUserDomainName + "\\" + adminUser + "\":F /T /Q /C";
		callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,adminUser);			
		permissions = "Administrators:(OI)(CI)F /T /Q /C";
		callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
		permissions = "Administrators:F /T /Q /C";
		callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
		// On the web root the cf user and the web server user both get read and execute only.
		permissions = "\"" + cfDomainName + "\\" + cfUser + "\":(OI)(CI)(RD,RC,X,R) /T /Q /C";
		callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,cfUser);
		permissions = "\"" + cfDomainName + "\\" + cfUser + "\":(RD,RC,X,R) /T /Q /C";
		callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,cfUser);
		permissions = "\"" + apacheUserDomainName + "\\" + apacheUser + "\":(OI)(CI)(RD,RC,X,R) /T /Q /C";
		callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,apacheUser);
		permissions = "\"" + apacheUserDomainName + "\\" + apacheUser + "\":(RD,RC,X,R) /T /Q /C";
		callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,apacheUser);
		
		if (fileUploads.contentEquals("true"))
		{
			path = "\"" + fileUploadDirectory + "\" " ;
			permissions = "\"" + adminUserDomainName + "\\" + adminUser + "\":(OI)(CI)F /T /Q /C";
			callModify(getCommand.getCommandForFilePermissions(path,true,permissions),path,adminUser);						
			permissions = "\"" + adminUserDomainName + "\\" + adminUser + "\":F /T /Q /C";
			callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,adminUser);
			permissions = "Administrators:(OI)(CI)F /T /Q /C";
			callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
			permissions = "Administrators:F /T /Q /C";
			callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
			// On the upload folder the cf user gets full control, while the web server user stays
			// read and execute only.
			permissions = "\"" + cfDomainName + "\\" + cfUser + "\":(OI)(CI)F /T /C /Q";
			callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,cfUser);			
			permissions = "\"" + cfDomainName + "\\" + cfUser + "\":F /T /C /Q";
			callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,cfUser);
			permissions = "\"" + apacheUserDomainName +"\\" + apacheUser + "\":(OI)(CI)(RD,RC,X,R) /T /C /Q";
			callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,apacheUser);			
			permissions = "\"" + apacheUserDomainName + "\\" + apacheUser + "\":(RD,RC,X,R) /T /C /Q";
			callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,apacheUser);
			IALog.log(Constants.SPECIFYPERMISSIONS_WEBROOT_CHANGEPERM_SUCCESS+ cfUser);
			
			// Properties.store rewrites the whole file, so every key in props is written again,
			// not only these three.
			props.put("webrootPath", webroot);
			props.put("webrootPathUpload", fileUploadDirectory);
			props.put("fileuploadstatus", fileUploads);
			this.writePropertiesFile(props);
		}
		else
		{
			// When uploads are off, webrootPathUpload is not set. A value loaded from an earlier
			// file remains in props and is written out again.
			IALog.log(Constants.SPECIFYPERMISSIONS_WEBROOT_CHANGEPERM_SUCCESS+ cfUser);
			props.put("webrootPath", webroot);
			props.put("fileuploadstatus", fileUploads);
			this.writePropertiesFile(props);
		}
		
		state.push(State.changeApacheWebrootPermissions);
		return true;	
	}	
	else
	{
		IALog.log(Constants.SPECIFYPERMISSIONS_WEBROOT_BACKUP_FAIL);
		return false;
	}
}


/**
 * Saves the web root's ACLs to cfwebroot.xml and, when fileUploads is "true", the upload folder's
 * ACLs to cffileupload.xml. Unlike takeBackup, it does not check whether the files were written.
 */
private boolean takeBackupWebroot(String webroot, String fileUploads, String fileUploadDirectory ) {
	
	IALog.log(Constants.SPECIFYPERMISSIONS_WEBROOT_BACKUP_START2);
	
	String commands[] = {"cmd","/C","icacls \"" + webroot + "\" /save " + "\"" + this.FOLDER_AUTHENTICATION+ sep + "cfwebroot.xml\" /T /C /Q"};
	String path = FOLDER_AUTHENTICATION + sep + "cfwebroot.xml";
	prepareForBackup(commands,path);

	if (fileUploads.contentEquals("true"))
	{
		commands =  new String[]{"cmd","/C","icacls \"" + fileUploadDirectory + "\" /save" + " \"" + this.FOLDER_AUTHENTICATION + sep + "cffileupload.xml\" /T /C /Q"};
		path = FOLDER_AUTHENTICATION + sep + "cffileupload.xml"; 
		prepareForBackup(commands,path);
	}

	return true;
}

/**
 * Overwrites the properties file with every entry in props. Properties.store adds the comment line
 * and a timestamp line. An IOException is only printed.
 */
private void writePropertiesFile(Properties props) {
	
	File configPath = new File(PROPERTIES_FILE);
	FileWriter writer;
	try {
		writer = new FileWriter(configPath);
		props.store(writer, "Used Settings");
		writer.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
	
}

/**
 * Reads the file as UTF-8 properties. A missing file gives an empty object. An IOException is
 * printed, and the object holds whatever was loaded before the error.
 */
private Properties createPropertiesObject(String filePath) {
		
	File file = new File(filePath); 
	Properties propsNew= new Properties();
	if(file.exists()) {
			  
		try {
			
			InputStream is = new FileInputStream(filePath); 
			propsNew.load(new InputStreamReader(is, "UTF-8"));
			
			Enumeration<?> e = propsNew.propertyNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String value = propsNew.getProperty(key);
				propsNew.setProperty(key, value);
			}
		} 
		catch (IOException e) {
			e.printStackTrace();	
		}
	}
		
	return propsNew;
}

/**
 * Builds a map from each backup file to the directory it restores into and runs icacls /restore
 * for each entry. It then grants full control again to the admin user and Administrators. Returns
 * true only if every restore command was launched and read without IOException.
 */
public boolean revertCFFileSystemPermissions(String cfPath, String systemAdminUser, String systemAdminUserDomainName) {
	
	HashMap<String,String> mapForPermissionsRestoration = new HashMap<String, String>();
	int i;

	File folder_backup = new File(this.FOLDER_AUTHENTICATION);
	// The backup folder must exist. Otherwise listFiles returns null and the loop below throws
	// NullPointerException.
	File[] listOfFiles = folder_backup.listFiles(); 
	
	// cfroot.xml and cfjre.xml name their entries relative to the parent of cfPath, which also
	// holds jre.
	String backupToRestoreFrom = FOLDER_AUTHENTICATION + sep + "cfroot.xml";
	// This target keeps a trailing separator. The quoting step below strips it only when the path
	// contains a space.
	String pathToRestore = cfPath + sep + ".." + sep;
	// Keys are backup files, so each file is restored once. Different files can share a target, as
	// cfroot.xml and cfjre.xml both do.
	mapForPermissionsRestoration.put(backupToRestoreFrom,pathToRestore);
	
	backupToRestoreFrom = FOLDER_AUTHENTICATION + sep + "cfjre.xml";
	pathToRestore = cfPath + sep + ".." + sep;
	mapForPermissionsRestoration.put(backupToRestoreFrom,pathToRestore);
	
	// wsconfig was saved from the folder under config, so config is its target.
	backupToRestoreFrom = FOLDER_AUTHENTICATION + sep + "config_wsconfig.xml";
	// wsconfig was saved as a folder under config, so the restore runs from config.
	pathToRestore = cfPath + sep + ".." + sep + "config";
	mapForPermissionsRestoration.put(backupToRestoreFrom,pathToRestore);
	
	String folderNumber;

	String wsconfigPath = cfPath + sep + ".." + sep + "config" + sep + "wsconfig";
	for (i = 0; i < listOfFiles.length; i++) 
	{
		if (listOfFiles[i].isFile()) 
		{
			// Every *_connector.xml in the backup folder is restored, including files left from
			// runs with other connector numbers.
			if(listOfFiles[i].getName().contains("_connector.xml")){
				
			  // split("_")[0] keeps the text before the first underscore. For example,
			  // 3_connector.xml gives 3, and the target becomes wsconfig\3\..\, which is wsconfig
			  // itself.
			  folderNumber =   listOfFiles[i].getName().split("_")[0];
			  pathToRestore = wsconfigPath + sep + folderNumber  + sep + ".." + sep;
			  backupToRestoreFrom = listOfFiles[i].getAbsolutePath();
			  mapForPermissionsRestoration.put(backupToRestoreFrom, pathToRestore);
			}
		}
	}
	
	// cf_scripts was saved from inside wwwroot, so wwwroot is the directory the restore runs in.
	backupToRestoreFrom = FOLDER_AUTHENTICATION + sep + "cfusion_wwwroot_cfscripts.xml";
	pathToRestore = cfPath + sep + "wwwroot" + sep ;
	mapForPermissionsRestoration.put(backupToRestoreFrom,pathToRestore);
	
	String command = "";
	 i = 0;
	// total is taken before the loop because it.remove() shrinks the map as entries are processed.
	int total = mapForPermissionsRestoration.size();
	// HashMap iteration order is unspecified, so the order of the restores can vary between runs.
	Iterator<Map.Entry<String, String>> it = mapForPermissionsRestoration.entrySet().iterator();
	
	while (it.hasNext()) {
		Map.Entry<String, String> pair = it.next();
		command = "";
		// A path with spaces is quoted. A trailing backslash is dropped first, because Windows
		// argument parsing would read \" as an escaped quote. For example, C:\Program Files\x\..\
		// becomes "C:\Program Files\x\..".
		if(pair.getValue().contains(" ")){
			command = "icacls \"" + (pair.getValue().endsWith(sep) ? pair.getValue().substring(0, pair.getValue().length() - 1) : pair.getValue()) + "\" /restore \"" + pair.getKey() + "\" /T /C /Q"; 
		}
		else
		{
			// A path without spaces is passed unquoted, with any trailing separator kept.
			command = "icacls " + pair.getValue() + " /restore \"" + pair.getKey()  + "\" /T /C /Q"; 
		}
		String commands[] = {"cmd","/C",command};
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try {
			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			
			String op = null;
			// stdout is read to its end before stderr is read. Both streams go to the log.
			while ((op = stdInput.readLine()) != null) {
				IALog.log(op);
			}
			String opError = null;
			while ((opError = stdError.readLine()) != null) {
				IALog.log(opError);
			}
			
			// The count rises only when launching and reading finish without IOException. The
			// icacls exit status is not consulted.
			i = i + 1 ;
	    }
		catch (IOException e) {
			e.printStackTrace();
		}
		it.remove(); 
	}
	
	// After restoring, grant full control to the system admin and Administrators
	Common getCommand = new Common();
	String path = "";
	String permissions = "";
	
	path = "\"" + cfPath + "\" ";
	permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUser + "\":(OI)(CI)F /T /Q /C";
	// Every grant in this block passes false as the second argument, unlike the first grant per
	// target in modifyPermissionsOtherFolders.
	callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,systemAdminUser);
	permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUser + "\":F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,systemAdminUser);
	permissions = "Administrators:(OI)(CI)F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,"Administrators");
	permissions = "Administrators:F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,"Administrators");
	
	path = "\"" + cfPath + sep + ".." + sep + "jre\" ";
	permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUser + "\":(OI)(CI)F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,systemAdminUser);
	permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUser + "\":F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,systemAdminUser);
	permissions = "Administrators:(OI)(CI)F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,"Administrators");
	permissions = "Administrators:F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,"Administrators");
		
	
	// True means the number of restore commands that ran equals the number of map entries.
	if (i == total)
		return true;
	else
		return false;
}

/**
 * Restores the web root's ACLs, and the upload folder's when fileUploadStatus is exactly "true".
 * It then grants full control again to the admin user and Administrators on the same paths. The
 * result follows the same count rule as revertCFFileSystemPermissions.
 */
public boolean revertPermissionsApacheWebroot(String cfPath, String systemAdminUser, String systemAdminUserDomainName, String webrootPath, String fileUploadStatus, String webrootUploadDirectory) {

	HashMap<String,String> mapForPermissionsRestoration = new HashMap<String, String>();
	int i;

	String backupToRestoreFrom = FOLDER_AUTHENTICATION + sep + "cfwebroot.xml";
	// The save was taken from the web root folder itself, so the restore runs from its parent. The
	// trailing separator is handled by the quoting step below.
	String pathToRestore = webrootPath + sep + ".." + sep;
	mapForPermissionsRestoration.put(backupToRestoreFrom,pathToRestore);
	
	if (fileUploadStatus.contentEquals("true"))
	{
		backupToRestoreFrom = FOLDER_AUTHENTICATION + sep + "cffileupload.xml";
		pathToRestore = webrootUploadDirectory + sep + ".." + sep;
		mapForPermissionsRestoration.put(backupToRestoreFrom,pathToRestore);
	}
	
	String command = "";
	 i = 0;
	// total is taken before the loop removes entries. It is either 1 or 2.
	int total = mapForPermissionsRestoration.size();
	Iterator<Map.Entry<String, String>> it = mapForPermissionsRestoration.entrySet().iterator();
	
	while (it.hasNext()) {
		Map.Entry<String, String> pair = it.next();
		command = "";
		// Same quoting rule as the other revert: quote the path and strip the trailing backslash
		// only when the path contains a space.
		if(pair.getValue().contains(" ")){
			command = "icacls \"" + (pair.getValue().endsWith(sep) ? pair.getValue().substring(0, pair.getValue().length() - 1) : pair.getValue()) + "\" /restore \"" + pair.getKey() + "\" /T /C /Q"; 
		}
		else
		{
			command = "icacls " + pair.getValue() + " /restore \"" + pair.getKey()  + "\" /T /C /Q"; 
		}
		String commands[] = {"cmd","/C",command};
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try {
			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			
			String op = null;
			while ((op = stdInput.readLine()) != null) {
				IALog.log(op);
			}
			
			String opError = null;
			while ((opError = stdError.readLine()) != null) {
				IALog.log(opError);
			}
			
			// Counts restore commands that were launched and read without IOException, whatever
			// icacls reported.
			i = i + 1;
	    }
		catch (IOException e) {
			e.printStackTrace();
		}
		it.remove(); 
	}
	
	// After restoring, grant full control to the system admin and Administrators
	Common getCommand = new Common();
	String path = "";
	String permissions = "";
	
	path = "\"" + webrootPath + "\" ";
	permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUser + "\":(OI)(CI)F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,systemAdminUser);
	permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUser + "\":F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,systemAdminUser);
	permissions = "Administrators:(OI)(CI)F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,"Administrators");
	permissions = "Administrators:F /T /Q /C";
	callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,"Administrators");
	
	// The upload folder is granted again only when it was part of the restore.
	if (fileUploadStatus.contentEquals("true"))
	{
		path = "\"" + webrootUploadDirectory + "\" ";
		permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUser + "\":(OI)(CI)F /T /Q /C";
		callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,systemAdminUser);
		permissions = "\"" + systemAdminUserDomainName + "\\" + systemAdminUser + "\":F /T /Q /C";
		callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,systemAdminUser);
		permissions = "Administrators:(OI)(CI)F /T /Q /C";
		callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,"Administrators");
		permissions = "Administrators:F /T /Q /C";
		callModify(getCommand.getCommandForFilePermissions(path, false, permissions),path,"Administrators");
	}
	
	// A single IOException in either restore makes the method return false, even though the grants
	// above still ran.
	if (i == total)
		return true;
	else
		return false;
}

}
