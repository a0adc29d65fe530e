/*
 * Sets up and removes an IIS website by running appcmd.exe from the WINDIR system32\inetsrv
 * directory as a child process. createWebsite chains the steps in a fixed order: make sure the
 * webroot directory exists, add the site under a random numeric id, add an application pool, then
 * point the site's root path at that pool. Each step runs only if the one before returned true.
 * The private runners share one pattern: build an argument array, exec it, log each line of
 * standard output, then check the exit code. removeWebsite and checkWebsiteExists run the same
 * tool on their own, outside that chain.
 */
package com.adobe.coldfusion.lockdown.core.win;

import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

public class CFAdminWebsite {

	/**
	 * Platform path separator, used to build the appcmd.exe path from WINDIR.
	 */
	private String sep = File.separator;

	public boolean createWebsite(String adminWebsiteName,
			String adminWebsitePort, String adminWebsiteWebroot,
			String adminAppPoolName) {

		IALog.log(Constants.CFADMINWEBSITE_WINDOWS_START);

		IALog.log(Constants.CFADMINWEBSITE_WINDOWS_CHECKWEBROOTPRESENT_START);
		if (checkWebrootPresent(adminWebsiteWebroot)) {
			IALog.log(Constants.CFADMINWEBSITE_WINDOWS_CHECKWEBROOTPRESENT_SUCCESS);

			Random rand = new Random();
			// The site id falls between 100 and 1000 inclusive: nextInt(901) yields 0 to 900, so 0
			// gives 100 and 900 gives 1000.
			int id = 100 + rand.nextInt(901);

			IALog.log(Constants.CFADMINWEBSITE_WINDOWS_CREATEADMINSITE_START);
			if (createWebsiteForAdmin(adminWebsiteName, adminWebsitePort,
					adminWebsiteWebroot, id)) {
				IALog.log(Constants.CFADMINWEBSITE_WINDOWS_CREATEADMINSITE_SUCCESS);

				IALog.log(Constants.CFADMINWEBSITE_WINDOWS_CREATEAPPPOOL_START);
				// The pool is created only after the site is added, and both must exist before the
				// association step can bind them. A failure at this point returns false but leaves
				// the new site in place.
				if (createAppPool(adminAppPoolName)) {
					IALog.log(Constants.CFADMINWEBSITE_WINDOWS_CREATEAPPPOOL_SUCCESS);

					IALog.log(Constants.CFADMINWEBSITE_WINDOWS_ASSOCIATEAPPPOOLTOSITE_START);
					if (associateAppPoolToWebsite(adminWebsiteName,
							adminAppPoolName)) {
						IALog.log(Constants.CFADMINWEBSITE_WINDOWS_ASSOCIATEAPPPOOLTOSITE_SUCCESS);
						return true;
					}

				}
			}
		}
		return false;
	}

	/**
	 * Sets the application pool of the site's root path "/". True reports that appcmd ran, its
	 * output was read to the end and it exited with code 0.
	 */
	private boolean associateAppPoolToWebsite(String adminWebsiteName,
			String adminAppPoolName) {

		String[] commands = {
				System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv"
						+ sep + "appcmd.exe",
				"set",
				"site",
				"/site.name:\"" + adminWebsiteName + "\"",
				"/[path='/'].applicationPool:\"" + adminAppPoolName + "\"" };

		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));

			String op = null;
			// Standard output is read to the end before waitFor, so the child cannot stall on a
			// full output pipe while this thread waits for it to exit.
			while ((op = stdInput.readLine()) != null) {
				IALog.log(op);
			}
			if (proc.waitFor() != 0) {
				return false;
			}
			IALog.log(Constants.CFADMINWEBSITE_WINDOWS_ASSOCIATEAPPPOOLTOSITE_SUCCESS2);
			return true;

		} catch (InterruptedException e) {
			// Restores the interrupt status that waitFor cleared so that callers can still see it;
			// the method then falls through to false.
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Adds an application pool with the given name. It returns true only on exit code 0 and uses
	 * the same run, log and wait pattern as the association step.
	 */
	private boolean createAppPool(String adminAppPoolName) {

		String[] commands = { System.getenv("WINDIR") + sep + "system32" + sep
				+ "inetsrv" + sep + "appcmd.exe", "add", "apppool",
				"/name:\"" + adminAppPoolName + "\"" };

		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));

			String op = null;
			while ((op = stdInput.readLine()) != null) {
				IALog.log(op);
			}
			if (proc.waitFor() != 0) {
				return false;
			}
			IALog.log(Constants.CFADMINWEBSITE_WINDOWS_CREATEAPPPOOL_SUCCESS2);
			return true;

		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean createWebsiteForAdmin(String adminWebsiteName,
			String adminWebsitePort, String adminWebsiteWebroot, int id) {

		String[] commands = {
				System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv"
						+ sep + "appcmd.exe",
				"add",
				"site",
				"/name:" + adminWebsiteName,
				"/id:" + Integer.toString(id),
				"/physicalPath:" + adminWebsiteWebroot,
				"/bindings:\"http/*:" + adminWebsitePort + ":*\"" };

		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));

			String op = null;
			while ((op = stdInput.readLine()) != null) {
				IALog.log(op);
			}
			if (proc.waitFor() != 0) {
				return false;
			}
			IALog.log(Constants.CFADMINWEBSITE_WINDOWS_CREATEADMINSITE_SUCCESS2);
			return true;

		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * An existing directory passes as it is, and an existing plain file fails. A missing path
	 * passes only if mkdirs creates it along with any missing parents.
	 */
	private boolean checkWebrootPresent(String adminWebsiteWebroot) {
		File checkingPath = new File(adminWebsiteWebroot);
		if (checkingPath.exists()) {
			if (checkingPath.isDirectory()) {
				return true;
			}
		} else {
			if (checkingPath.mkdirs()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Deletes the named site. Success means appcmd started and its output was read to the end;
	 * this method does not wait for the exit code.
	 */
	public boolean removeWebsite(String adminWebsiteName) {

		String[] commands = {
				System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv"
						+ sep + "appcmd.exe", "delete", "site",
				adminWebsiteName };

		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));

			String op = null;
			while ((op = stdInput.readLine()) != null) {
				IALog.log(op);
			}
			IALog.log(Constants.CFADMINWEBSITE_WINDOWS_CREATEADMINSITE_SUCCESS2);
			return true;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean checkWebsiteExists(String adminWebsiteName) {
		IALog.log(Constants.CFADMINWEBSITE_WINDOWS_CHECKWEBSITEEXISTS_CHECK1
				+ adminWebsiteName
				+ Constants.CFADMINWEBSITE_WINDOWS_CHECKWEBSITEEXISTS_CHECK2);

		String[] commands = {
				System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv"
						+ sep + "appcmd.exe", "list", "site",
				"/name:\"" + adminWebsiteName + "\"" };

		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));

			String op = null;
			StringBuffer str = new StringBuffer();

			while ((op = stdInput.readLine()) != null) {
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}
			// Output lines are joined with the platform line separator. With a two-character
			// separator, empty output gives length 0 and false, and a single line "ab" gives 4 and
			// true.
			if (str.toString().length() > 3) {
				IALog.log(Constants.CFADMINWEBSITE_WINDOWS_CHECKWEBSITEEXISTS_SUCCESS);
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		IALog.log(Constants.CFADMINWEBSITE_WINDOWS_CHECKWEBSITEEXISTS_FAIL);
		return false;

	}

}
