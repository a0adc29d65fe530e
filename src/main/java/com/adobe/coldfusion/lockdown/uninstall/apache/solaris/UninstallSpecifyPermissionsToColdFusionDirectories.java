/*
 * Restores the owners, groups and POSIX permissions that lockdown changed on ColdFusion
 * directories, the web root and an optional upload directory. When a connector existed before
 * lockdown, one further folder is restored too. restoreOrigPermissions runs the steps in order and
 * stops at the first one that fails: the ColdFusion tree from
 * oldconfig_cfdirectorypermissions.xml, then restoreBackupWebserverWebroot, then the folder from
 * oldconfig.xml. Each step builds a file list with listf, applies the saved settings to every
 * entry and checks the result, where a mismatch is only logged. Settings are read through
 * UninstallColdFusion.readPropertiesFile.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.solaris;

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
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.ArrayList;
import java.util.Set;

public class UninstallSpecifyPermissionsToColdFusionDirectories {

	/** This class changes the permissions to the original as present in uninstaller package */
	private String HOME;
	private String sep;
	private String PROPERTIES_FILE;
	private String OLD_PROPERTIES_FILE;
	
	public UninstallSpecifyPermissionsToColdFusionDirectories(String homeDir) {
		HOME = homeDir;
		this.sep = File.separator;
		// Holds the ColdFusion directory path and its saved owner, group and permissions, with
		// keys that include that path.
		PROPERTIES_FILE = HOME + sep +"oldconfig_cfdirectorypermissions.xml";
		// Holds the saved web root, upload directory and connector folder settings.
		OLD_PROPERTIES_FILE = HOME+sep+"oldconfig.xml";
	}

	public boolean restoreOrigPermissions(String cfPath) {
		
		UninstallColdFusion ucf = new UninstallColdFusion();
		// Parsing for permissions of CF
		String pathToCheck = ucf.readPropertiesFile(PROPERTIES_FILE,"directorypermissions_path");
		// The per-path keys append the saved path; a path of /opt/cf gives the key
		// directorypermissions_owner_/opt/cf.
		String origOwner = ucf.readPropertiesFile(PROPERTIES_FILE,"directorypermissions_owner_"+pathToCheck);
		String origPermissions = ucf.readPropertiesFile(PROPERTIES_FILE,"directorypermissions_permissions_"+pathToCheck);
		String origGroup = ucf.readPropertiesFile(PROPERTIES_FILE,"directorypermissions_group_"+pathToCheck);
		
		if(changePermission(pathToCheck,origOwner,origPermissions,origGroup))
		{
			//Parsing for permissions of the webroot
			if(restoreBackupWebserverWebroot())
			{
				String PROPERTIES_FILE_APACHE = HOME +File.separator +"config_coldfusion.xml";
				String connectorPresent = ucf.readPropertiesFile(PROPERTIES_FILE_APACHE,"connectorConfigured");
				// The extra folder is restored only when config_coldfusion.xml records a connector
				// as present; otherwise the method succeeds after the web root step.
				if(connectorPresent.contentEquals("present"))
				{
					// Pick the next set of locations vs. the original CF one
					pathToCheck = ucf.readPropertiesFile(OLD_PROPERTIES_FILE,"magicfolderpermissions_path");
					origOwner = ucf.readPropertiesFile(OLD_PROPERTIES_FILE,"magicfolderpermissions_owner");
					origPermissions = ucf.readPropertiesFile(OLD_PROPERTIES_FILE,"magicfolderpermissions_permissions");
					origGroup = ucf.readPropertiesFile(OLD_PROPERTIES_FILE,"magicfolderpermissions_group");
					if(changePermission(pathToCheck,origOwner,origPermissions,origGroup))
					{
						return true;
					}
				}
				else
				{
					return true;
				}
			}
		}
		return false;
	}

//	  Called from restoreOrigPermissions
	public boolean restoreBackupWebserverWebroot()
	{
		UninstallColdFusion lockDownApache = new UninstallColdFusion(HOME);
		// Get the location of the webroot from properties file
		try
		{
			String webroot = lockDownApache.readPropertiesFile(OLD_PROPERTIES_FILE,"webrootpermissions_webroot_path");
			ArrayList<File> files = new ArrayList<File>();
			String webrootOrigOwner = lockDownApache.readPropertiesFile(OLD_PROPERTIES_FILE,"webrootpermissions_webroot_owner");
			String webrootOrigGroup = lockDownApache.readPropertiesFile(OLD_PROPERTIES_FILE,"webrootpermissions_webroot_group");
			String webrootOrigPermissions = lockDownApache.readPropertiesFile(OLD_PROPERTIES_FILE,"webrootpermissions_webroot_permissions");
			
			// The root is added first, since listf only collects what lies below it.
			files.add(new File(webroot));
			listf(webroot,files);
			
			for (File file : files)
			{
				String pathToCheck = file.getAbsolutePath();

				UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
				// A principal lookup with an unknown name throws UserPrincipalNotFoundException,
				// an IOException, which ends the loop and makes the method return false while
				// leaving earlier entries already changed.
				UserPrincipal userPrincipal = lookupService.lookupPrincipalByName(webrootOrigOwner);
				Files.setOwner(Paths.get(pathToCheck), userPrincipal);
				
				Path p = Paths.get(pathToCheck);
				lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
				GroupPrincipal group = lookupService.lookupPrincipalByGroupName(webrootOrigGroup);
				// Because NOFOLLOW_LINKS is passed, the group is set on a symbolic link itself;
				// owner and permissions use the default, which follows links.
				Files.getFileAttributeView(p, PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).setGroup(group);
				
				// The saved value must be in nine-character rwx form, e.g. rwxr-x---, or
				// fromString throws IllegalArgumentException.
				Set<PosixFilePermission> permissions = PosixFilePermissions.fromString(webrootOrigPermissions);
				Files.setPosixFilePermissions(Paths.get(pathToCheck), permissions);

				// A mismatch is only logged; the loop goes on and the method can still return
				// true.
				if(!checkPermissionsNow(webrootOrigPermissions,webrootOrigOwner,pathToCheck))
				{
					IALog.log("Failed to change permission for path: "+pathToCheck);
				} 
			}
			IALog.log("Permissions reverted for the path: "+webroot);
			
			// Upload directory settings come from oldconfig.xml, where the lockdown saved them.
			String uploadDirectory = lockDownApache.readPropertiesFile(OLD_PROPERTIES_FILE,"webrootpermissions_uploaddirectory");
			// The upload directory step runs only when the saved flag is exactly "true".
			if(uploadDirectory.contentEquals("true"))
			{
				String uploadDirectoryPath = lockDownApache.readPropertiesFile(OLD_PROPERTIES_FILE,"webrootpermissions_uploaddirectory_path");
				String uploadDirectoryPermissions = lockDownApache.readPropertiesFile(OLD_PROPERTIES_FILE,"webrootpermissions_uploaddirectory_permissions");
				String uploadDirectoryPathRelative = lockDownApache.readPropertiesFile(OLD_PROPERTIES_FILE,"webrootpermissions_uploaddirectory_path");
				
				files = new ArrayList<File>();
				files.add(new File(uploadDirectoryPath));
				listf(uploadDirectoryPath,files);
				
				for (File file : files)
				{
					String pathToCheck = file.getAbsolutePath();
					
					// Only permissions are reapplied here; the owner and group of the upload tree
					// are left unchanged.
					Set<PosixFilePermission> permissions = PosixFilePermissions.fromString(uploadDirectoryPermissions);
					Files.setPosixFilePermissions(Paths.get(pathToCheck), permissions);
					
					Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(pathToCheck));
					String origPermissions = PosixFilePermissions.toString(set);
					// The check re-reads the permissions and compares their rwx string with the
					// saved one.
					if(!origPermissions.contentEquals(uploadDirectoryPermissions))
					{
						IALog.log("Failed to change permission for path: "+pathToCheck);
					}
					}
				IALog.log("Permissions reverted for the path: "+uploadDirectoryPath);
			}
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}


//	  Called from restoreOrigPermissions
	private boolean changePermission(String pathToChange, String origOwner, String origPermissions,String origGroup)
	{
		try {
			ArrayList<File> files = new ArrayList<File>();

			files.add(new File(pathToChange));
			listf(pathToChange,files);

			for (File file : files)
			{
				String pathToCheck = file.getAbsolutePath();

				UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
				UserPrincipal userPrincipal = lookupService.lookupPrincipalByName(origOwner);
				Files.setOwner(Paths.get(pathToCheck), userPrincipal);
				
				// The same lookup service resolves the group name, which is applied without
				// following links.
				GroupPrincipal userPrincipalGroup = lookupService.lookupPrincipalByGroupName(origGroup);
				Files.getFileAttributeView(file.toPath(), PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).setGroup(userPrincipalGroup);
				
				Set<PosixFilePermission> permissions = PosixFilePermissions.fromString(origPermissions);
				Files.setPosixFilePermissions(Paths.get(pathToCheck), permissions);

				if(!checkPermissionsNow(origPermissions,origOwner,pathToCheck))
				{
					IALog.log(Constants.PERMISSIONS_FAIL+pathToCheck);
				}

			}
			// Logged once for the whole tree after every entry was processed, even if some checks
			// failed.
			IALog.log(Constants.PERMISSIONS_SUCCESS+pathToChange);
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

//	  Called from changePermission and restoreBackupWebserverWebroot
	private boolean checkPermissionsNow(String permission, String username, String pathToCheck)
	{
		try
		{
			Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(pathToCheck));
			String origPermissions = PosixFilePermissions.toString(set);
			// Compares the owner principal's string form with the saved owner name; both this and
			// the rwx string must match for true.
			String origOwner = Files.getOwner(Paths.get(pathToCheck)).toString();

			if(origPermissions.contentEquals(permission) && origOwner.contentEquals(username))
			{
				return true;
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

//	  Called from changePermission and restoreBackupWebserverWebroot
	private void listf(String directoryName, ArrayList<File> files) {
		File directory = new File(directoryName);

		// get all the files from a directory
		File[] fList = directory.listFiles();
		// not a directory or not readable
		if (fList == null) {
			return;
		}
		for (File file : fList) {
			// Entries are added before recursing, so each directory precedes its contents;
			// isDirectory follows links, so a linked directory is walked too.
			if (file.isFile()) {
				files.add(file);
			} else if (file.isDirectory()) {
				files.add(file);
				listf(file.getAbsolutePath(), files);
			}
		}
	}

}
