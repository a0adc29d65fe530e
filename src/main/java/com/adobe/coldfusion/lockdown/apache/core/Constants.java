/*
 * Holds the tool's message texts and a few fixed match strings as static final fields. Most fields
 * are looked up through Messages.getString with keys of the form Constants.N. These lookups all
 * run once, when the class is first initialized, so each field keeps whatever text the bundle gave
 * at that moment. FindApachePaths and ReadHttpdConfFile pass message fields to IALog.log, while
 * FINDAPACHEPATHS_CHECK is matched against the output of the Apache binary's -v command.
 */
package com.adobe.coldfusion.lockdown.apache.core;

/**
 * Constants class to store all the constants to be used throughout the tool
 *
 */
public class Constants {
	
	/**
	 * Messages for Restartapache
	 */
	public static final String RESTARTAPACHE_START = Messages.getString("Constants.0");
	public static final String RESTARTAPACHE_SUCCESS = Messages.getString("Constants.1");
	public static final String RESTARTCF_SUCCESS = Messages.getString("Constants.2");
	public static final String RESTARTCF_FAIL = Messages.getString("Constants.3");
	
	/**
	 * Messages for DeleteFile
	 */
	public static final String DELETEFILE_START = Messages.getString("Constants.4");
	public static final String DELETEFILE_MESSAGE = Messages.getString("Constants.5");
	public static final String DELETEFILE_SUCCESS = Messages.getString("Constants.6");
	public static final String DELETEFILE_FAIL = Messages.getString("Constants.7");
	public static final String DELETEFILE_FAIL2 = Messages.getString("Constants.8");
	
	/**
	 * Messages for ApacheBlockURI
	 */
	public static final String APACHEBLOCKURI_START = Messages.getString("Constants.9");
	public static final String APACHEBLOCKURI_SUCCESS = Messages.getString("Constants.10");
	public static final String APACHEBLOCKURI_FAIL = Messages.getString("Constants.11");
	
	/**
	 * Messages for the individual steps of ApacheBlockURI
	 */
	public static final String APACHEBLOCKURI_CREATECONFFILE_START = Messages.getString("Constants.12");
	public static final String APACHEBLOCKURI_CREATECONFFILE_SUCCESS = Messages.getString("Constants.13");
	public static final String APACHEBLOCKURI_CREATECONFFILE_SUCCESS1 = Messages.getString("Constants.14");
	public static final String APACHEBLOCKURI_CREATECONFFILE_SUCCESS2 = Messages.getString("Constants.15");
	public static final String APACHEBLOCKURI_CREATECONFFILE_FAIL = Messages.getString("Constants.16");
	public static final String APACHEBLOCKURI_WRITETOCONFFILE_START = Messages.getString("Constants.17");
	public static final String APACHEBLOCKURI_WRITETOCONFFILE_SUCCESS = Messages.getString("Constants.18");
	public static final String APACHEBLOCKURI_ADDNEWFILEPATHTOOLDCONF_START = Messages.getString("Constants.19");
	
	/**
	 * Messages for ConfigureCFScripts
	 */
	public static final String CONFIGURECFSCRIPTSALIAS_BACKUP_START = Messages.getString("Constants.20");
	public static final String CONFIGURECFSCRIPTSALIAS_BACKUP_SUCCESS = Messages.getString("Constants.21");
	public static final String CONFIGURECFSCRIPTSALIAS_START = Messages.getString("Constants.22");
	public static final String CONFIGURECFSCRIPTSALIAS_SUCCESS = Messages.getString("Constants.23");
	public static final String CONFIGURECFSCRIPTSALIAS_FAIL = Messages.getString("Constants.24");
	public static final String CONFIGURECFSCRIPTSALIAS_CHANGEPERM_START = Messages.getString("Constants.25");
	public static final String CONFIGURECFSCRIPTSALIAS_CHANGEPERM_START1 = Messages.getString("Constants.26");
	public static final String CONFIGURECFSCRIPTSALIAS_CHANGEPERM_SUCCESS = Messages.getString("Constants.27");
	public static final String CONFIGURECFSCRIPTSALIAS_CHANGEPERM_SUCCESS2 = Messages.getString("Constants.28");
	public static final String CONFIGURECFSCRIPTSALIAS_CHANGEPERM_FAIL = Messages.getString("Constants.29");
	public static final String CONFIGURECFSCRIPTSALIAS_CHANGEPERM_FAIL1 = Messages.getString("Constants.30");
	public static final String CONFIGURECFSCRIPTSALIAS_SETTINGCHCONLABEL_START = Messages.getString("Constants.31");
	public static final String CONFIGURECFSCRIPTSALIAS_SETTINGCHCONLABEL_SUCCESS = Messages.getString("Constants.32");
	public static final String CONFIGURECFSCRIPTSALIAS_CHECKSEENABLED_START = Messages.getString("Constants.33");
	public static final String CONFIGURECFSCRIPTSALIAS_CHECKSEENABLED_SUCCESS = Messages.getString("Constants.34");
	public static final String CONFIGURECFSCRIPTSALIAS_ADDALIAS_START = Messages.getString("Constants.35");
	public static final String CONFIGURECFSCRIPTSALIAS_ADDALIAS_FAIL = Messages.getString("Constants.36");
	public static final String CONFIGURECFSCRIPTSALIAS_ADDALIAS_SUCCESS = Messages.getString("Constants.37");
	public static final String CONFIGURECFSCRIPTSALIAS_ADDCONTEXTTOSERVERXML_START = Messages.getString("Constants.38");
	public static final String CONFIGURECFSCRIPTSALIAS_ADDCONTEXTTOSERVERXML_FAIL = Messages.getString("Constants.39");
	public static final String CONFIGURECFSCRIPTSALIAS_ADDCONTEXTTOSERVERXML_SUCCESS = Messages.getString("Constants.40");
	public static final String CONFIGURECFSCRIPTSALIAS_CHANGECFSCRIPTSINADMIN_START = Messages.getString("Constants.41");
	public static final String CONFIGURECFSCRIPTSALIAS_CHANGECFSCRIPTSINADMIN_FAIL = Messages.getString("Constants.42");
	public static final String CONFIGURECFSCRIPTSALIAS_CHANGECFSCRIPTSINADMIN_SUCCESS = Messages.getString("Constants.43");
	public static final String CONFIGURECFSCRIPTSALIAS_CHANGECFSCRIPTSINADMIN_MESSAGE = Messages.getString("Constants.44");
	public static final String CONFIGURECFSCRIPTSALIAS_CHANGECFSCRIPTSINADMIN_MESSAGE2 = Messages.getString("Constants.45");
	public static final String CONFIGURECFSCRIPTSALIAS_CALLURL_RESPONSECODE = Messages.getString("Constants.46");
	public static final String CONFIGURECFSCRIPTSALIAS_CALLURL_ERRORMESSAGE = Messages.getString("Constants.47");
	public static final String CONFIGURECFSCRIPTSALIAS_HTTPDCONF_FAIL = Messages.getString("Constants.48");
	public static final String CONFIGURECFSCRIPTSALIAS_SERVERXML_FAIL = Messages.getString("Constants.49");
	public static final String CONFIGURECFSCRIPTSALIAS_APACHE_SUCCESS = Messages.getString("Constants.50");
	/**
	 * Its key number does not follow its neighbours' order, so a field's key cannot be inferred
	 * from its position in this class.
	 */
	public static final String CONFIGURECFSCRIPTSALIAS_ADMIN_FAIL = Messages.getString("Constants.57");
	
	
	/**
	 * Messages for FindApachePaths
	 */
	public static final String FINDAPACHEPATHS_FINDPATH_FAIL = Messages.getString("Constants.51");
	/**
	 * findApachePath logs this once getServerBinPath has returned a real path, just before that
	 * path is stored and written to the properties file. FINDAPACHEPATHS_FINDPATH_FAIL above is
	 * logged instead when the result is NA.
	 */
	public static final String FINDAPACHEPATHS_FINDDIR_FAIL = Messages.getString("Constants.52");
	/**
	 * A plain literal rather than a message key, so it does not change with the bundle.
	 * getApacheVersionNumber splits a matching line on colon, then slash, then space. For example,
	 * "Server version: Apache/2.4.41 (Unix)" gives fullVersion 2.4.41, and cutting at the last dot
	 * gives version 2.4.
	 */
	public static final String FINDAPACHEPATHS_CHECK = "Server version";
	
	/**
	 * Messages for ReadHttpdConfFile
	 */
	public static final String READHTTPDCONFFILE_FAIL = Messages.getString("Constants.54");

	/**
	 * Messages for RestartApacheServices
	 */
	public static final String RESTARTSERVICES_APACHE_UNIX_CHECK1 = "Could not reliably determine the server";
	
	/**
	 * Like the line before it, this is a fixed literal rather than a bundle lookup, so its text
	 * stays the same in every locale.
	 */
	public static final String RESTARTSERVICES_APACHE_UNIX_CHECK2 = "specify an alternate initial ServerRoot";
	
	/**
	 * Messages for LockdownApache
	 */
	public static final String LOCKDOWNAPACHE_CHECKSEENABLED_CHECK1 = "SELinux status:";
	/**
	 * These three are plain literals, not message keys, so any code matching text against them
	 * sees the same strings whatever bundle is loaded.
	 */
	public static final String LOCKDOWNAPACHE_CHECKSEENABLED_CHECK2 = "enabled";
	public static final String LOCKDOWNAPACHE_CHECKSEENABLED_CHECK3 = "disabled";
	
	/**
	 * Messages for ShutdownPortChange
	 */
	public static final String SHUTDOWNPORTCHANGE_WINDOWS_START = Messages.getString("Constants.229");
	/**
	 * The Windows shutdown-port messages use keys from a separate, higher range than the messages
	 * above.
	 */
	public static final String SHUTDOWNPORTCHANGE_WINDOWS_MESSAGE = Messages.getString("Constants.230");
	public static final String SHUTDOWNPORTCHANGE_WINDOWS_FAIL = Messages.getString("Constants.231");
	public static final String SHUTDOWNPORTCHANGE_WINDOWS_BACKUP_MESSAGE = Messages.getString("Constants.232");
	public static final String SHUTDOWNPORTCHANGE_WINDOWS_SAVEXML = Messages.getString("Constants.233");
	public static final String SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_START = Messages.getString("Constants.234");
	public static final String SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_MESSAGE = Messages.getString("Constants.235");
	public static final String SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_SUCCESS = Messages.getString("Constants.236");
	public static final String SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_SUCCES2 = Messages.getString("Constants.237");
	public static final String SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_FAIL = Messages.getString("Constants.238");
	
}
