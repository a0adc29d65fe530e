/*
 * Locks down a web root's file-system access and can undo it later. specifyPermissionsToWebroots
 * first calls takeBackup, which saves the web root's owner, group and mode (and optionally an
 * upload directory's mode) into the properties file under HOME. It then walks the tree with listf,
 * sets each entry's owner, group and mode, and checks each one. restoreBackup later reads those
 * saved values back and applies them over the same trees. A separate path,
 * giveExecutablePermissionsToAllFoldersLeadingUptoApacheConnector, grants execute bits through
 * external chmod calls, restarts Apache and then opens the parent directories of the web root.
 */
package com.adobe.coldfusion.lockdown.apache.osx;

import com.adobe.coldfusion.lockdown.apache.core.RestartServices;
import com.adobe.coldfusion.lockdown.apache.solaris.Constants;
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
     * Install directory passed to the constructor; it only serves to locate the backup file.
     */
    private String HOME;
    /**
     * Backup file path, HOME plus "oldconfig.xml". takeBackup writes it and restoreBackup reads
     * it, so both must run on instances built with the same HOME.
     */
    private String PROPERTIES_FILE;
    /**
     * Properties loaded once at construction. takeBackup adds its keys to this object and hands
     * the whole object to writePropertiesFile, whereas restoreBackup reads straight from the file.
     */
    private Properties props;
    ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

    public ApacheWebrootPermissions(String homeDir) {
        this.HOME = homeDir;
        this.PROPERTIES_FILE = HOME + File.separator + "oldconfig.xml";
        this.props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
    }

    /**
     * Returns true only when the backup, the web root pass, the optional upload pass and the
     * SELinux step all succeed. fileUploads switches on the upload pass only when it is exactly
     * "true", with case counting. Any failure logs and returns false without undoing entries
     * already changed, so recovery depends on restoreBackup.
     */
    public boolean specifyPermissionsToWebroots(String webroot, String username, String groupname, String fileUploads, String fileUploadDirectory, Stack<State> state) {
        // The backup must be written before anything is changed, because restoreBackup can only
        // put back what takeBackup recorded.
        if (takeBackup(webroot, fileUploads, fileUploadDirectory)) {
            try {
                IALog.log(Constants.CHANGEWEBROOTPERM_START);
                ArrayList<File> files = new ArrayList<File>();
                // The root is appended after its contents here, so in this pass it is changed
                // last.
                listf(webroot, files); // this function is used to get a list of all folders/subfolders of the webroot directory
                files.add(new File(webroot));
                String pathToCheck;
                for (File file : files) {
                    pathToCheck = file.getAbsolutePath();
                    UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
                    UserPrincipal userPrincipal = lookupService.lookupPrincipalByName(username);
                    // Ownership is set first, then the group through a view opened with
                    // NOFOLLOW_LINKS, then the mode. checkPermissionsNow reads all three back
                    // afterwards.
                    Files.setOwner(Paths.get(pathToCheck), userPrincipal);
                    lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
                    GroupPrincipal group = lookupService.lookupPrincipalByGroupName(groupname);
                    Files.getFileAttributeView(Paths.get(pathToCheck), PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).setGroup(group);
                    // "r-xr-x---" is mode 0550: read and execute for the owner and group, nothing
                    // for others, and no write for anyone.
                    Set<PosixFilePermission> permissions = PosixFilePermissions.fromString("r-xr-x---");
                    Files.setPosixFilePermissions(Paths.get(pathToCheck), permissions);
                    // Verification compares string forms, so the owner name must match username
                    // exactly as the principal prints it. The first entry that differs stops the
                    // whole pass with false.
                    if (!checkPermissionsNow("r-xr-x---", username, pathToCheck, groupname)) {
                        IALog.log(Constants.CHANGEWEBROOTPERM_FAIL);
                        return false;
                    }
                }
                IALog.log(Constants.CHANGEWEBROOTPERM_SUCCESS + webroot);
                if (fileUploads.contentEquals("true")) {
                    IALog.log(Constants.CHANGEWEBROOTPERM_UPLOADDIR_START);
                    files = new ArrayList<File>();
                    // The upload directory and its contents. "rwxr-x---" (0750) gives the owner
                    // write access, and only the mode is verified.
                    files.add(new File(fileUploadDirectory));
                    listf(fileUploadDirectory, files);
                    for (File file : files) {
                        pathToCheck = file.getAbsolutePath();
                        Set<PosixFilePermission> permissions = PosixFilePermissions.fromString("rwxr-x---");
                        Files.setPosixFilePermissions(Paths.get(pathToCheck), permissions);
                        Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(pathToCheck));
                        String origPermissions = PosixFilePermissions.toString(set);
                        // A readback mismatch, such as "rwxr-x--x" against "rwxr-x---", ends the
                        // pass with false.
                        if (!origPermissions.contentEquals("rwxr-x---")) {
                            IALog.log(Constants.CHANGEWEBROOTPERM_UPLOADDIR_FAIL);
                            return false;
                        }
                    }
                    IALog.log(Constants.CHANGEWEBROOTPERM_UPLOADDIR_SUCCESS);
                } else {
                    IALog.log(Constants.CHANGEWEBROOTPERM_UPLOADDIR_SUCCESS2);
                }
                LockDownApache lockDownApache = new LockDownApache();
                IALog.log(Constants.CHANGEWEBROOTPERM_SEENABLED_START);
                // The chcon command runs only when checkIfOsSEenabled returns true. Otherwise both
                // the skip and the success messages are logged and the method carries on.
                if (lockDownApache.checkIfOsSEenabled()) {
                    IALog.log(Constants.CHANGEWEBROOTPERM_SEENABLED_SUCCESS);
                    // chcon -R sets the SELinux type httpd_sys_content_t and user system_u on the
                    // whole web root tree in one call.
                    String commands[] = new String[]{"chcon", "-R", "-t", "httpd_sys_content_t", "-u", "system_u", webroot};
                    String returnedValue = lockDownApache.runCommandWithReturnValue(commands);
                    // The sentinel "NA" returned by runCommandWithReturnValue is the only value
                    // treated as failure. Any other string, even empty output, counts as success.
                    if (!returnedValue.contentEquals("NA")) {
                        IALog.log(Constants.CHANGEWEBROOTPERM_SEENABLED_CHANGEPERM_SUCCESS);
                    } else {
                        IALog.log(Constants.CHANGEWEBROOTPERM_SEENABLED_CHANGEPERM_FAIL);
                        return false;
                    }
                } else {
                    IALog.log(Constants.CHANGEWEBROOTPERM_SEENABLED_SUCCESS2);
                    IALog.log(Constants.CHANGEWEBROOTPERM_SEENABLED_CHANGEPERM_SUCCESS);
                }
                // The step is recorded on the caller's state stack only here, after every stage
                // has passed, so a failed run leaves the stack as it was.
                state.push(State.changeApacheFileSystemPermissions);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        IALog.log(Constants.CHANGEWEBROOTPERM_FAIL);
        return false;
    }

    /**
     * Applies the single owner, group and mode saved from the web root itself to every entry
     * beneath it, not each entry's own earlier values. A per-entry mismatch is logged with its
     * path but does not stop the loop, so the method still returns true. Only an IOException gives
     * false.
     */
    public boolean restoreBackup() {
        IALog.log(Constants.CHANGEWEBROOTPERM_RESTOREPERM_START);
        try {
            String webroot = readWritePropertiesFile.readPropertiesFile("webrootpermissions_webroot_path", PROPERTIES_FILE);
            ArrayList<File> files = new ArrayList<File>();
            String webrootOrigOwner = readWritePropertiesFile.readPropertiesFile("webrootpermissions_webroot_owner", PROPERTIES_FILE);
            String webrootOrigGroup = readWritePropertiesFile.readPropertiesFile("webrootpermissions_webroot_group", PROPERTIES_FILE);
            String webrootOrigPermissions = readWritePropertiesFile.readPropertiesFile("webrootpermissions_webroot_permissions", PROPERTIES_FILE);
            // Unlike the lock-down pass, the root is added before its contents here.
            files.add(new File(webroot)); // add webroot path as well
            listf(webroot, files); // this function is used to get a list of all folders/subfolders of the webroot directory
            String pathToCheck;
            for (File file : files) {
                pathToCheck = file.getAbsolutePath();
                UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
                UserPrincipal userPrincipal = lookupService.lookupPrincipalByName(webrootOrigOwner);
                Files.setOwner(Paths.get(pathToCheck), userPrincipal);
                Path p = Paths.get(pathToCheck);
                lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
                GroupPrincipal group = lookupService.lookupPrincipalByGroupName(webrootOrigGroup);
                Files.getFileAttributeView(p, PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).setGroup(group);
                Set<PosixFilePermission> permissions = PosixFilePermissions.fromString(webrootOrigPermissions);
                Files.setPosixFilePermissions(Paths.get(pathToCheck), permissions);
                if (!checkPermissionsNow(webrootOrigPermissions, webrootOrigOwner, pathToCheck, webrootOrigGroup)) {
                    IALog.log(Constants.CHANGEWEBROOTPERM_RESTOREPERM_FAIL + pathToCheck);
                }
            }
            String uploadDirectory = readWritePropertiesFile.readPropertiesFile("webrootpermissions_uploaddirectory", PROPERTIES_FILE);
            // The upload pass runs only when takeBackup stored exactly "true". When it stored
            // "false", the path and mode keys are not read at all.
            if (uploadDirectory.contentEquals("true")) {
                String uploadDirectoryPath = readWritePropertiesFile.readPropertiesFile("webrootpermissions_uploaddirectory_path", PROPERTIES_FILE);
                String uploadDirectoryPermissions = readWritePropertiesFile.readPropertiesFile("webrootpermissions_uploaddirectory_permissions", PROPERTIES_FILE);
                String uploadDirectoryPathRelative = readWritePropertiesFile.readPropertiesFile("webrootpermissions_uploaddirectory_path", PROPERTIES_FILE);
                files = new ArrayList<File>();
                files.add(new File(uploadDirectoryPath)); // add upload directory path as well
                listf(uploadDirectoryPath, files); // this function is used to get a list of all folders/subfolders of the upload directory
                for (File file : files) {
                    pathToCheck = file.getAbsolutePath();
                    // Every entry under the upload directory gets the one mode that was saved from
                    // the upload directory itself.
                    Set<PosixFilePermission> permissions = PosixFilePermissions.fromString(uploadDirectoryPermissions);
                    Files.setPosixFilePermissions(Paths.get(pathToCheck), permissions);
                    Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(pathToCheck));
                    String origPermissions = PosixFilePermissions.toString(set);
                    // The expected value is rebuilt from the parsed set, so it has the same
                    // canonical nine-character form that toString gives for the readback.
                    if (!origPermissions.contentEquals(PosixFilePermissions.toString(permissions))) {
                        IALog.log(Constants.CHANGEWEBROOTPERM_RESTOREPERM_FAIL + pathToCheck);
                    }
                }
            }
            IALog.log(Constants.CHANGEWEBROOTPERM_RESTOREPERM_SUCCESS);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            IALog.log(Constants.CHANGEWEBROOTPERM_RESTOREPERM_FAIL2);
            return false;
        }
    }

    /**
     * Reads the owner, group and mode of the web root only (the group without following links),
     * and the mode of the upload directory when fileUploads is "true". Its result is the return
     * value of writePropertiesFile, or false when any read throws. For example, a web root owned
     * by www with group staff and mode 755 is stored as owner "www", group "staff", permissions
     * "rwxr-xr-x".
     */
    private boolean takeBackup(String webroot, String fileUploads, String fileUploadDirectory) {
        IALog.log(Constants.CHANGEWEBROOTPERM_BACKUP_START);
        String origOwner = "NA";
        try {
            Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(webroot));
            origOwner = Files.getOwner(Paths.get(webroot)).toString(); // to get current owner of webroot folder
            File originalFile = new File(webroot);
            String origGroup = Files.readAttributes(originalFile.toPath(), PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS).group().toString();
            if (origOwner.contentEquals("NA")) {
                IALog.log(Constants.CHANGEWEBROOTPERM_BACKUP_FAIL);
                return false;
            }
            String origPermissions = PosixFilePermissions.toString(set);
            props.setProperty("webrootpermissions_webroot_owner", origOwner);
            props.setProperty("webrootpermissions_webroot_group", origGroup);
            props.setProperty("webrootpermissions_webroot_permissions", origPermissions);
            props.setProperty("webrootpermissions_webroot_path", webroot);
            IALog.log(Constants.CHANGEWEBROOTPERM_BACKUP_SUCCESS);
            if (fileUploads.contentEquals("true")) {
                Set<PosixFilePermission> uploadDirectorySet = Files.getPosixFilePermissions(Paths.get(fileUploadDirectory));
                String origPermissionsFileUpload = PosixFilePermissions.toString(uploadDirectorySet);
                // The flag is written as the literal "true" or "false" because restoreBackup tests
                // it with contentEquals("true").
                props.setProperty("webrootpermissions_uploaddirectory", "true");
                props.setProperty("webrootpermissions_uploaddirectory_permissions", origPermissionsFileUpload);
                props.setProperty("webrootpermissions_uploaddirectory_path", fileUploadDirectory);
                IALog.log(Constants.CHANGEWEBROOTPERM_BACKUP_UPLOADDIR_SUCCESS);
                return readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
            } else {
                props.setProperty("webrootpermissions_uploaddirectory", "false");
                IALog.log(Constants.CHANGEWEBROOTPERM_BACKUP_UPLOADDIR_SUCCESS);
                return readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
            }
        } catch (IOException e) {
            e.printStackTrace();
            IALog.log(Constants.CHANGEWEBROOTPERM_BACKUP_UPLOADDIR_FAIL);
        }
        return false;
    }

    /**
     * Appends, depth first, every file and directory below directoryName to files, each directory
     * just before its own contents. The starting directory itself is not added. directoryName must
     * name a listable directory, because listFiles returns null for anything else and the loop
     * would then throw. isDirectory follows symbolic links, so a linked directory is walked as
     * well.
     */
    private void listf(String directoryName, ArrayList<File> files) {
        File directory = new File(directoryName);
        // get all the files from a directory
        File[] fList = directory.listFiles();
        for (File file : fList) {
            if (file.isFile()) {
                files.add(file);
            } else if (file.isDirectory()) {
                files.add(file);
                listf(file.getAbsolutePath(), files);
            }
        }
    }

    /**
     * Returns true only when the mode string, the owner name and the group name all match exactly,
     * for example "r-xr-x---", "www", "staff". Any IOException gives false after a stack trace is
     * printed.
     */
    private boolean checkPermissionsNow(String permission, String username, String path, String group) {
        try {
            Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(path));
            String origPermissions = PosixFilePermissions.toString(set);
            String origOwner = Files.getOwner(Paths.get(path)).toString(); // to get current owner of folder
            // The group is read without following links, but the mode and owner are read with the
            // defaults.
            String origGroup = Files.readAttributes(new File(path).toPath(), PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS).group().toString();
            if (origPermissions.contentEquals(permission) && origOwner.contentEquals(username) && origGroup.contentEquals(group)) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs "chmod -R o+x" on every entry under both trees and on both roots, restarts Apache
     * through restartApacheUnix with apacheScriptPath, then opens the web root's parent
     * directories. It returns true only if the restart and the parent step both succeed. A failed
     * restart returns false before the parent directories are touched.
     */
    public boolean giveExecutablePermissionsToAllFoldersLeadingUptoApacheConnector(String webserverWebroot, String cfPath, String apacheBinPath, String apacheScriptPath) {
        IALog.log(Constants.CHANGEWEBROOTPERM_GIVEEXEPERM_START);
        LockDownApache lockDownApache = new LockDownApache();
        RestartServices restartServices = new RestartServices();
        int i = 0;
        ArrayList<File> allFoldersWithPath = new ArrayList<File>();
        listf(webserverWebroot, allFoldersWithPath);
        listf(cfPath, allFoldersWithPath);
        allFoldersWithPath.add(new File(webserverWebroot));
        allFoldersWithPath.add(new File(cfPath));
        // Because the command is recursive and the list already holds every descendant, the same
        // entries are chmodded many times, with deeper entries covered once by each of their
        // ancestors.
        for (File paths : allFoldersWithPath) {
            String commands[] = new String[]{"chmod", "-R", "o+x", paths.getAbsolutePath()};
            lockDownApache.runCommandWithReturnValue(commands);
            // Each entry increments i whatever runCommandWithReturnValue returns, so the restart
            // is reached as soon as the loop finishes.
            i++;
        }
        if (i == allFoldersWithPath.size()) {
            IALog.log(Constants.RESTARTAPACHE_START);
            if (restartServices.restartApacheUnix(apacheScriptPath)) {
                IALog.log(Constants.RESTARTAPACHE_SUCCESS);
            } else {
                IALog.log(Constants.CHANGEWEBROOTPERM_GIVEEXEPERM_FAIL);
                return false;
            }
            IALog.log("Giving executable permissions to all parent folders leading upto webroot folder");
            if (giveExecutablePermissionsToParentDirectories(webserverWebroot)) {
                IALog.log("Successfully given executable permissions to all parent folders");
                IALog.log(Constants.CHANGEWEBROOTPERM_GIVEEXEPERM_SUCCESS);
                return true;
            }
        }
        IALog.log(Constants.CHANGEWEBROOTPERM_GIVEEXEPERM_FAIL);
        return false;
    }

    /**
     * Collects the canonical base path and then each parent of the given path, up to but not
     * including "/". For "/var/www/html" the list is "/var/www/html", "/var/www", "/var", and the
     * root itself is never changed. Each entry gets "chmod go+x", which lets group and others pass
     * through the directory without listing it.
     */
    private boolean giveExecutablePermissionsToParentDirectories(String baseDirectory) {
        LockDownApache lockDownApache = new LockDownApache();
        File basePath = new File(baseDirectory);
        ArrayList<String> requiredPaths = new ArrayList<String>();
        try {
            requiredPaths.add(basePath.getCanonicalPath());
            String parentPath;
            // Parents come from the path as given, not the canonical one. A relative "www/html"
            // therefore yields only "www" before getParent returns null.
            while ((parentPath = basePath.getParent()) != null && !parentPath.contentEquals("/")) {
                requiredPaths.add(parentPath);
                basePath = new File(parentPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If getCanonicalPath throws, nothing has been added and the method reports success
        // without running chmod.
        if (requiredPaths.size() == 0) {
            return true;
        }
        int i = 0;
        for (String paths : requiredPaths) {
            String commands[] = new String[]{"chmod", "go+x", paths};
            lockDownApache.runCommandWithReturnValue(commands);
            i++;
        }
        // Command results are not inspected. i counts the paths that were processed, and its
        // comparison with the list size decides the return value.
        if (i == requiredPaths.size()) {
            return true;
        }
        return false;
    }
}
