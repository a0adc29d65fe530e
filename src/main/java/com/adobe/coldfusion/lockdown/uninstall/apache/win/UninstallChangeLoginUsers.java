package com.adobe.coldfusion.lockdown.uninstall.apache.win;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class UninstallChangeLoginUsers {
    public boolean changeServiceLogonUsersForCF(String cfPath, String username, String password, String domainName, String homeDir, String instanceName, String coldFusionServiceName) {
	

	Common common = new Common();
	ArrayList<String> serviceNames = common.serviceNames(cfPath, instanceName, coldFusionServiceName);
	String[] commands = null;
	int successCount = 0;
	for (String serviceName : serviceNames) {
		// Command to execute
		commands = new String[]{"sc.exe", "config", serviceName, "obj=", domainName + "\\" + username, "password=", password, "type=", "own"};		
		if (changePermissions(commands, serviceName)) {
			successCount++;
		} 
	}
	if (successCount == serviceNames.size()) {
		return true;
	} else {
		return false;
	}
    }
    
    /**
     * Success means that stdout contains CHANGELOGONUSERS_CHECK, or sc's 1060 for an optional CF
     * service. The exit code and stderr are not examined. An IOException yields false.
     */
    private boolean changePermissions(String[] commands, String serviceName) {
		Runtime runtime = Runtime.getRuntime();
		Process process;
		BufferedReader stdInput;
		try {
			process = runtime.exec(commands);
			stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));

			// read the output from the command
			String line = null;
			StringBuilder output = new StringBuilder();
			// Stdout is read to the end before checking, so the marker is found wherever it
			// appears.
			while ((line = stdInput.readLine()) != null) {
				output.append(line);
				output.append(System.getProperty("line.separator"));
			}
			IALog.log(output.toString());

			// If it contains 'SUCCESS' then means permissions are changed
			String fullText = output.toString();
			// An optional CF service that is not installed counts too, as in the lockdown.
			if (!fullText.contains(Constants.CHANGELOGONUSERS_CHECK) && !(fullText.contains("[SC] OpenService FAILED 1060:") && (serviceName.contains("ODBC Server") || serviceName.contains("ODBC Agent") || serviceName.contains("Add-onServices") || serviceName.contains(".NET Service")))) {
				return false;
			} else {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * As in the ColdFusion variant, "obj=" and "password=" are each followed by their value as a
	 * separate argument, here with embedded quotes.
	 */
	public boolean changeServiceLogonUsersForApache(String systemAdminUser,
			String systemAdminDomain, String systemAdminPassword,
			String serviceName) {

		// Only the exact name "manual" skips the change and counts as success.
		if (serviceName.contentEquals("manual")) {
			return true;
		}
		// Command to execute
		String[] commands = { "sc.exe", "config", "\"" + serviceName + "\"",
				"obj=", "\"" + systemAdminDomain + "\\" + systemAdminUser
						+ "\"", "password=", "\"" + systemAdminPassword + "\"", };
		if (changePermissions(commands, serviceName)) {

			return true;
		} else {

			return false;
		}
	}

	public boolean changeServiceLogonUsersForApacheDuringCFUninstall(
			String oldServiceName, String oldServiceNameUser) {

		// Any name merely containing "manual" is skipped here, unlike the exact match in
		// changeServiceLogonUsersForApache.
		if (oldServiceName.contains("manual")) {
			return true;
		}
		// Only a service whose old user was LocalSystem is reset. Any other old user returns true
		// without running sc.exe.
		if (!(oldServiceNameUser.contentEquals("LocalSystem") )) {

			return true;
		}

		// Command to execute
		String[] commands = { "sc.exe", "config", oldServiceName,
				"obj=", "LocalSystem", "password=", "\"\"", };
		// The password is passed as a literal pair of quote characters.
		if (changePermissions(commands, oldServiceName)) {

			return true;
		} else {

			return false;
		}
	}
}
