/*
 * Supports the lockdown flows with state bookkeeping and with Windows and ColdFusion helpers. Each
 * flow pushes States onto a Stack as its steps finish; the stateMappings lists give each flow's
 * push order, and getAllPassedStates turns a stack into summary entries whose texts summaryText
 * picks. The service, version and permission helpers build or run commands for cmd, net, sc,
 * icacls and cfinfo. runCommand yields empty text when a command cannot start, which getCFVersion
 * turns into "NA". callUrl posts form bodies to the local administrator's lockdown.cfc and answers
 * "none" for every failure, so callers compare against that string.
 */
package com.adobe.coldfusion.lockdown.core;

import com.adobe.coldfusion.lockdown.apache.linux.LockDownApache;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Stack;

/**
 * Shared lockdown helpers: the summary of the steps (States) reached, the order each flow pushes
 * them in, and the ColdFusion version, service and administrator calls the steps need.
 */
public class Common {

	/**
	 * The states on the stack in push order, each {"status":"true","message":<summary text>}. The
	 * stack is only read, and the map may be changed by the caller.
	 */
	public LinkedHashMap<State, HashMap<String, String>> getAllPassedStates(Stack<State> state) {
		// The map is built fresh on each call, so the entries returned here share no map with
		// earlier results.
		HashMap<State, HashMap<String, String>> allStates = stateMapping();
		LinkedHashMap<State, HashMap<String, String>> passedStates = new LinkedHashMap<State, HashMap<String, String>>();
		// A Stack iterates bottom to top, which is push order; a state pushed twice keeps its
		// first slot, since putting an existing LinkedHashMap key again does not move it.
		for (State passedState : state) {
			passedStates.put(passedState, allStates.get(passedState));
		}
		return passedStates;
	}

	/**
	 * Every State with a new {"status":"true","message":<summary text>} map of its own.
	 */
	public HashMap<State, HashMap<String, String>> stateMapping() {
		HashMap<State, HashMap<String, String>> allStates = new HashMap<State, HashMap<String, String>>();
		// Every inner map starts at status "true", so a caller that marks one entry failed changes
		// only that call's copy.
		for (State state : State.values()) {
			HashMap<String, String> info = new HashMap<String, String>();
			info.put("status", "true");
			info.put("message", summaryText(state));
			allStates.put(state, info);
		}
		return allStates;
	}

	/**
	 * Names the core Constants summary text for each state; a State value with no case here falls
	 * back to its enum name.
	 */
	private static String summaryText(State state) {
		switch (state) {
		case createUser: return Constants.SUMMARY_CREATEUSER;
		case configureWebsiteIIS: return Constants.SUMMARY_CONFIGUREWEBSITEIIS;
		case checkColdfusionInstallationType: return Constants.SUMMARY_CHECKCOLDFUSIONINSTALLATIONTYPE;
		case setupFileSystemPermissionForCF: return Constants.SUMMARY_SETUPFILESYSTEMPERMISSIONFORCF;
		case changeRegistryPermissions: return Constants.SUMMARY_CHANGEREGISTRYPERMISSIONS;
		case changeServiceLogonUsersForCF: return Constants.SUMMARY_CHANGESERVICELOGONUSERSFORCF;
		case changeServiceLogonUsersForApache: return Constants.SUMMARY_CHANGESERVICELOGONUSERSFORAPACHE;
		case configureCFAdminOverHttps: return Constants.SUMMARY_CONFIGURECFADMINOVERHTTPS;
		case addVDIRToIIS: return Constants.SUMMARY_ADDVDIRTOIIS;
		case addVDIRToCFAdmin: return Constants.SUMMARY_ADDVDIRTOCFADMIN;
		case removeOldVDIRFromIIS: return Constants.SUMMARY_REMOVEOLDVDIRFROMIIS;
		case changeCFAdminSettings: return Constants.SUMMARY_CHANGECFADMINSETTINGS;
		case addConnectorSharedSecretToServerxml: return Constants.SUMMARY_ADDCONNECTORSHAREDSECRETTOSERVERXML;
		case addConnectorSharedSecretToWorkersProperties: return Constants.SUMMARY_ADDCONNECTORSHAREDSECRETTOWORKERSPROPERTIES;
		case createUserForApache: return Constants.SUMMARY_CREATEUSERFORAPACHE;
		case changeDocumentRoot: return Constants.SUMMARY_CHANGEDOCUMENTROOT;
		case addConnector: return Constants.SUMMARY_ADDCONNECTOR;
		case changeApacheFileSystemPermissions: return Constants.SUMMARY_CHANGEAPACHEFILESYSTEMPERMISSIONS;
		case changeApacheWebrootPermissions: return Constants.SUMMARY_CHANGEAPACHEWEBROOTPERMISSIONS;
		case changeCFSCriptsAliasServerXML: return Constants.SUMMARY_CHANGECFSCRIPTSALIASSERVERXML;
		case changeCFSCriptsAliasAdmin: return Constants.SUMMARY_CHANGECFSCRIPTSALIASADMIN;
		case changeRuntimeUser: return Constants.SUMMARY_CHANGERUNTIMEUSER;
		case addApacheToGroup: return Constants.SUMMARY_ADDAPACHETOGROUP;
		case enableAuditing: return Constants.SUMMARY_ENABLEAUDITING;
		case addUmask: return Constants.SUMMARY_ADDUMASK;
		case changeShutdownPort: return Constants.SUMMARY_CHANGESHUTDOWNPORT;
		case getRequestFilteringData: return Constants.SUMMARY_GETREQUESTFILTERINGDATA;
		case configureApplicationPool: return Constants.SUMMARY_CONFIGUREAPPLICATIONPOOL;
		case configureAnonymousAuthentication: return Constants.SUMMARY_CONFIGUREANONYMOUSAUTHENTICATION;
		case removeXPoweredByHeader: return Constants.SUMMARY_REMOVEXPOWEREDBYHEADER;
		case configureRequestFiltering: return Constants.SUMMARY_CONFIGUREREQUESTFILTERING;
		case addISAPICGIRestrictions: return Constants.SUMMARY_ADDISAPICGIRESTRICTIONS;
		case removeISAPIFilters: return Constants.SUMMARY_REMOVEISAPIFILTERS;
		default: return state.name();
		}
	}

	/*
	 * The lists below hold the states each flow pushes, in push order. A rollback marks the entry
	 * after the last state pushed as failed, so each list follows its lockdown step by step.
	 */

	/** iis.LockdownIIS */
	public ArrayList<State> stateMappingsIIS() {
		// Each list method returns a new ArrayList, so a caller may change it without affecting
		// the next call.
		return new ArrayList<State>(Arrays.asList(State.getRequestFilteringData, State.configureApplicationPool,
				State.configureAnonymousAuthentication, State.removeISAPIFilters, State.addISAPICGIRestrictions,
				State.removeXPoweredByHeader));
	}

	/** core.win.LockDownColdFusion */
	public ArrayList<State> stateMappingsWindowsIIS() {
		// These are the eleven Windows IIS states; changeCFAdminSettings is tenth and
		// changeShutdownPort last, so reordering the steps means reordering this list too.
		return new ArrayList<State>(Arrays.asList(State.createUser, State.configureWebsiteIIS,
				State.setupFileSystemPermissionForCF, State.changeRegistryPermissions,
				State.changeServiceLogonUsersForCF, State.addVDIRToIIS, State.addVDIRToCFAdmin,
				State.changeCFSCriptsAliasServerXML, State.removeOldVDIRFromIIS, State.changeCFAdminSettings,
				State.changeShutdownPort));
	}

	/** apache.windows.LockDownApache */
	public ArrayList<State> stateMappingsWindowsApache() {
		// Thirteen states; the Unix-only steps changeRuntimeUser, addApacheToGroup, enableAuditing
		// and addUmask do not appear here.
		return new ArrayList<State>(Arrays.asList(State.createUser, State.createUserForApache,
				State.changeCFAdminSettings, State.addConnector, State.changeApacheFileSystemPermissions,
				State.setupFileSystemPermissionForCF, State.changeRegistryPermissions,
				State.changeServiceLogonUsersForCF, State.changeApacheWebrootPermissions,
				State.changeServiceLogonUsersForApache, State.changeCFSCriptsAliasServerXML,
				State.changeCFSCriptsAliasAdmin, State.changeShutdownPort));
	}

	/** apache.linux and apache.osx LockDownApache */
	public ArrayList<State> stateMappingsUnixApache() {
		// The two user-creation states come first, then the eleven Solaris states, thirteen in
		// all; editing the Solaris list therefore changes the Linux and macOS order as well.
		ArrayList<State> states = new ArrayList<State>(Arrays.asList(State.createUser, State.createUserForApache));
		states.addAll(stateMappingsSolarisApache());
		return states;
	}

	/** apache.solaris.LockDownApache: the Unix steps without the user creation */
	public ArrayList<State> stateMappingsSolarisApache() {
		return new ArrayList<State>(Arrays.asList(State.changeCFAdminSettings,
				State.setupFileSystemPermissionForCF, State.changeRuntimeUser, State.addApacheToGroup,
				State.changeApacheFileSystemPermissions, State.addConnector, State.changeCFSCriptsAliasServerXML,
				State.changeCFSCriptsAliasAdmin, State.enableAuditing, State.addUmask, State.changeShutdownPort));
	}

	/**
	 * An icacls grant, run as is; pathToModifyPermissions ends with a space. Same form as
	 * uninstall.apache.win.UninstallFilesystemPermissions builds.
	 */
	public String[] getCommandForFilePermissions(String pathToModifyPermissions, boolean takeInheritance,
			String permissions) {
		// E.g. path "C:\CF\ " with inheritance and permissions "cfuser:(OI)(CI)F" gives icacls
		// C:\CF\ /inheritance:r /grant:r cfuser:(OI)(CI)F. Nothing is quoted, so a path containing
		// spaces must arrive already quoted.
		if (takeInheritance) {
			return new String[] { "cmd", "/C",
					"icacls " + pathToModifyPermissions + "/inheritance:r /grant:r " + permissions };
		}
		return new String[] { "cmd", "/C", "icacls " + pathToModifyPermissions + "/grant:r " + permissions };
	}

	/**
	 * Starts or stops ("start"/"stop") the ColdFusion service; see startStopServiceWindows.
	 */
	public boolean startStopCFWindows(String coldFusionServiceName, String type) {
		return startStopServiceWindows(coldFusionServiceName, type);
	}

	/**
	 * Stops the service, whether or not it was running, then starts it. True when it runs after.
	 */
	public boolean restartCFWindows(String serviceName) {
		// The stop's result is discarded, so a failed stop still leads to a start, and only the
		// start decides the return value.
		startStopServiceWindows(serviceName, "stop");
		return startStopServiceWindows(serviceName, "start");
	}

	/**
	 * Runs net start/stop, then asks sc query for the state. True when the service ends up RUNNING
	 * (start) or STOPPED (stop), also when it was so already; false for a service not installed.
	 */
	public boolean startStopServiceWindows(String serviceName, String type) {
		// "stop" in any case expects STOPPED at the end; every other type, such as "start",
		// expects RUNNING.
		String action = type.toLowerCase();
		// The quotes keep a name with spaces as one argument. net's output only goes to the log,
		// since success is judged from sc query.
		IALog.log(runCommand(new String[] { "cmd", "/C", "net " + action + " \"" + serviceName + "\"" }));
		String[] query = { "cmd", "/C", "sc query \"" + serviceName + "\"" };
		String status = runCommand(query);
		// net stops waiting on a slow service, which is then still START_PENDING or STOP_PENDING.
		for (int i = 0; i < 120 && status.contains("_PENDING"); i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
			status = runCommand(query);
		}
		return status.contains(action.contentEquals("stop") ? "STOPPED" : "RUNNING");
	}

	/**
	 * The Windows services of a ColdFusion instance: the instance's Application Server service first
	 * (ChangeLogonUsers records the first one's logon account), then the installation's .NET, ODBC
	 * and Add-on services, named as prerequisites.CheckCurrentPermissions names them.
	 */
	public ArrayList<String> serviceNames(String cfPath, String instanceName, String coldFusionServiceName) {
		// A null or empty name is rebuilt from cfinfo. Instance cfusion keeps the bare name, and
		// any other instance gets its name appended, e.g. "ColdFusion 2021 Application Server
		// inst1".
		if (coldFusionServiceName == null || coldFusionServiceName.isEmpty()) {
			coldFusionServiceName = readColdFusionServiceName(cfPath, instanceName);
			if (!instanceName.equals("cfusion")) {
				coldFusionServiceName = coldFusionServiceName + " " + instanceName;
			}
		}
		// "ColdFusion 2021 Application Server inst1" gives 2021.
		String cfVersion = coldFusionServiceName.replaceFirst("^ColdFusion (\\S+) Application Server.*$", "$1");
		// replaceFirst returns the input unchanged when the pattern does not match, such as with a
		// custom service name; the version then comes from cfinfo and may be "NA".
		if (cfVersion.contentEquals(coldFusionServiceName)) {
			cfVersion = getCFVersion(cfPath, "Windows");
		}
		ArrayList<String> services = new ArrayList<String>();
		services.add(coldFusionServiceName);
		services.add("ColdFusion " + cfVersion + " .NET Service");
		services.add("ColdFusion " + cfVersion + " ODBC Agent");
		services.add("ColdFusion " + cfVersion + " ODBC Server");
		// Unlike the three names above, this one has no spaces, e.g.
		// "ColdFusion2021Add-onServices".
		services.add("ColdFusion" + cfVersion + "Add-onServices");
		return services;
	}

	/**
	 * The registry keys ChangeLogonUsersPermission.exe changes: the service keys of the same
	 * services (CheckCurrentPermissions lists these names as the registry keys).
	 */
	public ArrayList<String> registryNames(String cfPath, String instanceName, String coldFusionServiceName) {
		// These are the same names in the same order, so a change to serviceNames also changes the
		// keys the helper gets.
		return serviceNames(cfPath, instanceName, coldFusionServiceName);
	}

	/**
	 * Runs the helper as exePath, action, domain, user, then one argument per key; the helper prints
	 * one line per key.
	 */
	public String[] getServiceChangeCommand(String action, String domainName, String userName,
			ArrayList<String> registryKeys, String exePath) {
		ArrayList<String> commands = new ArrayList<String>();
		commands.add(exePath);
		commands.add(action);
		commands.add(domainName);
		commands.add(userName);
		// Each key is one argv element, so names with spaces need no quoting; an empty list leaves
		// only the four leading arguments.
		commands.addAll(registryKeys);
		return commands.toArray(new String[commands.size()]);
	}

	/**
	 * The base service name, e.g. "ColdFusion 2021 Application Server"; callers append
	 * " <instance>" for an instance other than cfusion.
	 */
	public String readColdFusionServiceName(String cfPath, String instanceName) {
		// The version comes from cfinfo.bat whatever the OS; when cfinfo gives nothing, the result
		// is "ColdFusion NA Application Server".
		return "ColdFusion " + getCFVersion(cfPath, "Windows") + " Application Server";
	}

	/**
	 * POSTs the parameters and returns the body of a 200 reply, its lines joined; "none" otherwise.
	 */
	public String callUrl(String url, String urlParameters) {
		try {
			URL obj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setRequestMethod("POST");
			con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
			// setDoOutput permits a request body, which must be written before getResponseCode,
			// the call that sends the request.
			con.setDoOutput(true);
			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			// writeBytes keeps only the low byte of each char, so the body must already be ASCII;
			// encodeParameter's percent-encoding provides that.
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			int responseCode = con.getResponseCode();
			// Any other status, such as 401 or 500, gives "none" without the body being read.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				return "none";
			}

			// The reply is decoded with the platform default charset. readLine drops line breaks,
			// so a multi-line reply comes back as one line.
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			return response.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "none";
		} catch (IOException e) {
			e.printStackTrace();
			return "none";
		}
	}

	/**
	 * The raw WDDX reply of lockdown.cfc getAdminSettings for CFFormScriptSrc; "none" on failure.
	 */
	public String getValueOfCFSciptsAlias(String adminUsername, String adminPassword, String adminPort) {
		// The method name travels in the query string, while the credentials go in the POST body.
		String url = "http://localhost:" + adminPort + "/CFIDE/lockdown/lockdown.cfc" + "?method=getAdminSettings";
		// Encoding keeps a & or = in a password from splitting the form, e.g. "p&ss" is sent as
		// "p%26ss".
		String urlParameters = "username=" + encodeParameter(adminUsername) + "&password="
				+ encodeParameter(adminPassword) + "&settingtocall=CFFormScriptSrc";
		return callUrl(url, urlParameters);
	}

	/**
	 * The value form-encoded (UTF-8) for a lockdown.cfc request body; null gives "null".
	 */
	public static String encodeParameter(String value) {
		String text = String.valueOf(value);
		try {
			// URLEncoder writes a space as + and & as %26. UTF-8 is a charset every Java platform
			// must support, so the fallback to raw text is not reached in practice.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public boolean checkSELinuxEnabled() {
		// Delegates to the Linux Apache lockdown's SELinux check, using a new instance on each
		// call.
		return new LockDownApache().checkIfOsSEenabled();
	}

	/**
	 * The trimmed output of cfinfo -version, "major,x,update,build" (e.g. "2021,0,05,330004").
	 */
	public String getCFInfo(String cfPath) {
		// Picks the .bat script when the file separator is a backslash, whereas getCFVersion goes
		// by osType.
		return runCFInfo(cfPath, File.separator.contentEquals("\\"));
	}

	/**
	 * The major version (e.g. "2021"), or "NA" when cfinfo gives nothing.
	 */
	public String getCFVersion(String cfPath, String osType) {
		String info = runCFInfo(cfPath, osType.contentEquals("Windows"));
		if (info.isEmpty()) {
			return "NA";
		}
		// E.g. "2021,0,05,330004" gives "2021"; output with no comma comes back whole.
		return info.split(",")[0].trim();
	}

	private String runCFInfo(String cfPath, boolean windows) {
		// E.g. cfPath C:\ColdFusion2021\cfusion on Windows runs
		// C:\ColdFusion2021\cfusion\bin\cfinfo.bat -version. trim removes the line separator that
		// runCommand adds.
		String script = cfPath + File.separator + "bin" + File.separator + (windows ? "cfinfo.bat" : "cfinfo.sh");
		return runCommand(new String[] { script, "-version" }).trim();
	}

	/**
	 * A new alias for the cf_scripts/scripts directory, e.g. "/cf_scripts_3fa91c07d2b5". It has no
	 * trailing slash, as IIS virtual directory paths have none. Every supported version (2018 on)
	 * serves the scripts the same way, so the version does not change the name.
	 */
	public String getRandomCFScriptsValue(String cfVersion) {
		SecureRandom random = new SecureRandom();
		StringBuilder name = new StringBuilder("/cf_scripts_");
		// nextInt(16) gives 0 to 15, each written as one lowercase hex digit. Twelve digits make
		// 48 random bits and a name that is always 24 characters long.
		for (int i = 0; i < 12; i++) {
			name.append(Integer.toHexString(random.nextInt(16)));
		}
		return name.toString();
	}

	/**
	 * Stdout, each line followed by the line separator; "" when the command cannot be run.
	 */
	private String runCommand(String[] commands) {
		StringBuilder output = new StringBuilder();
		try {
			// Only stdout is read and the exit code is not looked at, so callers judge success
			// from the text.
			Process proc = Runtime.getRuntime().exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line = null;
			while ((line = stdInput.readLine()) != null) {
				output.append(line);
				// The platform separator makes lines end in CRLF on Windows, which the contains
				// and trim checks above tolerate.
				output.append(System.getProperty("line.separator"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return output.toString();
	}
}
