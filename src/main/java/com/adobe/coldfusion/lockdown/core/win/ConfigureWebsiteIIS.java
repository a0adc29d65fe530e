/*
 * Locks down IIS website folders: for each site, the current ACLs of its webroot are saved with
 * icacls /save into Folder_Authentication under HOME, then a fixed set of icacls grants is applied
 * to the webroot. websiteNameList maps site names (keys) to webroot paths (values), and
 * appPoolMapping gives the pool name for each site key. Because modifyPermissions always returns
 * true, a site counts when its backup succeeds, and State.configureWebsiteIIS is pushed only when
 * every site counts. reconfigureWebsiteIIS restores each backup with icacls /restore and grants
 * full control again to the system admin and Administrators.
 */
package com.adobe.coldfusion.lockdown.core.win;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ConfigureWebsiteIIS {
	private String sep = File.separator;
	private String HOME;
	/**
	 * Backup folder that getCurrentPermissions writes and reconfigureWebsiteIIS reads; each file
	 * is named backup_<site>.xml.
	 */
	private String FOLDER_AUTHENTICATION;

	public ConfigureWebsiteIIS(String HOME) {
		this.HOME = HOME;
		this.FOLDER_AUTHENTICATION = HOME + sep + "Folder_Authentication";
	}
	
	/**
	 * appPoolMapping is looked up with the untrimmed site key, so it needs an entry under exactly
	 * the same key strings as websiteNameList; a missing entry leaves appPoolName null, and trim
	 * then throws NullPointerException.
	 */
	public boolean configureWebsiteIIS(HashMap<String, String> websiteNameList, String cfUsername, String cfUserDomain, String systemAdminUser, String systemAdminDomain, HashMap<String, String> appPoolMapping, Stack<State> state){
		IALog.log(Constants.CONFIGUREWEBSITEIIS_WINDOWS_START);
		
		int successCount = 0;
		
		for(Map.Entry<String, String> entry : websiteNameList.entrySet()) {
			// The backup must succeed before any grant; if it fails, the site is skipped with no
			// ACL change, and the final count check fails.
			if(getCurrentPermissions(entry.getValue().trim(), entry.getKey().trim())) {
				String appPoolName = appPoolMapping.get(entry.getKey());
				if (modifyPermissions(entry.getValue().trim(), cfUsername, cfUserDomain, systemAdminUser, systemAdminDomain, appPoolName.trim())) {
					successCount++;
				}
			}
		}
		
		// An empty websiteNameList gives 0 == 0, so the state is still pushed and true returned.
		if (successCount == websiteNameList.size()) {
			state.push(State.configureWebsiteIIS);
			return true;
		}
		return false;
	}

	/**
	 * Each principal gets two grants: one with (OI)(CI), so files and folders created later
	 * inherit it, and one without, applied through /T to what exists now. The admin user and
	 * Administrators get full control (F); the cf user, the app pool, IUSR and IIS_IUSRS get read
	 * and execute (RX). Only the first call passes true to getCommandForFilePermissions. The
	 * results of callModify are not checked.
	 */
	private boolean modifyPermissions(String pathForWebroot, String cfUsername, String cfDomainName, String adminUser, String adminDomainName, String appPoolName) {
		IALog.log(Constants.CONFIGUREWEBSITEIIS_WINDOWS_MODIFYPERM_START);
		Common getCommands = new Common();
		// Example: C:\inetpub\wwwroot becomes "C:\inetpub\wwwroot" in quotes, followed by one
		// space.
		String path = "\"" + pathForWebroot + "\" ";
		
		/* Added ADMIN permissions on webroot_Folder
		 * icacls "C:\inetpub\wwwroot" /grant adminUsername:(OI)(CI)F /T /C /Q
		 */
		String permission = "\"" + adminDomainName + "\\"+ adminUser + "\":(OI)(CI)F /T /C /Q";
		// In icacls, /T applies the grant recursively, /C continues past errors and /Q suppresses
		// success messages.
		callModify(getCommands.getCommandForFilePermissions(path, true, permission), path, adminUser);
		
		permission = "\"" + adminDomainName + "\\"+ adminUser + "\":F /T /C /Q";
		callModify(getCommands.getCommandForFilePermissions(path, false, permission), path, adminUser);
		
		/* Added Administrator permissions on Webroot_Folder
		 * icacls "C:\inetpub\wwwroot" /grant "Administrators":(OI)(CI)F /T /C /Q
		 */
		permission = "Administrators:(OI)(CI)F /T /C /Q";
		callModify(getCommands.getCommandForFilePermissions(path, false, permission), path, "Administrators");	
		
		permission = "Administrators:F /T /C /Q";
		callModify(getCommands.getCommandForFilePermissions(path, false, permission), path, "Administrators");
		
		/* Added cfusername in webroot_Folder
		 * icacls "C:\inetpub\wwwroot" /grant cfusername:(OI)(CI)RX /T /C /Q
		 */
		
		permission = "\"" + cfDomainName + "\\"+ cfUsername + "\":(OI)(CI)(RX) /T /C /Q";
		callModify(getCommands.getCommandForFilePermissions(path, false, permission), path, cfUsername);
		
		permission = "\"" + cfDomainName + "\\"+ cfUsername + "\":(RX) /T /C /Q";
		callModify(getCommands.getCommandForFilePermissions(path, false, permission), path, cfUsername);
		
		
			
		/* Added IIS AppPool Permission on IIS webroot
		 * icacls "C:\inetpub\wwwroot" /grant "IIS AppPool\DefaultAppPool":(OI)(CI)RX /T /C /Q
		 */
    	permission = "\"IIS AppPool\\"+ appPoolName +"\":(OI)(CI)RX /T /C /Q";
		callModify(getCommands.getCommandForFilePermissions(path, false, permission), path, appPoolName);
		
		permission = "\"IIS AppPool\\"+ appPoolName +"\":(RX) /T /C /Q";
		callModify(getCommands.getCommandForFilePermissions(path, false, permission), path, appPoolName);
		
		/* Added IUSR on IIS webroot
		 * icacls "c:\inetpub\wwwroot" /grant "IUSR":(OI)(CI)RX /T /C /Q
		 */
		permission ="IUSR:(OI)(CI)RX /T /C /Q";
		callModify(getCommands.getCommandForFilePermissions(path, false, permission), path, "IUSR");
		
		permission ="IUSR:(RX) /T /C /Q";
		callModify(getCommands.getCommandForFilePermissions(path, false, permission), path, "IUSR");
		
		
		/* Added IIS_IUSRS on IIS webroot
		 * icacls "c:\inetpub\wwwroot" /grant "IIS_IUSRS":(OI)(CI)RX /T /C /Q
		 */
		permission ="IIS_IUSRS:(OI)(CI)RX /T /C /Q";
		callModify(getCommands.getCommandForFilePermissions(path, false, permission), path, "IIS_IUSRS");
		
		permission ="IIS_IUSRS:(RX) /T /C /Q";
		callModify(getCommands.getCommandForFilePermissions(path, false, permission), path, "IIS_IUSRS");
		
		return true;
	}
	
	/**
	 * Reads stdout, with stderr merged into it, to the end. The success message is logged even when the
	 * output shows errors. An IOException is only printed.
	 */
	private void callModify(String[] commands, String path, String user){
		BufferedReader stdInput = null;
		BufferedReader stdError = null;

		try {
			Process proc = new ProcessBuilder(commands).redirectErrorStream(true).start();
			stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			String op = null;
			IALog.log("Change Permissions of IIS Website: "+ path +" Input Logs");
			StringBuffer inputLogs = new StringBuffer();
			while((op = stdInput.readLine()) != null){
				inputLogs.append(op);
				inputLogs.append(System.getProperty("line.separator"));
			}
			IALog.log(inputLogs.toString());

			// With redirectErrorStream(true), the error stream is empty, so this loop ends at
			// once; all icacls messages are already in inputLogs.
			stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

			String opError = null;
			IALog.log("Change Permissions of IIS Website: "+ path +" Error Logs");
			StringBuffer errorLogs = new StringBuffer();
			while((opError = stdError.readLine()) != null){
				errorLogs.append(opError);
				errorLogs.append(System.getProperty("line.separator"));
			}

			if(errorLogs.toString().length()>0){
				IALog.log(errorLogs.toString());
			}

			IALog.log(Constants.CONFIGUREWEBSITEIIS_WINDOWS_MODIFYPERM_SUCCESS +user);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only once the backup command has run. An older backup for the same site is
	 * deleted first, and a failed deletion aborts with false.
	 */
	private boolean getCurrentPermissions(String pathForWebroot, String siteName){
		IALog.log(Constants.CONFIGUREWEBSITEIIS_WINDOWS_BACKUP_START);
		String path =  FOLDER_AUTHENTICATION;
		
		// Example: site name Default Web Site gives <HOME>\Folder_Authentication\backup_Default
		// Web Site.xml.
		String filePath = path+ sep +"backup_"+ siteName +".xml";
		
		String[] commands = {"icacls", pathForWebroot, "/save", filePath, "/T", "/Q", "/C"};
		
		File checkingPath = new File(path);
		boolean successful;
		// An existing folder may hold an earlier backup of this site, so it is removed first; a
		// newly created folder has none, so that step is skipped.
		if(checkingPath.exists() && checkingPath.isDirectory()){
			IALog.log(Constants.CONFIGUREWEBSITEIIS_WINDOWS_BACKUP_MESSAGE1);
			if(deleteFileIfExists(filePath)){
				if(takeBackup(commands)){
					IALog.log(Constants.CONFIGUREWEBSITEIIS_WINDOWS_BACKUP_FOLDER_SUCCESS);
					return true;
				}
			}
		} else {
			File dir = new File(path);
			// mkdirs returns false, for example when a file already has that name, and the method
			// then logs the failure and returns false.
			successful = dir.mkdirs();
			if(successful){
				if(takeBackup(commands)){
					IALog.log(Constants.CONFIGUREWEBSITEIIS_WINDOWS_BACKUP_FOLDER_SUCCESS);
					return true;
				}
			}
		}
		IALog.log(Constants.CONFIGUREWEBSITEIIS_WINDOWS_BACKUP_FOLDER_FAIL);
		return false;
	}
	
	/**
	 * Success means only that the process started and its merged output was read to the end;
	 * icacls's exit code is not read.
	 */
	private boolean takeBackup(String[] commands) {
		BufferedReader stdInput = null;  

		try {
			Process proc = new ProcessBuilder(commands).redirectErrorStream(true).start();
			stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			String op = null;
			while((op = stdInput.readLine()) != null){
				IALog.log(op);//Logging output of the command executed

			}
			IALog.log(Constants.CONFIGUREWEBSITEIIS_WINDOWS_BACKUP_SUCCESS);
			return true;
		} catch (IOException e) {
			e.printStackTrace();

		}
		return false;
	}
	
	/**
	 * Returns true when there is no file to delete, and false only when an existing file could not
	 * be deleted; a directory at that path counts as no file.
	 */
	private boolean deleteFileIfExists(String fileToCheckAndDelete) {
		
		File checkingPath = new File(fileToCheckAndDelete);
		
		IALog.log(Constants.CONFIGUREWEBSITEIIS_WINDOWS_DELETEFILE_START + fileToCheckAndDelete);
		
		if(checkingPath.exists() && checkingPath.isFile()){
			IALog.log(Constants.CONFIGUREWEBSITEIIS_WINDOWS_DELETEFILE_MESSAGE);
				if(checkingPath.delete()){
					IALog.log(Constants.CONFIGUREWEBSITEIIS_WINDOWS_DELETEFILE_SUCCESS);
					return true;
				} else {
					IALog.log(Constants.CONFIGUREWEBSITEIIS_WINDOWS_DELETEFILE_FAIL);
					return false;
				}
		}
		IALog.log(Constants.CONFIGUREWEBSITEIIS_WINDOWS_DELETEFILE_SUCCES2);
		return true;
 	}
	
	/**
	 * Each site is counted whether or not its commands succeed, because failures are only logged,
	 * so the final check passes for any list. After the restore, only the admin user and
	 * Administrators are granted again; the RX grants are not applied.
	 */
	public boolean reconfigureWebsiteIIS(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> websiteNameList){
		LockDownColdFusion lockdownColdfusion = new LockDownColdFusion(HOME);
		Common getCommands = new Common();

		int successCount = 0;
		for(Map.Entry<String, String> entry : websiteNameList.entrySet()) {
			String[] commands;
			/* Restored previous permissions
			 * icacls <webroot>\.. /restore <backup_sitename.xml> /T /Q /C
			 */
			String pathToRestore = FOLDER_AUTHENTICATION + sep + "backup_" + entry.getKey().trim() +".xml";
			String webroot = entry.getValue().trim();
			String systemAdminUser = allCFSettingsAsked.get("systemAdmin");
			String systemAdminDomain = allCFSettingsAsked.get("systemAdminDomain");
			// The restore targets the webroot's parent: for example, C:\inetpub\wwwroot gives
			// C:\inetpub\wwwroot\.., because icacls /restore applies saved entries relative to the
			// directory it is given.
			commands = new String[]{"icacls", webroot + sep + "..", "/restore", pathToRestore, "/T", "/Q", "/C"};
		
			boolean result = lockdownColdfusion.runCommand(commands);
			if(!result){
				IALog.log(Constants.ROLLBACK_CONFIGUREWEBROOT_FAIL + webroot);
			}

			String path = "\"" + webroot + "\" ";
			
			// These four grants all pass false as the Common flag, unlike the first grant in
			// modifyPermissions.
			String permission = "\"" + systemAdminDomain + "\\"+ systemAdminUser + "\":(OI)(CI)F /T /C /Q";
			
			result = lockdownColdfusion.runCommand(getCommands.getCommandForFilePermissions(path, false, permission));
			if(!result){
				IALog.log(Constants.ROLLBACK_CONFIGUREWEBROOT_FAIL2 + systemAdminUser);
			}
			
			permission = "\"" + systemAdminDomain + "\\"+ systemAdminUser + "\":F /T /C /Q";
			
			result = lockdownColdfusion.runCommand(getCommands.getCommandForFilePermissions(path, false, permission));
			if(!result){
				IALog.log(Constants.ROLLBACK_CONFIGUREWEBROOT_FAIL2 + systemAdminUser);
			}
			
			permission = "Administrators:(OI)(CI)F /T /C /Q";
			
			result = lockdownColdfusion.runCommand(getCommands.getCommandForFilePermissions(path, false, permission));
			if(!result){
				IALog.log(Constants.ROLLBACK_CONFIGUREWEBROOT_FAIL2 + "Administrators");
			}
			
			permission = "Administrators:F /T /C /Q";
			
			result = lockdownColdfusion.runCommand(getCommands.getCommandForFilePermissions(path, false, permission));
			if(!result){
				IALog.log(Constants.ROLLBACK_CONFIGUREWEBROOT_FAIL2 + "Administrators");
			}
			
			IALog.log(Constants.ROLLBACK_CONFIGUREWEBROOT_SUCCESS);
			successCount++;
		}
		if(successCount == websiteNameList.size()){
			return true;
		}
		return false;
	}
}
