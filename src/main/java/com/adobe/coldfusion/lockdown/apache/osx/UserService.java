/*
 * Creates, records and later removes the macOS service user and group for ColdFusion or Apache by
 * running `dscl`, `sysadminctl` and `id` through `/bin/bash -c`. Both public create methods follow
 * the same path: check the group, create it and give it a name, disabled password and gid, check
 * the user, create it, then add the user to the group. Each step's outcome comes from
 * `runWithReturnErrorAndInput` or a follow-up existence check. What was created goes into one
 * shared `Properties` object, and the whole object is saved to a file under the home directory
 * after each successful membership step. `removeGroupsAndUsers` reads those flags back and deletes
 * only what was created.
 */
package com.adobe.coldfusion.lockdown.apache.osx;

import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Stack;

public class UserService {

    /**
     * Install home directory; the settings file is resolved inside it.
     */
    private String HOME;
    private String PROPERTIES_FILE;
    /**
     * Shared by both create methods, so a save after the Apache step also writes the ColdFusion
     * keys set earlier in the same instance, plus any keys loaded from disk.
     */
    private Properties props;

    public UserService(String homeDir) {
        HOME = homeDir;
        // The file is read and written as `key=value` `Properties` text, not parsed as XML.
        PROPERTIES_FILE = HOME + File.separator + "config_coldfusion.xml";
        // Loading here means earlier keys survive, because each later save rewrites the file from
        // this object.
        props = createPropertiesObject(PROPERTIES_FILE);
    }

    /**
     * Creates the ColdFusion group and user if they do not exist yet and records what was created.
     */
    public boolean createGroupsAndUsers(String cfUsername, String cfGroupname, String cfPassword, String adminUsername, String adminPassword, String checkUserCreated, Stack<State> state) {

        // variable declaration
        boolean groupExists = false;
        // These flags mark accounts that existed before this call, so rollback deletes only what
        // this call created. `checkUserCreated` must be non-null.
        boolean userExists = false;

        IALog.log("Is the user already present: " + checkUserCreated);
        // Matching is case-insensitive on exactly "t" or "true". For example "TRUE" skips all
        // creation, while "yes" or "" runs it.
        if (!(checkUserCreated.toLowerCase().contentEquals("t") || checkUserCreated.toLowerCase().contentEquals("true"))) {
            // check if lockdown.cf.user exists and create, if not
            // check if lockdown.cf.group exists and create, if not

            // check if group exists, if not then create it
            if (!checkGroupExists(cfGroupname)) {
                IALog.log("Group doesn't exist. We will be creating it now!");
                if (!createGroupMac(cfGroupname)) {
                    IALog.log("Failed to create group");
                    return false;
                } else {
                    IALog.log("Group created successfully");
                    props.put("creategroup", "true");
                }

                // assign permissions to the new group and disable its password
                IALog.log("Giving proper permissions to group");
                // Runs only for a group made by this call. An existing group keeps its own name,
                // password and gid.
                if (!assignPermissionsToGroups(cfGroupname, cfPassword, "ColdFusion")) {
                    IALog.log("Failed to give appropriate permissions to the group");
                    return false;
                } else {
                    IALog.log("Proper permissions given to the user");
                }
            } else {
                props.put("creategroup", "false");
                groupExists = true;
            }

            // check if user exists, if not then create it
            if (!checkUserExists(cfUsername)) {
                IALog.log("User doesn't exist. We will be creating it now!");
                if (!createUserMac(cfUsername, cfPassword, adminUsername, adminPassword)) {
                    // If user creation fails, the group is deleted only when this call created it.
                    // An existing group is left alone.
                    if (!groupExists) {
                        deleteGroupMac(cfGroupname);
                    }
                    IALog.log("Failed to create user");
                    return false;
                } else {
                    IALog.log("User created successfully");
                    props.put("createuser", "true");
                }
            } else {
                props.put("createuser", "false");
                userExists = true;
            }

            //Assign user to group
            boolean assigned;
            IALog.log("Assigning the user to group");
            // Runs even when both accounts already existed, so membership is always checked or
            // added.
            assigned = assignUserToGroupMac(cfUsername, cfGroupname);
            if (!assigned) {
                IALog.log("Failed to assign user to group");
                // Rollback order is user first, then group. Deleting the group first could leave
                // the new user pointing at a missing group record.
                if (!userExists) {
                    deleteUserMac(cfUsername);
                }
                if (!groupExists) {
                    deleteGroupMac(cfGroupname);
                }
                return false;
            } else {
                IALog.log("Successfully assigned the user to group");
                // The names and create flags reach disk only here, after membership succeeded. An
                // earlier failure returns false with nothing saved.
                props.put("newuser", cfUsername);
                props.put("newgroup", cfGroupname);
                writePropertiesFile(props);
            }
            // if everything done successfully
            state.push(State.createUser);
            return true;
        } else {
            // No accounts are touched and no state is pushed. The flags are set to "false" in
            // memory, and no save happens in this branch.
            IALog.log("User already exists, so proceeding ahead with the installation without creating a user!");
            props.put("createuser", "false");
            props.put("creategroup", "false");
            return true;
        }
    }

    /**
     * Creates the Apache group and user if they do not exist yet and records what was created.
     */
    public boolean createGroupsAndUsersApache(String apacheUsername, String apacheGroupname, String apachePassword, String adminUsername, String adminPassword, String checkApacheUserCreated, Stack<State> state) {

        // variable declaration
        boolean groupExists = false;
        // Mirrors the ColdFusion flow but uses the `*apache` property keys and pushes
        // `createUserForApache`, so both account pairs can be tracked side by side in the same
        // file.
        boolean userExists = false;

        IALog.log("Is the user already present: " + checkApacheUserCreated);
        if (!(checkApacheUserCreated.toLowerCase().contentEquals("t") || checkApacheUserCreated.toLowerCase().contentEquals("true"))) {
            // check if lockdown.cf.user exists and create, if not
            // check if lockdown.cf.group exists and create, if not

            // check if group exists, if not then create it
            if (!checkGroupExists(apacheGroupname)) {
                IALog.log("Group doesn't exist. We will be creating it now!");
                if (!createGroupMac(apacheGroupname)) {
                    IALog.log("Failed to create group");
                    return false;
                } else {
                    IALog.log("Group created successfully");
                    props.put("creategroupapache", "true");
                }

                // assign permissions to the new group and disable its password
                if (!assignPermissionsToGroups(apacheGroupname, apachePassword, "ColdFusion")) {
                    IALog.log("Failed to give appropriate permissions to the group");
                    return false;
                } else {
                    IALog.log("Proper permissions given to the user");
                }
            } else {
                props.put("creategroupapache", "false");
                groupExists = true;
            }

            // check if user exists, if not then create it
            if (!checkUserExists(apacheUsername)) {
                IALog.log("User doesn't exist. We will be creating it now!");
                if (!createUserMac(apacheUsername, apachePassword, adminUsername, adminPassword)) {
                    if (!groupExists) {
                        deleteGroupMac(apacheGroupname);
                    }
                    IALog.log("Failed to create user");
                    return false;
                } else {
                    IALog.log("User created successfully");
                    props.put("createuserapache", "true");
                }
            } else {
                props.put("createuserapache", "false");
                userExists = true;
            }

            //Assign user to group
            boolean assigned;
            IALog.log("Assigning the user to group");
            assigned = assignUserToGroupMac(apacheUsername, apacheGroupname);
            if (!assigned) {
                IALog.log("Failed to assign user to group");
                if (!userExists) {
                    deleteUserMac(apacheUsername);
                }
                if (!groupExists) {
                    deleteGroupMac(apacheGroupname);
                }
                return false;
            } else {
                IALog.log("Successfully assigned the user to group");
                // Saved under their own keys so a later uninstall can remove the Apache accounts
                // separately from the ColdFusion ones.
                props.put("apacheuser", apacheUsername);
                props.put("apachegroup", apacheGroupname);
                writePropertiesFile(props);
            }

            // if everything done successfully
            state.push(State.createUserForApache);
            return true;
        } else {
            IALog.log("User already exists, so proceeding ahead with the installation without creating a user!");
            props.put("createuserapache", "false");
            props.put("creategroupapache", "false");
            return true;
        }

    }

    /**
     * Runs three `dscl` steps in order: RealName, then passwd, then gid. A step whose command
     * could not be started (status "false") is skipped without failing. Any stderr text on a step
     * that ran stops the sequence and returns false.
     */
    private boolean assignPermissionsToGroups(String groupname, String password, String labelName) {
        // assign a display name to the group
        int groupID = getNextFreeGuid();
        // The gid is looked up before any change is made. The display name becomes the label plus
        // " Group", for example "ColdFusion Group".
        String[] commands = {"/bin/bash", "-c", "sudo dscl . create /Groups/" + shellQuote(groupname) + "  RealName " + shellQuote(labelName + " Group")};
        HashMap<String, String> runCommand = runWithReturnErrorAndInput(commands);
        if (runCommand.get("status").contentEquals("true")) {
            if (runCommand.get("error").length() > 0) {
                IALog.log("ERROR LOG ************");
                IALog.log(runCommand.get("error"));
                IALog.log("INPUT LOG ************");
                IALog.log(runCommand.get("input"));
                return false;
            } else {
                IALog.log(runCommand.get("input"));
                IALog.log("Assigned name to the group");
            }
        }

        // disable the password of the group
        commands = new String[]{"/bin/bash", "-c", "sudo dscl . create /Groups/" + shellQuote(groupname) + " passwd " + shellQuote("*")};
        // Setting passwd to "*" leaves the group with no usable password.
        runCommand = runWithReturnErrorAndInput(commands);
        if (runCommand.get("status").contentEquals("true")) {
            if (runCommand.get("error").length() > 0) {
                IALog.log("ERROR LOG ************");
                IALog.log(runCommand.get("error"));
                IALog.log("INPUT LOG ************");
                IALog.log(runCommand.get("input"));
                return false;
            } else {
                IALog.log(runCommand.get("input"));
                IALog.log("Disabled password for the group");
            }
        }

        // assign gid to the group
        commands = new String[]{"/bin/bash", "-c", "sudo dscl . create /Groups/" + shellQuote(groupname) + " gid " + groupID};
        // Uses the number found by `getNextFreeGuid` before the first step ran.
        runCommand = runWithReturnErrorAndInput(commands);
        if (runCommand.get("status").contentEquals("true")) {
            if (runCommand.get("error").length() > 0) {
                IALog.log("ERROR LOG ************");
                IALog.log(runCommand.get("error"));
                IALog.log("INPUT LOG ************");
                IALog.log(runCommand.get("input"));
                return false;
            } else {
                IALog.log(runCommand.get("input"));
                IALog.log("Assigned guid to the group");
            }
        }
        return true;
    }

    /**
     * Returns the lowest gid from 101 to 998 that no group uses, or 999 when all of them are
     * taken. For example, with 101, 102 and 104 in use it returns 103.
     */
    private Integer getNextFreeGuid() {
        int guid = 999;
        ArrayList<Integer> occupiedGuids = new ArrayList<Integer>();
        // `tr -s ' '` squeezes the padding runs to single spaces, so each line splits into name
        // and id. `sort` only orders the output and the search does not depend on it.
        String[] commands = {"/bin/bash", "-c", "dscl . list /Groups PrimaryGroupID | tr -s ' ' | sort -n -t ' ' -k2,2"};
        Runtime rt = Runtime.getRuntime();
        try {
            Process proc = rt.exec(commands);

            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String op = null;
            // read the output from the command
            while ((op = stdInput.readLine()) != null) {
                int occupiedGuid;
                // Field 1 after splitting on single spaces is the PrimaryGroupID, for example
                // "staff 20" gives 20.
                occupiedGuid = Integer.parseInt(op.split(" ")[1]);
                occupiedGuids.add(occupiedGuid);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        int requiredGuid;
        // If the listing failed with `IOException`, the list is empty and the loop returns 101.
        for (requiredGuid = 101; requiredGuid < 999; requiredGuid++) {
            if (!occupiedGuids.contains(requiredGuid)) {
                return requiredGuid;
            }
        }

        // Reached only when all 898 ids from 101 to 998 are taken.
        return guid;
    }

    /**
     * Returns false only when `dscl` wrote to stderr and the group is still listed. Stderr alone
     * is not treated as failure once the group is gone. A command that could not start returns
     * true.
     */
    private boolean deleteGroupMac(String groupname) {
        String[] commands = {"/bin/bash", "-c", "dscl . -delete /Groups/" + shellQuote(groupname)};
        HashMap<String, String> deletedGroup = runWithReturnErrorAndInput(commands);
        if (deletedGroup.get("status").contentEquals("true")) {
            if (deletedGroup.get("error").length() > 0) {
                if (checkGroupExists(groupname)) {
                    IALog.log(deletedGroup.get("error"));
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Same rule as group deletion, with `id -u` deciding whether the user is still present.
     */
    private boolean deleteUserMac(String username) {
        String[] commands = {"/bin/bash", "-c", "dscl . -delete /Users/" + shellQuote(username)};
        HashMap<String, String> deletedUser = runWithReturnErrorAndInput(commands);
        if (deletedUser.get("status").contentEquals("true")) {
            if (deletedUser.get("error").length() > 0) {
                if (checkUserExists(username)) {
                    IALog.log(deletedUser.get("error"));
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * `id -u` prints the numeric uid on stdout only for a known user. Because every output line
     * gets a separator appended, any uid makes `input` non-empty.
     */
    private boolean checkUserExists(String username) {
        String[] commands = {"/bin/bash", "-c", "id -u " + shellQuote(username)};
        HashMap<String, String> userExists = runWithReturnErrorAndInput(commands);
        if (userExists.get("status").contentEquals("true")) {
            if (userExists.get("input").length() > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Compares each trimmed group name with an exact, case-sensitive match. For example "cfgroup"
     * does not match "CFGroup" or "cfgroup2".
     */
    private boolean checkGroupExists(String groupname) {
        String[] commands = {"/bin/bash", "-c", "dscl . list /groups"};

        Runtime rt = Runtime.getRuntime();
        try {
            Process proc = rt.exec(commands);

            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String op = null;
            while ((op = stdInput.readLine()) != null) {
                if (op.trim().contentEquals(groupname)) {
                    return true;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Success is judged afterwards by `checkUserExists`, not by the tool's output, so stderr text
     * alone does not fail this step.
     */
    private boolean createUserMac(String username, String password, String adminUser, String adminPassword) {
        // check os version
        String osVersion = System.getProperty("os.version");
        String majorVersion, minorVersion;
        // Expects at least a major and a minor part, for example "10.12.6" or "11.2".
        String[] versionSplit = osVersion.split("\\.");
        majorVersion = versionSplit[0];
        minorVersion = versionSplit[1];
        String[] commands = null;
        IALog.log("OS Version is: " + osVersion);
        int major = Integer.parseInt(majorVersion);
        // Checks the version: "10.12.6" gives 10/12 and uses the form without admin credentials,
        // "10.13" or "10.15" uses admin credentials, and "11.2" takes the major > 10 branch.
        if (major > 10 || (major == 10 && Integer.parseInt(minorVersion) >= 13)) {
            // requires admin username and password
            commands = new String[]{"/bin/bash", "-c", "sysadminctl -adminUser " + shellQuote(adminUser) + " -adminPassword " + shellQuote(adminPassword) + " -addUser " + shellQuote(username) + " -password " + shellQuote(password)};
        } else {
            commands = new String[]{"/bin/bash", "-c", "sysadminctl -addUser " + shellQuote(username) + " -password " + shellQuote(password)};
        }

        // Passwords are single-quoted as bash words inside the `-c` string, so quotes in them
        // cannot split the command.
        HashMap<String, String> createdUser = runWithReturnErrorAndInput(commands);

        if (createdUser.get("status").contentEquals("true")) {
            if (this.checkUserExists(username)) {
                return true;
            } else {
                IALog.log("Error in creating the user");
                IALog.log(createdUser.get("error"));
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Creates only the bare group record. Name, password and gid are added later by
     * `assignPermissionsToGroups`.
     */
    private boolean createGroupMac(String groupname) {
        String[] commands = new String[]{"/bin/bash", "-c", "dscl . create /Groups/" + shellQuote(groupname)};
        HashMap<String, String> createdGroup = runWithReturnErrorAndInput(commands);
        if (createdGroup.get("status").contentEquals("true")) {
            // Any stderr output counts as failure here, with no existence re-check as there is in
            // deletion.
            if (createdGroup.get("error").length() > 0) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * append adds to the GroupMembership attribute; only when that prints to stderr is create
     * tried. The call succeeds if either command runs with empty stderr.
     */
    private boolean assignUserToGroupMac(String username, String groupname) {
        String[] commands = new String[]{"/bin/bash", "-c", "dscl . append /Groups/" + shellQuote(groupname) + " GroupMembership " + shellQuote(username)};
        String[] commandsAlternate = new String[]{"/bin/bash", "-c", "dscl . create /Groups/" + shellQuote(groupname) + " GroupMembership " + shellQuote(username)};
        HashMap<String, String> assignedUserToGroup = runWithReturnErrorAndInput(commands);

        if (assignedUserToGroup.get("status").contentEquals("true")) {
            if (assignedUserToGroup.get("error").length() > 0) {
                // The fallback `create` sets GroupMembership to just this user rather than adding
                // to it.
                assignedUserToGroup = runWithReturnErrorAndInput(commandsAlternate);
                if (assignedUserToGroup.get("status").contentEquals("true")) {
                    if (assignedUserToGroup.get("error").length() > 0) {
                        IALog.log("Error in assigning user: " + username + " to group: " + groupname);
                        IALog.log("ERROR LOG:");
                        IALog.log(assignedUserToGroup.get("error"));
                        IALog.log("INPUT LOG:");
                        IALog.log(assignedUserToGroup.get("input"));
                        return false;
                    } else {
                        IALog.log("Successfully assigned user: " + username + " to group: " + groupname);
                        return true;
                    }
                } else {
                    IALog.log("Error in assigning user: " + username + " to group: " + groupname);
                    IALog.log("No logs generated");
                    return false;
                }
            } else {
                IALog.log("Successfully assigned user: " + username + " to group: " + groupname);
                return true;
            }
        } else {
            IALog.log("Error in assigning user: " + username + " to group: " + groupname);
            IALog.log("No logs generated");
            return false;
        }
    }

    // wraps a value in single quotes so bash treats it as one literal word
    private static String shellQuote(String value) {
        // Each embedded quote closes the quoted word, adds a double-quoted quote and reopens it,
        // so "a'b" becomes 'a'"'"'b'. A null value becomes the literal word 'null' through
        // `String.valueOf`.
        return "'" + String.valueOf(value).replace("'", "'\"'\"'") + "'";
    }

    /**
     * Runs the command and returns its status, standard output ("input") and standard error ("error").
     */
    private HashMap<String, String> runWithReturnErrorAndInput(String[] commands) {
        // Status "true" means the process started and both streams were read to the end. The exit
        // code is never checked, so callers judge success from stderr or a follow-up check.
        HashMap<String, String> returnValue = new HashMap<>();
        // Stays "false" only on `IOException`. In that case "input" and "error" are absent, which
        // is why callers read them only after checking status.
        returnValue.put("status", "false");

        Runtime rt = Runtime.getRuntime();
        try {
            Process proc = rt.exec(commands);

            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String op = null;

            // read the output from the command
            StringBuilder str = new StringBuilder();
            // Stdout is read to its end before stderr is opened, so the call returns only after
            // the process has closed stdout.
            while ((op = stdInput.readLine()) != null) {
                str.append(op);
                str.append(System.getProperty("line.separator"));
            }

            // Each line, including the last, gets a line separator, so any stderr output at all
            // gives a non-empty string for callers to test.
            BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            String opError = null;
            StringBuilder strError = new StringBuilder();
            while ((opError = stdError.readLine()) != null) {
                strError.append(opError);
                strError.append(System.getProperty("line.separator"));
            }

            returnValue.put("status", "true");
            returnValue.put("input", str.toString());
            returnValue.put("error", strError.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return returnValue;
    }

    /**
     * Get properties object from the file
     */
    private Properties createPropertiesObject(String filePath) {
        // Missing file: creates it empty and returns empty `Properties`. A read failure is
        // printed, and whatever loaded before the failure is returned.
        File file = new File(filePath);
        Properties propsNew = new Properties();
        String encoding = "UTF-8";
        if (file.exists()) {
            InputStream is;
            try {
                is = new FileInputStream(filePath);
                // Decoded as UTF-8 rather than the ISO-8859-1 that `Properties.load(InputStream)`
                // would use.
                propsNew.load(new InputStreamReader(is, encoding));
                for (Enumeration<?> e = propsNew.propertyNames(); e.hasMoreElements();) {
                    Object o = e.nextElement();
                    String key = (String) o;
                    String value = propsNew.getProperty(key);
                    propsNew.setProperty(key, value);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return propsNew;
    }

    /**
     * Write the properties object to the properties file
     */
    private void writePropertiesFile(Properties props) {
        // Overwrites the whole file with every key currently in `props`. The `store` header
        // includes "Used Settings" and a timestamp comment.
        File configPath = new File(PROPERTIES_FILE);
        FileWriter writer;
        try {
            writer = new FileWriter(configPath);
            props.store(writer, "Used Settings");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flags are the "true"/"false" strings stored by the create methods. Matching is exact and
     * case-sensitive, so only "true" triggers a deletion.
     */
    public boolean removeGroupsAndUsers(String username, String groupname, String usercreated, String groupcreated) {
        // The user is removed before the group, matching the rollback order used during creation.
        if (usercreated.contentEquals("true")) {
            IALog.log("Deleting the user created during lockdown instalation");
            if (this.deleteUserMac(username)) {
                IALog.log("User deletion successful");
            } else {
                IALog.log("Failed to delete the user");
            }
        }

        if (groupcreated.contentEquals("true")) {
            IALog.log("Deleting the group created during lockdown instalation");
            if (this.deleteGroupMac(groupname)) {
                IALog.log("Group deletion successful");
            } else {
                IALog.log("Failed to delete the group");
            }
        }

        // Deletion failures are only logged. The result is true in every case, so callers cannot
        // detect a failed removal from it.
        return true;
    }
}
