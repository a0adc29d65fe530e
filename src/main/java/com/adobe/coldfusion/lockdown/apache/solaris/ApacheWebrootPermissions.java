/*
 * Locks down an Apache web root's POSIX ownership and permissions, and can undo the change.
 * specifyPermissionsToWebroots first calls takeBackup, which saves the web root's owner, group and
 * mode into a properties file under the home directory. It then walks every entry below the root,
 * setting owner, group and mode and checking each one. It can also tighten an upload directory and
 * relabel the SELinux context. restoreBackup reads the saved values back from that file and
 * reapplies them, so it depends on an earlier successful backup. A separate method grants others
 * execute access and restarts Apache.
 */
package com.adobe.coldfusion.lockdown.apache.solaris;

import static com.adobe.coldfusion.lockdown.apache.solaris.Constants.*;

import com.adobe.coldfusion.lockdown.apache.core.RestartServices;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.utils.IALog;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;

public class ApacheWebrootPermissions {

    /**
     * Install or home directory given to the constructor; the backup file is kept directly inside
     * it.
     */
    private String HOME;
    /**
     * Full path of the backup properties file; takeBackup writes it and restoreBackup reads it.
     */
    private String PROPERTIES_FILE;
    /**
     * Properties loaded from the backup file at construction; takeBackup adds its keys here and
     * then writes the whole object back, so other keys already in the file are kept.
     */
    private Properties props;
    ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

    public ApacheWebrootPermissions(String homeDir) {
        HOME = homeDir;
        PROPERTIES_FILE = HOME + File.separator + "oldconfig.xml";
        // Loads the file once, so a second instance created after a backup sees the saved keys.
        props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
    }

    /**
     * Returns true only when the backup, every ownership and mode change, and (when SELinux is on)
     * the chcon relabel all succeed. On success it pushes changeApacheFileSystemPermissions onto
     * state. Any false return after the backup leaves entries already changed as they are; undoing
     * them is left to restoreBackup.
     */
    public boolean specifyPermissionsToWebroots(String webroot, String username, String groupname, String fileUploads, String fileUploadDirectory, Stack<State> state) {

        // take backup of existing permissions
        if (takeBackup(webroot, fileUploads, fileUploadDirectory)) {
            // An IOException from any lookup or attribute call below is caught at the end of this
            // try and turns into the generic failure log and a false result.
            try {
                IALog.log(CHANGEWEBROOTPERM_START);
                // List all the folders and file present in the provided webroot.
                ArrayList<File> files = new ArrayList<File>();
                // listf adds each directory before recursing into it; the root itself is appended
                // last.
                listf(webroot, files);
                files.add(new File(webroot)); // add the webroot also

                for (File paths : files) {
                    String pathToCheck = paths.getAbsolutePath();

                    //sets user owner of the file
                    UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
                    // lookupPrincipalByName throws UserPrincipalNotFoundException, an IOException,
                    // when the user does not exist, which aborts the whole walk.
                    UserPrincipal userPrincipal = lookupService.lookupPrincipalByName(username);
                    Files.setOwner(Paths.get(pathToCheck), userPrincipal);

                    //changes group of file 
                    lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
                    GroupPrincipal group = lookupService.lookupPrincipalByGroupName(groupname);
                    // NOFOLLOW_LINKS sets the group on a symbolic link itself rather than on its
                    // target.
                    Files.getFileAttributeView(Paths.get(pathToCheck), PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).setGroup(group);

                    // change permissions of the file
                    Set<PosixFilePermission> permissions = PosixFilePermissions.fromString("r-xr-x---");
                    // r-xr-x--- is octal 550: the owner and group may read and traverse, others
                    // get nothing, and nobody may write.
                    Files.setPosixFilePermissions(Paths.get(pathToCheck), permissions);

                    // Re-reads the mode, owner and group as stored and stops at the first entry
                    // that does not match all three.
                    if (!checkPermissionsNow("r-xr-x---", username, pathToCheck, groupname)) {
                        IALog.log(CHANGEWEBROOTPERM_FAIL);
                        return false;
                    }
                }

                IALog.log(CHANGEWEBROOTPERM_SUCCESS + webroot);

                // fileUploads is compared as the exact string "true"; any other value, such as
                // "TRUE", skips the upload directory.
                if (fileUploads.contentEquals("true")) {

                    IALog.log(CHANGEWEBROOTPERM_UPLOADDIR_START);

                    // List all the folders and files present in the provided file upload directory.
                    files = new ArrayList<File>();
                    // The upload directory is walked even if it lies inside the web root, so its
                    // entries first get 550 and are then raised to 750 here.
                    listf(fileUploadDirectory, files);
                    files.add(new File(fileUploadDirectory)); // add the upload directory also

                    for (File paths : files) {

                        String pathToCheck = paths.getAbsolutePath();

                        // change permissions of the directory to rwxr-x---
                        Set<PosixFilePermission> permissions = PosixFilePermissions.fromString("rwxr-x---");
                        // rwxr-x--- is octal 750, which gives the owner write access so that
                        // uploaded files can be stored.
                        Files.setPosixFilePermissions(Paths.get(pathToCheck), permissions);

                        Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(pathToCheck));
                        // PosixFilePermissions.toString always writes nine characters, so the
                        // exact string comparison below is reliable.
                        String origPermissions = PosixFilePermissions.toString(set);

                        if (!origPermissions.contentEquals("rwxr-x---")) {
                            IALog.log(CHANGEWEBROOTPERM_UPLOADDIR_FAIL);
                            return false;
                        }
                    }

                    IALog.log(CHANGEWEBROOTPERM_UPLOADDIR_SUCCESS);

                } else {
                    IALog.log(CHANGEWEBROOTPERM_UPLOADDIR_SUCCESS2);
                }

                /*
                    Restrict HTTPD Server from accessing the system files
                 */
                LockDownApache lockDownApache = new LockDownApache();

                IALog.log(CHANGEWEBROOTPERM_SEENABLED_START);
                // SELinux relabelling is attempted only when the OS reports it is enabled;
                // otherwise the step counts as done.
                if (lockDownApache.checkIfOsSEenabled() == true) {

                    IALog.log(CHANGEWEBROOTPERM_SEENABLED_SUCCESS);

                    // run chcon -R -t httpd_sys_content_t -u system_u <webroot>
                    // to change security context type
                    String commands[] = {"chcon", "-R", "-t", "httpd_sys_content_t", "-u", "system_u", webroot};
                    String returnedValue = lockDownApache.runCommandWithReturnValue(commands);

                    // The string "NA" is how runCommandWithReturnValue reports failure here; any
                    // other return value counts as success.
                    if (!returnedValue.contentEquals("NA")) {
                        IALog.log(CHANGEWEBROOTPERM_SEENABLED_CHANGEPERM_SUCCESS);
                        // exit, now the last state of the process has reached.
                        state.push(State.changeApacheFileSystemPermissions);
                    } else {
                        IALog.log(CHANGEWEBROOTPERM_SEENABLED_CHANGEPERM_FAIL);
                        return false;
                    }
                } else {
                    IALog.log(CHANGEWEBROOTPERM_SEENABLED_SUCCESS2);
                    IALog.log(CHANGEWEBROOTPERM_SEENABLED_CHANGEPERM_SUCCESS);
                    // exit, now the last state of the process has reached.
                    state.push(State.changeApacheFileSystemPermissions);
                }

                return true;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        IALog.log(CHANGEWEBROOTPERM_FAIL);
        return false;

    }

    /**
     * Reapplies the saved owner, group and mode to the web root and all its entries, even though
     * the backup only holds the root's own values. A path that fails verification is logged and
     * the loop goes on, so the result is false only when an IOException ends the restore.
     */
    public boolean restoreBackup() {

        IALog.log(CHANGEWEBROOTPERM_RESTOREPERM_START);

        try {
            // Read the properties file to obtain property values 
            String webroot = readWritePropertiesFile.readPropertiesFile("webrootpermissions_webroot_path", PROPERTIES_FILE);
            ArrayList<File> files = new ArrayList<File>();
            String webrootOrigOwner = readWritePropertiesFile.readPropertiesFile("webrootpermissions_webroot_owner", PROPERTIES_FILE);
            String webrootOrigGroup = readWritePropertiesFile.readPropertiesFile("webrootpermissions_webroot_group", PROPERTIES_FILE);
            String webrootOrigPermissions = readWritePropertiesFile.readPropertiesFile("webrootpermissions_webroot_permissions", PROPERTIES_FILE);

            files.add(new File(webroot));
            listf(webroot, files);  // List all the folders present inside webroot.

            for (File paths : files) {

                String pathToCheck = paths.getAbsolutePath();

                //sets user owner of the file
                UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
                UserPrincipal userPrincipal = lookupService.lookupPrincipalByName(webrootOrigOwner);
                Files.setOwner(Paths.get(pathToCheck), userPrincipal);

                // set the Group of webroot
                Path p = Paths.get(pathToCheck);

                //changes group of file 
                lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
                GroupPrincipal group = lookupService.lookupPrincipalByGroupName(webrootOrigGroup);
                Files.getFileAttributeView(p, PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).setGroup(group);

                // change permissions of the file
                Set<PosixFilePermission> permissions = PosixFilePermissions.fromString(webrootOrigPermissions);
                Files.setPosixFilePermissions(Paths.get(pathToCheck), permissions);

                if (!checkPermissionsNow(webrootOrigPermissions, webrootOrigOwner, pathToCheck, webrootOrigGroup)) {
                    IALog.log(CHANGEWEBROOTPERM_RESTOREPERM_FAIL + pathToCheck);
                }
            }

            // check if there is a specified file upload directory
            String uploadDirectory = readWritePropertiesFile.readPropertiesFile("webrootpermissions_uploaddirectory", PROPERTIES_FILE);
            // takeBackup always writes this key as "true" or "false", so the upload branch runs
            // only when the backup also covered an upload directory.
            if (uploadDirectory.contentEquals("true")) {
                // set the permissions of the directories in file upload directory

                // Read the properties file to obtain property values 
                String uploadDirectoryPath = readWritePropertiesFile.readPropertiesFile("webrootpermissions_uploaddirectory_path", PROPERTIES_FILE);
                String uploadDirectoryPermissions = readWritePropertiesFile.readPropertiesFile("webrootpermissions_uploaddirectory_permissions", PROPERTIES_FILE);
                String uploadDirectoryPathRelative = readWritePropertiesFile.readPropertiesFile("webrootpermissions_uploaddirectory_path", PROPERTIES_FILE);

                // List all the folders present in the file upload directory
                files = new ArrayList<File>();
                files.add(new File(uploadDirectoryPath));
                listf(uploadDirectoryPath, files);

                // change the permissions of the directories
                for (File paths : files) {

                    String pathToCheck = paths.getAbsolutePath();

                    // change permissions of the directory
                    Set<PosixFilePermission> permissions = PosixFilePermissions.fromString(uploadDirectoryPermissions);
                    Files.setPosixFilePermissions(Paths.get(pathToCheck), permissions);

                    Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(pathToCheck));
                    String origPermissions = PosixFilePermissions.toString(set);

                    // Compares against the parsed set turned back into a string, so both sides use
                    // the same canonical nine-character form.
                    if (!origPermissions.contentEquals(PosixFilePermissions.toString(permissions))) {
                        IALog.log(CHANGEWEBROOTPERM_RESTOREPERM_FAIL + pathToCheck);
                    }
                }
            }
            IALog.log(CHANGEWEBROOTPERM_RESTOREPERM_SUCCESS);
        } catch (IOException ex) {
            ex.printStackTrace();
            IALog.log(CHANGEWEBROOTPERM_RESTOREPERM_FAIL2);
            return false;
        }
        return true;

    }

    /**
     * Records only the web root's own owner, group and mode, plus the upload directory's mode when
     * fileUploads is "true". It returns false if reading the attributes or writing the file fails,
     * and in that case no permissions have been changed yet.
     */
    private boolean takeBackup(String webroot, String fileUploads, String fileUploadDirectory) {

        IALog.log(CHANGEWEBROOTPERM_BACKUP_START);

        // take backup of webroot permissions
        String origOwner = "NA";

        try {
            Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(webroot));
            // The principal's toString is saved as the owner name, and checkPermissionsNow later
            // compares against the same form.
            origOwner = Files.getOwner(Paths.get(webroot)).toString();
            File originalFile = new File(webroot);
            // Reads the group without following links, matching how the group is later set with
            // NOFOLLOW_LINKS.
            String origGroup = Files.readAttributes(originalFile.toPath(), PosixFileAttributes.class,
                    LinkOption.NOFOLLOW_LINKS).group().toString();

            if (origOwner.contentEquals("NA")) {
                IALog.log(CHANGEWEBROOTPERM_BACKUP_FAIL);
                return false;
            }

            String origPermissions = PosixFilePermissions.toString(set);

            // Save the current files and folders properties to the properties file
            props.setProperty("webrootpermissions_webroot_owner", origOwner);
            props.setProperty("webrootpermissions_webroot_group", origGroup);
            props.setProperty("webrootpermissions_webroot_permissions", origPermissions);
            props.setProperty("webrootpermissions_webroot_path", webroot);

            IALog.log(CHANGEWEBROOTPERM_BACKUP_SUCCESS);

            if (fileUploads.contentEquals("true")) {
                // take backup of the permissions of the file upload directory

                Set<PosixFilePermission> set_uploadDirectory = Files.getPosixFilePermissions(Paths.get(fileUploadDirectory));
                String origPermissionsFileUpload = PosixFilePermissions.toString(set_uploadDirectory);

                // Save the file upload directory properties to the properties file
                props.setProperty("webrootpermissions_uploaddirectory", "true");
                props.setProperty("webrootpermissions_uploaddirectory_permissions", origPermissionsFileUpload);
                props.setProperty("webrootpermissions_uploaddirectory_path", fileUploadDirectory);

                IALog.log(CHANGEWEBROOTPERM_BACKUP_UPLOADDIR_SUCCESS);

                // write the properties file
                if (!readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE))
                    return false;

            } else {
                // no file upload directory specified
                props.setProperty("webrootpermissions_uploaddirectory", "false");

                IALog.log(CHANGEWEBROOTPERM_BACKUP_UPLOADDIR_SUCCESS);

                // write the properties file
                if (!readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE))
                    return false;

            }
        } catch (IOException ex) {
            ex.printStackTrace();
            IALog.log(CHANGEWEBROOTPERM_BACKUP_UPLOADDIR_FAIL);
            return false;
        }
        return true;

    }

    /**
     * Appends every file and subdirectory below directoryName, depth first, with each directory
     * placed ahead of its contents. The starting directory itself is not added, so callers add it
     * themselves.
     */
    private void listf(String directoryName, ArrayList<File> files) {
        File directory = new File(directoryName);

        // get all the files from a directory
        File[] fList = directory.listFiles();
        for (File file : fList) {
            // Entries that are neither regular files nor directories, such as device files or
            // broken links, are skipped.
            if (file.isFile()) {
                files.add(file);
            } else if (file.isDirectory()) {
                files.add(file);
                listf(file.getAbsolutePath(), files);
            }
        }
    }

    /**
     * Returns true only when mode, owner and group all match exactly as strings. For example,
     * "r-xr-x---" with owner apache and group apache passes only if all three read back that way.
     * Any IOException yields false.
     */
    private boolean checkPermissionsNow(String permission, String username, String path, String group) {

        String origOwner = "NA";

        try {
            // getPosixFilePermissions follows symbolic links, while the group read below does not,
            // so for a link the two values can describe different files.
            Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(path));
            String origPermissions = PosixFilePermissions.toString(set);

            origOwner = Files.getOwner(Paths.get(path)).toString();
            String origGroup = Files.readAttributes(new File(path).toPath(), PosixFileAttributes.class,
                    LinkOption.NOFOLLOW_LINKS).group().toString();

            if (origPermissions.contentEquals(permission) && origOwner.contentEquals(username) && origGroup.contentEquals(group)) {
                return true;
            } else {
                return false;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    // Gives executable permissions to all folders leading up to the Apache Connector 
    public boolean giveExecutablePermissionsToAllFoldersLeadingUptoApacheConnector(String connectorWebroot, String cfPath, String apacheBinPath, String apacheScriptPath) {

        IALog.log(CHANGEWEBROOTPERM_GIVEEXEPERM_START);

        LockDownApache lockDownApache = new LockDownApache();
        RestartServices restartServices = new RestartServices();

        int i = 0;
        ArrayList<File> allFoldersWithPath = new ArrayList<File>();
        // Both trees are gathered into one list before any chmod runs.
        listf(connectorWebroot, allFoldersWithPath);
        listf(cfPath, allFoldersWithPath);
        // add the connectorWebroot and cfpath also
        allFoldersWithPath.add(new File(connectorWebroot));
        allFoldersWithPath.add(new File(cfPath));

        for (File paths : allFoldersWithPath) {
            // change permissions of each path to other+x
            String commands[] = {"chmod", "-R", "o+x", paths.getAbsolutePath()};
            lockDownApache.runCommandWithReturnValue(commands);
            // Counts the entries processed, for the size comparison below.
            i++;
        }

        if (i == allFoldersWithPath.size()) {
            // Successfully set the static permissions to all the folders and files
            // Now, restart the server
            IALog.log(RESTARTAPACHE_START);
            // The restart runs only after the loop has handled every collected path; a failed
            // restart falls through to the failure log.
            if (restartServices.restartApacheUnix(apacheScriptPath)) {
                IALog.log(RESTARTAPACHE_SUCCESS);
                IALog.log(CHANGEWEBROOTPERM_GIVEEXEPERM_SUCCESS);
                return true;
            }
        }
        IALog.log(CHANGEWEBROOTPERM_GIVEEXEPERM_FAIL);
        return false;
    }

}
