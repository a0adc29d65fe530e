/*
 * Locks the CF directory tree down to owner cfUsername, the given group and mode rwxr-x---, and
 * can put the saved values back. changePermissions first records the top directory's owner, group
 * and mode into oldconfig_cfdirectorypermissions.xml through the Properties object loaded at
 * construction. Only if that succeeds does it walk the tree, applying and verifying each entry,
 * and then push a State. restoreOrigPermissions reads those values back and applies them to the
 * same tree. It also restores a connector folder from oldconfig.xml when config_coldfusion.xml
 * marks the connector present.
 */
package com.adobe.coldfusion.lockdown.core.linux;

import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.utils.IALog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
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

public class SpecifyPermissionsToColdFusionDirectories {
	private String HOME;
	private String PROPERTIES_FILE;
	/**
	 * Shared in-memory settings that every backup adds to; writePropertiesFile stores the whole
	 * object, replacing the file.
	 */
	private Properties props;
	
	
	
	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();
	
	public SpecifyPermissionsToColdFusionDirectories(String homeDir) {
		this.HOME = homeDir;
		PROPERTIES_FILE = HOME + File.separator + "oldconfig_cfdirectorypermissions.xml"; //file to store the current permissions
		props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
	}
	
	public boolean changePermissions(String cfPath, String cfUsername, String systemAdminGroupname, Stack<State> state) {
		// One trailing separator is dropped, e.g. /opt/cf/ becomes /opt/cf. This keeps the stored
		// key suffixes consistent, and an empty cfPath makes substring throw.
		String checkLastCharater = cfPath.substring(cfPath.length()-1);
		if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\")) {
			//remove last character
			cfPath = cfPath.substring(0, cfPath.length() -1);
		}
		
		IALog.log(Constants.PERMISSIONSCF_BACKUP_START + cfPath);
		//chmod 750
		if (getExistingPermissions(cfPath)) {
			IALog.log(Constants.PERMISSIONSCF_BACKUP_SUCCESS + cfPath + Constants.PERMISSIONSCF_BACKUP_SUCCESS2);
			// This string is octal 750: the owner has full access, the group can read and enter,
			// and others get nothing.
			String permission = "rwxr-x---";
			if (changePermissionsAfterBackup(cfPath, cfUsername, permission, systemAdminGroupname)) {
				IALog.log(Constants.PERMISSIONSCF_CHANGEPERM_SUCCESS);
				// The State is pushed only after every entry was changed and verified.
				state.push(State.setupFileSystemPermissionForCF);
				return true;
			}
		}
		IALog.log(Constants.PERMISSIONSCF_CHANGEPERM_FAIL);
		return false;
	}
	
	private boolean changePermissionsAfterBackup(String pathToChange, String cfUsername, String permission, String systemAdminGroupname) {
		IALog.log(Constants.PERMISSIONSCF_CHANGEPERM_START);
		try {
			ArrayList<File> files = new ArrayList<>();
			
			// The list starts with the root itself, then gets every descendant, each directory
			// before its own contents.
			files.add(new File(pathToChange));
			//get list of files in the directory
			listf(pathToChange, files); //collects all the files
			String pathToCheck = "";
			
			for(File file : files) {
				//change permissions for each of the file
				pathToCheck = file.getAbsolutePath();
				
				//setOwner
				UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
				// An unknown user or group name makes the lookup throw an IOException, which the
				// catch turns into false.
				UserPrincipal userPrincipal = lookupService.lookupPrincipalByName(cfUsername);
				Files.setOwner(Paths.get(pathToCheck), userPrincipal);

				//setGroup
				GroupPrincipal userPrincipalGroup = lookupService.lookupPrincipalByGroupName(systemAdminGroupname);
				// The group is set on a link itself, while setOwner and setPosixFilePermissions
				// act on the link's target.
				Files
				    .getFileAttributeView(file.toPath(), PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS)
				      .setGroup(userPrincipalGroup);
				
				//setPermissions
				Set<PosixFilePermission> permissions = PosixFilePermissions.fromString(permission);
				Files.setPosixFilePermissions(Paths.get(pathToCheck), permissions);
				// The first entry that fails verification stops the loop, leaving earlier entries
				// already changed.
				if (!checkPermissionsNow(permission, cfUsername, pathToCheck)) {
					IALog.log(Constants.PERMISSIONSCF_CHANGEPERM_FAIL2 + pathToCheck);
					return false;
				}
				
			}
			
			IALog.log(Constants.PERMISSIONSCF_CHANGEPERM_SUCCESS2 + pathToChange);
			return true;
			
		}catch(IOException e) {
			e.printStackTrace();
			IALog.log(Constants.PERMISSIONSCF_CHANGEPERM_FAIL3);
			return false;
		}
	}
	
	//check if permissions match or not
	private boolean checkPermissionsNow(String permission, String username, String pathToCheck) {
		String origPermissions;
		String origOwner;
		
		try {
			Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(pathToCheck));
			origPermissions = PosixFilePermissions.toString(set);
			origOwner = Files.getOwner(Paths.get(pathToCheck)).toString();
			
			// The check passes only when both match, e.g. rwxr-x--- owned by cfuser. Any I/O error
			// yields false.
			if(origPermissions.contentEquals(permission) && origOwner.contentEquals(username)) {
				return true;
			}
		
		} catch (IOException e) {
			e.printStackTrace();

		}
		return false;
	}
	
	//backups the original permissions
	private boolean getExistingPermissions(String pathToChange) {
		String origPermissions;
		String origOwner = "NA";
		
		try {
			// Only the top directory's values are recorded; descendants are not backed up
			// individually.
			Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(pathToChange));
			origOwner = Files.getOwner(Paths.get(pathToChange)).toString();
			
			//group 
			String origGroup = Files.readAttributes(new File(pathToChange).toPath(), PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS).group().toString();

			// Returns false without writing when the owner reads as NA.
			if(origOwner.contentEquals("NA")) return false;
			
			//permission
			origPermissions = PosixFilePermissions.toString(set);
			
			// The path key lets restore rebuild the suffixed keys, e.g.
			// directorypermissions_owner_/opt/cf.
			props.setProperty("directorypermissions_path", pathToChange);
			props.setProperty("directorypermissions_owner_" + pathToChange, origOwner);
			props.setProperty("directorypermissions_group_" + pathToChange, origGroup);
			props.setProperty("directorypermissions_permissions_" + pathToChange, origPermissions);
			// A write failure comes back as UncheckedIOException, which the catch below also turns
			// into false.
			writePropertiesFile(props);
			
			return true;
			
		} catch (IOException | UncheckedIOException e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	//get all files of the directory
	private void listf(String directoryName, ArrayList<File> files) {
		File directory = new File(directoryName);

		// get all the files from a directory
		File[] fList = directory.listFiles();
		// The recursion descends into every subdirectory, and isDirectory follows symbolic links.
		for (File file : fList) {
			if (file.isFile()) {
				files.add(file);
			} else if (file.isDirectory()) {
				files.add(file);
				listf(file.getAbsolutePath(), files);
			}
		}
	}
	
	private void writePropertiesFile(Properties props) {
		File configPath = new File(PROPERTIES_FILE);
		FileWriter writer;
		try {
			// This replaces the whole file with the in-memory props loaded at construction. Write
			// errors are printed and rethrown unchecked.
			writer = new FileWriter(configPath);
			props.store(writer, "Used Settings");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}

	}
	
	//if restore process is called
	public boolean restoreOrigPermissions(String cfPath) {
				
		//get cf
		String pathToCheck = readWritePropertiesFile.readPropertiesFile("directorypermissions_path", PROPERTIES_FILE);
		
		// These keys are rebuilt from the stored path exactly as getExistingPermissions wrote
		// them.
		String origOwner = readWritePropertiesFile.readPropertiesFile("directorypermissions_owner_" + pathToCheck, PROPERTIES_FILE);
		String origPermissions = readWritePropertiesFile.readPropertiesFile("directorypermissions_permissions_" + pathToCheck, PROPERTIES_FILE);
		String origGroup = readWritePropertiesFile.readPropertiesFile("directorypermissions_group_" + pathToCheck, PROPERTIES_FILE);
		
		// If the CF tree cannot be restored, the connector folder is not attempted.
		if (!changePermission(pathToCheck, origOwner, origPermissions, origGroup))
			return false;
		
		
		//get apache - connector path
		String PROPERTIES_FILE_APACHE = HOME + File.separator + "config_coldfusion.xml";
		String PROPERTIES_FILE_PERM = HOME + File.separator + "oldconfig.xml";
		
		// The connector folder is restored only when connectorConfigured is exactly present.
		boolean connectorCreated = readWritePropertiesFile.readPropertiesFile("connectorConfigured", PROPERTIES_FILE_APACHE).contentEquals("present");
		
		if(connectorCreated) {
			// These keys carry no path suffix and come from oldconfig.xml, not the CF backup file.
			pathToCheck = readWritePropertiesFile.readPropertiesFile("magicfolderpermissions_path",  PROPERTIES_FILE_PERM);
			origOwner = readWritePropertiesFile.readPropertiesFile("magicfolderpermissions_owner", PROPERTIES_FILE_PERM);
			origPermissions = readWritePropertiesFile.readPropertiesFile("magicfolderpermissions_permissions", PROPERTIES_FILE_PERM);
			origGroup = readWritePropertiesFile.readPropertiesFile("magicfolderpermissions_group", PROPERTIES_FILE_PERM);
			
			
			if (!changePermission(pathToCheck, origOwner, origPermissions, origGroup))
				return false;
		}
		
		return true;

	}
	
	private boolean changePermission(String pathToChange, String origOwner, String origPermissions, String origGroup) {
		
		try {
			//make list of all the files which needs permission to change
			ArrayList<File> files = new ArrayList<>();
			// The single stored set of values is applied to every entry under the path, so
			// descendants that differed before end up matching the top directory.
			files.add(new File(pathToChange));
			listf(pathToChange, files); //collects all the files below the directory
			
			//now change permissions of each of these files 
			String pathToCheck = "";
			
			for(File file : files) {
				pathToCheck = file.getAbsolutePath();
				
				//change owner
		
				UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
				UserPrincipal userPrincipal = lookupService.lookupPrincipalByName(origOwner);
				Files.setOwner(Paths.get(pathToCheck), userPrincipal);
				
				//group 
				GroupPrincipal userPrincipalGroup = lookupService.lookupPrincipalByGroupName(origGroup);
				Files
				    .getFileAttributeView(file.toPath(), PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS)
				      .setGroup(userPrincipalGroup);
				
				//change permissions
				Set<PosixFilePermission> permissions = PosixFilePermissions.fromString(origPermissions);
				Files.setPosixFilePermissions(Paths.get(pathToCheck), permissions);
				
				//check permissions now
				if (!checkPermissionsNow(origPermissions, origOwner, pathToCheck)) {
					IALog.log(Constants.PERMISSIONSCF_REVERT_FAIL + pathToCheck);
				}
				
				
			}
			IALog.log(Constants.PERMISSIONSCF_REVERT_SUCCESS + pathToChange);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}


	}
}
