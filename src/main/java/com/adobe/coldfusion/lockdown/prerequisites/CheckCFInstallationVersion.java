/*
 * Decides whether a ColdFusion home holds the expected release and returns a status code: 0 for a
 * match, 1 when the server launcher is missing, and 2 for a different version or a failed run. It
 * checks for the launcher under cfusion/bin, runs cfinfo with -version, and compares the text
 * before the first comma of its output to Constants.CF2023_VERSION_CHECK.
 */
package com.adobe.coldfusion.lockdown.prerequisites;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class CheckCFInstallationVersion {
	
	private String sep;
	public CheckCFInstallationVersion() {
		sep = File.separator;
	}
	
	/**
	 * Only the exact string "Windows" selects the Windows check; any other value, including
	 * "windows", takes the Unix path. The home path is trimmed first.
	 */
	public int checkColdFusionVersion(String cfHome, String osType) {
		if(osType.contentEquals("Windows")) {
			return getColdFusionVersionWindows(cfHome.trim());
		} else {
			return getColdFusionVersionUnix(cfHome.trim());
		}
	}

	
	private int getColdFusionVersionWindows(String cfHome) {
		File checkCFPresent = new File(cfHome + sep +"cfusion" + sep + "bin" + sep + "coldfusion.exe");
		if(!checkCFPresent.exists()) {
			// Code 1 means coldfusion.exe is absent, so cfinfo is not run.
			return 1;
		}
		
		String[] commands =  { cfHome + sep + "cfusion" + sep + "bin" + sep + "cfinfo.bat", "-version" };
		Runtime rt = Runtime.getRuntime();
        String version = "None";
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(
	                new InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) {
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}
			String fullText = str.toString();
			// Text before the first comma is compared. If the output has no comma, the whole
			// output, trailing line separator included, is compared and will not match a bare
			// version string.
			version= fullText.split(",")[0];
			
			if(!version.contentEquals(Constants.CF2023_VERSION_CHECK)) {
				return 2;
			}
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when starting or reading the process throws IOException.
		return 2;
	}
	
	private int getColdFusionVersionUnix(String cfHome) {
		File checkCFPresent = new File(cfHome + sep + "cfusion" + sep + "bin" + sep + "coldfusion");
		if(!checkCFPresent.exists()) {
			// Code 1 here means the cfusion/bin/coldfusion launcher file is absent.
			return 1;
		}
		
		String[] commands =  { cfHome + sep + "cfusion" + sep + "bin" + sep + "cfinfo.sh", "-version" };
		
		Runtime rt = Runtime.getRuntime();
        String version = "None";
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(
	                new InputStreamReader(proc.getInputStream()));
			String op = null;

			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) {
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}				

			String fullText = str.toString();
			// Same comparison as on Windows: the text before the first comma must equal the
			// constant exactly.
			version = fullText.split(",")[0];
			if(!version.contentEquals(Constants.CF2023_VERSION_CHECK)) {
				return 2;
			} 
			return 0;
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 2;
	}
}
