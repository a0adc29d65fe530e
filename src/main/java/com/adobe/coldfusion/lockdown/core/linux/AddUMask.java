/*
 * Pairs an edit of the ColdFusion start script with its undo: addUmask inserts the line and
 * records the outcome, and removeUmask consults that record before deleting. Both locate the spot
 * through endOfCheckLine and match the line with a trailing "\n", so the script's line ends are
 * taken to be LF. The script is read and written as ISO-8859-1, which maps each byte to one char,
 * so bytes outside ASCII pass through unchanged.
 */
package com.adobe.coldfusion.lockdown.core.linux;

import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.utils.IALog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.Stack;

/**
 * Puts a umask line into the ColdFusion start script (cfPath/bin/coldfusion), right after the
 * line ADDUMASK_CHECK names, so files the server creates are not readable by others. Whether the
 * line was added is kept in oldconfig.xml under HOME as "umaskadded".
 */
public class AddUMask {

	/**
	 * With umask 027, a new file asking for mode 666 gets 640, and a directory asking for 777 gets
	 * 750.
	 */
	private static final String UMASK_LINE = "umask 027";

	private String HOME;
	private String PROPERTIES_FILE;
	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

	public AddUMask(String homeDir) {
		this.HOME = homeDir;
		this.PROPERTIES_FILE = HOME + File.separator + "oldconfig.xml";
	}

	/**
	 * The start script has the same form on every Unix, so osType does not change what is done.
	 */
	public boolean addUmask(String cfPath, String osType, Stack<State> state) {
		IALog.log(Constants.ADDUMASK_START);
		String script = cfPath + File.separator + "bin" + File.separator + "coldfusion";
		try {
			String content = new String(Files.readAllBytes(Paths.get(script)), StandardCharsets.ISO_8859_1);
			int lineEnd = endOfCheckLine(content);
			if (lineEnd < 0) {
				IALog.log(Constants.ADDUMASK_FAIL2);
				return false;
			}
			// This is false when an earlier run already placed the line; that false is stored so
			// that removal later leaves the line in place.
			boolean added = !content.startsWith(UMASK_LINE + "\n", lineEnd);
			if (added) {
				String head = content.substring(0, lineEnd);
				// A marker on the last line with no newline makes lineEnd equal the length; adding
				// the newline keeps umask on a line of its own.
				if (lineEnd == content.length() && !content.endsWith("\n")) {
					head = head + "\n";
				}
				content = head + UMASK_LINE + "\n" + content.substring(lineEnd);
				Files.write(Paths.get(script), content.getBytes(StandardCharsets.ISO_8859_1));
			}
			Properties props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
			props.put("umaskadded", String.valueOf(added));
			readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
		} catch (IOException e) {
			e.printStackTrace();
			IALog.log(Constants.ADDUMASK_FAIL);
			return false;
		}
		// The state is pushed only after both writes, so a failure leaves nothing for rollback to
		// undo.
		state.push(State.addUmask);
		IALog.log(Constants.ADDUMASK_SUCCESS);
		return true;
	}

	/**
	 * Takes the umask line out again unless oldconfig.xml says it was there before the lockdown.
	 * A null HOME (the uninstall, which has no record to read) removes the line whenever it is
	 * there. cfVersion does not matter: the script has the same form in every version.
	 */
	public boolean removeUmask(String cfPath, String cfVersion) {
		IALog.log(Constants.ADDUMASK_REMOVE_START);
		// Only an explicit "false" skips the removal; "true", or "NA" for a missing key or file,
		// goes on to remove the line.
		if (HOME != null && readWritePropertiesFile.readPropertiesFile("umaskadded", PROPERTIES_FILE).contentEquals("false")) {
			IALog.log(Constants.ADDUMASK_REMOVE_SUCCESS);
			return true;
		}
		String script = cfPath + File.separator + "bin" + File.separator + "coldfusion";
		try {
			String content = new String(Files.readAllBytes(Paths.get(script)), StandardCharsets.ISO_8859_1);
			int lineEnd = endOfCheckLine(content);
			if (lineEnd >= 0 && content.startsWith(UMASK_LINE + "\n", lineEnd)) {
				// Cuts the ten characters of "umask 027\n" starting at lineEnd; a umask anywhere
				// else in the script is left alone.
				content = content.substring(0, lineEnd) + content.substring(lineEnd + UMASK_LINE.length() + 1);
				Files.write(Paths.get(script), content.getBytes(StandardCharsets.ISO_8859_1));
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		IALog.log(Constants.ADDUMASK_REMOVE_SUCCESS);
		return true;
	}

	// Index just past the line holding ADDUMASK_CHECK (after its newline), or -1 when absent
	private int endOfCheckLine(String content) {
		int index = content.indexOf(Constants.ADDUMASK_CHECK);
		if (index < 0) {
			return -1;
		}
		int newline = content.indexOf('\n', index);
		return newline < 0 ? content.length() : newline + 1;
	}
}
