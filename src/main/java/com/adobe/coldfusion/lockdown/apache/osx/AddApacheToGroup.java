package com.adobe.coldfusion.lockdown.apache.osx;

import com.adobe.coldfusion.lockdown.apache.core.RestartServices;
import com.adobe.coldfusion.lockdown.apache.solaris.Constants;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.Stack;

/**
 * Switches the Apache run user and group and adds the Apache user to the ColdFusion group with
 * dscl. The lines it replaces are recorded in oldconfig.xml so removeApacheFromGroup can swap them
 * back.
 */
public class AddApacheToGroup {

	private String HOME;
	private String PROPERTIES_FILE;
	private Properties props;
	private static final String APACHE2_EVN_VALUES = "envvars";
	private static final String APACHE2_CONF_FILE = "apache2.conf";

	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

	public AddApacheToGroup(String homeDir) {
		HOME = homeDir;
		PROPERTIES_FILE = HOME + File.separator + "oldconfig.xml";
		// Every later write saves this whole object, so the keys it loaded here are written back
		// along with the new ones.
		props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
	}

	/**
	 * Add the apache user to groupname as provided by the user
	 *
	 * @param String apacheUsername - The apacheuser to be added in apache user group as specified by user
	 * @param String apacheGroupname - The user group in which apache users have to added as specified by user
	 * @param String cfGroupname - The user group under which the ColdFusion related users and resources belong
	 * @param String apacheScriptPath - Path to the script to stop and start Apache
	 * @param String apacheBinPath - The path to the Apache binary file
	 * @param String webserverConfFilePath - The path to the Apache http conf file
	 * @param Stack<State> - The state machine to keep a record of successful configuration changes
	 *
	 * @return boolean
	 * */
	@SuppressWarnings("static-access")
	public boolean addApacheToGroup(String apacheUsername, String apacheGroupname, String cfGroupname,
			String apacheScriptPath, String apacheBinPath, String webserverConfFilePath, Stack<State> state) {
		LockDownApache lockDownApache = new LockDownApache();
		RestartServices restartServices = new RestartServices();
		props.put("apacheusername", apacheUsername);
		props.put("systemgroupname", cfGroupname);
		String oldUserNameAttr = "";
		String oldGroupNameAttr = "";
		String newUserNameAttr = "";
		String newGroupNameAttr = "";
		String fileToChange = webserverConfFilePath;
		// Any path containing apache2.conf is treated as that layout, and the user and group are
		// edited in envvars in the same directory.
		if (webserverConfFilePath.contains(APACHE2_CONF_FILE)) {
			String envFilePath = new File(webserverConfFilePath).getParentFile().getAbsoluteFile() + File.separator
					+ APACHE2_EVN_VALUES;
			// The full matching line, or "NA", is kept and later used as the literal text to
			// replace.
			oldUserNameAttr = readConfFile(envFilePath, "export APACHE_RUN_USER=");
			oldGroupNameAttr = readConfFile(envFilePath, "export APACHE_RUN_GROUP=");
			newUserNameAttr = "export APACHE_RUN_USER=" + apacheUsername;
			newGroupNameAttr = "export APACHE_RUN_GROUP=" + apacheGroupname;
			fileToChange = envFilePath;
		} else {
			IALog.log(Constants.ADDAPACHETOGROUP_ADDUSER_MANUAL_GETCONFDIR_START);
			oldUserNameAttr = readConfFile(webserverConfFilePath, "User ");
			oldGroupNameAttr = readConfFile(webserverConfFilePath, "Group ");
			newUserNameAttr = "User " + apacheUsername;
			newGroupNameAttr = "Group " + apacheGroupname;
		}

		if (changeApacheGroupNameFromConfFile(fileToChange, oldUserNameAttr, newUserNameAttr, oldGroupNameAttr,
				newGroupNameAttr)) {
			IALog.log(Constants.ADDAPACHETOGROUP_ADDUSER_START + apacheUsername
					+ Constants.ADDAPACHETOGROUP_ADDUSER_START2 + cfGroupname);

			String[] commands = addToGroupCommand(cfGroupname, apacheUsername);

			String[] commandsAlternate = addToGroupCommandAlternate(cfGroupname, apacheUsername);

			// If append fails, create is tried. A failure of both is only logged, and the config
			// change and restart still go ahead.
			if (lockDownApache.runCommand(commands, "")) {
				IALog.log(Constants.ADDAPACHETOGROUP_ADDUSER_SUCCESS);
			} else if(lockDownApache.runCommand(commandsAlternate, "")) {
				IALog.log(Constants.ADDAPACHETOGROUP_ADDUSER_SUCCESS);
			} else {
				IALog.log(Constants.ADDAPACHETOGROUP_ADDUSER_FAIL);
			}

			IALog.log(Constants.RESTARTAPACHE_START);
			// Old and new lines are saved before the restart, so they are on disk for rollback
			// even if Apache fails to come back.
			props.put("oldUserNameAttr", oldUserNameAttr);
			props.put("oldGroupNameAttr", oldGroupNameAttr);
			props.put("newUserNameAttr", newUserNameAttr);
			props.put("newGroupNameAttr", newGroupNameAttr);
			readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
			if (restartServices.stopApacheUnix(apacheScriptPath)) {
				IALog.log("Sleeping for 5 seconds before attempting to start apache");
				try {
					// Apache is stopped, then given 5 seconds before it is started. An interrupt
					// only skips the rest of the wait.
					Thread.sleep(5000);
				} catch (InterruptedException  e) {
					e.printStackTrace();
				}
				IALog.log("Now starting apache");
				if (restartServices.startApacheUnix(apacheScriptPath)) {
					IALog.log(Constants.RESTARTAPACHE_SUCCESS);
					// The state is pushed only after a successful start, so a failed restart
					// leaves this step out of any rollback even though the file was already
					// changed.
					state.push(State.addApacheToGroup);
					return true;
				}
			}
		}
		IALog.log(Constants.ADDAPACHETOGROUP_ADDUSER_FAIL);
		return false;
	}

	// Returns the first line containing textToRead, or "NA" if none is found
	private String readConfFile(String fileToRead, String textToRead) {
		try {
			File file = new File(fileToRead);
			FileReader fileReader = new FileReader(file);

			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String line;

			while ((line = bufferedReader.readLine()) != null) {
				if (line.contains(textToRead)) {
					fileReader.close();
					return line;
				}
			}
			fileReader.close();
			return "NA";
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "NA";

	}

	/**
	 * Rewrites the file by replacing every literal occurrence of each old text. Line endings
	 * become the platform separator, and bytes are written in the default charset.
	 */
	private boolean changeApacheGroupNameFromConfFile(String fileToRead, String userNameToChange, String newUserName,
			String groupNameToChange, String newGroupName) {

		try {
			// input the file content to the StringBuffer "input"
			BufferedReader file = new BufferedReader(new FileReader(fileToRead));
			StringBuffer inputBuffer = new StringBuffer();
			String line;

			while ((line = file.readLine()) != null) {
				inputBuffer.append(line);
				inputBuffer.append(System.getProperty("line.separator"));
			}
			String inputStr = inputBuffer.toString();

			file.close();

			// change user name and group name

			inputStr = inputStr.replace(userNameToChange, newUserName);
			inputStr = inputStr.replace(groupNameToChange, newGroupName);

			// Opening the stream truncates the file, so the whole content must already be read
			// into inputStr.
			FileOutputStream fileOut = new FileOutputStream(fileToRead);
			fileOut.write(inputStr.getBytes());
			fileOut.close();
			IALog.log(Constants.ADDAPACHETOGROUP_READCONFFILE_SUCCESS);
			return true;
		} catch (Exception e) {
			IALog.log(Constants.ADDAPACHETOGROUP_READCONFFILE_FAIL);
			e.printStackTrace();
		}
		return false;
	}

	/**
	* Revert the Apache changes done to the user group for ColdFusion
	*
	* @return boolean
	* */

	public boolean removeApacheFromGroup() {
		LockDownApache lockDownApache = new LockDownApache();
		RestartServices restartServices = new RestartServices();

		/*
		 * Read the information from properties file
		 */
		String userName = readWritePropertiesFile.readPropertiesFile("apacheusername", PROPERTIES_FILE);
		String groupName = readWritePropertiesFile.readPropertiesFile("systemgroupname", PROPERTIES_FILE);
		String apacheScriptPath = readWritePropertiesFile.readPropertiesFile("webserverscriptpath", PROPERTIES_FILE);
		String apacheConfFilePath = readWritePropertiesFile.readPropertiesFile("webserverconffile", PROPERTIES_FILE);
		String fileToChange = apacheConfFilePath;
		// Derives the same envvars path as addApacheToGroup so that the same file is reverted.
		if (apacheConfFilePath.contains(APACHE2_CONF_FILE)) {
			fileToChange = new File(apacheConfFilePath).getParentFile().getAbsolutePath() + File.separator
					+ APACHE2_EVN_VALUES;
		}
		String oldUserNameAttr = readWritePropertiesFile.readPropertiesFile("oldUserNameAttr", PROPERTIES_FILE);
		String oldGroupNameAttr = readWritePropertiesFile.readPropertiesFile("oldGroupNameAttr", PROPERTIES_FILE);
		String newUserNameAttr = readWritePropertiesFile.readPropertiesFile("newUserNameAttr", PROPERTIES_FILE);
		String newGroupNameAttr = readWritePropertiesFile.readPropertiesFile("newGroupNameAttr", PROPERTIES_FILE);

		// New and old are swapped compared with lockdown, so the saved new lines are replaced by
		// the saved original lines.
		if (changeApacheGroupNameFromConfFile(fileToChange, newUserNameAttr, oldUserNameAttr, newGroupNameAttr,
				oldGroupNameAttr)) {

			IALog.log(Constants.RESTARTAPACHE_START);

			String[] commands = removeFromGroupCommand(userName, groupName);

			// The group removal must succeed before Apache is stopped. Otherwise false is
			// returned, although the config file has already been reverted.
			if (lockDownApache.runCommand(commands, "") && restartServices.stopApacheUnix(apacheScriptPath)) {
				// As in addApacheToGroup, Apache is given 5 seconds to let go of its port.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
				if (restartServices.startApacheUnix(apacheScriptPath)) {
					IALog.log(Constants.RESTARTAPACHE_SUCCESS);
					return true;
				}
			}
		}
		return false;
	}

	// The group commands are macOS ones; the Linux and Solaris classes give their own.
	protected String[] addToGroupCommand(String cfGroupname, String apacheUsername) {
		// User and group names go in as $1 and $2, with "bash" as $0, so the shell does not
		// parse them as code.
		String[] commands = { "/bin/bash", "-c",
				"dscl . append \"/Groups/$1\" GroupMembership \"$2\"", "bash", cfGroupname, apacheUsername };
		return commands;
	}

	protected String[] addToGroupCommandAlternate(String cfGroupname, String apacheUsername) {
		String[] commandsAlternate = { "/bin/bash", "-c",
				"dscl . create \"/Groups/$1\" GroupMembership \"$2\"", "bash", cfGroupname, apacheUsername };
		return commandsAlternate;
	}

	protected String[] removeFromGroupCommand(String userName, String groupName) {
		String[] commands = { "/bin/bash", "-c",
				"dseditgroup -o edit -d \"$1\" -t user \"$2\"", "bash", userName, groupName };
		return commands;
	}

}
