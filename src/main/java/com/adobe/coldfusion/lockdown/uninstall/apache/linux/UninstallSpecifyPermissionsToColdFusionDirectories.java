/*
 * Reverts the ownership, group and POSIX permissions that lockdown changed, using values recorded
 * in properties files under the home directory. restoreOrigPermissions runs three steps in order
 * and stops at the first one that returns false: the directory recorded in
 * oldconfig_cfdirectorypermissions.xml, then the webroot and optional upload directory from
 * oldconfig.xml, then, if the connector was configured, a further path from oldconfig.xml. For
 * each step, listf expands the target into the directory itself plus every descendant. Each entry
 * then has its attributes set and checked by checkPermissionsNow. A mismatch is only logged, while
 * an IOException ends that step with false.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.linux;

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
	
	/**
	 * Home directory; both properties file paths below are built from it once, in the constructor.
	 */
	private String HOME;
	private String sep;
	private String PROPERTIES_FILE;
	private String OLD_PROPERTIES_FILE;

	public UninstallSpecifyPermissionsToColdFusionDirectories(String homeDir){
		HOME = homeDir;
		sep = File.separator;
		// Holds the per-directory keys read first by restoreOrigPermissions; the other keys come
		// from OLD_PROPERTIES_FILE.
		PROPERTIES_FILE = HOME + sep + "oldconfig_cfdirectorypermissions.xml";
		OLD_PROPERTIES_FILE = HOME+ sep + "oldconfig.xml";
	}
	


	public boolean restoreOrigPermissions(String cfPath)
	{
		UninstallColdFusion ucf = new UninstallColdFusion();

		String pathToCheck = ucf.readPropertiesFile( PROPERTIES_FILE,"directorypermissions_path");
		// Owner, mode and group keys end with the stored path itself, e.g. path "/opt/cf" gives
		// the key "directorypermissions_owner_/opt/cf".
		String origOwner = ucf.readPropertiesFile( PROPERTIES_FILE,"directorypermissions_owner_"+pathToCheck);
		String origPermissions = ucf.readPropertiesFile( PROPERTIES_FILE,"directorypermissions_permissions_"+pathToCheck);
		String origGroup = ucf.readPropertiesFile( PROPERTIES_FILE,"directorypermissions_group_"+pathToCheck);


		// The recorded directory is restored before the webroot; a false result here returns at
		// once, so the webroot and later paths are left as they are.
		if(!changePermission(pathToCheck,origOwner,origPermissions,origGroup))
		{
			return false;
		}

		if(!restoreBackupWebserverWebroot())
		{
			return false;
		}
		// This flag comes from a third file, config_coldfusion.xml, and only the exact text
		// "present" triggers the extra restore.
		String PROPERTIES_FILE_APACHE = HOME+File.separator+"config_coldfusion.xml";
		if(ucf.readPropertiesFile( PROPERTIES_FILE_APACHE,"connectorConfigured").contentEquals("present"))
		{

			// Unlike the per-directory keys above, these keys carry no path suffix, so only one
			// such path can be recorded.
			pathToCheck = ucf.readPropertiesFile( OLD_PROPERTIES_FILE,"magicfolderpermissions_path");
			origOwner = ucf.readPropertiesFile( OLD_PROPERTIES_FILE,"magicfolderpermissions_owner");
			origPermissions = ucf.readPropertiesFile( OLD_PROPERTIES_FILE,"magicfolderpermissions_permissions");
			origGroup = ucf.readPropertiesFile( OLD_PROPERTIES_FILE,"magicfolderpermissions_group");


			if(!changePermission(pathToCheck,origOwner,origPermissions,origGroup))
			{
				return false;
			}
		}

		return true;
	}


	/**
	 * Restores owner, group and mode for the whole webroot tree, then the mode alone for the
	 * upload directory tree if one was recorded; returns false on the first IOException.
	 */
	public boolean restoreBackupWebserverWebroot () {
		UninstallColdFusion lockDownApache = new UninstallColdFusion(HOME);
		try {
			String webroot = lockDownApache.readPropertiesFile( OLD_PROPERTIES_FILE,"webrootpermissions_webroot_path");
			ArrayList<File> files = new ArrayList<File>();

			String webrootOrigOwner = lockDownApache.readPropertiesFile( OLD_PROPERTIES_FILE,"webrootpermissions_webroot_owner");
			String webrootOrigGroup = lockDownApache.readPropertiesFile( OLD_PROPERTIES_FILE,"webrootpermissions_webroot_group");
			String webrootOrigPermissions = lockDownApache.readPropertiesFile( OLD_PROPERTIES_FILE,"webrootpermissions_webroot_permissions");


			// The root goes in first and listf appends every descendant, so the webroot itself is
			// restored along with its contents.
			files.add( new File(webroot));
			listf(webroot,files);
			for (File file : files) {
				String pathToCheck = file.getAbsolutePath();

				UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
				// An unknown name throws UserPrincipalNotFoundException, an IOException, so the
				// catch below returns false before the remaining entries are changed.
				UserPrincipal userPrincipal = lookupService.lookupPrincipalByName( webrootOrigOwner);
				Files.setOwner(Paths.get(pathToCheck), userPrincipal);
				Path p = Paths.get(pathToCheck);
				lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
				GroupPrincipal group = lookupService.lookupPrincipalByGroupName(webrootOrigGroup);
				// The group change uses NOFOLLOW_LINKS, but Files.setOwner and
				// setPosixFilePermissions follow symbolic links, so a link's target gets the owner
				// and mode.
				Files.getFileAttributeView(p, PosixFileAttributeView.class,
						LinkOption.NOFOLLOW_LINKS).setGroup(group);
				// The stored mode must be a nine-character symbolic string such as "rwxr-x---". A
				// malformed value raises IllegalArgumentException, which the IOException catch
				// does not handle.
				Set<PosixFilePermission> permissions = PosixFilePermissions.fromString( webrootOrigPermissions);
				Files.setPosixFilePermissions(Paths.get(pathToCheck), permissions);
				// Only mode and owner are verified, not the group; a mismatch is logged and the
				// loop goes on to the next entry.
				if(!checkPermissionsNow( webrootOrigPermissions , webrootOrigOwner , pathToCheck ))
				{
					IALog.log("Failed to change permission for path: "+pathToCheck);	
				}

			}
			IALog.log("Permissions reverted for the path: "+ webroot);


			// The upload directory keys are in oldconfig.xml, where ApacheWebrootPermissions writes
			// them.
			String uploadDirectory = lockDownApache.readPropertiesFile( OLD_PROPERTIES_FILE,"webrootpermissions_uploaddirectory");
			// Only the exact value "true" enables the upload directory restore.
			if(uploadDirectory.contentEquals("true"))
			{

				String uploadDirectoryPath = lockDownApache.readPropertiesFile( OLD_PROPERTIES_FILE,"webrootpermissions_uploaddirectory_path");
				String uploadDirectoryPermissions = lockDownApache.readPropertiesFile( OLD_PROPERTIES_FILE,"webrootpermissions_uploaddirectory_permissions");
				String uploadDirectoryPathRelative = lockDownApache.readPropertiesFile( OLD_PROPERTIES_FILE,"webrootpermissions_uploaddirectory_path");
				files = new ArrayList<File>();
				files.add( new File(uploadDirectoryPath));
				listf(uploadDirectoryPath,files);
				for (File file : files) {
					String pathToCheck = file.getAbsolutePath();
					// Only the mode is reset for the upload tree, and the check re-reads it and
					// compares the symbolic strings, e.g. "rwx------" against "rwx------".
					Set<PosixFilePermission> permissions = PosixFilePermissions.fromString( uploadDirectoryPermissions);
					Files.setPosixFilePermissions(Paths.get(pathToCheck), permissions);
					Set<PosixFilePermission> set = Files.getPosixFilePermissions( Paths.get(pathToCheck) );
					String origPermissions = PosixFilePermissions.toString(set);
					if(!origPermissions.contentEquals(PosixFilePermissions.toString(permissions)))
					{
						IALog.log("Failed to change permission for path: "+pathToCheck);	
					}

				}
				IALog.log("Permissions reverted for the path: "+ uploadDirectoryPath);
			}


		} 
		catch (IOException e) {
			// Entries changed before the exception keep their new attributes, and the rest are not
			// reached.
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Applies one owner, group and mode to pathToChange and every descendant. It returns true even
	 * when some entries fail verification, because those failures are only logged.
	 */
	private boolean changePermission(String pathToChange, String origOwner, String origPermissions, String origGroup)
	{
		try {


			ArrayList<File> files = new ArrayList<File>();

			files.add( new File(pathToChange));
			listf(pathToChange,files);
			for (File file : files) {
				String pathToCheck = file.getAbsolutePath();

				UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
				UserPrincipal userPrincipal = lookupService.lookupPrincipalByName( origOwner);
				Files.setOwner(Paths.get(pathToCheck), userPrincipal);
				// The same lookup service resolves both the owner and the group; an unknown group
				// name ends the method with false.
				GroupPrincipal userPrincipalGroup = lookupService.lookupPrincipalByGroupName(origGroup);
				Files.getFileAttributeView(file.toPath(), PosixFileAttributeView.class,
						LinkOption.NOFOLLOW_LINKS).setGroup(userPrincipalGroup);
				Set<PosixFilePermission> permissions = PosixFilePermissions.fromString( origPermissions);
				Files.setPosixFilePermissions(Paths.get(pathToCheck), permissions);
				if(!checkPermissionsNow( origPermissions , origOwner , pathToCheck ))
				{
					IALog.log(Constants.PERMISSIONS_FAIL+pathToCheck);	
				}				
			}
			// Logged once after the loop, even if some entries failed the check above.
			IALog.log(Constants.PERMISSIONS_SUCCESS+pathToChange);
			return true;
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;	
		}

	}
	
	/**
	 * Compares the file's current symbolic mode and the string form of its owner with the expected
	 * values. Both must match exactly, e.g. expected "rwxr-x---" and "cfuser" against a file
	 * showing rwxr-x--- owned by cfuser gives true; any IOException gives false.
	 */
	private boolean checkPermissionsNow(String permission, String username, String pathToCheck)
	{
		try
		{
			Set<PosixFilePermission> set = Files.getPosixFilePermissions( Paths.get(pathToCheck) );
			String origPermissions = PosixFilePermissions.toString(set);
			String origOwner = Files.getOwner( Paths.get(pathToCheck) ).toString();
			
			if(!origPermissions.contentEquals( permission )  || !origOwner.contentEquals( username ) )
			{
				return false;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		
		return true;
	}
	
	
	/**
	 * Appends every entry under directoryName, depth first, with each directory added before its
	 * own contents. Entries that are neither regular files nor directories are skipped.
	 * isDirectory follows symbolic links, so a linked directory is also descended into.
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
	
}
