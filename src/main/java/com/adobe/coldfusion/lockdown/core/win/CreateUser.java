/*
 * Sets up a Windows local account for a service to run as, driving the net command and a bundled
 * helper program through Runtime.exec and reading back their output. createUser and
 * createUserApache share one flow under different settings keys: create the account unless told it
 * exists or it is already listed, record in the config file whether it was created along with its
 * name and domain, take it out of three local groups, then grant it the right to log on as a
 * service and push a State entry. The Properties object loaded in the constructor is the shared
 * state; it is written to config_coldfusion.xml before the group step, so removeUser and
 * removeUserApache later read back the created flag and delete the account only when this class
 * made it.
 */
package com.adobe.coldfusion.lockdown.core.win;

import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Stack;

public class CreateUser {

	/**
	 * HOME is the directory passed to the constructor; PROPERTIES_FILE is config_coldfusion.xml
	 * inside it, the file every public method reads or writes.
	 */
	private String HOME, PROPERTIES_FILE;
	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();
	private String sep;
	/**
	 * Loaded once at construction and kept in memory; each create method adds keys to it and
	 * writes the whole set back, so keys set by an earlier call are written again by a later one.
	 */
	private Properties props;
	public CreateUser(String homeD) {
		HOME = homeD;
		PROPERTIES_FILE = this.HOME + File.separator
				+ "config_coldfusion.xml";
		props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
		sep = File.separator;
	}

	/**
	 * Fixed comparison strings, matched against net localgroup output alongside the two Constants
	 * messages.
	 */
	private static final String JP_CHECK_1 = "\u00e6\u0152\u2021\u00e5\u00ae\u0161\u00e3\ufffd\u2022\u00e3\u201a\u0152\u00e3\ufffd\u0178\u00e3\u201a\u00a2\u00e3\u201a\u00ab\u00e3\u201a\u00a6\u00e3\u0192\u00b3\u00e3\u0192\u02c6\u00e5\ufffd\ufffd\u00e3\ufffd\u00af\u00e3\u201a\u00b0\u00e3\u0192\u00ab\u00e3\u0192\u00bc\u00e3\u0192\u2014\u00e3\ufffd\u00ae\u00e3\u0192\u00a1\u00e3\u0192\u00b3\u00e3\u0192\ufffd\u00e3\u0192\u00bc\u00e3\ufffd\u00a7\u00e3\ufffd\u00af\u00e3\ufffd\u201a\u00e3\u201a\u0160\u00e3\ufffd\u00be\u00e3\ufffd\u203a\u00e3\u201a\u201c\u00e3\u20ac\u201a";
	private static final String JP_CHECK_2 = "\u00e3\u201a\u00b3\u00e3\u0192\u017e\u00e3\u0192\u00b3\u00e3\u0192\u2030\u00e3\ufffd\u00af\u00e6\u00ad\u00a3\u00e5\u00b8\u00b8\u00e3\ufffd\u00ab\u00e7\u00b5\u201a\u00e4\u00ba\u2020\u00e3\ufffd\u2014\u00e3\ufffd\u00be\u00e3\ufffd\u2014\u00e3\ufffd\u0178\u00e3\u20ac\u201a";

	/**
	 * Returns true only when the account ends up out of all three groups and holds the service
	 * logon right; only then is State.createUser pushed. checkUser must be present in the map,
	 * since a null value makes toLowerCase throw NullPointerException.
	 */
	public boolean createUser(HashMap<String, String> allCFSettingsAsked,Stack<State> state) {
		String username = allCFSettingsAsked
				.get("newuser");
		String domainName = allCFSettingsAsked
				.get("domainName");
		String password = allCFSettingsAsked
				.get("password");
		String checkUser = allCFSettingsAsked
				.get("checkUser");
		IALog.log("Is the user already present: " + checkUser);
		ArrayList<String> unwantedGroups = new ArrayList<String>();
		unwantedGroups.add("administrators");
		unwantedGroups.add("users");
		unwantedGroups.add("Remote desktop users");
		// A checkUser of t or true in any case, e.g. "True", skips both lookup and creation; any
		// other value, e.g. "no", looks the account up first and creates it only if net user does
		// not list it.
		if (!(checkUser.toLowerCase().contentEquals("t") || checkUser.toLowerCase().contentEquals("true"))) {
			IALog.log(Constants.CREATEUSER_WINDOWS_PAGESTART);
			if (!checkUserExists(username)) {
				// A failed creation returns before anything is written to the config file or
				// pushed on the stack.
				if (!createNewUser(username, password))
					return false;
				// createuser=true marks an account this run made, the only case in which
				// removeUser deletes it.
				props.setProperty("createuser", "true");
			} else {
				IALog.log("User already exists");
				props.setProperty("createuser", "false");
			}
			
		} else {
			IALog.log("User already exists, so proceeding ahead with the installation without creating a user!");
			props.setProperty("createuser", "false");
		}
		props.setProperty("username", username);
		props.setProperty("domainname", domainName);
		// Written before the group step so that removeUser, called on the revert path below, can
		// read these values back from the file.
		readWritePropertiesFile.writePropertiesFile(props,
				PROPERTIES_FILE);
		// now remove the user from other unwanted permission groups
		IALog.log(Constants.CREATEUSER_WINDOWS_REMOVEFROMGROUP_START);
		// When group removal fails, removeUser runs and its result is ignored; when the logon
		// right cannot be granted, false is returned with no revert and no state push.
		if (removeUnwantedGroups(username, unwantedGroups)) {
			IALog.log(Constants.CREATEUSER_WINDOWS_REMOVEFROMGROUP_GIVEPERMISSIONS_START);
			if (givePermissionsToUserForServiceLogon(domainName, username)) {
				IALog.log(Constants.CREATEUSER_WINDOWS_REMOVEFROMGROUP_GIVEPERMISSIONS_SUCCESS);
				state.push(State.createUser);
				return true;
			}
		} else {
			// revert the user
			removeUser(allCFSettingsAsked);
		}
		return false;
	}

	/**
	 * Same flow as createUser, but it reads apacheUsername, apacheDomain, apachePassword and
	 * checkApacheUser, stores createuserapache, apacheUsername and apacheDomain, pushes
	 * State.createUserForApache, and reverts through removeUserApache.
	 */
	public boolean createUserApache(HashMap<String, String> allCFSettingsAsked,Stack<State> state) {
		String username = allCFSettingsAsked
				.get("apacheUsername");
		String domainName = allCFSettingsAsked
				.get("apacheDomain");
		String password = allCFSettingsAsked
				.get("apachePassword");
		String checkUser = allCFSettingsAsked
				.get("checkApacheUser");
		IALog.log("Is the user already present: " + checkUser);
		ArrayList<String> unwantedGroups = new ArrayList<String>();
		unwantedGroups.add("administrators");
		unwantedGroups.add("users");
		unwantedGroups.add("Remote desktop users");
		if (!(checkUser.toLowerCase().contentEquals("t") || checkUser.toLowerCase().contentEquals("true"))) {
			IALog.log(Constants.CREATEUSER_WINDOWS_PAGESTART);
			if (!checkUserExists(username)) {
				if (!createNewUser(username, password))
					return false;
				props.setProperty("createuserapache", "true");
			} else {
				IALog.log("User already exists");
				props.setProperty("createuserapache", "false");
			}
			
		} else {
			IALog.log("User already exists, so proceeding ahead with the installation without creating a user!");
			props.setProperty("createuserapache", "false");
		}
		// These keys differ from createUser's, so both accounts can be recorded in the same file.
		props.setProperty("apacheUsername", username);
		props.setProperty("apacheDomain", domainName);
		readWritePropertiesFile.writePropertiesFile(props,
				PROPERTIES_FILE);
		// now remove the user from other unwanted permission groups
		IALog.log(Constants.CREATEUSER_WINDOWS_REMOVEFROMGROUP_START);
		if (removeUnwantedGroups(username, unwantedGroups)) {
			IALog.log(Constants.CREATEUSER_WINDOWS_REMOVEFROMGROUP_GIVEPERMISSIONS_START);
			if (givePermissionsToUserForServiceLogon(domainName, username)) {
				IALog.log(Constants.CREATEUSER_WINDOWS_REMOVEFROMGROUP_GIVEPERMISSIONS_SUCCESS);
				state.push(State.createUserForApache);
				return true;
			}
		} else {
			// revert the user
			removeUserApache(allCFSettingsAsked);
		}
		return false;
	}

	/**
	 * Runs one net localgroup delete per group and counts down from the list size; the result is
	 * true only when every group was counted as handled. With the three groups passed in, the
	 * count starts at 3; if users and Remote desktop users are handled but administrators is not,
	 * it ends at 1 and false is returned.
	 */
	private boolean removeUnwantedGroups(String username,
			ArrayList<String> unwantedGroups) {
		IALog.log(Constants.CREATEUSER_WINDOWS_UNWANTEDPERMISSIONS_START
				+ username);
		int numberOfUnwantedGroups = unwantedGroups.size();

		// Each group gets its own net localgroup /delete call. Blank output does not count as
		// handled.
		for (String groupName : unwantedGroups) {
			IALog.log(Constants.CREATEUSER_WINDOWS_REMOVEGROUP_START
					+ groupName);
			String[] commands = new String[] { "net",
					"localgroup", groupName,
					username, "/delete" };
			Runtime rt = Runtime.getRuntime();
			Process process;
			try {
				// Standard output is read to its end before standard error, and both texts feed
				// the checks below.
				process = rt.exec(commands);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(process.getInputStream()));
				BufferedReader reader1= new BufferedReader(
						new InputStreamReader(process.getErrorStream()));
				StringBuilder str = new StringBuilder();
				String line1=null;
				String line = null;
				while ((line = reader.readLine()) != null) {
					str.append(line).append(System.getProperty("line.separator"));
				}
				StringBuilder st=new StringBuilder(); 
				while ((line1 = reader1.readLine()) != null) {
					st.append(line1).append(System.getProperty("line.separator"));
				}
				// Output is logged only when non-empty; the checks after this try standard output
				// first, then the exit code and error codes, then the error text.
				if (str.toString().length() > 0) {
					IALog.log("Input logs: ");
				IALog.log(str.toString());
				}
				// The checks below match trimmed text both ways, text containing a message or a
				// message containing the whole text; the length guard keeps empty output from
				// matching, since any string contains the empty string.
				if (st.toString().length() > 0) {
					IALog.log("Error logs: ");
				IALog.log(st.toString());
				}
				
				// the group counts as handled when net reports the user is not a member or the command succeeded
				if (str.toString().trim().length() > 0 && (str.toString().trim().contains(Constants.CREATEUSER_WINDOWS_REMOVEGROUP_MESSAGE1.trim()) || (Constants.CREATEUSER_WINDOWS_REMOVEGROUP_MESSAGE1.trim().contains(str.toString().trim())) || str.toString().trim().contains(JP_CHECK_1.trim())|| (JP_CHECK_1.trim().contains(str.toString().trim()))))
					numberOfUnwantedGroups--;
				else if (str.toString().trim().length() > 0 && (str.toString().trim().contains(Constants.CREATEUSER_WINDOWS_REMOVEGROUP_MESSAGE2.trim()) || (Constants.CREATEUSER_WINDOWS_REMOVEGROUP_MESSAGE2.trim().contains(str.toString().trim())) || str.toString().trim().contains(JP_CHECK_2.trim())|| (JP_CHECK_2.trim().contains(str.toString().trim()))))
					numberOfUnwantedGroups--;
				// In any language, net exits with 0 once the user is out of the group, and system
				// errors 1377 (not a member) and 1376 (no such local group) leave nothing to remove.
				else if (process.waitFor() == 0 || st.toString().contains("1377") || st.toString().contains("1376"))
					numberOfUnwantedGroups--;
				else {
					// Reached only when no earlier check matched, including a non-zero exit code;
					// the trimmed, non-empty error text is then compared with the fixed messages.
					if (st.toString().trim().length() > 0 && (st.toString().trim().contains(Constants.CREATEUSER_WINDOWS_REMOVEGROUP_MESSAGE1.trim()) || (Constants.CREATEUSER_WINDOWS_REMOVEGROUP_MESSAGE1.trim().contains(st.toString().trim())) || st.toString().trim().contains(JP_CHECK_2.trim())|| (JP_CHECK_1.trim().contains(st.toString().trim()))))
						numberOfUnwantedGroups--;
					
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag; this group stays uncounted and the loop goes on to
				// the next one.
				Thread.currentThread().interrupt();
			} catch (IOException e) {
				// If net cannot be started or read, this group stays uncounted and the loop
				// continues.
				e.printStackTrace();
			}
		}
		if (numberOfUnwantedGroups == 0) {
			IALog.log(Constants.CREATEUSER_WINDOWS_REMOVEGROUP_SUCCESS);
			return true;
		}
		IALog.log(Constants.CREATEUSER_WINDOWS_REMOVEGROUP_FAIL);
		return false;
	}

	/**
	 * The password goes to net user /add as a plain argument; success is judged by listing
	 * accounts afterwards, not by net's exit code or output, which are only logged.
	 */
	private boolean createNewUser(String username, String password) {
		IALog.log("Creating the user with username: " + username);
		String[] commands = new String[] { "net", "user", "/add", username,
				password };
		Runtime rt = Runtime.getRuntime();
		Process process;
		try {
			process = rt.exec(commands);
			// net asks whether to go on when the password is longer than 14 characters; its default
			// answer, Y, is written to the input, which is then closed so no question waits on it.
			OutputStream answer = process.getOutputStream();
			answer.write(("Y" + System.getProperty("line.separator")).getBytes());
			answer.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			BufferedReader readerError = new BufferedReader(new InputStreamReader(
					process.getErrorStream()));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line).append(System.getProperty("line.separator"));
			}
			StringBuilder strError = new StringBuilder();
			String lineError = null;
			while ((lineError = readerError.readLine()) != null) {
				strError.append(lineError).append(System.getProperty("line.separator"));
			}
			// A fresh net user listing is run after both streams of the add command have reached
			// end of file.
			if (checkUserExists(username)) {
				IALog.log(Constants.CREATEUSER_WINDOWS_CREATEUSER_SUCCESS1);
				IALog.log("Creating User Input log: ");
				IALog.log(str.toString());
				return true;
			} else {
				IALog.log(Constants.CREATEUSER_WINDOWS_CREATEUSER_FAIL1);
				IALog.log("Creating User Input log: ");
					IALog.log(str.toString());
				IALog.log("Creating User Error log: ");
					IALog.log(strError.toString());
				
				return false;
			}

		} catch (IOException e) {
			// A failure to start or read net returns false, logged only through printStackTrace.
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Lists local accounts through cmd /C net user and looks for an exact, case-sensitive match of
	 * the name among the listed columns.
	 */
	private boolean checkUserExists(String username) {
		String[] commands = new String[] { "cmd", "/C", "net user" };
		Runtime rt = Runtime.getRuntime();
		Process process;
		ArrayList<String> allRequiredLines = new ArrayList<String>();
		try {
			process = rt.exec(commands);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line = null;
			// skip the header line and drop the trailing status line of the listing
			boolean startLine = false;
			// The first line is skipped whatever it holds, and lines of length zero are never
			// kept.
			while ((line = reader.readLine()) != null) {
				if (!startLine) {
					startLine = true;
					continue;
				}
				if (line.length() > 0)
					allRequiredLines
							.add(line + System.getProperty("line.separator"));
			}
			// The size check stops remove from failing on an empty listing.
			if (allRequiredLines.size() > 0) {
				allRequiredLines.remove(allRequiredLines.size() - 1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (allRequiredLines.size() > 0) {
			for (String eachLine : allRequiredLines) {
				// user names in a line are separated by runs of spaces
				String regex = " {2,}";
				String usernames = eachLine.replaceAll(regex, "#");
				String[] names = usernames.split("#");
				for (String name : names) {
					if (name.trim().contentEquals(username))
						return true;
				}
			}
		} else {
			// An empty list, including one left empty by an IOException, reports the user as
			// absent.
			return false;
		}
		return false;
	}

	/**
	 * Runs ChangeLogonUsersPermission.exe from the resources folder beside HOME, with
	 * addLogonUserAsAService, the domain and the user. Success depends only on the text
	 * LsaAddAccountRights passed appearing in standard output; on failure only the error stream is
	 * logged.
	 */
	private boolean givePermissionsToUserForServiceLogon(String domainName,
			String userName) {
		String[] commands = new String[] {
				HOME + sep + ".." + sep + "resources" + sep
						+ "ChangeLogonUsersPermission.exe",
				"addLogonUserAsAService",
				domainName,
				userName };
		Runtime rt = Runtime.getRuntime();
		Process process;
		try {
			process = rt.exec(commands);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			BufferedReader readerError = new BufferedReader(new InputStreamReader(
					process.getErrorStream()));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line).append(System.getProperty("line.separator"));
			}
			StringBuilder strError = new StringBuilder();
			String lineError = null;
			while ((lineError = readerError.readLine()) != null) {
				strError.append(lineError).append(System.getProperty("line.separator"));
			}
			if (str.toString().contains("LsaAddAccountRights passed")) {
				return true;
			} else {
				IALog.log(strError.toString());
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}
	/**
	 * Undoes createUser from values read back from the config file; the map argument is not read.
	 * It returns true when createuser is anything but "true", since no account was made; otherwise
	 * it returns whether deleteUser removed the account.
	 */
	public boolean removeUser(HashMap<String, String> allCFSettingsAsked) {
		String domainName = readWritePropertiesFile.readPropertiesFile("domainname", PROPERTIES_FILE);
		String username =  readWritePropertiesFile.readPropertiesFile("username",
				PROPERTIES_FILE);
		String createUser = readWritePropertiesFile.readPropertiesFile("createuser",PROPERTIES_FILE);
		if(createUser.contentEquals("true")){
			if(deleteUser(username,domainName))
				return true;
		}
		else{
			return true;
		}
		return false;
	
	}
	/**
	 * domainname is not passed to the command; success means the account no longer appears in a
	 * fresh net user listing, and both outputs are logged only when it still does.
	 */
	private boolean deleteUser(String username, String domainname) {
		String[] commands = new String[] { "net", "user", username, "/DELETE" };
		Runtime rt = Runtime.getRuntime();
		Process process;
		try {
			process = rt.exec(commands);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			BufferedReader error = new BufferedReader(new InputStreamReader(
					process.getErrorStream()));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line).append(System.getProperty("line.separator"));
			}
			StringBuilder strError = new StringBuilder();
			String lineError = null;
			while ((lineError = error.readLine()) != null) {
				strError.append(lineError).append(System.getProperty("line.separator"));
			}
			if(checkUserExists(username)){
				IALog.log(str.toString());
				IALog.log(strError.toString());
				return false;
			}
			else{
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Apache counterpart of removeUser, reading apacheDomain, apacheUsername and createuserapache
	 * from the file and deleting only when createuserapache is "true".
	 */
	public boolean removeUserApache(HashMap<String, String> allCFSettingsAsked) {
		String domainName = readWritePropertiesFile.readPropertiesFile("apacheDomain", PROPERTIES_FILE);
		String username =  readWritePropertiesFile.readPropertiesFile("apacheUsername",
				PROPERTIES_FILE);
		String createuser = readWritePropertiesFile.readPropertiesFile("createuserapache",PROPERTIES_FILE);
		if(createuser.contentEquals("true")){
			if(deleteUser(username,domainName))
				return true;
		}
		else{
			return true;
		}
		return false;
	}
}
