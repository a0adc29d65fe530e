/*
 * Holds the message texts for the uninstall steps as static strings. Most are fetched through
 * Messages.getString with keys from Constants.0 to Constants.88. Reading any fetched field
 * initializes the class, and that runs every lookup at once. The three literal fields are constant
 * expressions copied into the code that uses them, so reading them does not initialize the class.
 * Most steps have START, FAIL and SUCCESS entries that share a prefix.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.solaris;

public class Constants {

	/**
	 * Covers deleting directories, backups and single files. BACKUP_DELETE_NOT_FOUND has its own
	 * key apart from BACKUP_DELETE_FAIL, so that case can carry its own text.
	 */
	public static final String DIRECTORY_DELETE_SUCCESS = Messages.getString("Constants.0"); //$NON-NLS-1$
	public static final String DIRECTORY_DELETE_FAIL = Messages.getString("Constants.1"); //$NON-NLS-1$
	public static final String BACKUP_DELETE_START = Messages.getString("Constants.2"); //$NON-NLS-1$
	public static final String BACKUP_DELETE_SUCCESS = Messages.getString("Constants.3"); //$NON-NLS-1$
	public static final String BACKUP_DELETE_FAIL = Messages.getString("Constants.4"); //$NON-NLS-1$
	public static final String BACKUP_DELETE_NOT_FOUND = Messages.getString("Constants.5"); //$NON-NLS-1$
	public static final String FILE_DELETE_SUCCESS = Messages.getString("Constants.6"); //$NON-NLS-1$
	public static final String FILE_DELETE_FAIL = Messages.getString("Constants.7"); //$NON-NLS-1$
	
	public static final String READ_BACKUP_TO_RESTORE = Messages.getString("Constants.8"); //$NON-NLS-1$
	/**
	 * UninstallApacheDocumentRoot logs this whenever rewriting its user and group file throws.
	 */
	public static final String PROBLEM_READING_FILE = Messages.getString("Constants.9"); //$NON-NLS-1$
	
	/**
	 * These two are fixed English text rather than lookups, so they do not change with the message
	 * bundle. Keys Constants.10 and Constants.11 are not read anywhere in this class.
	 */
	public static final String APACHE_START_CHECK1 = "Could not reliably determine the server";
	public static final String APACHE_START_CHECK2 = ": specify an alternate initial ServerRoot";

	/**
	 * Only a FAIL and a SUCCESS entry here, with no START.
	 */
	public static final String PERMISSIONS_FAIL = Messages.getString("Constants.12"); //$NON-NLS-1$
	public static final String PERMISSIONS_SUCCESS = Messages.getString("Constants.13"); //$NON-NLS-1$
	
	/**
	 * Follows the same START, FAIL and SUCCESS pattern as the other steps.
	 */
	public static final String CONFIGURE_CF_NEWUSER_START = Messages.getString("Constants.14"); //$NON-NLS-1$
	public static final String CONFIGURE_CF_NEWUSER_FAIL = Messages.getString("Constants.15"); //$NON-NLS-1$
	public static final String CONFIGURE_CF_NEWUSER_SUCCESS = Messages.getString("Constants.16"); //$NON-NLS-1$
	

	/**
	 * This step has START and SUCCESS but no FAIL entry.
	 */
	public static final String RECONFIGURE_SECURE_PROFILE_START = Messages.getString("Constants.17"); //$NON-NLS-1$
	public static final String RECONFIGURE_SECURE_PROFILE_SUCCESS = Messages.getString("Constants.18"); //$NON-NLS-1$
		
	public static final String REVERT_CFADMIN_SETTINGS_START = Messages.getString("Constants.19"); //$NON-NLS-1$
	public static final String REVERT_CFADMIN_SETTINGS_FAIL = Messages.getString("Constants.20"); //$NON-NLS-1$
	public static final String REVERT_CFADMIN_SETTINGS_SUCCESS = Messages.getString("Constants.21"); //$NON-NLS-1$
	
	/**
	 * Besides the three step messages, this group has separate SUCCESS and FAIL pairs for the CONF
	 * and ADMIN parts.
	 */
	public static final String REVERT_CFSCRIPTS_SOURCE_START = Messages.getString("Constants.22"); //$NON-NLS-1$
	public static final String REVERT_CFSCRIPTS_SOURCE_FAIL = Messages.getString("Constants.23"); //$NON-NLS-1$
	public static final String REVERT_CFSCRIPTS_SOURCE_SUCCESS = Messages.getString("Constants.24"); //$NON-NLS-1$
	public static final String REVERT_CFSCRIPTS_SOURCE_CONF_SUCCESS = Messages.getString("Constants.25"); //$NON-NLS-1$
	public static final String REVERT_CFSCRIPTS_SOURCE_CONF_FAIL = Messages.getString("Constants.26"); //$NON-NLS-1$
	public static final String REVERT_CFSCRIPTS_SOURCE_ADMIN_SUCCESS = Messages.getString("Constants.27"); //$NON-NLS-1$
	public static final String REVERT_CFSCRIPTS_SOURCE_ADMIN_FAIL = Messages.getString("Constants.28"); //$NON-NLS-1$
	
	
	/**
	 * Each of the groups from here down to DELETE_FILES has exactly one START, FAIL and SUCCESS
	 * entry.
	 */
	public static final String RESTORE_CF_PERMISSIONS_START = Messages.getString("Constants.29"); //$NON-NLS-1$
	public static final String RESTORE_CF_PERMISSIONS_FAIL = Messages.getString("Constants.30"); //$NON-NLS-1$
	public static final String RESTORE_CF_PERMISSIONS_SUCCESS = Messages.getString("Constants.31"); //$NON-NLS-1$
	
	public static final String RESTORE_DOCROOT_START = Messages.getString("Constants.32"); //$NON-NLS-1$
	public static final String RESTORE_DOCROOT_FAIL = Messages.getString("Constants.33"); //$NON-NLS-1$
	public static final String RESTORE_DOCROOT_SUCCESS = Messages.getString("Constants.34"); //$NON-NLS-1$

	public static final String REMOVE_CONNECTOR_START = Messages.getString("Constants.35"); //$NON-NLS-1$
	public static final String REMOVE_CONNECTOR_FAIL = Messages.getString("Constants.36"); //$NON-NLS-1$
	public static final String REMOVE_CONNECTOR_SUCCESS = Messages.getString("Constants.37"); //$NON-NLS-1$

	public static final String REMOVE_UMASK_START = Messages.getString("Constants.38"); //$NON-NLS-1$
	public static final String REMOVE_UMASK_FAIL = Messages.getString("Constants.39"); //$NON-NLS-1$
	public static final String REMOVE_UMASK_SUCCESS = Messages.getString("Constants.40"); //$NON-NLS-1$

	public static final String DELETEUSER_START = Messages.getString("Constants.41"); //$NON-NLS-1$
	public static final String DELETEUSER_FAIL = Messages.getString("Constants.42"); //$NON-NLS-1$
	public static final String DELETEUSER_SUCCESS = Messages.getString("Constants.43"); //$NON-NLS-1$

	public static final String DELETE_FILES_START = Messages.getString("Constants.44"); //$NON-NLS-1$
	public static final String DELETE_FILES_FAIL = Messages.getString("Constants.45"); //$NON-NLS-1$
	public static final String DELETE_FILES_SUCCESS = Messages.getString("Constants.46"); //$NON-NLS-1$
	
	public static final String REMOVE_CONNECTOR_SHARED_SECRET_START = Messages.getString("Constants.47"); //$NON-NLS-1$
	public static final String REMOVE_CONNECTOR_SHARED_SECRET_FAIL = Messages.getString("Constants.48"); //$NON-NLS-1$
	public static final String REMOVE_CONNECTOR_SHARED_SECRET_SUCCESS = Messages.getString("Constants.49"); //$NON-NLS-1$
	
	/**
	 * One pair for the overall uninstall result, separate from the per-step messages above.
	 */
	public static final String LOCKDOWN_UNINSTALLATION_SUCCESS = Messages.getString("Constants.50"); //$NON-NLS-1$
	public static final String LOCKDOWN_UNINSTALLATION_FAIL = Messages.getString("Constants.51"); //$NON-NLS-1$

	/**
	 * Unlike most groups, these two have no matching FAIL entry.
	 */
	public static final String PERMISSIONS_RESTORE_FILE = Messages.getString("Constants.52"); //$NON-NLS-1$
	public static final String PERMISSIONS_RESTORE_ALL_SUCCESS = Messages.getString("Constants.53"); //$NON-NLS-1$

	public static final String FILE_NOT_FOUND_DELETE = Messages.getString("Constants.54"); //$NON-NLS-1$
	
	/**
	 * Two single messages that do not belong to a START, FAIL and SUCCESS group.
	 */
	public static final String ADMINWEBSITE_CONNECTOR_REMOVE_MESSAGE = Messages.getString("Constants.55"); //$NON-NLS-1$
	public static final String ADMINWEBSITE_REMOVE_CERTIFICATE_DOESNT_EXIST = Messages.getString("Constants.56"); //$NON-NLS-1$

	/**
	 * Uses the RESTARTIIS and RESTARTCF prefixes as they stand, each with START, SUCCESS and FAIL.
	 * The entries after them are single messages or partial pairs.
	 */
	public static final String CONNECTOR_SHARED_SECRET_RESTARTIIS_START = Messages.getString("Constants.57"); //$NON-NLS-1$
	public static final String CONNECTOR_SHARED_SECRET_RESTARTIIS_SUCCESS = Messages.getString("Constants.58"); //$NON-NLS-1$
	public static final String CONNECTOR_SHARED_SECRET_RESTARTIIS_FAIL = Messages.getString("Constants.59"); //$NON-NLS-1$
	public static final String CONNECTOR_SHARED_SECRET_RESTARTCF_START = Messages.getString("Constants.60"); //$NON-NLS-1$
	public static final String CONNECTOR_SHARED_SECRET_RESTARTCF_SUCCESS = Messages.getString("Constants.61"); //$NON-NLS-1$
	public static final String CONNECTOR_SHARED_SECRET_RESTARTCF_FAIL = Messages.getString("Constants.62"); //$NON-NLS-1$
	public static final String CONNECTOR_SHARED_SECRET_WORKERSPROPERTIES = Messages.getString("Constants.63"); //$NON-NLS-1$
	public static final String CONNECTOR_SHARED_SECRET_READ_PROPERTIES_START = Messages.getString("Constants.64"); //$NON-NLS-1$
	public static final String CONNECTOR_SHARED_SECRET_READ_PROPERTIES_FAIL = Messages.getString("Constants.65"); //$NON-NLS-1$
	public static final String CONNECTOR_SHARED_SECRET_PROPERTIES_FILE_UPDATE = Messages.getString("Constants.66"); //$NON-NLS-1$
	public static final String CONNECTOR_SHARED_SECRET_PROPERTIES_FILE_SAVE = Messages.getString("Constants.67"); //$NON-NLS-1$
	public static final String CONNECTOR_SHARED_SECRET_SERVERXML_GETPOSITION_START = Messages.getString("Constants.68"); //$NON-NLS-1$
	public static final String CONNECTOR_SHARED_SECRET_SERVERXML_GETPOSITION_FAIL = Messages.getString("Constants.69"); //$NON-NLS-1$
	public static final String CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_START = Messages.getString("Constants.70"); //$NON-NLS-1$
	public static final String CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_SUCCESS = Messages.getString("Constants.71"); //$NON-NLS-1$
	public static final String CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_FAIL = Messages.getString("Constants.72"); //$NON-NLS-1$
	
	/**
	 * UninstallApacheDocumentRoot logs DOCROOT_USERS_SUCCESS after the user and group rewrite, and
	 * DOCROOT_CONFREF_SUCCESS after changeHttpdFile, in each case only when that step returns
	 * true.
	 */
	public static final String DOCROOT_CHANGE_SUCCESS = Messages.getString("Constants.73"); //$NON-NLS-1$
	public static final String DOCROOT_PERMISSIONS_SUCCESS = Messages.getString("Constants.74"); //$NON-NLS-1$
	public static final String DOCROOT_USERS_SUCCESS = Messages.getString("Constants.75"); //$NON-NLS-1$
	public static final String DOCROOT_CONFREF_SUCCESS = Messages.getString("Constants.76"); //$NON-NLS-1$
	public static final String CFSCRIPTSALIAS_SUCCESS = Messages.getString("Constants.77"); //$NON-NLS-1$

	public static final String CHANGERUNTIMEUSER_START = Messages.getString("Constants.78"); //$NON-NLS-1$
	public static final String CHANGERUNTIMEUSER_SUCCESS = Messages.getString("Constants.79"); //$NON-NLS-1$
	public static final String CHANGERUNTIMEUSER_FAIL = Messages.getString("Constants.80"); //$NON-NLS-1$
	
	/**
	 * A literal like the Apache pair above, so key Constants.81 is not looked up.
	 */
	public static final String CONNECTOR_CHECK = "connector was removed";
	public static final String CONNECTOR_SUCCESS = Messages.getString("Constants.82"); //$NON-NLS-1$
	public static final String CONNECTOR_FAIL = Messages.getString("Constants.83"); //$NON-NLS-1$
	
	/**
	 * Only START and SUCCESS here.
	 */
	public static final String UMASK_START = Messages.getString("Constants.84"); //$NON-NLS-1$
	public static final String UMASK_SUCCESS = Messages.getString("Constants.85"); //$NON-NLS-1$
	
	public static final String REVERT_SHUTDOWNPORT_START = Messages.getString("Constants.86");
	public static final String REVERT_SHUTDOWNPORT_FAIL = Messages.getString("Constants.87");
	public static final String REVERT_SHUTDOWNPORT_SUCCESS = Messages.getString("Constants.88");
}
