package com.adobe.coldfusion.lockdown.prerequisites;

import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This class checks the format type of the filesystem on Windows drives
 * and reports whether NTFS is used.
 */
public class FileSystemType {
	
	private static final String CHECKFILESYSTEMTYPE_FILESYSTEM_CHECK = "NTFS";
	
	/**
	 * This method checks the filesystem format type of the drives on a windows machine.
	 * @return true if any drive is formatted as NTFS
	 */
	public static boolean findFileSystemFormat() {
		// fsutil prints the drive roots on one line after a label, separated by spaces.
		String[] commands = {"cmd", "/C", "fsutil fsinfo drives"};
		String driveNames = runCommand(commands);
		String[] drives = driveNames.trim().split(" ");
		
		if(drives.length > 0) {
			// Index 0 holds the label, so scanning starts at 1.
			for(int i = 1; i < drives.length; i++) {
				String fileSystemName = VolumeInformation.getFileSystemName(drives[i]);
				IALog.log("File system type for drive: " + drives[i] + " is: " + fileSystemName);
				// Exact, case-sensitive match. The first NTFS drive ends the search.
				if(fileSystemName.contentEquals(CHECKFILESYSTEMTYPE_FILESYSTEM_CHECK))
					return true;
			}
		}
		return false;
	}
	
	private static String runCommand(String[] commands) {
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null, opError = null;
			
			StringBuffer str = new StringBuffer();
			while ((op = stdInput.readLine()) != null){
				str.append(op).append(System.getProperty("line.separator"));
			}
			
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			
			StringBuffer strError = new StringBuffer();
			while ((opError = stdError.readLine()) != null){
				strError.append(opError).append(System.getProperty("line.separator"));
			}
			
			if(strError.toString().length() > 0) {
				IALog.log("Some error occured");
				IALog.log(strError.toString());
			}
			
			return str.toString();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// null is returned only when the command cannot be started.
		return null;
	}
}
