/*
 * Holds the message texts of the Windows Apache lockdown uninstall as public static final Strings,
 * most read by key through Messages.getString and a few written as literals. The lookups run once,
 * in field order, when the class is first initialized, and each later read of a field returns that
 * same String. Many fields form START, SUCCESS and FAIL sets named after an uninstall step.
 * CHANGELOGONUSERS_CHECK is a literal that UninstallChangeLoginUsers looks for in sc.exe output to
 * decide whether a service change succeeded.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.win;

public class Constants {

	/**
	 * Each key is "Constants." plus a number, and a field's text depends only on what Messages
	 * returns for that key, so renaming a field leaves its text alone while changing its key
	 * changes it.
	 */
	public static final String DIRECTORY_DELETE_SUCCESS = Messages.getString("Constants.0"); //$NON-NLS-1$
	public static final String DIRECTORY_DELETE_FAIL = Messages.getString("Constants.1"); //$NON-NLS-1$
	/**
	 * The backup-delete texts take keys 2 to 5 and cover four outcomes, with NOT_FOUND kept apart
	 * from FAIL.
	 */
	public static final String BACKUP_DELETE_START = Messages.getString("Constants.2"); //$NON-NLS-1$
	public static final String BACKUP_DELETE_SUCCESS = Messages.getString("Constants.3"); //$NON-NLS-1$
	public static final String BACKUP_DELETE_FAIL = Messages.getString("Constants.4"); //$NON-NLS-1$
	public static final String BACKUP_DELETE_NOT_FOUND = Messages.getString("Constants.5"); //$NON-NLS-1$
	/**
	 * FILE_DELETE and DIRECTORY_DELETE (keys 0 and 1) have only success and fail texts, with no
	 * start text.
	 */
	public static final String FILE_DELETE_SUCCESS = Messages.getString("Constants.6"); //$NON-NLS-1$
	public static final String FILE_DELETE_FAIL = Messages.getString("Constants.7"); //$NON-NLS-1$
	public static final String READ_BACKUP_TO_RESTORE = Messages.getString("Constants.8"); //$NON-NLS-1$
	public static final String RESTART_CF_SERVICE_STOP_FAIL = Messages.getString("Constants.9"); //$NON-NLS-1$
	public static final String RESTART_CF_SERVICE_START_FAIL = Messages.getString("Constants.10"); //$NON-NLS-1$
	/**
	 * CONFIGURE_CF_NEWUSER, REGISTRYPERMISSIONS_REMOVE and DELETEUSER each take three consecutive
	 * keys in START, FAIL, SUCCESS order, covering keys 11 to 19.
	 */
	public static final String CONFIGURE_CF_NEWUSER_START = Messages.getString("Constants.11"); //$NON-NLS-1$
	public static final String CONFIGURE_CF_NEWUSER_FAIL = Messages.getString("Constants.12"); //$NON-NLS-1$
	public static final String CONFIGURE_CF_NEWUSER_SUCCESS = Messages.getString("Constants.13"); //$NON-NLS-1$
	public static final String REGISTRYPERMISSIONS_REMOVE_START = Messages.getString("Constants.14"); //$NON-NLS-1$
	public static final String REGISTRYPERMISSIONS_REMOVE_FAIL = Messages.getString("Constants.15"); //$NON-NLS-1$
	public static final String REGISTRYPERMISSIONS_REMOVE_SUCCESS = Messages.getString("Constants.16"); //$NON-NLS-1$
	public static final String DELETEUSER_START = Messages.getString("Constants.17"); //$NON-NLS-1$
	public static final String DELETEUSER_FAIL = Messages.getString("Constants.18"); //$NON-NLS-1$
	public static final String DELETEUSER_SUCCESS = Messages.getString("Constants.19"); //$NON-NLS-1$
	/**
	 * No field reads key Constants.20, because the numbering goes from 19 straight to 21, so a
	 * key's number is not a field's position in this list.
	 */
	public static final String DELETEUSER_APACHE_START = Messages.getString("Constants.21"); //$NON-NLS-1$
	public static final String DELETEUSER_APACHE_FAIL = Messages.getString("Constants.22"); //$NON-NLS-1$
	public static final String DELETEUSER_APACHE_SUCCESS = Messages.getString("Constants.23"); //$NON-NLS-1$
	/**
	 * Here FAIL (key 29) comes before START (key 30), so keys follow field order rather than a
	 * fixed START, SUCCESS, FAIL order.
	 */
	public static final String RECONFIGURE_SECURE_PROFILE_START = Messages.getString("Constants.24"); //$NON-NLS-1$
	public static final String RECONFIGURE_SECURE_PROFILE_SUCCESS = Messages.getString("Constants.25"); //$NON-NLS-1$
	/**
	 * Besides START, SUCCESS and FAIL, this step has FOUND and ALREADY_DONE texts, five keys in
	 * all (24 to 28).
	 */
	public static final String RECONFIGURE_SECURE_PROFILE_FOUND = Messages.getString("Constants.26"); //$NON-NLS-1$
	public static final String RECONFIGURE_SECURE_PROFILE_FAIL = Messages.getString("Constants.27"); //$NON-NLS-1$
	public static final String RECONFIGURE_SECURE_PROFILE_ALREADY_DONE = Messages.getString("Constants.28"); //$NON-NLS-1$
	public static final String REVERT_ADMINSETTINGS_FAIL = Messages.getString("Constants.29"); //$NON-NLS-1$
	public static final String REVERT_ADMINSETTINGS_START = Messages.getString("Constants.30"); //$NON-NLS-1$
	/**
	 * From here to DELETE_FILES_SUCCESS, seven steps each take three consecutive keys in START,
	 * FAIL, SUCCESS order, covering keys 31 to 51.
	 */
	public static final String REVERT_DOCROOT_START = Messages.getString("Constants.31"); //$NON-NLS-1$
	public static final String REVERT_DOCROOT_FAIL = Messages.getString("Constants.32"); //$NON-NLS-1$
	public static final String REVERT_DOCROOT_SUCCESS = Messages.getString("Constants.33"); //$NON-NLS-1$
	public static final String REVERT_CONNECTOR_START = Messages.getString("Constants.34"); //$NON-NLS-1$
	public static final String REVERT_CONNECTOR_FAIL = Messages.getString("Constants.35"); //$NON-NLS-1$
	public static final String REVERT_CONNECTOR_SUCCESS = Messages.getString("Constants.36"); //$NON-NLS-1$
	public static final String RESTORE_FILE_SYSTEM_PERMISSIONS_START = Messages.getString("Constants.37"); //$NON-NLS-1$
	public static final String RESTORE_FILE_SYSTEM_PERMISSIONS_FAIL = Messages.getString("Constants.38"); //$NON-NLS-1$
	public static final String RESTORE_FILE_SYSTEM_PERMISSIONS_SUCCESS = Messages.getString("Constants.39"); //$NON-NLS-1$
	public static final String REVERT_CFSCRIPTS_SOURCE_START = Messages.getString("Constants.40"); //$NON-NLS-1$
	public static final String REVERT_CFSCRIPTS_SOURCE_FAIL = Messages.getString("Constants.41"); //$NON-NLS-1$
	public static final String REVERT_CFSCRIPTS_SOURCE_SUCCESS = Messages.getString("Constants.42"); //$NON-NLS-1$
	/**
	 * REVERT_CFADMIN_SETTINGS (keys 43 to 45) and REVERT_ADMINSETTINGS (keys 29 and 30) are
	 * separate fields with separate keys, so using one in place of the other shows different text.
	 */
	public static final String REVERT_CFADMIN_SETTINGS_START = Messages.getString("Constants.43"); //$NON-NLS-1$
	public static final String REVERT_CFADMIN_SETTINGS_FAIL = Messages.getString("Constants.44"); //$NON-NLS-1$
	public static final String REVERT_CFADMIN_SETTINGS_SUCCESS = Messages.getString("Constants.45"); //$NON-NLS-1$
	/**
	 * These three are distinct from the CONNECTOR_SHARED_SECRET fields further down, which carry
	 * keys 65 to 80.
	 */
	public static final String REMOVE_CONNECTOR_SHARED_SECRET_START = Messages.getString("Constants.46"); //$NON-NLS-1$
	public static final String REMOVE_CONNECTOR_SHARED_SECRET_FAIL = Messages.getString("Constants.47"); //$NON-NLS-1$
	public static final String REMOVE_CONNECTOR_SHARED_SECRET_SUCCESS = Messages.getString("Constants.48"); //$NON-NLS-1$
	public static final String DELETE_FILES_START = Messages.getString("Constants.49"); //$NON-NLS-1$
	public static final String DELETE_FILES_FAIL = Messages.getString("Constants.50"); //$NON-NLS-1$
	public static final String DELETE_FILES_SUCCESS = Messages.getString("Constants.51"); //$NON-NLS-1$
	/**
	 * These two overall outcome texts use keys 52 and 53, apart from the per-step texts above.
	 */
	public static final String LOCKDOWN_UNINSTALLATION_SUCCESS = Messages.getString("Constants.52"); //$NON-NLS-1$
	public static final String LOCKDOWN_UNINSTALLATION_FAIL = Messages.getString("Constants.53"); //$NON-NLS-1$
	public static final String PERMISSIONS_RESTORE_FILE = Messages.getString("Constants.54"); //$NON-NLS-1$
    public static final String PERMISSIONS_RESTORE_ALL_SUCCESS = Messages.getString("Constants.55"); //$NON-NLS-1$
    /**
     * From here on the lookups carry no NON-NLS marker, which in Eclipse only decides whether the
     * literal key is flagged as a non-externalized string; the lookup works the same.
     */
    public static final String DOCROOT_WEBROOT_SUCCESS = Messages.getString("Constants.56");
    public static final String DOCROOT_PERMISSIONS_SUCCESS = Messages.getString("Constants.57");
    public static final String DOCROOT_CONF_START=Messages.getString("Constants.58");
    public static final String DOCROOT_CONF_SUCCESS=Messages.getString("Constants.59");
    public static final String DOCROOT_ADMIN_FAIL=Messages.getString("Constants.60");
    
    //UninstallChangeLoginUsers
    public static final String CHANGELOGONUSERS_CHECK = "[SC] ChangeServiceConfig SUCCESS";
    
    //uninstallconnector
    public static final String CONNECTOR_CHECK = "connector was removed";
    /**
     * The keys jump from Constants.60 to Constants.63, with the two literals
     * CHANGELOGONUSERS_CHECK and CONNECTOR_CHECK in between; those literals are not looked up, so
     * editing the messages resource leaves them unchanged.
     */
    public static final String CONNECTOR_SUCCESS = Messages.getString("Constants.63");
    public static final String CONNECTOR_FAIL = Messages.getString("Constants.64");
    
    //revertsharedsecret
    public static final String CONNECTOR_SHARED_SECRET_RESTARTIIS_START = Messages.getString("Constants.65");
    /**
     * The RESTARTIIS and RESTARTCF parts each have their own start, success and fail texts, using
     * keys 65 to 70.
     */
    public static final String CONNECTOR_SHARED_SECRET_RESTARTIIS_SUCCESS = Messages.getString("Constants.66");
    public static final String CONNECTOR_SHARED_SECRET_RESTARTIIS_FAIL = Messages.getString("Constants.67");
    public static final String CONNECTOR_SHARED_SECRET_RESTARTCF_START = Messages.getString("Constants.68");
    public static final String CONNECTOR_SHARED_SECRET_RESTARTCF_SUCCESS = Messages.getString("Constants.69");
    public static final String CONNECTOR_SHARED_SECRET_RESTARTCF_FAIL = Messages.getString("Constants.70");
    /**
     * Keys 71 to 80 cover the WORKERSPROPERTIES, READ_PROPERTIES, PROPERTIES_FILE and SERVERXML
     * texts, in field order.
     */
    public static final String CONNECTOR_SHARED_SECRET_WORKERSPROPERTIES = Messages.getString("Constants.71");
    public static final String CONNECTOR_SHARED_SECRET_READ_PROPERTIES_START = Messages.getString("Constants.72");
    public static final String CONNECTOR_SHARED_SECRET_READ_PROPERTIES_FAIL = Messages.getString("Constants.73");
    public static final String CONNECTOR_SHARED_SECRET_PROPERTIES_FILE_UPDATE = Messages.getString("Constants.74");
    public static final String CONNECTOR_SHARED_SECRET_PROPERTIES_FILE_SAVE = Messages.getString("Constants.75");
    public static final String CONNECTOR_SHARED_SECRET_SERVERXML_GETPOSITION_START = Messages.getString("Constants.76");
    public static final String CONNECTOR_SHARED_SECRET_SERVERXML_GETPOSITION_FAIL = Messages.getString("Constants.77");
    public static final String CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_START = Messages.getString("Constants.78");
    public static final String CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_SUCCESS = Messages.getString("Constants.79");
    public static final String CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_FAIL = Messages.getString("Constants.80");
    
    //uninstallfilesystempermissions
    public static final String FILESYSTEMPERMISSIONS_FAIL = Messages.getString("Constants.81");
    public static final String FILESYSTEMPERMISSIONS_SUCCESS = Messages.getString("Constants.82");
    /**
     * FAIL (key 81) comes before SUCCESS (key 82) here, and the ADMINUSER start text has its own
     * key, 83.
     */
    public static final String FILESYSTEMPERMISSIONS_ADMINUSER_START = Messages.getString("Constants.83");
    
    //uninstallregistrypermissions
    public static final String REGISTRYPERM_SUCCESS = Messages.getString("Constants.84");
    /**
     * Both registry-permission checks are literals rather than Messages keys, so their text does
     * not change with the messages resource.
     */
    public static final String UNINSTALLREGISTRYPERM_CHECK1 = "permissions were changed";
    public static final String UNINSTALLREGISTRYPERM_CHECK2 = "ODBC";
    
    
    /**
     * Unlike the other DOCROOT texts, this pair is written inline in English instead of being read
     * through Messages, so it takes no key in the resource.
     */
    public static final String DOCROOT_CONFREF_SUCCESS = "Conf file reference to ColdFusion conf file removed!";
    public static final String DOCROOT_CONFREF_FAIL = "Failed to remove conf file reference to ColdFusion!";
}
