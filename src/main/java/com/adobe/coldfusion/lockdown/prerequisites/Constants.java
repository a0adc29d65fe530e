/*
 * Holds the message texts used by the prerequisite checks, each fetched once by key from Messages
 * when the class is first initialized, so every value stays fixed for the rest of the run. The
 * fields are grouped by the check they serve. Most are logged as outcomes, but some, such as the
 * IIS check text, act as search strings compared against command output.
 */
package com.adobe.coldfusion.lockdown.prerequisites;

public class Constants {
	public static final String CF2023_VERSION_CHECK = Messages.getString("Constants.0");
	public static final String APACHE_AVAILABLE_UNIX_CHECK = Messages.getString("Constants.1");
	public static final String APACHE_AVAILABLE_UNIX_SUCCESS = Messages.getString("Constants.2");
	/**
	 * The Linux Apache check logs this second success text, not APACHE_AVAILABLE_UNIX_SUCCESS.
	 */
	public static final String APACHE_AVAILABLE_UNIX_SUCCESS2 = Messages.getString("Constants.3");
	public static final String APACHE_AVAILABLE_UNIX_FAIL = Messages.getString("Constants.4");
	/**
	 * Used as a substring test on the reg QUERY output rather than logged.
	 */
	public static final String IIS_AVAILABLE_WIN_CHECK = Messages.getString("Constants.5");
	public static final String IIS_AVAILABLE_WIN_FAIL = Messages.getString("Constants.6");
	public static final String IIS_AVAILABLE_WIN_SUCCESS = Messages.getString("Constants.7");
	public static final String IIS_AVAILABLE_FAIL = Messages.getString("Constants.8");
	public static final String APACHE_AVAILABLE_WIN_SUCCESS = Messages.getString("Constants.9");
	public static final String APACHE_AVAILABLE_WIN_FAIL = Messages.getString("Constants.10");
	public static final String CHECKFILESYSTEMTYPE_DRIVETYPE_CHECK = Messages.getString("Constants.11");
	public static final String CHECKFILESYSTEMTYPE_FILESYSTEM_CHECK = Messages.getString("Constants.12");
	public static final String FIREWALLSTATUS_CHECK = Messages.getString("Constants.13");
	public static final String FINDINSTANCE_START = Messages.getString("Constants.14");
	public static final String FINDINSTANCE_SUCCESS = Messages.getString("Constants.15");
	
}
