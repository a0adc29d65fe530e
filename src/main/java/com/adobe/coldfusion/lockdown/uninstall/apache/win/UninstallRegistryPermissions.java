/*
 * Withdraws registry permissions from a user by running a helper executable over every registry
 * key that Common lists for the install, instance and service. removeRegistryPermission collects
 * the keys and delegates. removeRegistryPermissions builds the command, runs it and judges success
 * from its output.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.win;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class UninstallRegistryPermissions {
	
	private String HOME;
	private String sep;

	public UninstallRegistryPermissions(String homeDir) {
		this.HOME = homeDir;
		sep = File.separator;
	}
	
	public boolean removeRegistryPermission(String oldUser, String cfPath, String domainName, String homeDir, String instanceName, String coldFusionServiceName){
		Common common = new Common();
		ArrayList<String> allRegistryKeys = common.registryNames(cfPath, instanceName, coldFusionServiceName);
		if(removeRegistryPermissions(domainName, oldUser, allRegistryKeys)){
			IALog.log(Constants.REGISTRYPERM_SUCCESS);				
			return true;
		}
		return false;
	}
	
	private boolean removeRegistryPermissions(String domainName, String userName, ArrayList<String> services) {
		Common common = new Common();
		// The helper is located from the constructor's home directory, not from the homeDir
		// argument of removeRegistryPermission.
		String exePath = HOME + sep + ".." + sep + "resources" + sep + "ChangeLogonUsersPermission.exe";
		String[] commands = common.getServiceChangeCommand("removeRegistryPermissions", domainName, userName, services, exePath);
		
		int i = 0;
		Runtime rt = Runtime.getRuntime();
		try {
			Process process = rt.exec(commands);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader readerError = new BufferedReader(new InputStreamReader(process.getErrorStream()));

			String line = null;
			while ((line = reader.readLine()) != null) {
				IALog.log(line);
				// Each line containing "permissions were changed" or "ODBC" counts once. The count
				// must equal the number of keys, so 4 keys with 4 such lines return true and 3
				// lines return false.
				if(line.contains("permissions were changed") || line.contains("ODBC"))
					i++;
			}
			String lineError = null;
			while ((lineError = readerError.readLine()) != null) {
				IALog.log(lineError);
			}
			
			if(i != services.size()){
				return false;
			}
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	

}
