/*
 * Restores the runtime-user line in a ColdFusion install's bin/coldfusion script, using a line
 * saved under the key runtime_line in oldconfig.xml in the home directory. revertRuntimeUser
 * builds the script path and reads the saved line. It then asks readColdFusionFile for the current
 * RUNTIME_USER line, and only when one is found does it pass both lines to changeUser, which
 * rewrites the script in place. The outcome is logged and returned as a boolean.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.osx;

import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class UninstallChangeRuntimeUser {

	private String	HOME;
	private String	PROPERTIES_FILE;

	public UninstallChangeRuntimeUser(String homeDir) {
		HOME = homeDir;
		PROPERTIES_FILE = HOME + File.separator + "oldconfig.xml";
	}

	public boolean revertRuntimeUser(String path) {
		IALog.log(Constants.CHANGERUNTIMEUSER_START);

		// verify last character of coldfusion path.
		String checkLastCharater = path.substring(path.length() - 1);
		// path must be non-empty, since substring(length - 1) throws on an empty string; one
		// trailing slash or backslash is dropped, so "/opt/cf/" and "/opt/cf" give the same script
		// path.
		if (checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
			path = path.substring(0, path.length() - 1);

		String pathToRead = path + File.separator + "bin" + File.separator + "coldfusion";
		UninstallColdFusion ucf = new UninstallColdFusion();
		String lineToChange = ucf.readPropertiesFile(PROPERTIES_FILE, "runtime_line");

		// The map always holds "return", but "runtime_line" exists only when "return" is "true";
		// the && short-circuit below keeps changeUser from being called without a line.
		HashMap<String, String> returnedValues = readColdFusionFile(pathToRead);
		
		/*
		 * If returned value from readColdFusionFile method is true then only
		 * change the runtime user line
		 */
		if (returnedValues.get("return").contentEquals("true")
				&& changeUser(pathToRead, returnedValues.get("runtime_line"), lineToChange)) {

			IALog.log(Constants.CHANGERUNTIMEUSER_SUCCESS);
			return true;
		} else {
			IALog.log(Constants.CHANGERUNTIMEUSER_FAIL);
			return false;
		}
	}

	/* Reads cf file line by line and finds the runtime user line */
	private HashMap<String, String> readColdFusionFile(String path) {

		BufferedReader br = null;
		FileReader fr = null;
		HashMap<String, String> returnValues = new HashMap<String, String>();
		// Starts as "false", so an unreadable file or a file with no RUNTIME_USER line reports
		// failure instead of a missing key.
		returnValues.put("return", "false");
		try {
			fr = new FileReader(path);
			br = new BufferedReader(fr);
			String sCurrentLine;
			while ((sCurrentLine = br.readLine()) != null) {
				if (sCurrentLine.contains("RUNTIME_USER")) {
					returnValues.put("runtime_line", sCurrentLine);
					// Example: RUNTIME_USER="cfuser" splits at '=' into "\"cfuser\"", and removing
					// the quotes gives cfuser; the break means only the first matching line is
					// used.
					String runtimeUser = sCurrentLine.split("=")[1];
					runtimeUser = runtimeUser.replaceAll("\"", "");
					returnValues.put("runtime_user", runtimeUser);
					returnValues.put("return", "true");
					break;
				}
			}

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

	/* Replaces the runtime user line in the cf file */
	private boolean changeUser(String path, String runtimeLine, String lineToChange) {
		try {
			// input the file content to the StringBuffer "inputBuffer"
			BufferedReader file = new BufferedReader(new FileReader(path));
			String line;
			StringBuffer inputBuffer = new StringBuffer();
			while ((line = file.readLine()) != null) {
				inputBuffer.append(line);
				inputBuffer.append('\n');
			}
			// Every line is rejoined with '\n', so CRLF line endings are written back as LF.
			String inputStr = inputBuffer.toString();
			file.close();

			// original String to the new String
			inputStr = inputStr.replace(runtimeLine, lineToChange);
			FileOutputStream fileOut = new FileOutputStream(path);
			fileOut.write(inputStr.getBytes());
			fileOut.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			IALog.log(Constants.PROBLEM_READING_FILE);
		}
		return false;
	}
}
