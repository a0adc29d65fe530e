/*
 * Holds the message texts for the start, success and failure of each lockdown uninstall step, plus
 * a few fixed strings. All but three values come from Messages.getString under keys of the form
 * Constants.N. Because they are static finals, each is looked up once, when the class is first
 * initialized, and cannot change afterwards. Key numbers follow declaration order except for the
 * shutdown-port group. Renaming a field leaves its key unchanged, so the bundle has to be edited
 * by key, not by field name.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.linux;

public class Constants {
	/**
	 * Outcome messages for deleting directories, backups and single files use keys Constants.0
	 * through Constants.7.
	 */
	public static final String DIRECTORY_DELETE_SUCCESS = Messages.getString("Constants.0");
	public static final String DIRECTORY_DELETE_FAIL = Messages.getString("Constants.1");
	public static final String BACKUP_DELETE_START = Messages.getString("Constants.2");
	public static final String BACKUP_DELETE_SUCCESS = Messages.getString("Constants.3");
	public static final String BACKUP_DELETE_FAIL = Messages.getString("Constants.4");
	public static final String BACKUP_DELETE_NOT_FOUND = Messages.getString("Constants.5");
	public static final String FILE_DELETE_SUCCESS = Messages.getString("Constants.6");
	public static final String FILE_DELETE_FAIL = Messages.getString("Constants.7");
	/**
	 * Keys Constants.8 and Constants.9 cover reading the backup used for restoring and a problem
	 * reading a file.
	 */
	public static final String READ_BACKUP_TO_RESTORE = Messages.getString("Constants.8");
	public static final String PROBLEM_READING_FILE = Messages.getString("Constants.9");
	/**
	 * The two APACHE_START_CHECK texts are fixed English fragments rather than bundle lookups, so
	 * they stay the same in every locale, unlike the messages around them.
	 */
	public static final String APACHE_START_CHECK1 = "Could not reliably determine the server";
	public static final String APACHE_START_CHECK2 = ": specify an alternate initial ServerRoot";
	/**
	 * Lookups resume at Constants.12, because the two fragments above take no keys.
	 */
	public static final String PERMISSIONS_FAIL = Messages.getString("Constants.12");
	public static final String PERMISSIONS_SUCCESS = Messages.getString("Constants.13");
	/**
	 * Messages for configuring ColdFusion for the new user use keys 14 to 16.
	 */
	public static final String CONFIGURE_CF_NEWUSER_START = Messages.getString("Constants.14");
	public static final String CONFIGURE_CF_NEWUSER_FAIL = Messages.getString("Constants.15");
	public static final String CONFIGURE_CF_NEWUSER_SUCCESS = Messages.getString("Constants.16");
	/**
	 * Reconfiguring the secure profile has only start and success texts, keys 17 and 18.
	 */
	public static final String RECONFIGURE_SECURE_PROFILE_START = Messages.getString("Constants.17");
	public static final String RECONFIGURE_SECURE_PROFILE_SUCCESS = Messages.getString("Constants.18");
	/**
	 * Reverting the ColdFusion administrator settings uses keys 19 to 21.
	 */
	public static final String REVERT_CFADMIN_SETTINGS_START = Messages.getString("Constants.19");
	public static final String REVERT_CFADMIN_SETTINGS_FAIL = Messages.getString("Constants.20");
	public static final String REVERT_CFADMIN_SETTINGS_SUCCESS = Messages.getString("Constants.21");
	/**
	 * Messages for reverting the cfscripts source are split into overall, configuration and admin
	 * outcomes, keys 22 to 28.
	 */
	public static final String REVERT_CFSCRIPTS_SOURCE_START = Messages.getString("Constants.22");
	public static final String REVERT_CFSCRIPTS_SOURCE_FAIL = Messages.getString("Constants.23");
	public static final String REVERT_CFSCRIPTS_SOURCE_SUCCESS = Messages.getString("Constants.24");
	public static final String REVERT_CFSCRIPTS_SOURCE_CONF_SUCCESS = Messages.getString("Constants.25");
	public static final String REVERT_CFSCRIPTS_SOURCE_CONF_FAIL = Messages.getString("Constants.26");
	public static final String REVERT_CFSCRIPTS_SOURCE_ADMIN_SUCCESS = Messages.getString("Constants.27");
	public static final String REVERT_CFSCRIPTS_SOURCE_ADMIN_FAIL = Messages.getString("Constants.28");
	/**
	 * Restoring ColdFusion permissions uses keys 29 to 31, and the docroot restore below uses 32
	 * to 34.
	 */
	public static final String RESTORE_CF_PERMISSIONS_START = Messages.getString("Constants.29");
	public static final String RESTORE_CF_PERMISSIONS_FAIL = Messages.getString("Constants.30");
	public static final String RESTORE_CF_PERMISSIONS_SUCCESS = Messages.getString("Constants.31");
	public static final String RESTORE_DOCROOT_START = Messages.getString("Constants.32");
	public static final String RESTORE_DOCROOT_FAIL = Messages.getString("Constants.33");
	public static final String RESTORE_DOCROOT_SUCCESS = Messages.getString("Constants.34");
	/**
	 * Connector removal uses keys 35 to 37, and the umask removal below uses 38 to 40.
	 */
	public static final String REMOVE_CONNECTOR_START = Messages.getString("Constants.35");
	public static final String REMOVE_CONNECTOR_FAIL = Messages.getString("Constants.36"); 
	public static final String REMOVE_CONNECTOR_SUCCESS = Messages.getString("Constants.37");
	public static final String REMOVE_UMASK_START = Messages.getString("Constants.38");
	public static final String REMOVE_UMASK_FAIL = Messages.getString("Constants.39");
	public static final String REMOVE_UMASK_SUCCESS = Messages.getString("Constants.40");
	/**
	 * Deleting the user uses keys 41 to 43, and deleting files uses 44 to 46.
	 */
	public static final String DELETEUSER_START = Messages.getString("Constants.41");
	public static final String DELETEUSER_FAIL = Messages.getString("Constants.42");
	public static final String DELETEUSER_SUCCESS = Messages.getString("Constants.43");
	public static final String DELETE_FILES_START = Messages.getString("Constants.44");
	public static final String DELETE_FILES_FAIL = Messages.getString("Constants.45");
	public static final String DELETE_FILES_SUCCESS = Messages.getString("Constants.46");
	/**
	 * Removing the connector shared secret uses keys 47 to 49.
	 */
	public static final String REMOVE_CONNECTOR_SHARED_SECRET_START = Messages.getString("Constants.47");
	public static final String REMOVE_CONNECTOR_SHARED_SECRET_FAIL = Messages.getString("Constants.48");
	public static final String REMOVE_CONNECTOR_SHARED_SECRET_SUCCESS = Messages.getString("Constants.49");
	/**
	 * The shutdown-port group is declared here but uses keys 86 to 88, so the bundle must carry
	 * those keys even though the sequence below continues at 50.
	 */
	public static final String REVERT_SHUTDOWNPORT_START = Messages.getString("Constants.86");
	public static final String REVERT_SHUTDOWNPORT_FAIL = Messages.getString("Constants.87");
	public static final String REVERT_SHUTDOWNPORT_SUCCESS = Messages.getString("Constants.88");
	/**
	 * The overall uninstall result uses keys 50 and 51.
	 */
	public static final String LOCKDOWN_UNINSTALLATION_SUCCESS = Messages.getString("Constants.50");
	public static final String LOCKDOWN_UNINSTALLATION_FAIL = Messages.getString("Constants.51");
	/**
	 * Keys 52 to 56 cover per-file permission restores, missing files on delete and admin website
	 * connector and certificate notices.
	 */
	public static final String PERMISSIONS_RESTORE_FILE = Messages.getString("Constants.52");
	public static final String PERMISSIONS_RESTORE_ALL_SUCCESS = Messages.getString("Constants.53");
	public static final String FILE_NOT_FOUND_DELETE = Messages.getString("Constants.54");
	public static final String ADMINWEBSITE_CONNECTOR_REMOVE_MESSAGE = Messages.getString("Constants.55");
	public static final String ADMINWEBSITE_REMOVE_CERTIFICATE_DOESNT_EXIST = Messages.getString("Constants.56");
	/**
	 * Restart messages for IIS and for ColdFusion, grouped under the connector shared secret step,
	 * use keys 57 to 62.
	 */
	public static final String CONNECTOR_SHARED_SECRET_RESTARTIIS_START = Messages.getString("Constants.57");
	public static final String CONNECTOR_SHARED_SECRET_RESTARTIIS_SUCCESS = Messages.getString("Constants.58");
	public static final String CONNECTOR_SHARED_SECRET_RESTARTIIS_FAIL = Messages.getString("Constants.59");
	public static final String CONNECTOR_SHARED_SECRET_RESTARTCF_START = Messages.getString("Constants.60");
	public static final String CONNECTOR_SHARED_SECRET_RESTARTCF_SUCCESS = Messages.getString("Constants.61");
	public static final String CONNECTOR_SHARED_SECRET_RESTARTCF_FAIL = Messages.getString("Constants.62");
	/**
	 * Keys 63 to 67 cover the workers properties file and reading, updating and saving properties.
	 */
	public static final String CONNECTOR_SHARED_SECRET_WORKERSPROPERTIES = Messages.getString("Constants.63");
	public static final String CONNECTOR_SHARED_SECRET_READ_PROPERTIES_START = Messages.getString("Constants.64");
	public static final String CONNECTOR_SHARED_SECRET_READ_PROPERTIES_FAIL = Messages.getString("Constants.65");
	public static final String CONNECTOR_SHARED_SECRET_PROPERTIES_FILE_UPDATE = Messages.getString("Constants.66");
	public static final String CONNECTOR_SHARED_SECRET_PROPERTIES_FILE_SAVE = Messages.getString("Constants.67");
	/**
	 * Messages for locating and removing the server.xml attribute use keys 68 to 72.
	 */
	public static final String CONNECTOR_SHARED_SECRET_SERVERXML_GETPOSITION_START = Messages.getString("Constants.68");	
	public static final String CONNECTOR_SHARED_SECRET_SERVERXML_GETPOSITION_FAIL = Messages.getString("Constants.69");
	public static final String CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_START = Messages.getString("Constants.70");
	public static final String CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_SUCCESS = Messages.getString("Constants.71");
	public static final String CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_FAIL = Messages.getString("Constants.72");
	/**
	 * Docroot change, permissions, users, configuration reference and cfscripts alias outcomes use
	 * keys 73 to 77.
	 */
	public static final String DOCROOT_CHANGE_SUCCESS = Messages.getString("Constants.73");
	public static final String DOCROOT_PERMISSIONS_SUCCESS = Messages.getString("Constants.74");
	public static final String DOCROOT_USERS_SUCCESS = Messages.getString("Constants.75");
	public static final String DOCROOT_CONFREF_SUCCESS = Messages.getString("Constants.76");
	public static final String CFSCRIPTSALIAS_SUCCESS = Messages.getString("Constants.77");
	/**
	 * Changing the runtime user uses keys 78 to 80.
	 */
	public static final String CHANGERUNTIMEUSER_START = Messages.getString("Constants.78");
	public static final String CHANGERUNTIMEUSER_SUCCESS = Messages.getString("Constants.79");
	public static final String CHANGERUNTIMEUSER_FAIL = Messages.getString("Constants.80");
	/**
	 * Like the Apache fragments, this is fixed English text and not a lookup, and the numbering
	 * goes from 80 straight to 82 around it.
	 */
	public static final String CONNECTOR_CHECK = "connector was removed";
	public static final String CONNECTOR_SUCCESS = Messages.getString("Constants.82");
	public static final String CONNECTOR_FAIL = Messages.getString("Constants.83");
	/**
	 * Constants.85 is the highest key read in declaration order, and the shutdown-port keys 86 to
	 * 88 declared earlier complete the range.
	 */
	public static final String UMASK_START = Messages.getString("Constants.84");
	public static final String UMASK_SUCCESS = Messages.getString("Constants.85");
}
