/*
 * Reports whether a path names an existing directory, without looking at what the directory
 * contains.
 */
package com.adobe.coldfusion.lockdown.prerequisites;

import java.io.File;

public class CheckDirectoryLocationForCF {
	/**
	 * A regular file or a missing path gives false.
	 */
	public boolean checkIfPathHasCF(String pathToCheckForCFInstallation) {
		File checkPath = new File(pathToCheckForCFInstallation);
		if(checkPath.exists() && checkPath.isDirectory()) {
				return true;	
		}
		return false;
	}
	
}
