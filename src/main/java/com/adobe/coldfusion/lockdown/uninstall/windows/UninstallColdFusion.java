package com.adobe.coldfusion.lockdown.uninstall.windows;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/***
 * This class interprets the contents of properties file to restore contents of CF to the state before the lockdown
 * exercise
 *
 * The class makes use of the following classes: UninstallRegistryPermissions -> Functions to remove permissions made to
 * the registry settings of CF UninstallChangeLoginUsers -> Functions to restore login user of the CF Windows Service to
 * the same as before the lockdown exercise UninstallCFScriptsVDir -> Functions to undo changes made to the CFSCRIPTS
 * virtual directory in Internet Information Server (IIS) UninstallCFAdminSettings -> Functions to undo changes made to
 * CFAdmin settings UninstallShutdownPort -> Functions to undo changes made to shutdown port during lockdown
 */

public class UninstallColdFusion {
    String sep = File.separator;

    String HOME;

    String PROPERTIES_FILE;

    private static final String CREATEUSER_WINDOWS_ADDLOGONASASERVICE_MESSAGE = "LsaAddAccountRights passed";

    /**
     * This constructor leaves HOME and PROPERTIES_FILE unset. Only methods that do not use them,
     * such as getColdFusionVersion and getAllConnectors, fit this instance.
     */
    public UninstallColdFusion() {
        sep = File.separator;
    }

    public UninstallColdFusion(String homeDir) {
        this.sep = File.separator;
        HOME = homeDir;
        // All lockdown settings are read from this file, e.g. C:\home\config_coldfusion.xml for a
        // HOME of C:\home.
        PROPERTIES_FILE = HOME + sep + "config_coldfusion.xml";
    }

    /***
     * Function to uninstall lockdown by reading properties file
     *
     * @param websiteNameList                 - set of all website names (keys) and web roots
     * @param allCFUninstallationProperties - arguments passed to the uninstall api
     * @return true/false - if uninstall is performed successfully
     */
    public boolean uninstallColdFusionProperties(HashMap<String, String> websiteNameList,
            HashMap<String, String> allCFUninstallationProperties) {
        String newUser = allCFUninstallationProperties.get("newUser");
        String newPass = allCFUninstallationProperties.get("newPass");
        String newDomainName = allCFUninstallationProperties.get("newDomainName");

        // This is read before any step runs, while the properties file still exists.
        HashMap<String, String> configuredOldUserValues = readUsernameFromPropertiesFile();

        String adminUsername = allCFUninstallationProperties.get("adminUsername");
        String adminPassword = allCFUninstallationProperties.get("adminPassword");
        String adminPort = allCFUninstallationProperties.get("adminPort");

        // Read the settings stored during lockdown from the properties file
        String cfPath = readPropertiesFile("cfpath");
        String instanceName = readPropertiesFile("instancename");
        String userName = readPropertiesFile("username");
        String domainName = readPropertiesFile("domainname");
        String coldFusionServiceName = readPropertiesFile("coldFusionServiceName");
        String newCFScriptsSource = readPropertiesFile("cfscriptssourcenew");

        IALog.log("Giving logon as a service permission to the new user for running ColdFusion services");

        // give the logon as a service permission to the new user for running coldfusion services
        if (!givePermissionsToUserForServiceLogon(newDomainName, newUser)) {
            IALog.error("Unable to give logon as a service permission to the new user");
        } else
            IALog.log("Successfully given logon as a service permission to the new user");

        // changing the login users back to the new user
        IALog.log(Constants.CONFIGURE_CF_NEWUSER_START);
        UninstallChangeLoginUsers configureCFWithNewUser = new UninstallChangeLoginUsers();
        if (!configureCFWithNewUser.changeServiceLogonUsersForCF(cfPath, newUser, newPass, newDomainName, instanceName,
                coldFusionServiceName))
            IALog.error(Constants.CONFIGURE_CF_NEWUSER_FAIL);
        else
            IALog.log(Constants.CONFIGURE_CF_NEWUSER_SUCCESS);

        // The old lockdown user's registry permissions are removed only after the services stop
        // running as that user. Deleting that user comes after both steps.
        IALog.log(Constants.REGISTRYPERMISSIONS_REMOVE_START);
        UninstallRegistryPermissions uninstallRegistryPermissions = new UninstallRegistryPermissions(HOME);
        if (!uninstallRegistryPermissions.removeRegistryPermission(userName, cfPath, domainName, instanceName,
                coldFusionServiceName)) {
            IALog.error(Constants.REGISTRYPERMISSIONS_REMOVE_FAIL);
        } else {
            IALog.log(Constants.REGISTRYPERMISSIONS_REMOVE_SUCCESS);
        }

        // removing the user created during lockdown
        IALog.log(Constants.DELETEUSER_START);
        if (!deleteCreatedUser(configuredOldUserValues))
            IALog.error(Constants.DELETEUSER_FAIL);
        else
            IALog.log(Constants.DELETEUSER_SUCCESS);

        IALog.log(Constants.CONFIGURE_WEBROOT_START);
        if (!configureWebroot(websiteNameList, HOME, newUser, newDomainName)) {
            IALog.error(Constants.CONFIGURE_WEBROOT_FAIL);
        } else
            IALog.log(Constants.CONFIGURE_WEBROOT_SUCCESS);

        // applying permissions and inheritance on all folders where icacls changes were made
        IALog.log(Constants.RESTORE_FILE_SYSTEM_PERMISSIONS_START);
        if (!restorePermissionForFileSystem(HOME, cfPath, newUser, newDomainName))
            IALog.error(Constants.RESTORE_FILE_SYSTEM_PERMISSIONS_FAIL);
        else
            IALog.log(Constants.RESTORE_FILE_SYSTEM_PERMISSIONS_SUCCESS);

        // For each website, the CFSCRIPTS virtual directory is removed before cf_scripts is added
        // back. Both steps run per site, even when one of them fails.
        for (Map.Entry<String, String> entry : websiteNameList.entrySet()) {
            String websiteName = entry.getKey();
            // Remove and add the virtual directory for CFSCRIPTS
            IALog.log(Constants.VDIR_REMOVE_CFSCRIPTS_START);
            // The removal uses the source stored during lockdown ("cfscriptssourcenew"), not the
            // original one.
            if (!removeVirtualDirectoryForcfscripts(cfPath, websiteName, newCFScriptsSource))
                IALog.error(Constants.VDIR_REMOVE_CFSCRIPTS_FAIL);
            else
                IALog.log(Constants.VDIR_REMOVE_CFSCRIPTS_SUCCESS);

            // Add the cf_scripts virtual directory back
            IALog.log(Constants.VDIR_ADD_VDIR_CFSCRIPTS_START);
            if (!addVirtualDirectoryForcf_scripts(cfPath, websiteName))
                IALog.error(Constants.VDIR_ADD_VDIR_CFSCRIPTS_FAIL);
            else
                IALog.log(Constants.VDIR_ADD_VDIR_CFSCRIPTS_SUCCESS);
        }

        // restart CF
        if (restartCF(coldFusionServiceName))
            IALog.log("Successfully restarted ColdFusion");

        // Revert the settings of the original CFScripts Source
        String cfScriptsOriginalSource = readPropertiesFile("cfscriptssourceold");

        IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_START);
        // This and the CFAdmin restore run after the restart and take the admin credentials and
        // port. A failure here does not stop the steps after it.
        if (!revertCFScriptsSource(adminUsername, adminPassword, adminPort, cfScriptsOriginalSource, cfPath))
            IALog.error(Constants.REVERT_CFSCRIPTS_SOURCE_FAIL);
        else
            IALog.log(Constants.REVERT_CFSCRIPTS_SOURCE_SUCCESS);

        // Revert the CFAdmin settings changed during lockdown
        IALog.log(Constants.REVERT_CFADMIN_SETTINGS_START);
        if (!restoreCFAdminSettings(adminUsername, adminPassword, adminPort, HOME)) {
            IALog.error(Constants.REVERT_CFADMIN_SETTINGS_FAIL);
        } else
            IALog.log(Constants.REVERT_CFADMIN_SETTINGS_SUCCESS);

        // Restore shutdown port to original values
        IALog.log(Constants.RESTORE_SHUTDOWN_PORT_START);
        if (!restoreShutdownPort(cfPath, HOME, instanceName, coldFusionServiceName)) {
            IALog.error(Constants.RESTORE_SHUTDOWN_PORT_FAIL);
        } else
            IALog.log(Constants.RESTORE_SHUTDOWN_PORT_SUCCESS);

        // delete all backup files in the home directory
        IALog.log(Constants.DELETE_FILES_START);
        // This runs last because the earlier steps still read from HOME: the properties file, the
        // CF_FileSystemPermission and Folder_Authentication backups, and the files given to the
        // shutdown port and CFAdmin restorers.
        if (!deleteAllBackups())
            IALog.error(Constants.DELETE_FILES_FAIL);
        else
            IALog.log(Constants.DELETE_FILES_SUCCESS);

        IALog.log(Constants.LOCKDOWN_UNINSTALLATION_SUCCESS);

        // This always returns true. A failed step is only logged, and the remaining steps still
        // run.
        return true;
    }

    /***
     * Function to restore the shutdown port to the original
     *
     * @param cfPath              - location of the cfusion folder
     * @param homeDir             - location of the ia_coldfusion
     * @param instanceName        - instance name of the coldfusion
     * @param coldFusionServiceName - name of the coldfusion win service
     * @return true/false - if the restoring shutdown service is successful or not
     */
    public boolean restoreShutdownPort(String cfPath, String homeDir, String instanceName,
            String coldFusionServiceName) {
        // The shutdown port backup is located through homeDir, so this must run before
        // deleteAllBackups.
        UninstallShutdownPort uninstallShutdownPort = new UninstallShutdownPort(homeDir);
        if (uninstallShutdownPort.restoreShutdownPort(cfPath, instanceName, coldFusionServiceName)) {
            return true;
        }
        return false;
    }

    /***
     * Function to list the number of wsconfig directories in CF
     *
     * @param cfPath - location of the cfusion
     * @return number of connector directories, excluding the backup directory
     */
    public int getAllConnectors(String cfPath) {
        // The wsconfig folder sits beside cfusion, under config, so the path climbs one level from
        // cfPath.
        File directory = new File(cfPath + sep + ".." + File.separator + "config" + File.separator + "wsconfig");
        // get all the files from a directory
        File[] fList = directory.listFiles();
        int numberOfFolders = 0;

        // Only subdirectories are counted. The "backup" folder is excluded by exact name, and
        // plain files are ignored.
        for (File file : fList) {
            if (file.isDirectory()) {
                if (!file.getName().contentEquals("backup"))
                    numberOfFolders++;
            }
        }

        return numberOfFolders;
    }

    /***
     * Function to restore permissions changes made to the file system during the lockdown process
     *
     * @param homeDir       - location of the ia_coldfusion directory
     * @param cfPath        - location of the cfusion
     * @param newUser       - newuser
     * @param newDomainName - domain name of the user
     * @return true/false - if the restore events are successful or not
     */
    private boolean restorePermissionForFileSystem(String homeDir, String cfPath, String newUser, String newDomainName) {

        // cfPath must not be empty. A trailing slash or backslash is dropped so that joined paths
        // do not double the separator, e.g. "C:\CF\cfusion\" becomes "C:\CF\cfusion".
        String checkLastCharater = cfPath.substring(cfPath.length() - 1);
        if (checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
            cfPath = cfPath.substring(0, cfPath.length() - 1);

        String folder = homeDir + sep + "CF_FileSystemPermission";
        File folder_backup = new File(folder);
        File[] listOfFiles = folder_backup.listFiles();

        HashMap<String, String> mapForPermissionsRestoration = new HashMap<String, String>();

        String wsconfigPath = cfPath + sep + ".." + sep + "config" + sep + "wsconfig";

        for (int i = 0; i < listOfFiles.length; i++) {
            // Only files whose names contain "_connector.xml" are treated as connector backups.
            // The part before the first underscore names the wsconfig subfolder.
            if (listOfFiles[i].isFile() && listOfFiles[i].getName().contains("_connector.xml")) {
                String folderNumber = listOfFiles[i].getName().split("_")[0];
                // icacls /save stores entry names relative to the directory it was given, so
                // /restore must target that same parent. "1_connector.xml" gives wsconfig\1\..\,
                // which is the wsconfig folder itself.
                String pathToRestore = wsconfigPath + sep + folderNumber + sep + ".." + sep;
                String backupToRestoreFrom = listOfFiles[i].getAbsolutePath();
                mapForPermissionsRestoration.put(backupToRestoreFrom, pathToRestore);
            }
        }
        String backupToRestoreFrom = folder + sep + "config_cfhome.xml";
        String pathToRestore = cfPath + sep + ".." + sep;
        mapForPermissionsRestoration.put(backupToRestoreFrom, pathToRestore);

        backupToRestoreFrom = folder + sep + "config_jre.xml";
        pathToRestore = cfPath + sep + ".." + sep;
        mapForPermissionsRestoration.put(backupToRestoreFrom, pathToRestore);

        // wsconfig and wsproxy were saved from folders under config, so config is their target.
        backupToRestoreFrom = folder + sep + "config_wsconfig.xml";
        pathToRestore = cfPath + sep + ".." + sep + "config";
        mapForPermissionsRestoration.put(backupToRestoreFrom, pathToRestore);
        if (new File(folder + sep + "wsproxy.xml").exists())
            mapForPermissionsRestoration.put(folder + sep + "wsproxy.xml", pathToRestore);

        backupToRestoreFrom = folder + sep + "cfusion_wwwroot_cfscripts.xml";
        pathToRestore = cfPath + sep + "wwwroot";
        mapForPermissionsRestoration.put(backupToRestoreFrom, pathToRestore);

        int i = 0;
        // The map is keyed by backup file path, so each backup is restored once, in HashMap order
        // and not in any fixed sequence.
        for (Map.Entry<String, String> pair : mapForPermissionsRestoration.entrySet()) {
            String command = "";
            // The target is quoted only when it contains a space. The backup path is always
            // quoted. /T recurses into subfolders, /C continues past errors, and /Q suppresses
            // success messages.
            if (pair.getValue().contains(" "))
                command = "icacls \"" + (pair.getValue().endsWith(sep) ? pair.getValue().substring(0, pair.getValue().length() - 1) : pair.getValue()) + "\"" + " /restore " + "\"" + pair.getKey() + "\"" + " /T /C /Q";
            else
                command = "icacls " + pair.getValue() + " /restore " + "\"" + pair.getKey() + "\"" + " /T /C /Q";
            String commands[] = {"cmd", "/C", command};

            Runtime rt = Runtime.getRuntime();
            try {
                Process proc = rt.exec(commands);
                BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

                String op = null;
                while ((op = stdInput.readLine()) != null) {
                    IALog.log(op);
                }

                String opError = null;
                while ((opError = stdError.readLine()) != null) {
                    IALog.log(opError);
                }
                IALog.log(Constants.PERMISSIONS_RESTORE_FILE + pair.getValue() + " !");
                // i counts only the restore commands that launched without an IOException. icacls
                // exit codes are not checked.
                i++;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Inheritance is enabled again on each restored path after its ACLs are restored,
            // whether or not the restore launched.
            commands = new String[]{"cmd", "/C",
                    "icacls \"" + (pair.getValue().endsWith(sep)
                            ? pair.getValue().substring(0, pair.getValue().length() - 1)
                            : pair.getValue()) + "\" /inheritance:e /T /C /Q"};
            callModify(commands, pair.getValue(), "inheritance");
        }

        // Adding new ColdFusion User Permission to ColdFusion Directory
        IALog.log(Constants.PERMISSIONS_RESTORE_ALL_START);
        // Each grant is issued twice: first with (OI)(CI) so that files and subfolders inherit it,
        // then as plain full control. /grant:r replaces the account's existing explicit grants.
        String[] commands = {"cmd", "/C",
                "icacls \"" + cfPath + "\" /grant:r \"" + newDomainName + "\\" + newUser + "\":(OI)(CI)F /T /C /Q"};

        callModify(commands, cfPath, newUser);

        commands = new String[]{"cmd", "/C",
                "icacls \"" + cfPath + "\" /grant:r \"" + newDomainName + "\\" + newUser + "\":F /T /C /Q"};

        callModify(commands, cfPath, newUser);

        // Adding Administrator group to ColdFusion Directory
        commands = new String[]{"cmd", "/C",
                "icacls \"" + cfPath + "\" /grant:r Administrators:(OI)(CI)F /T /C /Q"};

        callModify(commands, cfPath, "Administrators");

        commands = new String[]{"cmd", "/C",
                "icacls \"" + cfPath + "\" /grant:r Administrators:F /T /C /Q"};
        callModify(commands, cfPath, "Administrators");

        // The return value reflects only the /restore launches. The grant commands below do not
        // affect it.
        if (i == mapForPermissionsRestoration.size()) {
            IALog.log(Constants.PERMISSIONS_RESTORE_ALL_SUCCESS);
            return true;
        }
        return false;
    }

    /***
     * Function to run a permission modifying command and log its output. A user of "inheritance" logs an inheritance
     * change instead of a permission grant.
     *
     * @param commands - commands
     * @param path     - path
     * @param user     - user
     */
    private void callModify(String[] commands, String path, String user) {
        Runtime rt = Runtime.getRuntime();
        try {
            Process proc = rt.exec(commands);
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            String op = null;
            while ((op = stdInput.readLine()) != null) {
                IALog.log(op);
            }

            // "inheritance" is a sentinel in the user argument. It switches the log message to an
            // inheritance change instead of a grant to that user.
            if (user.contentEquals("inheritance"))
                IALog.log("Enabled inheritance for the folder: " + path);
            else
                IALog.log(Constants.PERMISSIONS_RESTORE_ALL_SUCCESS1 + user + Constants.PERMISSIONS_RESTORE_ALL_SUCCESS2
                        + path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /***
     * Function to delete the contents of the ia_coldfusion folder, keeping the Logs folders
     *
     * @return true
     */
    private boolean deleteAllBackups() {
        // The result of delete is ignored, so this always returns true.
        File logsDir = new File(HOME);
        delete(logsDir);
        return true;
    }

    /***
     * Function to delete a directory recursively, skipping entries named Logs.
     *
     * @param dir - directory
     * @return true/false
     */
    private boolean delete(File dir) {
        // An entry named Logs is skipped at any depth. A directory that still holds a Logs entry
        // stays non-empty, so its delete returns false, and HOME itself then remains.
        File[] allContents = dir.listFiles();
        if (allContents != null) {
            for (File file : allContents) {
                if (!file.getName().equals("Logs")) {
                    delete(file);
                }
            }
        }
        return dir.delete();
    }

    /***
     * Function to restore the cfadmin settings changed during lockdown
     *
     * @param adminUsername - admin username
     * @param adminPassword - admin password
     * @param adminPort     - admin port
     * @param homeDir       - location of the ia_coldfusion
     * @return true/false - if the settings are restored or not.
     */
    private boolean restoreCFAdminSettings(String adminUsername, String adminPassword, String adminPort,
            String homeDir) {
        UninstallCFAdminSettings restoreAdminSettings = new UninstallCFAdminSettings(homeDir);
        return restoreAdminSettings.restoreAdminSettings(adminUsername, adminPassword, adminPort);
    }

    /***
     * Function to set the CFScripts source back to its original location
     *
     * @param adminUsername           - username of the admin
     * @param adminPassword           - password of the admin
     * @param adminPort               - port of CFAdmin
     * @param cfScriptsOriginalSource - the original source of the CFSCRIPTS directory
     * @param cfPath                  - the location of the cfusion directory
     * @return true/false - if the original source of the CFScripts is restored or not
     */
    private boolean revertCFScriptsSource(String adminUsername, String adminPassword, String adminPort,
            String cfScriptsOriginalSource, String cfPath) {
        UninstallCFScriptsVDir cfscriptsVdir = new UninstallCFScriptsVDir();
        return cfscriptsVdir.revertCFScriptsSource(adminUsername, adminPassword, adminPort, cfScriptsOriginalSource,
                cfPath);
    }

    /***
     * Function to add the cf_scripts virtual directory in IIS
     *
     * @param cfPath      - location of the cfusion
     * @param websiteName - name of the website in the IIS Server
     * @return true/false -if the function to add the virtual directory in IIS is executed successfully
     */
    private boolean addVirtualDirectoryForcf_scripts(String cfPath, String websiteName) {
        UninstallCFScriptsVDir cfscriptsVdir = new UninstallCFScriptsVDir();
        return cfscriptsVdir.addVirtualDirectoryForcf_scripts(websiteName, cfPath);
    }

    /***
     * Function to remove the cf-scripts virtual directory in IIS
     *
     * @param cfPath             - location of the cfusion
     * @param websiteName        - name of the website to which the V.Dir is added in the IIS Server
     * @param newCFScriptsSource - name of the CFScripts physical directory
     * @return true/false - if the function to delete the V.Dir in IIS is executed successfully
     */
    private boolean removeVirtualDirectoryForcfscripts(String cfPath, String websiteName, String newCFScriptsSource) {
        UninstallCFScriptsVDir cfscriptsVdir = new UninstallCFScriptsVDir();
        return cfscriptsVdir.removeVirtualDirectoryForCfscripts(websiteName, cfPath, newCFScriptsSource);
    }

    /***
     * Function to apply the permissions to webroots of the CF directories
     *
     * @param websiteNameList - set of all website names (keys) and web roots
     * @param homeDir         - the location of the ia_coldfusion folder
     * @param newUser         - newuser
     * @param newDomainName   - domain name
     * @return true/false - if permissions are restored
     */
    private boolean configureWebroot(HashMap<String, String> websiteNameList, String homeDir, String newUser,
            String newDomainName) {
        int i = 0;
        for (Map.Entry<String, String> entry : websiteNameList.entrySet()) {
            String websiteName = entry.getKey().trim();
            String webroot = entry.getValue().trim();
            // The ACL backup for each site is Folder_Authentication\backup_<websiteName>.xml. It
            // is restored onto the webroot's parent because the saved entries are named relative
            // to that parent, the same as the connector backups.
            String pathToRestore = homeDir + sep + "Folder_Authentication" + sep + "backup_" + websiteName
                    + ".xml";

            String command = "";
            // The webroot's parent is quoted only when the webroot contains a space. The backup
            // path is always quoted.
            if (webroot.contains(" "))
                command = "icacls \"" + webroot + sep + "..\"" + " /restore " + "\"" + pathToRestore + "\" /T /C /Q";
            else
                command = "icacls " + webroot + sep + ".." + " /restore " + "\"" + pathToRestore + "\" /T /C /Q";
            String commands[] = {"cmd", "/C", command};

            this.runCommand(commands);

            commands = new String[]{"cmd", "/C",
                    "icacls \"" + webroot + "\" /grant:r \"" + newDomainName + "\\" + newUser + "\":(OI)(CI)F /T /C /Q"};
            runCommand(commands);

            commands = new String[]{"cmd", "/C",
                    "icacls \"" + webroot + "\" /grant:r \"" + newDomainName + "\\" + newUser + "\":F /T /C /Q"};
            runCommand(commands);

            // Adding Administrator group to the webroot
            commands = new String[]{"cmd", "/C",
                    "icacls \"" + webroot + "\" /grant:r Administrators:(OI)(CI)F /T /C /Q"};
            runCommand(commands);

            commands = new String[]{"cmd", "/C",
                    "icacls \"" + webroot + "\" /grant:r Administrators:F /T /C /Q"};
            runCommand(commands);
            i++;
        }

        // runCommand results are not counted, so this returns true whenever the loop finishes. An
        // empty website list also returns true.
        if (i == websiteNameList.size())
            return true;

        return false;
    }

    /***
     * Function to run a command
     *
     * @param commands - commands
     * @return true/false
     */
    private boolean runCommand(String[] commands) {

        Runtime rt = Runtime.getRuntime();
        try {
            // true means only that the process started and both of its streams were read to the
            // end. The command's exit code is not checked.
            Process proc = rt.exec(commands);
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            String op = null;
            while ((op = stdInput.readLine()) != null) {
                IALog.log(op);
            }

            String opError = null;
            while ((opError = stdError.readLine()) != null) {
                IALog.log(opError);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /***
     * Function to delete the existing user if the user is created during the lockdown process
     *
     * @param configuredUserValues - settings of the user before lockdown
     * @return true/false - if the user was deleted or not
     */
    private boolean deleteCreatedUser(HashMap<String, String> configuredUserValues) {
        String usercreated = readPropertiesFile("createuser");
        // This is the lockdown user recorded in the properties file, not the new user passed to
        // the uninstall.
        String username = readPropertiesFile("username");
        // A user is deleted only when the stored createuser value is exactly "true". If no user
        // was created during lockdown, there is nothing to undo, and the method returns true.
        if (usercreated.contentEquals("true")) {
            if (deleteUser(username))
                return true;
            else
                return false;
        }
        return true;
    }

    /***
     * Function to give permissions to the new user (if created) for allowing the user with Logon as a service
     *
     * @param domainName - domain name of the new user
     * @param userName   - username of the new user
     * @return true/false - if the permission for the new user is given or not
     */
    private boolean givePermissionsToUserForServiceLogon(String domainName, String userName) {
        // The helper executable is expected in the resources folder beside HOME, i.e.
        // HOME\..\resources.
        String[] commands = {"cmd", "/C", HOME + sep + ".." + sep + "resources" + sep
                + "ChangeLogonUsersPermission.exe addLogonUserAsAService \"" + domainName + "\" \"" + userName + "\""};
        Runtime rt = Runtime.getRuntime();
        try {
            Process process = rt.exec(commands);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            StringBuilder str = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                str.append(line);
                str.append(System.getProperty("line.separator"));
            }
            // Success is judged only by the marker text in the helper's standard output. An empty
            // output counts as failure.
            if (!str.toString().contains(CREATEUSER_WINDOWS_ADDLOGONASASERVICE_MESSAGE)) {
                return false;
            } else
                return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /***
     * Function to delete an already existing user
     *
     * @param username - username of the user
     * @return true/false - if the user is deleted
     */
    private boolean deleteUser(String username) {
        // The username is quoted so that names containing spaces reach net user as one argument.
        String[] commands = {"cmd", "/C", "net user " + "\"" + username + "\"" + " /DELETE"};
        Runtime rt = Runtime.getRuntime();
        try {
            Process process = rt.exec(commands);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            StringBuilder str = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                str.append(line);
                str.append(System.getProperty("line.separator"));
            }

            // DELETEUSER_CHECK in standard output ends the call early. Otherwise the error output
            // is read and logged.
            if (str.toString().contains(Constants.DELETEUSER_CHECK)) {
                return true;
            }

            StringBuilder strError = new StringBuilder();
            String lineError = null;
            while ((lineError = error.readLine()) != null) {
                strError.append(lineError);
                strError.append(System.getProperty("line.separator"));
            }

            IALog.log(strError.toString());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /***
     * Function to read the configured domain name and username from the properties file
     *
     * @return map with "status" set to "true" and the "domainname" and "username" values if both are present,
     *         otherwise only "status" set to "false"
     */
    public HashMap<String, String> readUsernameFromPropertiesFile() {
        HashMap<String, String> valuesToSend = new HashMap<String, String>();
        valuesToSend.put("status", "false");

        String domainName = readPropertiesFile("domainname");
        String username = readPropertiesFile("username");

        // A missing domain name or username leaves only "status" set to "false". Both must be
        // present for the values to be returned.
        if (domainName.contentEquals("none"))
            return valuesToSend;

        if (username.contentEquals("none"))
            return valuesToSend;

        valuesToSend.put("domainname", domainName);
        valuesToSend.put("username", username);
        valuesToSend.put("status", "true");

        return valuesToSend;
    }

    /***
     * Function to read the item value from the properties file
     *
     * @param keyToCheck - key to read from the properties file
     * @return Value associated with the key in the properties file, or "none" if not found
     */
    public String readPropertiesFile(String keyToCheck) {
        Properties prop = new Properties();
        InputStream input = null;
        // "none" stands for both a missing key and an unreadable file. Callers test for this
        // literal.
        String returnValue = "none";

        try {
            // The file has an .xml name but is parsed as key=value properties text. It is reopened
            // on every call.
            input = new FileInputStream(PROPERTIES_FILE);
            // load a properties file
            prop.load(new InputStreamReader(input, "UTF-8"));

            // the last key containing keyToCheck wins
            Enumeration<?> e = prop.propertyNames();

            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String value = prop.getProperty(key);

                // Keys are matched by substring, not equality. For example, "username" also
                // matches any longer key that contains it, and when several keys match, the last
                // one enumerated is returned.
                if (key.contains(keyToCheck)) {
                    returnValue = value;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnValue;
    }

    /***
     * Function to get the version of the cfusion using cfinfo
     *
     * @param cfPath - cfusion directory
     * @return version - version of the ColdFusion
     */
    public String getColdFusionVersion(String cfPath) {
        String[] commands = {"cmd", "/C", "\"" + cfPath + sep + "bin" + sep + "cfinfo.bat\" -version"};
        Runtime rt = Runtime.getRuntime();
        // The fallback here is "None", which differs from the "none" used by readPropertiesFile.
        String version = "None";
        try {
            Process proc = rt.exec(commands);
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            String op = null;
            StringBuilder str = new StringBuilder();

            while ((op = stdInput.readLine()) != null) {
                str.append(op);
                str.append(System.getProperty("line.separator"));
            }

            String fullText = str.toString();
            // The version is the text before the first comma of cfinfo's output. An output of
            // "A,B" yields "A". With no comma, the whole output is returned, including its
            // trailing line separator. "None" remains only if the command fails to launch.
            version = fullText.split(",")[0];
        } catch (IOException e) {
            e.printStackTrace();
        }

        return version;
    }

    /***
     * Function to restart ColdFusion
     *
     * @param serviceName - service name of cf to be restarted
     * @return true/false - if the restart succeeded
     */
    private boolean restartCF(String serviceName) {
        Common common = new Common();
        // Failure is logged here. The caller logs only success.
        if (common.restartCFWindows(serviceName)) {
            IALog.log(Constants.RESTARTCF_SUCCESS);
            return true;
        } else {
            IALog.log(Constants.RESTARTCF_FAIL);
            return false;
        }
    }
}
