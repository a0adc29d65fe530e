/*
 * Locks down a web root by recording its original owner, group and POSIX mode in a properties
 * file, then giving every file and directory under it a chosen user, a chosen group and mode
 * r-xr-x---. An optional upload directory gets rwxr-x---, and an SELinux context is applied when
 * SELinux is enabled. restoreBackup reads the recorded values back from that file and reapplies
 * them across the same trees. Success pushes a state marker onto the caller's stack. A separate
 * method grants others execute on two directory trees and then restarts the web server.
 */
package com.adobe.coldfusion.lockdown.apache.linux;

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
     * PROPERTIES_FILE is HOME joined with oldconfig.xml, and every backup key in this class is
     * written to or read from it.
     */
    private String HOME, PROPERTIES_FILE;
    /**
     * takeBackup sets its keys on this object and writes it out whole, while restoreBackup reads
     * each key straight from the file instead.
     */
    private Properties props;
    ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

    /**
     * For example, homeDir /opt/x gives /opt/x/oldconfig.xml on Linux, and the properties are
     * loaded once, here.
     */
    public ApacheWebrootPermissions(String homeDir){
        this.HOME = homeDir;
        this.PROPERTIES_FILE = HOME+ File.separator+"oldconfig.xml";
        props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
    }

    /**
     * Nothing is changed unless takeBackup first writes the backup file. Each entry is changed and
     * then verified straight away, and the first mismatch returns false at once. Entries already
     * processed keep their new owner, group and mode. Every IOException, including an unknown user
     * or group name, ends in the catch and the shared failure return below.
     */
    public boolean specifyPermissionsToWebroots(String webroot, String username, String groupname, String fileUploads, String fileUploadDirectory, Stack<State> state) {
        if(takeBackup(webroot, fileUploads, fileUploadDirectory)){
            try {
                IALog.log(Constants.CHANGEWEBROOTPERM_START);
                ArrayList<File> files = new ArrayList<File>();
                // listf walks the whole tree first, so the web root is appended last and is the
                // final entry changed.
                listf(webroot, files);
                files.add(new File(webroot));
                String pathToCheck;
                for (File file : files) {
                    pathToCheck = file.getAbsolutePath();

                    //Set the Owner
                    UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
                    // lookupPrincipalByName throws an IOException subtype when the name does not
                    // exist, so a bad username fails on the first entry.
                    UserPrincipal userPrincipal = lookupService.lookupPrincipalByName(username);
                    Files.setOwner(Paths.get(pathToCheck), userPrincipal);

                    //Set the group
                    UserPrincipalLookupService lookupService_web = FileSystems.getDefault().getUserPrincipalLookupService();
                    GroupPrincipal groupPrincipal = lookupService_web.lookupPrincipalByGroupName(groupname);
                    // NOFOLLOW_LINKS makes this act on a symbolic link itself, whereas
                    // Files.setOwner above follows links by default.
                    Files.getFileAttributeView(Paths.get(pathToCheck), PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).setGroup(groupPrincipal);

                    //Set the permissions
                    Set<PosixFilePermission> perms_web = PosixFilePermissions.fromString("r-xr-x---");
                    // r-xr-x--- gives the owner and group read and execute, gives others nothing,
                    // and gives no one write access.
                    Files.setPosixFilePermissions(Paths.get(pathToCheck), perms_web);
                    // The re-read owner, group and mode must all match the requested values
                    // exactly, or the whole run stops.
                    boolean val = checkPermissionsNow("r-xr-x---", username, pathToCheck, groupname);
                    if(!val){
                        IALog.log(Constants.CHANGEWEBROOTPERM_FAIL); return false;
                    }
                }
                IALog.log(Constants.CHANGEWEBROOTPERM_SUCCESS+webroot);

                // The exact, case-sensitive string "true" enables this step, so a value such as
                // "TRUE" takes the else branch.
                if(fileUploads.contentEquals("true")){
                    IALog.log(Constants.CHANGEWEBROOTPERM_UPLOADDIR_START);
                    files = new ArrayList<File>();
                    // the upload directory itself too, as restoreBackup restores it
                    files.add(new File(fileUploadDirectory));
                    listf(fileUploadDirectory, files);
                    for (File file : files) {
                        pathToCheck = file.getAbsolutePath();
                        // Only the mode is set here: owner write is added so files can be created,
                        // while owner and group are left as they are.
                        Set<PosixFilePermission> perms_upload= PosixFilePermissions.fromString("rwxr-x---");
                        Files.setPosixFilePermissions(Paths.get(pathToCheck), perms_upload);
                        Set<PosixFilePermission> rp= Files.getPosixFilePermissions(Paths.get(pathToCheck));
                        String origPermissions = PosixFilePermissions.toString(rp);
                        // Only the mode is re-read and compared, unlike the web root loop, which
                        // also checks owner and group.
                        if(!origPermissions.contentEquals("rwxr-x---")){
                            IALog.log(Constants.CHANGEWEBROOTPERM_UPLOADDIR_FAIL); return false;
                        }
                    }
                    IALog.log(Constants.CHANGEWEBROOTPERM_UPLOADDIR_SUCCESS);
                } else {
                    IALog.log(Constants.CHANGEWEBROOTPERM_UPLOADDIR_SUCCESS2);
                }

                //Apply the SELinux context when SELinux is enabled
                LockDownApache lockDownApache = new LockDownApache();
                IALog.log(Constants.CHANGEWEBROOTPERM_SEENABLED_START);
                boolean val = lockDownApache.checkIfOsSEenabled();
                if(val){
                    IALog.log(Constants.CHANGEWEBROOTPERM_SEENABLED_SUCCESS);
                    // chcon -R relabels the whole web root tree with type httpd_sys_content_t and
                    // SELinux user system_u.
                    String[] commands = new String[]{"chcon", "-R", "-t", "httpd_sys_content_t", "-u", "system_u", webroot};
                    String returnedValue = lockDownApache.runCommandWithReturnValue(commands);
                    // A returned "NA" is treated as the command failing, and any other output
                    // counts as success.
                    if(!returnedValue.contentEquals("NA")){
                        IALog.log(Constants.CHANGEWEBROOTPERM_SEENABLED_CHANGEPERM_SUCCESS);
                        // The marker is pushed only on the two fully successful paths, never after
                        // a failure.
                        state.push(State.changeApacheFileSystemPermissions);
                        return true;
                    } else {
                        IALog.log(Constants.CHANGEWEBROOTPERM_SEENABLED_CHANGEPERM_FAIL);
                        return false;
                    }
                } else {
                    IALog.log(Constants.CHANGEWEBROOTPERM_SEENABLED_SUCCESS2);
                    IALog.log(Constants.CHANGEWEBROOTPERM_SEENABLED_CHANGEPERM_SUCCESS);
                    // With SELinux disabled, no relabelling is needed, and the change still counts
                    // as a success.
                    state.push(State.changeApacheFileSystemPermissions); return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        IALog.log(Constants.CHANGEWEBROOTPERM_FAIL);
        return false;
    }

    /**
     * Every key is read from the properties file on each call. The backup holds only the web
     * root's own owner, group and mode, so those three values are applied to the root and every
     * entry beneath it. A mismatch after setting is only logged and does not change the result.
     * Only an IOException returns false.
     */
    public boolean restoreBackup(){
        IALog.log(Constants.CHANGEWEBROOTPERM_RESTOREPERM_START);
        try{
            String webroot = readWritePropertiesFile.readPropertiesFile("webrootpermissions_webroot_path", PROPERTIES_FILE);

            ArrayList<File> files = new ArrayList<File>();
            String webrootOrigOwner = readWritePropertiesFile.readPropertiesFile("webrootpermissions_webroot_owner", PROPERTIES_FILE);
            String webrootOrigGroup = readWritePropertiesFile.readPropertiesFile("webrootpermissions_webroot_group", PROPERTIES_FILE);
            String webrootOrigPermissions = readWritePropertiesFile.readPropertiesFile("webrootpermissions_webroot_permissions", PROPERTIES_FILE);
            // The root is added before its contents here, the reverse of
            // specifyPermissionsToWebroots, but every entry gets the same values, so the order has
            // no effect on the outcome.
            files.add(new File(webroot));
            listf(webroot, files);

            String pathToCheck;
            for (File file : files) {
                pathToCheck = file.getAbsolutePath();
                //Set the Owner
                UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
                UserPrincipal userPrincipal = lookupService.lookupPrincipalByName(webrootOrigOwner);
                Files.setOwner(Paths.get(pathToCheck), userPrincipal);

                //Set the group
                Path path = Paths.get(pathToCheck);
                UserPrincipalLookupService lookupService_web = FileSystems.getDefault().getUserPrincipalLookupService();
                GroupPrincipal groupPrincipal = lookupService_web.lookupPrincipalByGroupName(webrootOrigGroup);
                Files.getFileAttributeView(path, PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).setGroup(groupPrincipal);

                //Set the permissions
                Set<PosixFilePermission> perms = PosixFilePermissions.fromString(webrootOrigPermissions);
                Files.setPosixFilePermissions(Paths.get(pathToCheck), perms);
                boolean val = checkPermissionsNow(webrootOrigPermissions, webrootOrigOwner, pathToCheck, webrootOrigGroup);
                if (!val) {
                    IALog.log(Constants.CHANGEWEBROOTPERM_RESTOREPERM_FAIL + pathToCheck);
                }
            }

            // takeBackup always writes this flag as "true" or "false", so the upload directory is
            // restored only when it was part of the backup.
            String uploadDirectory = readWritePropertiesFile.readPropertiesFile("webrootpermissions_uploaddirectory", PROPERTIES_FILE);
            if(uploadDirectory.contentEquals("true")) {
                String uploadDirectoryPath = readWritePropertiesFile.readPropertiesFile("webrootpermissions_uploaddirectory_path", PROPERTIES_FILE);
                String uploadDirectoryPermissions = readWritePropertiesFile.readPropertiesFile("webrootpermissions_uploaddirectory_permissions", PROPERTIES_FILE);

                files = new ArrayList<File>();
                files.add(new File(uploadDirectoryPath));
                listf(uploadDirectoryPath, files);
                for (File file : files) {
                    pathToCheck = file.getAbsolutePath();
                    //Set the permissions
                    Set<PosixFilePermission> perms = PosixFilePermissions.fromString(uploadDirectoryPermissions);
                    Files.setPosixFilePermissions(Paths.get(pathToCheck), perms);
                    Set<PosixFilePermission> rp = Files.getPosixFilePermissions(Paths.get(pathToCheck));
                    String origPermissions = PosixFilePermissions.toString(rp);
                    if (!origPermissions.contentEquals(uploadDirectoryPermissions)) {
                        IALog.log(Constants.CHANGEWEBROOTPERM_RESTOREPERM_FAIL + pathToCheck);
                    }
                }
            }
            IALog.log(Constants.CHANGEWEBROOTPERM_RESTOREPERM_SUCCESS); return true;
        } catch (IOException e){
            e.printStackTrace();
            IALog.log(Constants.CHANGEWEBROOTPERM_RESTOREPERM_FAIL2);
            return false;
        }
    }

    /**
     * Records only the root's values. For example, a root owned by root:root with drwxr-xr-x
     * stores "root", "root" and "rwxr-xr-x", plus the path. For the upload directory only its mode
     * and path are stored, and the boolean result is whatever writePropertiesFile returns.
     */
    private boolean takeBackup(String webroot,  String fileUploads, String fileUploadDirectory){
        IALog.log(Constants.CHANGEWEBROOTPERM_BACKUP_START);
        Set<PosixFilePermission> rp = null;
        String origOwner = "NA", origGroup = "NA";
        try {
            rp = Files.getPosixFilePermissions(Paths.get(webroot));
            origOwner = Files.getOwner(Paths.get(webroot)).toString();
            File originalFile = new File(webroot);
            // The group is read with NOFOLLOW_LINKS, so for a symbolic link it is the link's own
            // group, while getOwner above follows the link.
            PosixFileAttributes attrs = Files.readAttributes(originalFile.toPath(), PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            origGroup = attrs.group().toString();
            if(origOwner.contentEquals("NA")){
                IALog.log(Constants.CHANGEWEBROOTPERM_BACKUP_FAIL); return false;
            }
            String origPermissions = PosixFilePermissions.toString(rp);
            props.setProperty("webrootpermissions_webroot_owner", origOwner);
            props.setProperty("webrootpermissions_webroot_group", origGroup);
            props.setProperty("webrootpermissions_webroot_permissions", origPermissions);
            props.setProperty("webrootpermissions_webroot_path", webroot);
            IALog.log(Constants.CHANGEWEBROOTPERM_BACKUP_SUCCESS);

            if(fileUploads.contentEquals("true")){
                Set<PosixFilePermission> rp_uploadDirectory = Files.getPosixFilePermissions(Paths.get(fileUploadDirectory));
                String origPermissionsFileUpload = PosixFilePermissions.toString(rp_uploadDirectory);
                props.setProperty("webrootpermissions_uploaddirectory","true");
                props.setProperty("webrootpermissions_uploaddirectory_permissions",origPermissionsFileUpload);
                props.setProperty("webrootpermissions_uploaddirectory_path",fileUploadDirectory);
                IALog.log(Constants.CHANGEWEBROOTPERM_BACKUP_UPLOADDIR_SUCCESS);
                //Write the properties to a file
                return readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
            } else {
                // The "false" flag is still written so that restoreBackup can read it and skip the
                // upload tree.
                props.setProperty("webrootpermissions_uploaddirectory","false");
                IALog.log(Constants.CHANGEWEBROOTPERM_BACKUP_UPLOADDIR_SUCCESS);
                //Write the properties to a file
                return readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
            }
        } catch (IOException e){
            e.printStackTrace();
            IALog.log(Constants.CHANGEWEBROOTPERM_BACKUP_UPLOADDIR_FAIL);
            return false;
        }
    }

    /**
     * Adds entries depth first, each directory before its contents, and never adds the starting
     * directory itself, which callers append. directoryName must name a readable directory,
     * because listFiles returns null otherwise. isDirectory follows symbolic links, so a link to a
     * directory is descended into, and entries that are neither a file nor a directory, such as
     * broken links, are skipped.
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
     * Returns true only when mode, owner name and group name all equal the expected strings. The
     * principals are compared by their string form, and any IOException yields false.
     */
    private boolean checkPermissionsNow(String permission, String username, String path, String group){
        try {
            Set<PosixFilePermission> rp = Files.getPosixFilePermissions(Paths.get(path));
            String origPermissions = PosixFilePermissions.toString(rp);

            String origOwner = Files.getOwner(Paths.get(path)).toString();
            File originalFile = new File(path);
            PosixFileAttributes attrs = Files.readAttributes(originalFile.toPath(), PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            String origGroup = attrs.group().toString();
            if(!origPermissions.contentEquals(permission) || !origOwner.contentEquals(username) || !origGroup.contentEquals(group)){
                return false;
            } else {
                return true;
            }
        } catch (IOException e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both trees are walked and both roots appended, and chmod -R o+x is then run on every
     * collected path, files included. The output of chmod is discarded, so the result here depends
     * only on the restart.
     */
    public boolean giveExecutablePermissionsToAllFoldersLeadingUptoApacheConnector(String connectorWebroot, String cfPath, String apacheBinPath, String apacheScriptPath){
        IALog.log(Constants.CHANGEWEBROOTPERM_GIVEEXEPERM_START);
        LockDownApache lockDownApache = new LockDownApache();
        RestartServices restartServices = new RestartServices();
        int i=0;
        ArrayList<File> allFoldersWithPath = new ArrayList<File>();
        listf(connectorWebroot, allFoldersWithPath);
        listf(cfPath, allFoldersWithPath);
        allFoldersWithPath.add(new File(connectorWebroot));
        allFoldersWithPath.add(new File(cfPath));

        for(File paths:allFoldersWithPath){
            String[] commands = new String[]{"chmod", "-R", "o+x", paths.getAbsolutePath()};
            lockDownApache.runCommandWithReturnValue(commands);
            i++;
        }

        // i is incremented once per loop pass, so it equals the list size whenever the loop
        // finishes.
        if(i == allFoldersWithPath.size()){
            IALog.log(Constants.RESTARTAPACHE_START);
            // Only apacheScriptPath is passed to the restart, and a false result falls through to
            // the failure log.
            boolean returnedValue = restartServices.restartApacheUnix(apacheScriptPath);
                if(returnedValue) {
                    IALog.log(Constants.RESTARTAPACHE_SUCCESS); IALog.log(Constants.CHANGEWEBROOTPERM_GIVEEXEPERM_SUCCESS);
                    return true;
                }
        }
        IALog.log(Constants.CHANGEWEBROOTPERM_GIVEEXEPERM_FAIL);
        return false;
    }
}
