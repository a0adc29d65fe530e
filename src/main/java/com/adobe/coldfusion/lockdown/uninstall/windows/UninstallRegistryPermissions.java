package com.adobe.coldfusion.lockdown.uninstall.windows;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * This registry permission helps remove all the permissions retrive from the
 * previous run of lockdown.
 */
public class UninstallRegistryPermissions {
	private String HOME, sep;
	
	/**
	 * Constructor to intialize this class
	 * @param homeDir: passing the home directory of lockdown
	 */
	public UninstallRegistryPermissions(String homeDir) {
		HOME = homeDir;
		sep = File.separator;
	}
	
	/**
	 * To remove the regsitry permission from the previous run.
	 * @param oldUser: Old user name
	 * @param cfPath: Coldfusion path
	 * @param domainName: for machines running on local/domain
	 * @return True if everything works fine.
	 */
	public boolean removeRegistryPermission(String oldUser, String cfPath, String domainName, String instanceName, String coldFusionServiceName) {
		Common common = new Common();
		ArrayList<String> allRegistryKeys = common.registryNames(cfPath, instanceName, coldFusionServiceName);
		// Only success is logged here; a false result is left for the caller to report.
		if(removeRegistryPermissions(domainName, oldUser, allRegistryKeys)) {
			IALog.log(Constants.UNINSTALLREGISTRYPERM_SUCCESS);
			return true;
		}
		return false;
	}
	
	/**
	 * This function compares the number of registry keys and services to modify that we passed originally changed.
	 * @param domainName: for machines running on local/domain
	 * @param userName: the name of the user
	 * @param services: services list
	 * @return Return true if the number of modified are correct
	 */
	private boolean removeRegistryPermissions(String domainName, String userName, ArrayList<String> services) {
		Common common = new Common();
		// The helper executable is found relative to HOME, in a resources folder beside it.
		String exePath = HOME + sep + ".." + sep + "resources" + sep + "ChangeLogonUsersPermission.exe";
		String[] commands = common.getServiceChangeCommand("removeRegistryPermissions", domainName, userName, services, exePath);

		int i=0;
		Runtime rt = Runtime.getRuntime();
		try {
			Process process = rt.exec(commands);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader readerError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				IALog.log(line);
				// Each stdout line mentioning changed permissions or ODBC counts as one processed
				// key.
				if(line.contains("permissions were changed") || line.contains("ODBC")) {
					i++;
				}
			}
			
			String lineError = null;
			// stderr is read only after stdout ends and is logged without affecting the count.
			while ((lineError = readerError.readLine()) != null) {
				IALog.log(lineError);
			}
			
			// Success needs an exact match. For example, 4 keys need exactly 4 matching lines, and
			// both 3 and 5 return false.
			if(i != services.size()) {
				return false;
			}
		} catch (IOException e) { e.printStackTrace(); return false; }
		return true;
	}
}
