/*
 * Checks whether the given account details can be used on Windows, Unix (including Solaris) and
 * macOS by creating the account and its group with operating-system commands, then removing them
 * again. Each public entry point first asks whether the group and the user already exist, and
 * cleans up only what it created itself, so accounts that were already there stay in place. Every
 * helper starts a process through Runtime.exec and reads standard output to its end before reading
 * standard error. Success is judged by re-running an existence check or by whether anything
 * reached standard error, never by the exit code. Unix and macOS commands run through /bin/bash
 * -c, with each caller-supplied value wrapped by shellQuote, and outcomes and captured output go
 * to IALog.
 */
package com.adobe.coldfusion.lockdown.prerequisites;

import com.adobe.utils.IALog;
import com.adobe.utils.OSCheck;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class verifies that the provided user details can be used.
 * If the user does not exist, this class tries to create it (and its group where needed)
 * and then deletes what it created again.
 */
public class CreateUser {
	
	/**
	 * These labels become the useradd comment field (-c) when userFor matches "coldfusion" or
	 * "apache" case-insensitively; any other value leaves the label empty.
	 */
	private static final String USERLABEL_COLDFUSION = "ColdFusion";
	private static final String USERLABEL_APACHE = "Apache";
	
	/**
	 * Tries to create a user named @username with @password as its given password.
	 * This method first checks if the user already exists; if not, it tries to create the user
	 * and deletes it again once the creation succeeded.
	 */
	public boolean createUserWindows(String username, String password, String domainName) {
		// An account that already exists counts as usable without its password being tried;
		// otherwise the result is whether createNewUser could both create and delete it.
		if(checkUserWindows(username)) {
			IALog.log("User already exists");
			return true;
		}
		else {
			if(createNewUser(username, password))
				return true;
			else {
				IALog.log("Failed to create the user");
				return false;
			}
		}
		
	}
	
	private boolean createNewUser(String username, String password) {
		IALog.log("Creating the user with username: " + username);
		// Each part is its own array element, so no shell splits or interprets the values;
		// String.valueOf turns a null username or password into the literal text "null".
		String commands[] = {"net", "user", "/add", String.valueOf(username), String.valueOf(password)};
		Runtime rt = Runtime.getRuntime();
		try {
			Process process = rt.exec(commands);
			// net asks whether to go on when the password is longer than 14 characters; its default
			// answer, Y, is written to the input, which is then closed so no question waits on it.
			OutputStream answer = process.getOutputStream();
			answer.write(("Y" + System.getProperty("line.separator")).getBytes());
			answer.close();
			// Both streams are collected in full only so they can be logged if the account does
			// not show up afterwards.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			
			BufferedReader readerError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null){
				str.append(line).append(System.getProperty("line.separator"));
			}
			
			StringBuilder strError = new StringBuilder();
			String lineError = null;
			while ((lineError = readerError.readLine()) != null){
				strError.append(lineError).append(System.getProperty("line.separator"));
			}
			
			// Creation is confirmed by listing the accounts again rather than by the exit status
			// of net. A found account is removed at once, so true means both creation and deletion
			// took effect and the machine is left as it was.
			if(checkUserWindows(username)) {
				IALog.log("User created successfully!");
				if(deleteUserWindows(username)) {
					IALog.log("User deleted successfully");
					IALog.log("User credentials correct");
					return true;
				}
				else
					return false;
			}
			else {
				IALog.log("Creating User Input log: ");
				IALog.log(str.toString());
				IALog.log("Creating User Error log: ");
				IALog.log(strError.toString());
				return false;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Decides whether an account exists by parsing the table printed by "net user" and comparing
	 * every name in it with the given one.
	 */
	private boolean checkUserWindows(String username) {
		String commands[] = {"cmd", "/C", "net user"};
		ArrayList<String> allRequiredLines = new ArrayList<>();
		Runtime rt = Runtime.getRuntime();
		try {
			Process process = rt.exec(commands);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			// startLine flips on the first line read, so exactly one header line is skipped.
			boolean startLine = false;
			while((line = reader.readLine()) != null) {
				if(!startLine) {
					startLine = true;
					continue;
				}
				// Blank lines are dropped, so that the removal below takes the last non-empty
				// line, which is treated as a trailer rather than a row of names.
				if(line.length() > 0)
					allRequiredLines.add(line + System.getProperty("line.separator"));
			}
			if(allRequiredLines.size() > 0)
				allRequiredLines.remove(allRequiredLines.size() -1);
			
		} catch (IOException e) {
			// If the command cannot be run, the list stays empty and the method reports the user
			// as absent.
			e.printStackTrace();
		}
		
		if(allRequiredLines.size() > 0) {
			for(String eachLine : allRequiredLines) {
				// Names in a row are separated by runs of two or more spaces, so "Admin
				// Guest" becomes "Admin#Guest" and then ["Admin", "Guest"]; a single space inside
				// a name is kept.
				String regex = " {2,}";
				String usernames = eachLine.replaceAll(regex, "#");
				String[] names = usernames.split("#");
				for(String name : names) {
					// The match is exact and case-sensitive after trimming off the padding and the
					// appended line separator.
					if(name.trim().contentEquals(username))
						return true;
				}
			}
		}
		else
			return false;
		return false;
	}
	
	/**
	 * Deletion is judged only by the account no longer being listed; standard output is logged on
	 * success and standard error on failure.
	 */
	private boolean deleteUserWindows(String username) {
		String commands[] = {"net", "user", String.valueOf(username), "/DELETE"};
		StringBuilder strError = new StringBuilder();
		StringBuilder str = new StringBuilder();
		Runtime rt = Runtime.getRuntime();
		try {
			Process process = rt.exec(commands);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String line = null;
			while ((line = reader.readLine()) != null){
				str.append(line).append(System.getProperty("line.separator"));
			}
			
			String lineError = null;
			while((lineError = error.readLine()) != null) {
				strError.append(lineError).append(System.getProperty("line.separator"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(!checkUserWindows(username)) {
			IALog.log(str.toString());
			return true;
		}
		else {
			IALog.log(strError.toString());
			return false;
		}
	}
	
	//quotes a value so bash treats it as one literal argument
	private static String shellQuote(String value) {
		// Each embedded quote closes the quoted run, adds an escaped quote and reopens it, so
		// O'Brien becomes 'O'\''Brien'; a null value becomes 'null'.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
	
	/**
	 * creating a user on linux
	 */
	public boolean createUserLinux(String username, String password, String groupname, String userFor, boolean changePassword) {
		// These flags record only what this call created, so every cleanup path below removes
		// nothing that existed before.
		boolean userCreated = false, groupCreated = false;
		String[] commands = null;
		// userFor must not be null, since toLowerCase is called on it; an empty label is still
		// passed to useradd, quoted as ''.
		String userLabel = "";
		
		//this is a specific label for a particular user account
		if(userFor.toLowerCase().contentEquals("coldfusion"))
			userLabel = USERLABEL_COLDFUSION;
		else if(userFor.toLowerCase().contentEquals("apache"))
			userLabel = USERLABEL_APACHE;
		
		//check if group already exists
		IALog.log("Checking if group exists!");
		// The group has to exist before useradd -g can put the new user into it.
		if(!checkGroupExistsUnix(groupname)) {
			IALog.log("Group Doesn't exist. We will try creating the group now!");
			//group doesnt exist, so we are creating it.
			if(!createGroupUnix(groupname)) {
				IALog.log("Unable to create the group: " + groupname);
				return false;
			}
			else {
				IALog.log("Group created");
				groupCreated = true;
			}
		}
		
		//check if user already exists
		IALog.log("Checking if user exists");
		if(!checkUserExistsUnix(username)) {
			IALog.log("User doesn't exist. We will be creating a user now");
			//user doesnt exist, so we are creating it.
			if(!createUserUnix(username, groupname, userLabel)) {
				IALog.log("Unable to create the user: " + username);
				
				// When the user cannot be created, a group made by this call is removed so that
				// nothing is left behind.
				if(groupCreated)
					deleteGroupLinux(groupname);
				
				return false;
			}
			else {
				IALog.log("User created");
				userCreated = true;
			}
		}
		
		// On Solaris no password is set or checked; the method only creates and removes the
		// account.
		OSCheck.OSType ostype = OSCheck.getOperatingSystemType();
		if(!ostype.equals(OSCheck.OSType.Solaris)) {
			// Only an account made here is given the password, so an existing account keeps its own.
			if(changePassword && userCreated) {
				//will try changing the password
				IALog.log("Now checking if password given can be used");
				commands = new String[3];
				commands[0] = "/bin/bash";
				commands[1] = "-c";
				// chpasswd reads "user:password" from its input, which is written below, so the
				// password stays out of the command line.
				commands[2] = "chpasswd";
				Runtime rt = Runtime.getRuntime();
				try {
					Process proc = rt.exec(commands);
					OutputStream stdIn = proc.getOutputStream();
					// One "user:password" line is written, and closing the stream ends chpasswd's
					// input so it can finish and close its output, which the reads below wait for.
					stdIn.write((username + ":" + password + "\n").getBytes());
					stdIn.close();
					BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
					String op = null; 
					StringBuilder str = new StringBuilder();
					while ((op = stdInput.readLine()) != null){
						str.append(op).append(System.getProperty("line.separator"));
					}
					BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
					String opError = null;
					StringBuilder strError = new StringBuilder();
					while ((opError = stdError.readLine()) != null){
						strError.append(opError).append(System.getProperty("line.separator"));
					}
					
					// The password counts as accepted only when chpasswd wrote nothing to standard
					// error; its exit code is not read.
					if(strError.toString().length() == 0){
						IALog.log("Password correct");
						IALog.log("Deleting the user and group");
						if(userCreated)
							deleteUserLinux(username);
						if(groupCreated)
							deleteGroupLinux(groupname);
						return true;
					}
					else {
						if(strError.toString().length() > 0) {
							IALog.log("ERROR LOG: ");
							IALog.log(strError.toString());
						}
						if(str.toString().length() > 0) {
							IALog.log("INPUT LOG: ");
							IALog.log(str.toString());
						}
						
						// The account and group are removed after a rejected password too, so a
						// failed check leaves the machine as it was.
						if(userCreated)
							deleteUserLinux(username);
						if(groupCreated)
							deleteGroupLinux(groupname);
						
						return false;
					}
					
				} catch (IOException e) {
					e.printStackTrace();
					// An I/O failure while running chpasswd is treated as a failed check, with the
					// same cleanup.
					if(userCreated)
						deleteUserLinux(username);
					if(groupCreated)
						deleteGroupLinux(groupname);
					return false;
				}
			}
			else {
				//not assigning any password as it is not provided, or the account already existed
				IALog.log("Not assigning any password to the user as it has not been provided");
				IALog.log("Deleting the user and group");
				if(userCreated)
					deleteUserLinux(username);
				if(groupCreated)
					deleteGroupLinux(groupname);
				// Reports success without any password check, whether the account was created and
				// removed here or already existed.
				return true;
			}
		}
		else {
			//on Solaris the password is not checked
			IALog.log("Deleting the user and group");
			if(userCreated)
				deleteUserLinux(username);
			if(groupCreated)
				deleteGroupLinux(groupname);
			return true;
		}
	}

	/**
	 * Adds the user with the given primary group and label; off Solaris -M skips the home
	 * directory and /sbin/nologin is the shell, while the Solaris form has no -M and uses
	 * /usr/bin/false.
	 */
	private boolean createUserUnix(String username, String groupname, String userLabel) {
		String[] commands = null;
		OSCheck.OSType ostype = OSCheck.getOperatingSystemType();
		if(!ostype.equals(OSCheck.OSType.Solaris)) {
			commands = new String[3];
			commands[0] = "/bin/bash";
			commands[1] = "-c";
			commands[2] = "useradd -g " + shellQuote(groupname) + " -s /sbin/nologin -M -c " + shellQuote(userLabel) + " " + shellQuote(username); 
		}
		else {
			commands = new String[3];
			commands[0] = "/bin/bash";
			commands[1] = "-c";
			commands[2] = "useradd -g " + shellQuote(groupname) + " -s /usr/bin/false -c " + shellQuote(userLabel) + " " + shellQuote(username); 
		}
			
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null){
				str.append(op).append(System.getProperty("line.separator"));
			}
			
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			String opError = null;
			StringBuilder strError = new StringBuilder();
			while ((opError = stdError.readLine()) != null){
				strError.append(opError).append(System.getProperty("line.separator"));
			}
			
			// The result comes from asking id for the user again; the captured output is logged
			// only when the user is still missing.
			if(checkUserExistsUnix(username)) {
				return true;
			}
			else {
				if(strError.toString().length() > 0) {
					IALog.log("ERROR LOG: ");
					IALog.log(strError.toString());
				}
				if(str.toString().length() > 0) {
					IALog.log("INPUT LOG: ");
					IALog.log(str.toString());
				}
			}
		} catch (IOException e) {
			// A failure to run the command falls through to false.
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Runs groupadd and confirms the result through checkGroupExistsUnix, logging captured output
	 * only when the group is still missing.
	 */
	private boolean createGroupUnix(String groupname) {
		String[] commands = new String[3];
		commands[0] = "/bin/bash";
		commands[1] = "-c";
		commands[2] = "groupadd " + shellQuote(groupname);
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null){
				str.append(op).append(System.getProperty("line.separator"));
			}
			
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			String opError = null;
			StringBuilder strError = new StringBuilder();
			while ((opError = stdError.readLine()) != null){
				strError.append(opError).append(System.getProperty("line.separator"));
			}
			
			if(checkGroupExistsUnix(groupname)) {
				return true;
			}
			else {
				if(strError.toString().length() > 0) {
					IALog.log("ERROR LOG: ");
					IALog.log(strError.toString());
				}
				if(str.toString().length() > 0) {
					IALog.log("INPUT LOG: ");
					IALog.log(str.toString());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	//using the 'id' command to check if a user exists
	private boolean checkUserExistsUnix(String username) {
		String[] commands = new String[3];
		commands[0] = "/bin/bash";
		commands[1] = "-c";
		commands[2] = "id -u " + shellQuote(username);
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null){
				str.append(op).append(System.getProperty("line.separator"));
			}
			
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			String opError = null;
			StringBuilder strError = new StringBuilder();
			while ((opError = stdError.readLine()) != null){
				strError.append(opError).append(System.getProperty("line.separator"));
			}
			
			
			// Any non-empty output counts as found, and both captured streams are then logged
			// before returning true.
			if(str.toString().length() == 0) {
				return false;
			}
			else {
				if(strError.toString().length() > 0) {
					IALog.log("ERROR LOG: ");
					IALog.log(strError.toString());
				}
				if(str.toString().length() > 0) {
					IALog.log("INPUT LOG: ");
					IALog.log(str.toString());
				}
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * getent prints matching entries as name:password:gid:members, and an entry counts only when
	 * its first field equals the name exactly.
	 */
	private boolean checkGroupExistsUnix(String groupname) {
		String[] commands = new String[3];
		commands[0]= "/bin/bash";
		commands[1] = "-c";
		commands[2] = "getent group " + shellQuote(groupname);
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null){
				// contains is only a quick filter: searching for "cf" passes the line
				// "cfusers:x:1001:", but its first field "cfusers" does not equal "cf", so it is
				// not counted.
				if(op.trim().contains(groupname)) {
					String groupHere = op.trim();
					// The method returns on the first exact match, before standard error is read;
					// otherwise it logs whatever was captured and returns false.
					if(groupHere.split(":")[0].contentEquals(groupname))
						return true;
				}
				str.append(op).append(System.getProperty("line.separator"));
			}
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			String opError = null;
			StringBuilder strError = new StringBuilder();
			while ((opError = stdError.readLine()) != null){
				strError.append(opError).append(System.getProperty("line.separator"));
			}
			
			if(strError.toString().length() > 0) {
				IALog.log("ERROR LOG: ");
				IALog.log(strError.toString());
			}
			if(str.toString().length() > 0) {
				IALog.log("INPUT LOG: ");
				IALog.log(str.toString());
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Runs groupdel and reports success when checkGroupExistsUnix no longer finds the group;
	 * otherwise logs the captured output.
	 */
	private boolean deleteGroupLinux(String groupname) {
		String[] commands = new String[3];
		commands[0] = "/bin/bash";
		commands[1] = "-c";
		commands[2] = "groupdel " + shellQuote(groupname);
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null){
				str.append(op).append(System.getProperty("line.separator"));
			}
			
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			String opError = null;
			StringBuilder strError = new StringBuilder();
			while ((opError = stdError.readLine()) != null){
				strError.append(opError).append(System.getProperty("line.separator"));
			}
			
			if(!checkGroupExistsUnix(groupname))
				return true;
			else {
				IALog.log("Failed to delete the group");
				if(strError.toString().length() > 0) {
					IALog.log("ERROR LOG: ");
					IALog.log(strError.toString());
				}
				if(str.toString().length() > 0) {
					IALog.log("INPUT LOG: ");
					IALog.log(str.toString());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Runs userdel and reports success when id no longer finds the user; otherwise logs the
	 * captured output.
	 */
	private boolean deleteUserLinux(String username) {
		String[] commands = new String[3];
		commands[0] = "/bin/bash";
		commands[1] = "-c";
		commands[2] = "userdel " + shellQuote(username);
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null){
				str.append(op).append(System.getProperty("line.separator"));
			}
			
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			String opError = null;
			StringBuilder strError = new StringBuilder();
			while ((opError = stdError.readLine()) != null){
				strError.append(opError).append(System.getProperty("line.separator"));
			}
			
			if(!checkUserExistsUnix(username))
				return true;
			else {
				IALog.log("Failed to delete the user");
				if(strError.toString().length() > 0) {
					IALog.log("ERROR LOG: ");
					IALog.log(strError.toString());
				}
				if(str.toString().length() > 0) {
					IALog.log("INPUT LOG: ");
					IALog.log(str.toString());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * create the user on mac machine
	 */
	public boolean createNewUserMac(String username, String password, String groupname, String adminUserUsername, String adminUserPassword) {
		// These flags are set only for a group or user that was there before the call, so cleanup
		// removes only what this call created.
		boolean groupExists = false, userExists = false;
		if(!checkGroupExistsMac(groupname)) {
			//group doesnt exist. We will be creating the group now!
			IALog.log("Group doesn't exist. We will be creating it now!");
			if(!createGroupMac(groupname)) {
				//group creation failed
				IALog.log("Failed to create group");
				return false;
			}
			else {
				IALog.log("Group created successfully");
			}
		}
		else {
			//group exists
			groupExists = true;
		}
		
		if(!checkUserExistsMac(username)) {
			//need to create user
			IALog.log("User doesn't exist. We will be creating it now!");
			if(!createUserMac(username, password, adminUserUsername, adminUserPassword)) {
				// A group created here is removed again when the user cannot be created.
				if(!groupExists)
					deleteGroupMac(groupname);
				
				IALog.log("Failed to create user");
				
				return false;
			}
			else {
				IALog.log("User created successfully");
			}
		}
		else {
			//user exists
			userExists = true;
		}
		
		//have to delete the users now to clean up
		IALog.log("Creation of users successful. Now deleting the users before proceeding forward");
		// The user is removed before the group; the return values of both deletions are not
		// checked, so the messages are logged either way.
		if(!userExists) {
			deleteUserMac(username);
			IALog.log("User deleted");
		}
		
		
		if(!groupExists) {
			deleteGroupMac(groupname);
			IALog.log("Group deleted");
		}
		
		IALog.log("User creation details correct.");
		return true;
	}
	
	/**
	 * When the command ran, success means dscl wrote nothing to standard error; "error" is read
	 * only after status is "true", the only case in which it is set.
	 */
	private boolean deleteGroupMac(String groupname) {
		String[] commands = new String[3];
		commands[0] = "/bin/bash";
		commands[1] = "-c";
		commands[2] = "dscl . -delete /Groups/" + shellQuote(groupname);
		HashMap<String,String> deletedGroup = runWithReturnErrorAndInput(commands);
		if(deletedGroup.get("status").contentEquals("true")) {
			if(deletedGroup.get("error").length() > 0)
				return false;
			else
				return true;
		}
		else
			return true;
	}
	
	/**
	 * Same rule as deleteGroupMac: once the command has run, any text on standard error means the
	 * user was not deleted.
	 */
	private boolean deleteUserMac(String username) {
		String[] commands = new String[3];
		commands[0] = "/bin/bash";
		commands[1] = "-c";
		commands[2] = "dscl . -delete /Users/" + shellQuote(username);
		HashMap<String,String> deletedGroup = runWithReturnErrorAndInput(commands);
		if(deletedGroup.get("status").contentEquals("true")) {
			if(deletedGroup.get("error").length() > 0)
				return false;
			else
				return true;
		}
		else
			return true;
	}
	
	/**
	 * Uses the same id -u check as on Unix, but through runWithReturnErrorAndInput, so a failure
	 * to run the command reads as the user being absent.
	 */
	private boolean checkUserExistsMac(String username) {
		String[] commands = new String[3];
		commands[0] = "/bin/bash";
		commands[1] = "-c";
		commands[2] = "id -u " + shellQuote(username);
		HashMap<String, String> userExists = runWithReturnErrorAndInput(commands);
		
		if(userExists.get("status").contentEquals("true")) {
			if(userExists.get("input").length() > 0) {
				return true;
			}
			else
				return false;
		}
		else
			return false;
	}

	/**
	 * dscl lists one group name per line, and a group counts only on an exact match after
	 * trimming; reading stops at the first match.
	 */
	private boolean checkGroupExistsMac(String groupname) {
		String[] commands = new String[3];
		commands[0] = "/bin/bash";
		commands[1] = "-c";
		commands[2] = "dscl . list /groups";
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;			
			while ((op = stdInput.readLine()) != null){
				if(op.trim().contentEquals(groupname)) {
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
	
	private boolean createUserMac(String username, String password, String adminUserUsername, String adminUserPassword) {
		// os.version must have at least two dot-separated numeric parts, since the first two are
		// parsed as major and minor.
		String osVersion = System.getProperty("os.version");
		String [] versionSplit = osVersion.split("\\.");
		String majorVersion = versionSplit[0];
		String minorVersion = versionSplit[1];
		String[] commands = null;
		
		IALog.log("OS Version is: " + osVersion);
		
		//10.13 and later need admin credentials
		if(Integer.parseInt(majorVersion) > 10 || (Integer.parseInt(majorVersion) == 10 && Integer.parseInt(minorVersion) >= 13)) {
			commands = new String[3];
			commands[0] = "/bin/bash";
			commands[1] = "-c";
			commands[2] = "sysadminctl -adminUser " + shellQuote(adminUserUsername) + " -adminPassword " + shellQuote(adminUserPassword)
					+ " -addUser " + shellQuote(username) + " -password " + shellQuote(password);
		}
		else {
			commands = new String[3];
			commands[0] = "/bin/bash";
			commands[1] = "-c";
			commands[2] = "sysadminctl -addUser " + shellQuote(username) + " -password " + shellQuote(password);
		}
		
		HashMap<String, String> createdUser = runWithReturnErrorAndInput(commands);
		
		// status is "false" only when the command could not be run or read; otherwise creation is
		// confirmed by checkUserExistsMac rather than by the command's output.
		if(createdUser.get("status").contentEquals("true")) {
			if(checkUserExistsMac(username)) {
				return true;
			}
			else {
				IALog.log("Error in creating the user");
				IALog.log("Error Logs: ");
				IALog.log(createdUser.get("error"));
				return false;
			}
		}
		else {
			return false;
		}
		
	}

	/**
	 * Success means the command ran and wrote nothing to standard error; the group's existence is
	 * not checked again.
	 */
	private boolean createGroupMac(String groupname) {
		String[] commands = new String[3];
		commands[0] = "/bin/bash";
		commands[1] = "-c";
		commands[2] = "dscl . create /Groups/" + shellQuote(groupname);
		
		HashMap<String,String> createdGroup = runWithReturnErrorAndInput(commands);
		
		if(createdGroup.get("status").contentEquals("true")) {
			if(createdGroup.get("error").length() > 0) {
				return false;
			}
			else {
				return true;
			}
		}
		else {
			return false;
		}
		
	}
	
	/**
	 * Runs a command and returns its collected output as a map. The "status" key is always set,
	 * but "input" and "error" are added only when status is "true", so callers read them only
	 * after checking status.
	 */
	private HashMap<String, String> runWithReturnErrorAndInput(String[] commands) {
		HashMap<String, String> returnValue = new HashMap<>();
		returnValue.put("status", "false");
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null){
				str.append(op).append(System.getProperty("line.separator"));
			}
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			String opError = null;
			StringBuilder strError = new StringBuilder();
			while ((opError = stdError.readLine()) != null){
				strError.append(opError).append(System.getProperty("line.separator"));
			}
			
			// status becomes "true" only after both streams were read to their end without an
			// IOException.
			returnValue.put("status", "true");
			returnValue.put("input", str.toString());
			returnValue.put("error", strError.toString());
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnValue;
	}
}
