/*
 * Restores the recorded ownership and modes on the ColdFusion folders during the uninstall.
 * restoreOrigPermissions drives the work. It restores the recorded cfusion folder first, then
 * calls restoreBackupWebserverWebroot for the web root and the optional upload directory. Last, if
 * config_coldfusion.xml marks the connector as present, it restores the connector folder. Each
 * restore walks a root and everything below it through listf, setting owner, group and mode on
 * every entry, then rereads mode and owner through checkPermissionsNow. A mismatch is only logged.
 * An IOException ends that step with false, and a false from any step skips the steps after it.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.osx;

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

	private String HOME;
	private String sep;
	/**
	 * Holds the cfusion folder's recorded owner, group and mode, with each key suffixed by that
	 * folder's path.
	 */
	private String PROPERTIES_FILE;
	/**
	 * Holds the records for the web root, the upload directory and the connector folder.
	 */
	private String OLD_PROPERTIES_FILE;
	
	public UninstallSpecifyPermissionsToColdFusionDirectories(String homeDir) {
		HOME = homeDir;
		sep = File.separator;
		PROPERTIES_FILE = HOME+ sep + "oldconfig_cfdirectorypermissions.xml";
		OLD_PROPERTIES_FILE = HOME+ sep + "oldconfig.xml";
	}
	
  	public boolean restoreOrigPermissions(String cfPath) {

		UninstallColdFusion ucf = new UninstallColdFusion();
		
		//Change permissions for cfusion folder
		String pathToCheck = ucf.readPropertiesFile(PROPERTIES_FILE, "directorypermissions_path");
		// The owner, mode and group keys end with the recorded path itself, so they depend on the
		// path key read just above. For example, a path of /opt/cf is looked up as
		// directorypermissions_owner_/opt/cf.
		String origOwner = ucf.readPropertiesFile(PROPERTIES_FILE, "directorypermissions_owner_"+pathToCheck);
		String origPermissions = ucf.readPropertiesFile(PROPERTIES_FILE, "directorypermissions_permissions_"+pathToCheck);
		String origGroup = ucf.readPropertiesFile(PROPERTIES_FILE, "directorypermissions_group_"+pathToCheck);
	
		// The steps run in order. A failure on the cfusion folder leaves the web root untouched,
		// and a failure on the web root leaves the connector folder untouched.
		if (!changePermission(pathToCheck, origOwner, origPermissions, origGroup))
			return false;
		else
		{
			if (!restoreBackupWebserverWebroot())
				return false;
		}
		
		String PROPERTIES_FILE_APACHE = HOME+ File.separator + "config_coldfusion.xml";		
		
		// Any value other than exactly "present" skips the connector folder and returns true.
		if (ucf.readPropertiesFile(PROPERTIES_FILE_APACHE, "connectorConfigured").contentEquals("present"))
		{
			//Change permissions for connector inside cfusion folder
			pathToCheck = ucf.readPropertiesFile(OLD_PROPERTIES_FILE, "magicfolderpermissions_path");
			// Unlike the cfusion folder keys, these keys have no path suffix, so a single
			// connector folder record is read.
			origOwner = ucf.readPropertiesFile(OLD_PROPERTIES_FILE, "magicfolderpermissions_owner");
			origPermissions = ucf.readPropertiesFile(OLD_PROPERTIES_FILE, "magicfolderpermissions_permissions");
			origGroup = ucf.readPropertiesFile(OLD_PROPERTIES_FILE, "magicfolderpermissions_group");
			
			
			if (!changePermission(pathToCheck, origOwner, origPermissions, origGroup))
				return false;
			else
				return true;		
		}
		else		
			return true;
	}
	
	/**
	 * Restores owner, group and mode on the web root tree, then only the mode on the upload
	 * directory tree when that is flagged. It returns false only on an IOException, which can come
	 * after part of the tree has already been changed.
	 */
	public boolean restoreBackupWebserverWebroot() {
	  	UninstallColdFusion lockDownApache = new UninstallColdFusion(HOME);
		try {
			String webroot = lockDownApache.readPropertiesFile(OLD_PROPERTIES_FILE, "webrootpermissions_webroot_path");
			ArrayList<File> files = new ArrayList<File>();

				String webrootOrigOwner = lockDownApache.readPropertiesFile(OLD_PROPERTIES_FILE, "webrootpermissions_webroot_owner");
				String webrootOrigGroup = lockDownApache.readPropertiesFile(OLD_PROPERTIES_FILE, "webrootpermissions_webroot_group");
				String webrootOrigPermissions = lockDownApache.readPropertiesFile(OLD_PROPERTIES_FILE, "webrootpermissions_webroot_permissions");
				
				// listf adds only the entries below a directory, so the root is added here first.
				// The list ends up in pre-order, with each directory before its contents.
				files.add(new File(webroot));
				listf(webroot,files);

				for (File file : files)
				{
					String pathToCheck = file.getAbsolutePath();
				    
					//Change owner
					UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
			        // An unknown user name throws UserPrincipalNotFoundException, which is an
			        // IOException, and that ends the whole walk with false.
			        UserPrincipal userPrincipal = lookupService.lookupPrincipalByName(webrootOrigOwner);
			        Files.setOwner(Paths.get(pathToCheck), userPrincipal);
			        
			        //Change group
			        Path p = Paths.get(pathToCheck); 
			        lookupService = FileSystems.getDefault().getUserPrincipalLookupService(); 
			        GroupPrincipal group = lookupService.lookupPrincipalByGroupName(webrootOrigGroup);
			        // NOFOLLOW_LINKS sets the group on a symbolic link itself, while setOwner and
			        // setPosixFilePermissions on the same path follow the link to its target.
			        Files.getFileAttributeView(p, PosixFileAttributeView.class,LinkOption.NOFOLLOW_LINKS).setGroup(group);
			        
			        // fromString needs the nine-character form, such as rwxr-x---. Any other value
			        // throws IllegalArgumentException, which the catch below does not handle.
			        Set<PosixFilePermission> permissions = PosixFilePermissions.fromString(webrootOrigPermissions);
			        Files.setPosixFilePermissions(Paths.get(pathToCheck),permissions);
					
					// Compares mode and owner but not group. A mismatch is logged without stopping
					// the loop or changing the result.
					if (!checkPermissionsNow(webrootOrigPermissions, webrootOrigOwner, pathToCheck))
					{
						IALog.log("Failed to change permission for path: "+pathToCheck);
					}
					
				}
				IALog.log("Permissions reverted for the path: "+webroot);

					// This flag is read from oldconfig.xml and must be exactly "true". Only the
					// mode is restored here, not the owner or group.
					String uploadDirectory = lockDownApache.readPropertiesFile(OLD_PROPERTIES_FILE, "webrootpermissions_uploaddirectory");
					if (uploadDirectory.contentEquals("true"))
					{
						String uploadDirectoryPath = lockDownApache.readPropertiesFile(OLD_PROPERTIES_FILE, "webrootpermissions_uploaddirectory_path");
						String uploadDirectoryPermissions = lockDownApache.readPropertiesFile(OLD_PROPERTIES_FILE, "webrootpermissions_uploaddirectory_permissions");
						String uploadDirectoryPathRelative = lockDownApache.readPropertiesFile(OLD_PROPERTIES_FILE,"webrootpermissions_uploaddirectory_path");
						// A fresh list is used so the web root entries are not visited again.
						files = new ArrayList<File>();
						files.add(new File(uploadDirectoryPath));
						listf(uploadDirectoryPath,files);

						for (File file : files)
						{
							String pathToCheck = file.getAbsolutePath();
					        Set<PosixFilePermission> permissions = PosixFilePermissions.fromString(uploadDirectoryPermissions);
					        // Here only the mode is set. Owner and group stay as they are.
					        Files.setPosixFilePermissions(Paths.get(pathToCheck),permissions);		
					        
					        Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(pathToCheck));
							String origPermissions = PosixFilePermissions.toString(set);
							
							// Both sides use the same nine-character form, for example rwxrwxr-x
							// against rwxrwxr-x.
							if (!origPermissions.contentEquals(uploadDirectoryPermissions))
							{
								IALog.log("Failed to change permission for path: "+pathToCheck);
							}
						}
						IALog.log("Permissions reverted for the path: "+uploadDirectoryPath);
					}
					return true;	
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	    /**
	     * Runs the same walk as the web root restore, for any root it is given. The success
	     * message is logged with the root path once the loop ends, even if some entries failed the
	     * check. False comes only from an IOException.
	     */
	    private boolean changePermission(String pathToChange, String origOwner, String origPermissions, String origGroup) {
	    	try {
		        ArrayList<File> files = new ArrayList<File>();

				files.add(new File(pathToChange));
				listf(pathToChange,files);

				for (File file : files)
				{
					String pathToCheck = file.getAbsolutePath();
				    
					//Change owner
					UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
			        // This lookup service is fetched once per entry and also used for the group
			        // lookup below.
			        UserPrincipal userPrincipal = lookupService.lookupPrincipalByName(origOwner);
			        Files.setOwner(Paths.get(pathToCheck), userPrincipal);
			        
			        //Change group
			        GroupPrincipal userPrincipalGroup = lookupService.lookupPrincipalByGroupName(origGroup);
				    Files.getFileAttributeView(file.toPath(), PosixFileAttributeView.class,LinkOption.NOFOLLOW_LINKS).setGroup(userPrincipalGroup);
			        
			        Set<PosixFilePermission> permissions = PosixFilePermissions.fromString(origPermissions);
			        Files.setPosixFilePermissions(Paths.get(pathToCheck),permissions);
					
					if (!checkPermissionsNow(origPermissions, origOwner, pathToCheck))
					{
						IALog.log(Constants.PERMISSIONS_FAIL+pathToCheck);
					}
					
				}
				IALog.log(Constants.PERMISSIONS_SUCCESS+pathToChange);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
	
	    /**
	     * Returns true only when the current mode string and the owner's string form both equal
	     * the expected values. An IOException while reading counts as a mismatch.
	     */
	    private boolean checkPermissionsNow(String permission, String username, String pathToCheck) {
			Set<PosixFilePermission> set;
			try {
				set = Files.getPosixFilePermissions(Paths.get(pathToCheck));
				String origPermissions = PosixFilePermissions.toString(set);
				String origOwner = Files.getOwner(Paths.get(pathToCheck)).toString();
				
				if (origPermissions.contentEquals(permission) && origOwner.contentEquals(username))
					return true;
				else
					return false;
				
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
	    }
	    
	    /**
	     * Appends every regular file and directory below directoryName, depth first, but not
	     * directoryName itself. Each directory is added just before its own contents are walked.
	     */
	    private void listf(String directoryName, ArrayList<File> files) {
	        File directory = new File(directoryName);

	        // get all the files from a directory
	        File[] fList = directory.listFiles();
	        // not a directory or not readable
	        if (fList == null) {
	            // A path that is not a directory, or cannot be listed, adds nothing, so a file
	            // given as the root stays the only entry.
	            return;
	        }
	        for (File file : fList) {
	            // Entries that are neither a regular file nor a directory, such as a link whose
	            // target is gone, are skipped.
	            if (file.isFile()) {
	                files.add(file);
	            } else if (file.isDirectory()) {
	            	files.add(file);
	                listf(file.getAbsolutePath(), files);
	            }
	        }
	    }	    
}
