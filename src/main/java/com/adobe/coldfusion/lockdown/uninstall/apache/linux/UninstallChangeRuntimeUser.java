/*
 * Puts back the runtime-user line of the server's bin/coldfusion script. revertRuntimeUser finds
 * the current RUNTIME_USER line with readColdFusionFile and takes the replacement recorded under
 * runtime_line in oldconfig.xml. changeUser then swaps one line for the other in the script, and
 * the result and log entry reflect both steps.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.linux;

import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class UninstallChangeRuntimeUser {
	private String HOME;
	private String PROPERTIES_FILE;
	
	
	public UninstallChangeRuntimeUser(String homeDir) {
		HOME = homeDir;
		PROPERTIES_FILE = HOME + File.separator + "oldconfig.xml";
	}

	public boolean revertRuntimeUser(String path) {

		IALog.log(Constants.CHANGERUNTIMEUSER_START);

		// Drops one trailing / or \ so the script path gets no doubled separator; path must be
		// non-empty, since substring(-1) would throw.
		String checkLastCharater = path.substring(path.length() - 1);

		if (checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\")) {
			path = path.substring(0, path.length() - 1);
		}

		String pathToRead = path + File.separator + "bin" + File.separator + "coldfusion";
		UninstallColdFusion ucf = new UninstallColdFusion();
		String lineToChange = ucf.readPropertiesFile(PROPERTIES_FILE, "runtime_line");

		HashMap<String, String> returnedValues = readColdFusionFile(pathToRead);

		// Short-circuit: changeUser runs only when a RUNTIME_USER line was found, so a missing
		// line never triggers a rewrite.
		if ((returnedValues.get("return").contentEquals("true"))
				&& (changeUser(pathToRead, returnedValues.get("runtime_line"), lineToChange))) {
			IALog.log(Constants.CHANGERUNTIMEUSER_SUCCESS);
			return true;
		} else {
			IALog.log(Constants.CHANGERUNTIMEUSER_FAIL);
			return false;
		}

	}

	/**
	 * Results are strings in a map: "return" becomes "true" only when a line containing
	 * RUNTIME_USER is found. Then "runtime_line" holds that whole line and "runtime_user" its
	 * second '='-separated field without quotes, e.g. RUNTIME_USER="cfuser" gives cfuser. Only the
	 * first such line counts, and an unreadable file leaves "return" as "false".
	 */
	private HashMap<String, String> readColdFusionFile(String path) {
		BufferedReader br = null;
		FileReader fr = null;

		HashMap<String, String> returnValues = new HashMap<String, String>();
		returnValues.put("return", "false");

		try {
			String sCurrentLine;
			fr = new FileReader(path);
			br = new BufferedReader(fr);

			while ((sCurrentLine = br.readLine()) != null) {
				if (sCurrentLine.contains("RUNTIME_USER")) {
					returnValues.put("runtime_line", sCurrentLine);
					String runtimeUser = sCurrentLine.split("=")[1];
					runtimeUser = runtimeUser.replaceAll("\"", "");
					returnValues.put("runtime_user", runtimeUser);
					returnValues.put("return", "true");
					break;
				}
			}
			return returnValues;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null)
					br.close();
				if (fr != null)
					fr.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return returnValues;
	}

	/**
	 * The line is matched exactly as read, so it must be unchanged in the file; lines are rejoined
	 * with '\n', which also adds a trailing newline.
	 */
	private boolean changeUser(String path, String runtimeLine, String lineToChange) {

		try{
			// input the file content to the StringBuffer "inputBuffer"
			BufferedReader file = new BufferedReader(new FileReader(path));
			StringBuffer inputBuffer = new StringBuffer();
			String line;

			while ((line = file.readLine()) != null) {
				inputBuffer.append(line);
				inputBuffer.append('\n');
			}
			String inputStr = inputBuffer.toString();
			file.close();

			// replace the runtime user line in the content
			inputStr = inputStr.replace(runtimeLine, lineToChange);

			// write the new string with the replaced line OVER the same file
			FileOutputStream fileOut = new FileOutputStream(path);
			fileOut.write(inputStr.getBytes());
			fileOut.close();
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			IALog.log(Constants.PROBLEM_READING_FILE);
			return false;
		}
	}
}
