/*
 * Creates a no-login account and its group for ColdFusion or for the Apache web server, and
 * removes them again on rollback. Each create method checks for the group with getent and adds it
 * with groupadd if it is missing. It then either adds a new account with useradd, setting its
 * password through chpasswd except on Solaris, or adds an existing account to the group with
 * usermod. The Properties loaded from config_coldfusion.xml record whether the group and user were
 * newly made; the file is saved and a State is pushed, and the remove methods later read those
 * flags so that they delete only what was created here. Values reach bash as positional
 * parameters, or on stdin for the password.
 */
package com.adobe.coldfusion.lockdown.core.linux;

import com.adobe.coldfusion.lockdown.apache.linux.LockDownApache;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.utils.IALog;
import com.adobe.utils.OSCheck;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Stack;

/**
 * This class creates users and groups.
 *
 */
public class CreateUser {
	
	/**
	 * Builds the settings path under homeDir and loads it once; all later puts change this
	 * in-memory copy, which is written back only at the end of a successful create.
	 */
	public CreateUser(String homeDir) {
		HOME = homeDir;
		PROPERTIES_FILE = HOME + File.separator + "config_coldfusion.xml"; //$NON-NLS-1$
		props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
	}

	private String HOME;	
	private String PROPERTIES_FILE;
	/**
	 * Shared by both create methods. The "already present" branches put flags without writing the
	 * file, so those flags reach disk only if a later create on this instance writes the file.
	 */
	private Properties props;	
	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();
	/**
	 * This method creates the group and users as inputted by the user
	 * @param username
	 * @param groupname
	 * @param password
	 * @param result tells whether this user has already been created ("t" or "true")
	 * @param state
	 * @return boolean
	 */
	public boolean createGroupsAndUsers(String username, String groupname, String password, String result, Stack<State> state) {
		IALog.log(Constants.CREATEUSER_START);
		IALog.log("Is the user already present: " + result); //$NON-NLS-1$
		// The check ignores case. Only "t" or "true" skips creation; any other value, including an
		// empty string, runs the full sequence, and a null result throws NullPointerException.
		if ((!(result.toLowerCase().contentEquals("t"))) && (!(result.toLowerCase().contentEquals("true")))){ //$NON-NLS-1$ //$NON-NLS-2$
			// True means the group existed before this call, which tells deleteGroup to leave it
			// in place during rollback.
			boolean cfGroupExists = false;
			IALog.log(Constants.CREATEUSER_CHECKUSER_START);
			String userLabel = "ColdFusion"; //$NON-NLS-1$
			// The group is settled first because useradd -g needs an existing group.
			if (groupExists(groupname) == false) {
				if (createGroup(groupname) == false) {
					IALog.log(Constants.CREATEUSER_CHECKUSER_FAIL);
					return false;
				}
				// This "true" flag is what later lets removeGroupsAndUsers run groupdel.
				props.put("creategroup","true"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				props.put("creategroup","false"); //$NON-NLS-1$ //$NON-NLS-2$
				cfGroupExists = true;
			}
			if (!checkUserExists(username)) {
				if (!createUser(username, password, groupname, userLabel)) {
					// Rollback after a failed useradd removes the group only if this call created
					// it.
					deleteGroup(cfGroupExists, groupname);
					return false;
				}
				props.put("createuser","true"); //$NON-NLS-1$ //$NON-NLS-2$
				IALog.log(Constants.CREATEUSER_CHECKUSER_SUCCESS);
			}
			else {
				props.put("createuser","false"); //$NON-NLS-1$ //$NON-NLS-2$
				// An existing account is put into the group with usermod -a -G, which appends the
				// group and keeps the account's other supplementary groups.
				if (!addUserToGroup(username, groupname)) {
					deleteGroup(cfGroupExists, groupname);
					return false;
				}
			}
			props.put("newuser",username); //$NON-NLS-1$
			props.put("newgroup",groupname); //$NON-NLS-1$
			// The file is written only after both steps succeed. The failure returns above leave
			// the file as it was, although props already holds the new group flag.
			readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
			// The State is pushed last, so the stack records createUser only for a completed step.
			state.push(State.createUser);
		}
		else {
			IALog.log("User already exists, so proceeding ahead with the installation without creating a user!"); //$NON-NLS-1$
			props.put("createuser","false"); //$NON-NLS-1$ //$NON-NLS-2$
			props.put("creategroup","false");			 //$NON-NLS-1$ //$NON-NLS-2$
		}
		return true;
	}
	/**
	 * This method creates the user for apache if no user exists
	 * @param username
	 * @param groupname
	 * @param password
	 * @param result
	 * @param state
	 * @return
	 */
	public boolean createGroupsAndUsersApache(String username, String groupname, String password, String result, Stack<State> state) {
		IALog.log(Constants.CREATEUSER_CHECKWEBSERVERUSER_START);
		IALog.log("Is the user already present: " + result); //$NON-NLS-1$
		if ((!(result.toLowerCase().contentEquals("t"))) && (!(result.toLowerCase().contentEquals("true")))){ //$NON-NLS-1$ //$NON-NLS-2$
			boolean wsusergroupexists = false;
			String userLabel = "ApacheUser"; //$NON-NLS-1$
			// This follows the same sequence as createGroupsAndUsers but uses the *apache keys, so
			// the two accounts roll back independently. Both methods share props and one file, so
			// each write also saves the other method's flags.
			if (groupExists(groupname) == false) {
				if (createGroup(groupname) == false) {
					IALog.log(Constants.CREATEUSER_CHECKUSER_FAIL);
					return false;
				}
				props.put("creategroupapache","true"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				props.put("creategroupapache","false"); //$NON-NLS-1$ //$NON-NLS-2$
				wsusergroupexists = true;
			}
			if (checkUserExists(username) == false) {
				if (!createUser(username, password, groupname, userLabel)) {
					deleteGroup(wsusergroupexists, groupname);
					return false;
				}
				
				props.put("createuserapache","true"); //$NON-NLS-1$ //$NON-NLS-2$
				IALog.log(Constants.CREATEUSER_CHECKWEBSERVERUSER_SUCCESS);
			}
			else {
				props.put("createuserapache","false"); //$NON-NLS-1$ //$NON-NLS-2$
				if (!addUserToGroup(username, groupname)) {
					deleteGroup(wsusergroupexists, groupname);
					return false;
				}
			}
			props.put("apacheuser",username); //$NON-NLS-1$
			props.put("apachegroup",groupname); //$NON-NLS-1$
			readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
			// This pushes a separate State value so that the Apache account can be undone apart
			// from the ColdFusion one.
			state.push(State.createUserForApache);
		}
		else {
			IALog.log("User already exists, so proceeding ahead with the installation without creating a user!"); //$NON-NLS-1$
			props.put("createuserapache","false"); //$NON-NLS-1$ //$NON-NLS-2$
			props.put("creategroupapache","false");		 //$NON-NLS-1$ //$NON-NLS-2$
		}
		return true;
	}
	
	/*
	 * Method to add a user to a particular group
	 */
	private boolean addUserToGroup (String username, String groupname) {
		LockDownApache lockDownApache = new LockDownApache();
		// The group comes before the user because usermod takes the group list first. Success is
		// judged only by runCommandWithReturnValue returning an empty string.
		String[] commands = {"/bin/bash", "-c", "usermod -a -G \"$1\" \"$2\"", "bash", groupname, username}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String returnedValuePassword = lockDownApache.runCommandWithReturnValue(commands);
		if (returnedValuePassword.length() == 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/*
	 * Method to delete a group if anything fails
	 */
	private boolean deleteGroup(boolean groupExists, String groupname) {
		IALog.log(Constants.CREATEUSER_REMOVEUSER_REMOVEGROUP_START);
		LockDownApache lockDownApache = new LockDownApache();
		// When the group predated the create call nothing is deleted and the result is still true,
		// so callers see a successful rollback.
		if (groupExists == false) {
			String[] commands = {"/bin/bash", "-c", "groupdel \"$1\"", "bash", groupname};			 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			String returnedValue = lockDownApache.runCommandWithReturnValue(commands);
			if (returnedValue.length() == 0) {
				IALog.log(Constants.CREATEUSER_REMOVEUSER_REMOVEGROUP_SUCCESS);
				return true;
			}
			else {
				IALog.log(Constants.CREATEUSER_REMOVEUSER_REMOVEGROUP_FAIL);
				return false;
			}
		}
		else {
			return true;
		}
	}
	
	/*
	 * Function which creates the user.
	 * The shell commands below take their values as positional parameters ($1, $2, ...)
	 * so that quotes or other shell characters in them are not interpreted.
	 */
	private boolean createUser(String username, String password, String groupname, String label) {
		IALog.log(Constants.CREATEUSER_CREATEUSER_MESSAGE);
		boolean userCreated = false;
		String[] commands = null;
		OSCheck.OSType ostype = OSCheck.getOperatingSystemType();
		// The account is made on non-Solaris systems with -M (no home directory) and shell
		// /sbin/nologin, and on Solaris with /usr/bin/false and no -M. The label becomes the
		// account comment through -c.
		if (!(ostype.equals(OSCheck.OSType.Solaris))) {
			commands = new String [] {"/bin/bash", "-c", "useradd -g \"$1\" -s /sbin/nologin -M -c \"$2\" \"$3\"", "bash", groupname, label, username}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		else {
			commands = new String [] {"/bin/bash", "-c", "useradd -g \"$1\" -s /usr/bin/false -c \"$2\" \"$3\"", "bash", groupname, label, username}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		Runtime runtime = Runtime.getRuntime();
		try {
			Process proc = runtime.exec (commands);
			BufferedReader stdInput = new BufferedReader(new 
				     InputStreamReader(proc.getInputStream()));
			String line = null;
			StringBuilder output = new StringBuilder();
			// Stdout is read to its end before stderr is read.
			while ((line = stdInput.readLine())!=null) {
				output.append(line);
				output.append(System.getProperty("line.separator"));  //$NON-NLS-1$
			}
			
			BufferedReader stdError = new BufferedReader(new 
				     InputStreamReader(proc.getErrorStream()));
			String errorLine = null;
			StringBuilder errorOutput = new StringBuilder();
			while ((errorLine = stdError.readLine())!= null) {
				errorOutput.append(errorLine);
				errorOutput.append(System.getProperty("line.separator"));  //$NON-NLS-1$
			}
						
			// Success is decided by rerunning checkUserExists, not by useradd's exit status; the
			// captured output is logged only when the user is still missing.
			if (checkUserExists(username) == false) {
				IALog.log("Failed to create the user"); //$NON-NLS-1$
				if (output.toString().length() > 0) {
					IALog.log("INPUT LOG: "); //$NON-NLS-1$
					IALog.log(output.toString());
				}
				if (errorOutput.toString().length() > 0) {
					IALog.log("ERROR LOG: "); //$NON-NLS-1$
					IALog.log(errorOutput.toString());
				}
				return false;
			}
			else {
				userCreated = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (userCreated == true) {
			// On Solaris no password is set, and the method returns true whatever password was
			// passed.
			if (!(ostype.equals(OSCheck.OSType.Solaris))) {
				// A null or empty password skips chpasswd, and the new account is left without a
				// password set here.
				if (((password != null) && !(password.isEmpty()))) {
					IALog.log(Constants.CREATEUSER_CREATEUSER_SETPASSWORD_START);
					commands = new String [] {"/bin/bash", "-c", "chpasswd"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					runtime = Runtime.getRuntime();
					try {
						Process proc = runtime.exec (commands);
						OutputStream stdIn = proc.getOutputStream();
						// chpasswd reads "name:password" lines from stdin, for example
						// "cfuser:pw\n". Closing the stream ends its input so that the reads below
						// can reach end of stream.
						stdIn.write((username + ":" + password + "\n").getBytes()); //$NON-NLS-1$ //$NON-NLS-2$
						stdIn.close();
						BufferedReader stdInput = new BufferedReader(new 
							     InputStreamReader(proc.getInputStream()));
						String line = null;
						StringBuilder output = new StringBuilder();
						while ((line = stdInput.readLine())!=null) {
							output.append(line);
							output.append(System.getProperty("line.separator"));  //$NON-NLS-1$
						}
						BufferedReader stdError = new BufferedReader(new 
							     InputStreamReader(proc.getErrorStream()));
						String errorLine = null;
						StringBuilder errorOutput = new StringBuilder();
						while ((errorLine = stdError.readLine())!= null) {
							errorOutput.append(errorLine);
							errorOutput.append(System.getProperty("line.separator"));  //$NON-NLS-1$
						}
						// Password success is judged by an empty stderr alone; stdout is only
						// logged when there is a failure.
						if (errorOutput.toString().length() == 0) {
							IALog.log("Password correct"); //$NON-NLS-1$
							IALog.log(Constants.CREATEUSER_CREATEUSER_SETPASSWORD_SUCCESS1 + username + Constants.CREATEUSER_CREATEUSER_SETPASSWORD_SUCCESS2);
						}
						else {
							IALog.log(Constants.CREATEUSER_CREATEUSER_SETPASSWORD_FAIL);
							if (errorOutput.toString().length() > 0) {
								IALog.log("ERROR LOG: "); //$NON-NLS-1$
								IALog.log(errorOutput.toString());
							}
							if (output.toString().length() > 0) {
								IALog.log("INPUT LOG: "); //$NON-NLS-1$
								IALog.log(output.toString());
							}
							return false;
						}
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				}					
			}
			return true;
		}
		else {
			return false;
		}
	}
	
	/*
	 * Function to check whether a user exists
	 */
	private boolean checkUserExists(String username) {
		IALog.log(Constants.CREATEUSER_CHECKGROUP_MESSAGE);
		// `id -u` prints the numeric uid when the account exists and nothing on stdout when it
		// does not, and only stdout emptiness decides the result.
		String[] commands = {"/bin/bash", "-c", "id -u \"$1\"", "bash", username}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		Runtime runtime = Runtime.getRuntime();
		try {
			Process proc = runtime.exec (commands);
			BufferedReader stdInput = new BufferedReader(new 
				     InputStreamReader(proc.getInputStream()));
			String line = null;
			StringBuilder output = new StringBuilder();
			while ((line = stdInput.readLine())!=null) {
				output.append(line);
				output.append(System.getProperty("line.separator"));  //$NON-NLS-1$
			}
			BufferedReader stdError = new BufferedReader(new 
				     InputStreamReader(proc.getErrorStream()));
			String errorLine = null;
			StringBuilder errorOutput = new StringBuilder();
			while ((errorLine = stdError.readLine())!= null) {
				errorOutput.append(errorLine);
				errorOutput.append(System.getProperty("line.separator"));  //$NON-NLS-1$
			}
			if (output.toString().length() == 0) {
				IALog.log(Constants.CREATEUSER_CREATEUSER_SUCCESS1);
				return false;
			}
			else {
				if (errorOutput.toString().length() > 0) {
					IALog.log("ERROR LOG: "); //$NON-NLS-1$
					IALog.log(errorOutput.toString());
				}
				if (output.toString().length() > 0) {
					IALog.log("INPUT LOG: "); //$NON-NLS-1$
					IALog.log(output.toString());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		IALog.log(Constants.CREATEUSER_CREATEUSER_SUCCESS3);
		return true;
	}
	
	/*
	 * Function which creates a group
	 */
	private boolean createGroup(String groupname) {
		// After groupadd runs, the group is verified by calling groupExists, and the captured
		// output is logged only if that check fails.
		IALog.log(Constants.CREATEUSER_CHECKGROUP_FAIL);
		String[] commands = {"/bin/bash", "-c", "groupadd \"$1\"", "bash", groupname};				 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		Runtime runtime = Runtime.getRuntime();
		try {
			Process proc = runtime.exec (commands);
			BufferedReader stdInput = new BufferedReader(new 
				     InputStreamReader(proc.getInputStream()));
			String line = null;
			StringBuilder output = new StringBuilder();
			while ((line = stdInput.readLine())!=null) {
				output.append(line);
				output.append(System.getProperty("line.separator"));  //$NON-NLS-1$
			}
			BufferedReader stdError = new BufferedReader(new 
				     InputStreamReader(proc.getErrorStream()));
			String errorLine = null;
			StringBuilder errorOutput = new StringBuilder();
			while ((errorLine = stdError.readLine())!= null) {
				errorOutput.append(errorLine);
				errorOutput.append(System.getProperty("line.separator"));  //$NON-NLS-1$
			}
			if (groupExists(groupname) == true) {
				IALog.log(Constants.CREATEUSER_CHECKGROUP_SUCCESS2);
				return true;
			}
			else {
				if (errorOutput.toString().length() > 0) {
					IALog.log(errorOutput.toString());
				}
				if (output.toString().length() > 0) {
					IALog.log(output.toString());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		IALog.log(Constants.CREATEUSER_CHECKGROUP_FAIL);
		return false;
	}
	
	/*
	 * Function to check whether the group already exists
	 */
	private boolean groupExists(String groupname) {
		IALog.log(Constants.CREATEUSER_CHECKGROUP_START);
		String[] commands;
		// getent group prints lines shaped like "name:x:gid:members" for a matching group.
		commands = new String [] {"/bin/bash", "-c", "getent group \"$1\"", "bash", groupname}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		Runtime runtime = Runtime.getRuntime();
		try {
			Process proc = runtime.exec (commands);
			BufferedReader stdInput = new BufferedReader(new 
				     InputStreamReader(proc.getInputStream()));
			String line = null;	
			StringBuilder output = new StringBuilder();
			while ((line = stdInput.readLine())!=null) {
				// contains is only a prefilter. The exact match on the first colon-separated field
				// stops a search for "cf" from accepting a line for "cfusers", which would split
				// to "cfusers" and fail contentEquals.
				if (line.trim().contains(groupname)) {
					String groupHere = line.trim();
					String[] splitOutput = groupHere.split(":");    //$NON-NLS-1$
					if(splitOutput[0].contentEquals(groupname)){
						IALog.log(Constants.CREATEUSER_CHECKGROUP_SUCCESS2);
						return true;
					}
				}
				// Lines that did not match are collected so they can be logged when the group is
				// not found.
				output.append(line);
				output.append(System.getProperty("line.separator"));  //$NON-NLS-1$
			}
			BufferedReader stdError = new BufferedReader(new 
				     InputStreamReader(proc.getErrorStream()));
			String errorLine = null;
			StringBuilder errorOutput = new StringBuilder();
			while ((errorLine = stdError.readLine())!= null) {
				errorOutput.append(errorLine);
				errorOutput.append(System.getProperty("line.separator"));  //$NON-NLS-1$
			}			
			if (errorOutput.toString().length() > 0) {
				IALog.log("ERROR LOG: "); //$NON-NLS-1$
				IALog.log(errorOutput.toString());
			}
			if (output.toString().length() > 0) {
				IALog.log("INPUT LOG: "); //$NON-NLS-1$
				IALog.log(output.toString());
			}	
		} catch (IOException e) {
			e.printStackTrace();
		}	
		IALog.log(Constants.CREATEUSER_CHECKGROUP_FAIL);
		return false;
	}
	
	/**
	 * This method removes the newly created user and group
	 * @param username
	 * @param groupname
	 * @return boolean
	 */
	public boolean removeGroupsAndUsers(String username, String groupname) {
		IALog.log(Constants.CREATEUSER_REMOVEUSER_START);
		String[] commands = null;
		LockDownApache lockDownApache = new LockDownApache();
		// The flags are read from the file, not from props, so they reflect the last write made by
		// a create method.
		String groupexists = readWritePropertiesFile.readPropertiesFile("creategroup", PROPERTIES_FILE);
		String userexists = readWritePropertiesFile.readPropertiesFile("createuser", PROPERTIES_FILE);
		// userdel runs before groupdel because groupdel refuses to remove a group that is still
		// some account's primary group.
		if (userexists.contentEquals("true")) {
			commands = new String[]{"/bin/bash", "-c", "userdel \"$1\"", "bash", username};
			String returnedValue = lockDownApache.runCommandWithReturnValue(commands);
			// A failed user deletion is not reported in the return value.
			if (returnedValue.length() == 0) {
				IALog.log(Constants.CREATEUSER_REMOVEUSER_SUCCESS);
			}
		}
		// The method returns true only when this installer created the group and groupdel returns
		// empty output. Every other path returns false, even if the user was deleted.
		if (groupexists.contentEquals("true")) {
			IALog.log(Constants.CREATEUSER_REMOVEUSER_REMOVEGROUP_START);
			commands = new String[]{"/bin/bash", "-c", "groupdel \"$1\"", "bash", groupname};
			String returnedValueGroupName = lockDownApache.runCommandWithReturnValue(commands);
			if (returnedValueGroupName.length() == 0) {
				IALog.log(Constants.CREATEUSER_REMOVEUSER_REMOVEGROUP_SUCCESS);
				return true;
			}
		}
		else {
			IALog.log(Constants.CREATEUSER_REMOVEUSER_REMOVEGROUP_FAIL);
		}
		return false;
	}
	
	/**
	 * Same steps as removeGroupsAndUsers, but it reads the "creategroupapache" and "createuserapache"
	 * flags.
	 */
	public boolean removeGroupsAndUsersApache(String username, String groupname) {
		IALog.log(Constants.CREATEUSER_REMOVEUSER_START);
		String[] commands = null;
		LockDownApache lockDownApache = new LockDownApache();
		// These read the Apache-specific flags written by createGroupsAndUsersApache; the deletion
		// order and return rules are the same as in removeGroupsAndUsers.
		String groupexists = readWritePropertiesFile.readPropertiesFile("creategroupapache", PROPERTIES_FILE);
		String userexists = readWritePropertiesFile.readPropertiesFile("createuserapache", PROPERTIES_FILE);
		if (userexists.contentEquals("true")) {
			commands = new String[]{"/bin/bash", "-c", "userdel \"$1\"", "bash", username};
			String returnedValue = lockDownApache.runCommandWithReturnValue(commands);
			if (returnedValue.length() == 0) {
				IALog.log(Constants.CREATEUSER_REMOVEUSER_SUCCESS);
			}
		}
		if (groupexists.contentEquals("true")) {
			IALog.log(Constants.CREATEUSER_REMOVEUSER_REMOVEGROUP_START);
			commands = new String[]{"/bin/bash", "-c", "groupdel \"$1\"", "bash", groupname};
			String returnedValueGroupName = lockDownApache.runCommandWithReturnValue(commands);
			if (returnedValueGroupName.length() == 0) {
				IALog.log(Constants.CREATEUSER_REMOVEUSER_REMOVEGROUP_SUCCESS);
				return true;
			}
		}
		else {
			IALog.log(Constants.CREATEUSER_REMOVEUSER_REMOVEGROUP_FAIL);
		}
		return false;
	}
}
