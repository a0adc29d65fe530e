/*
 * Grants or removes Windows registry permissions for a user by running
 * ChangeLogonUsersPermission.exe from the resources directory beside the home directory. Both
 * directions get the key list from Common.registryNames and the argument array from
 * Common.getServiceChangeCommand. They differ only in the action name and in where the user and
 * domain come from. A run succeeds only when the count of helper output lines that report a
 * handled key equals the number of keys. A successful change is pushed onto the caller's state
 * stack.
 */
package com.adobe.coldfusion.lockdown.core.win;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class CFRegistryPermissions {

	private String sep;

	/**
	 * Base directory that the helper executable is resolved from, as HOME/../resources.
	 */
	private String HOME;

	public CFRegistryPermissions(String homeDir) {
		this.HOME = homeDir;
		sep = File.separator;
	}

	public boolean changeRegistryPermissions(String cfPath, String username,
			String osType, String domainName, String instanceName,
			String coldFusionServiceName, Stack<State> state) {

		Common common = new Common();

		IALog.log(Constants.CFREGISTRYPERMISSIONS_WINDOWS_GETTINGREGISTRIES_START);
		ArrayList<String> allRegistryKeys = common.registryNames(cfPath,
				instanceName, coldFusionServiceName);
		IALog.log(Constants.CFREGISTRYPERMISSIONS_WINDOWS_GETTINGREGISTRIES_SUCCESS);
		
		if (changePermissionsForServiceInRegistry(domainName, username,
				allRegistryKeys)) {
			IALog.log(Constants.CFREGISTRYPERMISSIONS_WINDOWS_SUCCESS);

			// Pushed only after the helper reports every key as handled, so a failed run leaves
			// the stack unchanged.
			state.push(State.changeRegistryPermissions);
			return true;
		}
		return false;
	}

	private boolean changePermissionsForServiceInRegistry(String domainName,
			String userName, ArrayList<String> services) {

		Common common = new Common();

		String exePath = HOME + sep + ".." + sep + "resources" + sep
				+ "ChangeLogonUsersPermission.exe";

		String[] commands = common.getServiceChangeCommand(
				"changeRegistryPermissions", domainName, userName, services,
				exePath);

		int i = 0;

		Runtime rt = Runtime.getRuntime();
		try {
			Process process = rt.exec(commands);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			BufferedReader error = new BufferedReader(new InputStreamReader(
					process.getErrorStream()));

			String errorLine = null;
			StringBuilder str = new StringBuilder();
			StringBuilder strError = new StringBuilder();

			String line = null;
			// Each matching line adds one, however many of the phrases it contains. With three
			// keys and three matching lines, i is 3 and the run succeeds. A fourth matching line,
			// or one line too few, fails the run. A key reported as not found still counts as
			// handled.
			while ((line = reader.readLine()) != null) {
				if (line.contains("permissions were changed")
						|| line.contains("ODBC")
						|| line.contains("Registry key not found")) {
					i++;
				}
				str.append(line);
				str.append(System.getProperty("line.separator"));
			}

			// Standard error is read only after standard output ends, and its text is kept for the
			// failure log below.
			while ((errorLine = error.readLine()) != null) {
				strError.append(errorLine);
				strError.append(System.getProperty("line.separator"));
			}

			if (i == services.size()) {
				return true;
			} else {
				IALog.log("Some error occured while changing the registry permissions. Logs are: ");
				if (str.toString().length() > 0) {
					IALog.log("Input logs:");
					IALog.log(str.toString());
				}
				if (strError.toString().length() > 0) {
					IALog.log("Error logs:");
					IALog.log(strError.toString());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean revertRegistryPermission(
			HashMap<String, String> allCFSettingsAsked, String cfPath) {

		Common common = new Common();

		// Settings are looked up by fixed keys. The systemAdmin user and domain are passed to the
		// helper together with the removal action.
		String systemAdminUser = allCFSettingsAsked.get("systemAdmin");
		String systemAdminDomain = allCFSettingsAsked.get("systemAdminDomain");

		String instanceName = allCFSettingsAsked.get("instanceName");
		String coldfusionServiceName = allCFSettingsAsked
				.get("coldFusionServiceName");

		ArrayList<String> services = common.registryNames(cfPath, instanceName,
				coldfusionServiceName);

		String exePath = HOME + sep + ".." + sep + "resources" + sep
				+ "ChangeLogonUsersPermission.exe";

		String[] commands = common.getServiceChangeCommand(
				"removeRegistryPermissions", systemAdminDomain, systemAdminUser,
				services, exePath);

		int i = 0;
		Runtime rt = Runtime.getRuntime();
		try {
			Process process = rt.exec(commands);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));

			BufferedReader readerError = new BufferedReader(
					new InputStreamReader(process.getErrorStream()));

			String line = null;

			while ((line = reader.readLine()) != null) {
				IALog.log(line);
				if (line.contains("permissions were changed")
						|| line.contains("ODBC")
						|| line.contains("Registry key not found")) {
					i++;
				}
			}

			String lineError = null;
			while ((lineError = readerError.readLine()) != null) {
				IALog.log(lineError);
			}

			// The same rule applies as when granting: one matching output line is needed per key.
			// Here, output and error lines are logged as they are read, not only on failure.
			if (i == services.size()) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
