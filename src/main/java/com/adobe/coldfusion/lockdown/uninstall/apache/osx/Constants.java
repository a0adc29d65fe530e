/*
 * Holds the log messages for the Apache uninstall steps as static final strings. Most are fetched
 * from Messages by key the first time the class loads and do not change afterwards. A few are
 * literal text that does not come from the message bundle.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.osx;

public class Constants {
	/**
	 * Messages are looked up by key string, and the key numbers do not always follow the field
	 * order, so the key in each call is what ties a field to its text.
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
	public static final String PROBLEM_READING_FILE = Messages.getString("Constants.9"); //$NON-NLS-1$
	/**
	 * APACHE_START_CHECK1 and APACHE_START_CHECK2 are fixed literals, not bundle lookups, so their
	 * text stays the same whatever the bundle holds.
	 */
	public static final String APACHE_START_CHECK1 = "Could not reliably determine the server";
	public static final String APACHE_START_CHECK2 = ": specify an alternate initial ServerRoot";
	/**
	 * PERMISSIONS_FAIL and PERMISSIONS_SUCCESS form a fail/success pair; many later groups use
	 * START, FAIL and SUCCESS triples for one step each.
	 */
	public static final String PERMISSIONS_FAIL = Messages.getString("Constants.12"); //$NON-NLS-1$
	public static final String PERMISSIONS_SUCCESS = Messages.getString("Constants.13"); //$NON-NLS-1$
	public static final String CONFIGURE_CF_NEWUSER_START = Messages.getString("Constants.14"); //$NON-NLS-1$
	public static final String CONFIGURE_CF_NEWUSER_FAIL = Messages.getString("Constants.15"); //$NON-NLS-1$
	public static final String CONFIGURE_CF_NEWUSER_SUCCESS = Messages.getString("Constants.16"); //$NON-NLS-1$
	public static final String RECONFIGURE_SECURE_PROFILE_START = Messages.getString("Constants.17"); //$NON-NLS-1$
	public static final String RECONFIGURE_SECURE_PROFILE_SUCCESS = Messages.getString("Constants.18"); //$NON-NLS-1$
	public static final String REVERT_CFADMIN_SETTINGS_START = Messages.getString("Constants.19"); //$NON-NLS-1$
	public static final String REVERT_CFADMIN_SETTINGS_FAIL = Messages.getString("Constants.20"); //$NON-NLS-1$
	public static final String REVERT_CFADMIN_SETTINGS_SUCCESS = Messages.getString("Constants.21"); //$NON-NLS-1$
	public static final String REVERT_CFSCRIPTS_SOURCE_START = Messages.getString("Constants.22"); //$NON-NLS-1$
	public static final String REVERT_CFSCRIPTS_SOURCE_FAIL = Messages.getString("Constants.23"); //$NON-NLS-1$
	public static final String REVERT_CFSCRIPTS_SOURCE_SUCCESS = Messages.getString("Constants.24"); //$NON-NLS-1$
	public static final String REVERT_CFSCRIPTS_SOURCE_CONF_SUCCESS = Messages.getString("Constants.25"); //$NON-NLS-1$
	public static final String REVERT_CFSCRIPTS_SOURCE_CONF_FAIL = Messages.getString("Constants.26"); //$NON-NLS-1$
	public static final String REVERT_CFSCRIPTS_SOURCE_ADMIN_SUCCESS = Messages.getString("Constants.27"); //$NON-NLS-1$
	public static final String REVERT_CFSCRIPTS_SOURCE_ADMIN_FAIL = Messages.getString("Constants.28"); //$NON-NLS-1$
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
	public static final String LOCKDOWN_UNINSTALLATION_SUCCESS = Messages.getString("Constants.50"); //$NON-NLS-1$
	public static final String LOCKDOWN_UNINSTALLATION_FAIL = Messages.getString("Constants.51"); //$NON-NLS-1$
	public static final String PERMISSIONS_RESTORE_FILE = Messages.getString("Constants.52"); //$NON-NLS-1$
	public static final String PERMISSIONS_RESTORE_ALL_SUCCESS = Messages.getString("Constants.53"); //$NON-NLS-1$
	public static final String FILE_NOT_FOUND_DELETE = Messages.getString("Constants.54"); //$NON-NLS-1$
	public static final String ADMINWEBSITE_CONNECTOR_REMOVE_MESSAGE = Messages.getString("Constants.55"); //$NON-NLS-1$
	public static final String ADMINWEBSITE_REMOVE_CERTIFICATE_DOESNT_EXIST = Messages.getString("Constants.56"); //$NON-NLS-1$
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
	 * UninstallApacheDocumentRoot logs DOCROOT_USERS_SUCCESS after the user and group names are
	 * rewritten and DOCROOT_CONFREF_SUCCESS after the httpd configuration change succeeds.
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
	 * A literal like the Apache start checks, so its text does not depend on the message bundle.
	 */
	public static final String CONNECTOR_CHECK ="connector was removed";
	public static final String CONNECTOR_SUCCESS = Messages.getString("Constants.82");
	public static final String CONNECTOR_FAIL = Messages.getString("Constants.83");
	public static final String UMASK_START = Messages.getString("Constants.84");
	public static final String UMASK_SUCCESS = Messages.getString("Constants.85");
	/**
	 * This field uses key Constants.89, while the fields after it use 86 to 88.
	 */
	public static final String UMASK_NOTEXIST = Messages.getString("Constants.89");
	public static final String REVERT_SHUTDOWNPORT_START = Messages.getString("Constants.86");
	public static final String REVERT_SHUTDOWNPORT_FAIL = Messages.getString("Constants.87");
	public static final String REVERT_SHUTDOWNPORT_SUCCESS = Messages.getString("Constants.88");
}
