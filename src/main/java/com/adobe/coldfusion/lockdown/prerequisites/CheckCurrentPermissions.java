/*
 * Compares Windows ACL snapshots made with icacls /save against snapshots kept in an AfterLockdown
 * folder under the given home directory. For the instance folder and for each website webroot, it
 * writes a fresh snapshot, compares it byte for byte with the stored one, and deletes the fresh
 * file only when they match. The version helpers run cfinfo and read the text before the first
 * comma. The public checkAllPermissions returns a new empty map on each call.
 */
package com.adobe.coldfusion.lockdown.prerequisites;

import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class CheckCurrentPermissions {

	private String HOME;
	private String sep;
	private String BACKUP_FOLDER;
	
	/**
	 * Every snapshot path built later sits under homeDir/AfterLockdown.
	 */
	public CheckCurrentPermissions(String homeDir) {
		HOME = homeDir;
		sep = File.separator;
		BACKUP_FOLDER = HOME + sep + "AfterLockdown";
	}
	
	public HashMap<String, String> checkAllPermissions(String cfPath, HashMap<String, String> websiteMapping) {
		HashMap<String, String> allPermissions = new HashMap<String, String>();
		return allPermissions;
	}

	private boolean checkRegistryPermissions(String cfPath) {
		String cfVersion = getColdFusionVersion(cfPath);
		if(cfVersion.contains("NA")) {
			return false;
		}
		return false;
	}

	/**
	 * Webroots are checked only after the instance check passes; both must pass for true.
	 */
	private boolean checkAllFileSystemPermissions(String cfPath, HashMap<String, String> websiteMapping) {
		if(checkPermissionCF(cfPath)) {
			if(checkPermissionWebroot(websiteMapping)) {
				return true;
			}
		} else {
			IALog.log("File system permissions don't match in ColdFusion instance");
		}
		return false;
	}

	/**
	 * Counts passing sites and returns true only when the count equals the map size, so an empty
	 * map gives true. Keys are site names and values are webroot paths. Every site is checked, so
	 * each failing one is logged.
	 */
	private boolean checkPermissionWebroot(HashMap<String, String> websiteMapping) {
		int i=0;
		for (Map.Entry<String, String> entry : websiteMapping.entrySet()) {
			if(checkWithCurrentPermissionsWebroot(entry.getValue(), entry.getKey())) {
				i++;
			} else {
				IALog.log("File system permissions don't match in the website: " + entry.getKey());
			}
		}
		if(i==websiteMapping.size()) {
			return true;
		}
		return false;
	}

	private boolean checkWithCurrentPermissionsWebroot(String pathForWebroot, String siteName) {
		String backupPath = BACKUP_FOLDER + sep + "newWebrootPerm_" + siteName + ".xml";
		// A stale fresh snapshot is removed first, so a failed icacls run cannot leave an old file
		// to be compared.
		if(new File(backupPath).exists()) {
			new File(backupPath).delete();
		}
		
		takeBackup(pathForWebroot, backupPath);
		
		String oldBackupPath = BACKUP_FOLDER + sep + "afterLockdown_" + siteName + ".xml";
		
		Path file1 = Paths.get(backupPath);
		Path file2 = Paths.get(oldBackupPath);
		 
		// If either snapshot is missing the result is false.
		if(Files.exists(file1) && Files.exists(file2)) {
			boolean isTwoEqual;
			try {
				isTwoEqual = sameContent(file1, file2);
				if (isTwoEqual) {
					
					// On a mismatch the fresh snapshot is kept on disk.
					Files.delete(file1);
					return true;
				} else {
					return false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}

		return false;
	}
	
	private boolean checkPermissionCF(String cfPath) {
		
		String checkLastCharater = cfPath.substring(cfPath.length() - 1);
		if(checkLastCharater.contentEquals("\\") || checkLastCharater.contentEquals("/")) {
			cfPath = cfPath.substring(0,cfPath.length() - 1);
		}
		// The instance path is passed to icacls with a trailing separator.
		String instancePath = cfPath + sep;
		String backupPath = BACKUP_FOLDER + sep + "newInstancePerm.xml";
		if(new File(backupPath).exists()) {
			new File(backupPath).delete();
		}
		
		takeBackup(instancePath, backupPath);
		
		// The last path segment names the stored snapshot; for example C:\ColdFusion\cfusion gives
		// config_cfusion.xml. Whitespace around separators is dropped by the split pattern.
		String[] instanceNames = cfPath.split("\\s*"+Pattern.quote(sep)+"\\s*");
		int length = instanceNames.length;
		String instanceName = instanceNames[length-1];
		String oldBackupPath = BACKUP_FOLDER + sep + "config_" + instanceName + ".xml";
		// check for original permissions for the instance
		
		Path file1 = Paths.get(backupPath);
		Path file2 = Paths.get(oldBackupPath);
		 
		if(Files.exists(file1) && Files.exists(file2)) {
			boolean isTwoEqual;
			try {
				isTwoEqual = sameContent(file1, file2);
				if (isTwoEqual) {
					
					Files.delete(file1);
					return true;
				} else {
					return false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		return false;
	}
	
	

	/**
	 * Different sizes fail at once. Files under 4096 bytes are read whole and compared as arrays;
	 * larger ones are streamed a byte at a time.
	 */
	private boolean sameContent(Path file1, Path file2) throws IOException {
	    final long size = Files.size(file1);
	    if (size != Files.size(file2))
	        return false;

	    if (size < 4096)
	        return Arrays.equals(Files.readAllBytes(file1), Files.readAllBytes(file2));

	    try (InputStream is1 = Files.newInputStream(file1);
	         InputStream is2 = Files.newInputStream(file2)) {
	        // Compare byte-by-byte.
	        int b;
	        // With equal sizes, both streams end together, so reaching end of file in is1 means
	        // every byte matched.
	        while ((b = is1.read()) != -1)
	            if (b != is2.read())
	                return false;
	    }
	    return true;
	}

	private void takeBackup(String instancePath, String backupPath) {
		// /T saves ACLs recursively for everything under the path, and /Q suppresses success
		// messages.
		String[] commands = new String[] { "icacls", instancePath, "/save", backupPath, "/T", "/Q"   }; 
		
		
        try 
        {
			// redirectErrorStream(true) merges errors into standard output, so the later
			// error-stream loop reads nothing.
			Process proc = new ProcessBuilder(commands).redirectErrorStream(true).start();
			BufferedReader stdInput = new BufferedReader(
	                new InputStreamReader(proc.getInputStream()));

			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

			String op = null;
			while ((op = stdInput.readLine()) != null) {
				// Each output line and a separate line-separator entry are logged.
				IALog.log(op);
				IALog.log(System.getProperty("line.separator"));
			}
			
			String opError = null;
			while ((opError = stdError.readLine()) != null) {
				IALog.log(opError);
				IALog.log(System.getProperty("line.separator"));
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With CFVersion "2023" this gives, for example, "ColdFusion 2023 Application Server" and
	 * "ColdFusion2023Add-onServices"; the last of the five names has no spaces.
	 */
	private ArrayList<String> getAllRegistryKeys(String CFVersion) {
		ArrayList<String> allRegistryKeys = new ArrayList<String>();
		allRegistryKeys.add("ColdFusion " + CFVersion + " .NET Service");
		allRegistryKeys.add("ColdFusion " + CFVersion + " Application Server");
		allRegistryKeys.add("ColdFusion " + CFVersion + " ODBC Agent");
		allRegistryKeys.add("ColdFusion " + CFVersion + " ODBC Server");
		allRegistryKeys.add("ColdFusion" + CFVersion + "Add-onServices");
		return allRegistryKeys;
	}
	
	/**
	 * Unlike the version check in the other class, the cfinfo script is expected directly under
	 * cfPath/bin.
	 */
	private String getColdFusionVersion(String cfPath) {
		String[] commands = null;
		if (File.separator.contentEquals("\\")) {
			commands = new String[] { cfPath + File.separator + "bin" + File.separator + "cfinfo.bat", "-version" };
		} else {
			commands = new String[] { cfPath + File.separator + "bin" + File.separator + "cfinfo.sh", "-version" };
		}
		String versionFull = runCommandWithReturnValue(commands);
		// Any output containing "None", including the failure marker from the runner, maps to
		// "NA"; otherwise the text before the first comma is returned.
		if(versionFull.contains("None")) {
			return "NA";
		} 
		return versionFull.split(",")[0];
	}
	
	/**
	 * Returns the full standard output with a line separator after each line, or "None" when the
	 * process cannot be started or read.
	 */
	private String runCommandWithReturnValue(String[] commands) {

		Runtime rt = Runtime.getRuntime();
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
			version = str.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return version;
	}
}
