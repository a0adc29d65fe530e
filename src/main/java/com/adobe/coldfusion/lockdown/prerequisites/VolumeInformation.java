/*
 * Asks NIO for the file store holding the given path and returns its type, with the text NA
 * standing for any input that cannot be resolved.
 */
package com.adobe.coldfusion.lockdown.prerequisites;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

/**
 * Reads the file system name of a drive (for example "NTFS" for "C:\").
 */
public class VolumeInformation {

	/**
	 * Returns "NA" when the text is not a drive that can be read (a blank one included).
	 */
	public static String getFileSystemName(String drive) {
		// drive must not be null, as trim is called on it directly; trimming lets " D:\ " resolve
		// like "D:\".
		String root = drive.trim();
		if (root.length() == 0) {
			return "NA";
		}
		try {
			// A path that does not exist makes getFileStore throw IOException, so an absent drive
			// letter gives NA; a folder inside a drive gives that drive's type.
			return Files.getFileStore(Paths.get(root)).type();
		} catch (IOException | InvalidPathException e) {
			return "NA";
		}
	}
}
