/*
 * Holds the texts of the Windows IIS uninstall, each read by key from this package's Messages when
 * the class is first initialized. Because every initializer is a method call, none of these fields
 * is a compile-time constant: other classes read the value at run time instead of having it
 * inlined, so changing the properties text needs no recompilation of callers. All fields are
 * filled in declaration order on first access to any one of them, and an exception thrown by any
 * of those lookups fails initialization of the whole class.
 */
package com.adobe.coldfusion.lockdown.uninstall.windows;

/**
 * Texts of the IIS uninstall steps.
 */
public class Constants {
	/**
	 * Messages resolves to this package's own class, as the file imports nothing, so these keys
	 * are looked up in the uninstall.windows bundle and not in the core.win or iis ones. Keys run
	 * from Constants.0 upward without gaps in declaration order, ending at Constants.195, so a new
	 * text would take Constants.196.
	 */
	public final static String UNINSTALLATION_START = Messages.getString("Constants.0"); //$NON-NLS-1$

	/**
	 * The website listing texts use START, SUCCESS, FAIL on keys 1, 2 and 3, the order the triples
	 * down to key 30 follow.
	 */
	public final static String GET_WEBSITE_NAME_LIST_START = Messages.getString("Constants.1"); //$NON-NLS-1$
	public final static String GET_WEBSITE_NAME_LIST_SUCCESS = Messages.getString("Constants.2"); //$NON-NLS-1$
	public final static String GET_WEBSITE_NAME_LIST_FAIL = Messages.getString("Constants.3"); //$NON-NLS-1$

	public final static String WEBSITE_NOTFOUND = Messages.getString("Constants.4"); //$NON-NLS-1$

	/**
	 * REQUEST_DENY (keys 5 to 7) is a separate set from UNINSTALLREQUESTDENY (127 to 140) further
	 * down; choosing the wrong prefix logs another step's text.
	 */
	public final static String REQUEST_DENY_START = Messages.getString("Constants.5"); //$NON-NLS-1$
	public final static String REQUEST_DENY_SUCCESS = Messages.getString("Constants.6"); //$NON-NLS-1$
	public final static String REQUEST_DENY_FAIL = Messages.getString("Constants.7"); //$NON-NLS-1$

	/**
	 * APPLICATION_POOL (8 to 10) is likewise apart from APPLICATION_POOL_UNINSTALL_FAIL and the
	 * later pool fields on 117 to 126.
	 */
	public final static String APPLICATION_POOL_START = Messages.getString("Constants.8"); //$NON-NLS-1$
	public final static String APPLICATION_POOL_SUCCESS = Messages.getString("Constants.9"); //$NON-NLS-1$
	public final static String APPLICATION_POOL_FAIL = Messages.getString("Constants.10"); //$NON-NLS-1$

	/**
	 * ANONYMOUS_AUTHENTICATION on 11 to 13 shares its prefix with the fields from key 108 on,
	 * which are different texts.
	 */
	public final static String ANONYMOUS_AUTHENTICATION_START = Messages.getString("Constants.11"); //$NON-NLS-1$
	public final static String ANONYMOUS_AUTHENTICATION_SUCCESS = Messages.getString("Constants.12"); //$NON-NLS-1$
	public final static String ANONYMOUS_AUTHENTICATION_FAIL = Messages.getString("Constants.13"); //$NON-NLS-1$

	/**
	 * ISAPIFILTERS (14 to 16) and ISAPICGIRESTRICTIONS (17 to 19) relate to the UNINSTALLISAPI
	 * (141 to 160) and UNINSTALLISAPICGI (161 to 175) sets only by name; each field has its own
	 * key.
	 */
	public final static String ISAPIFILTERS_START = Messages.getString("Constants.14"); //$NON-NLS-1$
	public final static String ISAPIFILTERS_SUCCESS = Messages.getString("Constants.15"); //$NON-NLS-1$
	public final static String ISAPIFILTERS_FAIL = Messages.getString("Constants.16"); //$NON-NLS-1$

	public final static String ISAPICGIRESTRICTIONS_START = Messages.getString("Constants.17"); //$NON-NLS-1$
	public final static String ISAPICGIRESTRICTIONS_SUCCESS = Messages.getString("Constants.18"); //$NON-NLS-1$
	public final static String ISAPICGIRESTRICTIONS_FAIL = Messages.getString("Constants.19"); //$NON-NLS-1$

	/**
	 * XPOWEREDBY uses 20 to 22; the UNINSTALLXPOWERED fields on 176 to 188 are distinct texts.
	 */
	public final static String XPOWEREDBY_START = Messages.getString("Constants.20"); //$NON-NLS-1$
	public final static String XPOWEREDBY_SUCCESS = Messages.getString("Constants.21"); //$NON-NLS-1$
	public final static String XPOWEREDBY_FAIL = Messages.getString("Constants.22"); //$NON-NLS-1$

	public final static String IIS_UNINSTALL_SUCCESS = Messages.getString("Constants.23"); //$NON-NLS-1$

	/**
	 * ColdFusion uninstall texts take 24 to 26; keys 27 to 32 then cover directory, backup and
	 * file deletion, with FILE_DELETE_FAIL on 31 having no START or SUCCESS partner.
	 */
	public final static String COLDFUSION_UNINSTALLATION_START = Messages.getString("Constants.24"); //$NON-NLS-1$
	public final static String COLDFUSION_UNINSTALLATION_SUCCESS = Messages.getString("Constants.25"); //$NON-NLS-1$
	public final static String COLDFUSION_UNINSTALLATION_FAIL = Messages.getString("Constants.26"); //$NON-NLS-1$

	public final static String DIRECTORY_DELETE_SUCCESS = Messages.getString("Constants.27"); //$NON-NLS-1$

	public final static String BACKUP_DELETE_START = Messages.getString("Constants.28"); //$NON-NLS-1$
	public final static String BACKUP_DELETE_SUCCESS = Messages.getString("Constants.29"); //$NON-NLS-1$
	public final static String BACKUP_DELETE_FAIL = Messages.getString("Constants.30"); //$NON-NLS-1$

	public final static String FILE_DELETE_FAIL = Messages.getString("Constants.31"); //$NON-NLS-1$

	public final static String READ_BACKUP_TO_RESTORE = Messages.getString("Constants.32"); //$NON-NLS-1$

	/**
	 * From here the order changes to START 33, FAIL 34, SUCCESS 35, FAIL before SUCCESS, and both
	 * REVERT triples on 36 to 41 follow that same order.
	 */
	public final static String CONFIGURE_CF_NEWUSER_START = Messages.getString("Constants.33"); //$NON-NLS-1$
	public final static String CONFIGURE_CF_NEWUSER_FAIL = Messages.getString("Constants.34"); //$NON-NLS-1$
	public final static String CONFIGURE_CF_NEWUSER_SUCCESS = Messages.getString("Constants.35"); //$NON-NLS-1$

	public final static String REVERT_CFADMIN_SETTINGS_START = Messages.getString("Constants.36"); //$NON-NLS-1$
	public final static String REVERT_CFADMIN_SETTINGS_FAIL = Messages.getString("Constants.37"); //$NON-NLS-1$
	public final static String REVERT_CFADMIN_SETTINGS_SUCCESS = Messages.getString("Constants.38"); //$NON-NLS-1$
	public final static String REVERT_CFSCRIPTS_SOURCE_START = Messages.getString("Constants.39"); //$NON-NLS-1$
	public final static String REVERT_CFSCRIPTS_SOURCE_FAIL = Messages.getString("Constants.40"); //$NON-NLS-1$
	public final static String REVERT_CFSCRIPTS_SOURCE_SUCCESS = Messages.getString("Constants.41"); //$NON-NLS-1$

	/**
	 * DELETEUSER adds a fourth text, CHECK on 45, after its START, FAIL, SUCCESS run on 42 to 44.
	 */
	public final static String DELETEUSER_START = Messages.getString("Constants.42"); //$NON-NLS-1$
	public final static String DELETEUSER_FAIL = Messages.getString("Constants.43"); //$NON-NLS-1$
	public final static String DELETEUSER_SUCCESS = Messages.getString("Constants.44"); //$NON-NLS-1$
	public final static String DELETEUSER_CHECK = Messages.getString("Constants.45"); //$NON-NLS-1$

	/**
	 * DELETE_FILES (46 to 48) keeps START, FAIL, SUCCESS and is separate from the DELETEFILE
	 * fields on 97 to 102.
	 */
	public final static String DELETE_FILES_START = Messages.getString("Constants.46"); //$NON-NLS-1$
	public final static String DELETE_FILES_FAIL = Messages.getString("Constants.47"); //$NON-NLS-1$
	public final static String DELETE_FILES_SUCCESS = Messages.getString("Constants.48"); //$NON-NLS-1$

	/**
	 * RESTORE_SHUTDOWN_PORT (49 to 51) is apart from the UNINSTALLSHUTDOWNPORT fields on 189 to
	 * 195.
	 */
	public final static String RESTORE_SHUTDOWN_PORT_START = Messages.getString("Constants.49"); //$NON-NLS-1$
	public final static String RESTORE_SHUTDOWN_PORT_FAIL = Messages.getString("Constants.50"); //$NON-NLS-1$
	public final static String RESTORE_SHUTDOWN_PORT_SUCCESS = Messages.getString("Constants.51"); //$NON-NLS-1$

	public final static String LOCKDOWN_UNINSTALLATION_SUCCESS = Messages.getString("Constants.52"); //$NON-NLS-1$

	/**
	 * The numbered suffixes are separate keys, not variants of one text: SUCCESS is 55, SUCCESS1
	 * 56 and SUCCESS2 57.
	 */
	public final static String PERMISSIONS_RESTORE_FILE = Messages.getString("Constants.53"); //$NON-NLS-1$
	public final static String PERMISSIONS_RESTORE_ALL_START = Messages.getString("Constants.54"); //$NON-NLS-1$
	public final static String PERMISSIONS_RESTORE_ALL_SUCCESS = Messages.getString("Constants.55"); //$NON-NLS-1$
	public final static String PERMISSIONS_RESTORE_ALL_SUCCESS1 = Messages.getString("Constants.56"); //$NON-NLS-1$
	public final static String PERMISSIONS_RESTORE_ALL_SUCCESS2 = Messages.getString("Constants.57"); //$NON-NLS-1$

	public final static String ADMINWEBSITE_CONNECTOR_REMOVE_MESSAGE = Messages.getString("Constants.58"); //$NON-NLS-1$
	public final static String ADMINWEBSITE_CONNECTOR_REMOVE_CHECK = Messages.getString("Constants.59"); //$NON-NLS-1$
	public final static String ADMINWEBSITE_REMOVE_CERTIFICATE_CHECK1 = Messages.getString("Constants.60"); //$NON-NLS-1$
	public final static String ADMINWEBSITE_REMOVE_CERTIFICATE_CHECK2 = Messages.getString("Constants.61"); //$NON-NLS-1$
	public final static String ADMINWEBSITE_REMOVE_CERTIFICATE_DOESNT_EXIST = Messages.getString("Constants.62"); //$NON-NLS-1$

	/**
	 * The connector shared-secret block spans 63 to 77; RESTARTIIS has the full START, SUCCESS,
	 * FAIL triple on 63 to 65, while RESTARTCF has only START and SUCCESS on 66 and 67.
	 */
	public final static String CONNECTOR_SHARED_SECRET_RESTARTIIS_START = Messages.getString("Constants.63"); //$NON-NLS-1$
	public final static String CONNECTOR_SHARED_SECRET_RESTARTIIS_SUCCESS = Messages.getString("Constants.64"); //$NON-NLS-1$
	public final static String CONNECTOR_SHARED_SECRET_RESTARTIIS_FAIL = Messages.getString("Constants.65"); //$NON-NLS-1$
	public final static String CONNECTOR_SHARED_SECRET_RESTARTCF_START = Messages.getString("Constants.66"); //$NON-NLS-1$
	public final static String CONNECTOR_SHARED_SECRET_RESTARTCF_SUCCESS = Messages.getString("Constants.67"); //$NON-NLS-1$
	public final static String CONNECTOR_SHARED_SECRET_WORKERSPROPERTIES = Messages.getString("Constants.68"); //$NON-NLS-1$
	/**
	 * READ_PROPERTIES has START and FAIL only (69, 70), and the properties file texts UPDATE and
	 * SAVE follow on 71 and 72.
	 */
	public final static String CONNECTOR_SHARED_SECRET_READ_PROPERTIES_START = Messages.getString("Constants.69"); //$NON-NLS-1$
	public final static String CONNECTOR_SHARED_SECRET_READ_PROPERTIES_FAIL = Messages.getString("Constants.70"); //$NON-NLS-1$
	public final static String CONNECTOR_SHARED_SECRET_PROPERTIES_FILE_UPDATE = Messages.getString("Constants.71"); //$NON-NLS-1$
	public final static String CONNECTOR_SHARED_SECRET_PROPERTIES_FILE_SAVE = Messages.getString("Constants.72"); //$NON-NLS-1$
	/**
	 * GETPOSITION has START and FAIL (73, 74); REMOVEATTRIBUTE has the full triple in START,
	 * SUCCESS, FAIL order on 75 to 77.
	 */
	public final static String CONNECTOR_SHARED_SECRET_SERVERXML_GETPOSITION_START = Messages.getString("Constants.73"); //$NON-NLS-1$
	public final static String CONNECTOR_SHARED_SECRET_SERVERXML_GETPOSITION_FAIL = Messages.getString("Constants.74"); //$NON-NLS-1$
	public final static String CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_START = Messages.getString("Constants.75"); //$NON-NLS-1$
	public final static String CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_SUCCESS = Messages.getString("Constants.76"); //$NON-NLS-1$
	public final static String CONNECTOR_SHARED_SECRET_SERVERXML_REMOVEATTRIBUTE_FAIL = Messages.getString("Constants.77"); //$NON-NLS-1$

	/**
	 * These RESTARTCF texts on 78 and 79 are distinct from CONNECTOR_SHARED_SECRET_RESTARTCF_START
	 * and _SUCCESS on 66 and 67.
	 */
	public final static String RESTARTCF_SUCCESS = Messages.getString("Constants.78"); //$NON-NLS-1$
	public final static String RESTARTCF_FAIL = Messages.getString("Constants.79"); //$NON-NLS-1$

	/**
	 * Registry and file-system permission texts use START, FAIL, SUCCESS (80 to 82 and 84 to 86),
	 * with UNINSTALLREGISTRYPERM_SUCCESS alone on 83 between them.
	 */
	public final static String REGISTRYPERMISSIONS_REMOVE_START = Messages.getString("Constants.80"); //$NON-NLS-1$
	public final static String REGISTRYPERMISSIONS_REMOVE_FAIL = Messages.getString("Constants.81"); //$NON-NLS-1$
	public final static String REGISTRYPERMISSIONS_REMOVE_SUCCESS = Messages.getString("Constants.82"); //$NON-NLS-1$

	public final static String UNINSTALLREGISTRYPERM_SUCCESS = Messages.getString("Constants.83"); //$NON-NLS-1$

	public final static String RESTORE_FILE_SYSTEM_PERMISSIONS_START = Messages.getString("Constants.84"); //$NON-NLS-1$
	public final static String RESTORE_FILE_SYSTEM_PERMISSIONS_FAIL = Messages.getString("Constants.85"); //$NON-NLS-1$
	public final static String RESTORE_FILE_SYSTEM_PERMISSIONS_SUCCESS = Messages.getString("Constants.86"); //$NON-NLS-1$

	/**
	 * The webroot triple (87 to 89) and both cfscripts virtual directory triples (90 to 92
	 * removing, 93 to 95 adding) keep START, FAIL, SUCCESS.
	 */
	public final static String CONFIGURE_WEBROOT_START = Messages.getString("Constants.87"); //$NON-NLS-1$
	public final static String CONFIGURE_WEBROOT_FAIL = Messages.getString("Constants.88"); //$NON-NLS-1$
	public final static String CONFIGURE_WEBROOT_SUCCESS = Messages.getString("Constants.89"); //$NON-NLS-1$

	public final static String VDIR_REMOVE_CFSCRIPTS_START = Messages.getString("Constants.90"); //$NON-NLS-1$
	public final static String VDIR_REMOVE_CFSCRIPTS_FAIL = Messages.getString("Constants.91"); //$NON-NLS-1$
	public final static String VDIR_REMOVE_CFSCRIPTS_SUCCESS = Messages.getString("Constants.92"); //$NON-NLS-1$
	public final static String VDIR_ADD_VDIR_CFSCRIPTS_START = Messages.getString("Constants.93"); //$NON-NLS-1$
	public final static String VDIR_ADD_VDIR_CFSCRIPTS_FAIL = Messages.getString("Constants.94"); //$NON-NLS-1$
	public final static String VDIR_ADD_VDIR_CFSCRIPTS_SUCCESS = Messages.getString("Constants.95"); //$NON-NLS-1$

	public final static String UNINSTALLCFSCRIPTSVDIR_CALLURL_RESPONSECODE = Messages.getString("Constants.96"); //$NON-NLS-1$

	/**
	 * DELETEFILE runs START, MESSAGE, SUCCESS, SUCCESS2, FAIL, FAIL2 on 97 to 102; DELETEDIR below
	 * has no SUCCESS2, so its FAIL lands on 106 and FAIL2 on 107.
	 */
	public final static String DELETEFILE_START = Messages.getString("Constants.97"); //$NON-NLS-1$
	public final static String DELETEFILE_MESSAGE = Messages.getString("Constants.98"); //$NON-NLS-1$
	public final static String DELETEFILE_SUCCESS = Messages.getString("Constants.99"); //$NON-NLS-1$
	public final static String DELETEFILE_SUCCESS2 = Messages.getString("Constants.100"); //$NON-NLS-1$
	public final static String DELETEFILE_FAIL = Messages.getString("Constants.101"); //$NON-NLS-1$
	public final static String DELETEFILE_FAIL2 = Messages.getString("Constants.102"); //$NON-NLS-1$

	public final static String DELETEDIR_START = Messages.getString("Constants.103"); //$NON-NLS-1$
	public final static String DELETEDIR_MESSAGE = Messages.getString("Constants.104"); //$NON-NLS-1$
	public final static String DELETEDIR_SUCCESS = Messages.getString("Constants.105"); //$NON-NLS-1$
	public final static String DELETEDIR_FAIL = Messages.getString("Constants.106"); //$NON-NLS-1$
	public final static String DELETEDIR_FAIL2 = Messages.getString("Constants.107"); //$NON-NLS-1$

	/**
	 * The anonymous authentication uninstall texts run 108 to 116: UNINSTALL has START and FAIL
	 * only, RESTORE the full triple on 110 to 112, DELETEBACKUP START and SUCCESS on 113 and 114.
	 */
	public final static String ANONYMOUS_AUTHENTICATION_UNINSTALL_START = Messages.getString("Constants.108"); //$NON-NLS-1$
	public final static String ANONYMOUS_AUTHENTICATION_UNINSTALL_FAIL = Messages.getString("Constants.109"); //$NON-NLS-1$
	public final static String ANONYMOUS_AUTHENTICATION_RESTORE_START = Messages.getString("Constants.110"); //$NON-NLS-1$
	public final static String ANONYMOUS_AUTHENTICATION_RESTORE_SUCCESS = Messages.getString("Constants.111"); //$NON-NLS-1$
	public final static String ANONYMOUS_AUTHENTICATION_RESTORE_FAIL = Messages.getString("Constants.112"); //$NON-NLS-1$
	public final static String ANONYMOUS_AUTHENTICATION_DELETEBACKUP_START = Messages.getString("Constants.113"); //$NON-NLS-1$
	public final static String ANONYMOUS_AUTHENTICATION_DELETEBACKUP_SUCCESS = Messages.getString("Constants.114"); //$NON-NLS-1$
	public final static String ANONYMOUS_AUTHENTICATION_DISABLE = Messages.getString("Constants.115"); //$NON-NLS-1$
	public final static String ANONYMOUS_AUTHENTICATION_CHANGE_USERNAME = Messages.getString("Constants.116"); //$NON-NLS-1$

	/**
	 * The lone pool FAIL on 117 comes before three START, SUCCESS, FAIL triples: managed runtime
	 * version 118 to 120, identity type 121 to 123, pool deletion 124 to 126.
	 */
	public final static String APPLICATION_POOL_UNINSTALL_FAIL = Messages.getString("Constants.117"); //$NON-NLS-1$
	public final static String APPLICATION_POOL_CHANGE_MANAGED_RUNTIME_VERSION_START = Messages.getString("Constants.118"); //$NON-NLS-1$
	public final static String APPLICATION_POOL_CHANGE_MANAGED_RUNTIME_VERSION_SUCCESS = Messages.getString("Constants.119"); //$NON-NLS-1$
	public final static String APPLICATION_POOL_CHANGE_MANAGED_RUNTIME_VERSION_FAIL = Messages.getString("Constants.120"); //$NON-NLS-1$
	public final static String APPLICATION_POOL_CHANGE_IDENTITYTYPE_START = Messages.getString("Constants.121"); //$NON-NLS-1$
	public final static String APPLICATION_POOL_CHANGE_IDENTITYTYPE_SUCCESS = Messages.getString("Constants.122"); //$NON-NLS-1$
	public final static String APPLICATION_POOL_CHANGE_IDENTITYTYPE_FAIL = Messages.getString("Constants.123"); //$NON-NLS-1$
	public final static String APPLICATION_POOL_DELETE_APPPOOL_START = Messages.getString("Constants.124"); //$NON-NLS-1$
	public final static String APPLICATION_POOL_DELETE_APPPOOL_SUCCESS = Messages.getString("Constants.125"); //$NON-NLS-1$
	public final static String APPLICATION_POOL_DELETE_APPPOOL_FAIL = Messages.getString("Constants.126"); //$NON-NLS-1$

	/**
	 * UNINSTALLREQUESTDENY has both FAIL (128) and FAIL1 (129) before SUCCESS (130); each ALLOW or
	 * DENY START text has a START2 partner on the next key.
	 */
	public final static String UNINSTALLREQUESTDENY_START = Messages.getString("Constants.127"); //$NON-NLS-1$
	public final static String UNINSTALLREQUESTDENY_FAIL = Messages.getString("Constants.128"); //$NON-NLS-1$
	public final static String UNINSTALLREQUESTDENY_FAIL1 = Messages.getString("Constants.129"); //$NON-NLS-1$
	public final static String UNINSTALLREQUESTDENY_SUCCESS = Messages.getString("Constants.130"); //$NON-NLS-1$
	public final static String UNINSTALLREQUESTDENY_BACKUP_SUCCESS = Messages.getString("Constants.131"); //$NON-NLS-1$
	public final static String UNINSTALLREQUESTDENY_ALLOW_START = Messages.getString("Constants.132"); //$NON-NLS-1$
	public final static String UNINSTALLREQUESTDENY_ALLOW_START2 = Messages.getString("Constants.133"); //$NON-NLS-1$
	public final static String UNINSTALLREQUESTDENY_DENY_START = Messages.getString("Constants.134"); //$NON-NLS-1$
	public final static String UNINSTALLREQUESTDENY_DENY_START2 = Messages.getString("Constants.135"); //$NON-NLS-1$
	/**
	 * DELETESETTINGS_START (136) heads the ALLOWED and DENY pairs, which take 137 and 138, then
	 * 139 and 140.
	 */
	public final static String UNINSTALLREQUESTDENY_DELETESETTINGS_START = Messages.getString("Constants.136"); //$NON-NLS-1$
	public final static String UNINSTALLREQUESTDENY_DELETESETTINGS_ALLOWED_START = Messages.getString("Constants.137"); //$NON-NLS-1$
	public final static String UNINSTALLREQUESTDENY_DELETESETTINGS_ALLOWED_START2 = Messages.getString("Constants.138"); //$NON-NLS-1$
	public final static String UNINSTALLREQUESTDENY_DELETESETTINGS_DENY_START = Messages.getString("Constants.139"); //$NON-NLS-1$
	public final static String UNINSTALLREQUESTDENY_DELETESETTINGS_DENY_START2 = Messages.getString("Constants.140"); //$NON-NLS-1$

	/**
	 * UNINSTALLISAPI has SUCCESS and SUCCESS3 (144, 145) but no SUCCESS2 field, so key numbers
	 * cannot be inferred from the suffixes.
	 */
	public final static String UNINSTALLISAPI_START = Messages.getString("Constants.141"); //$NON-NLS-1$
	public final static String UNINSTALLISAPI_FAIL = Messages.getString("Constants.142"); //$NON-NLS-1$
	public final static String UNINSTALLISAPI_FAIL2 = Messages.getString("Constants.143"); //$NON-NLS-1$
	public final static String UNINSTALLISAPI_SUCCESS = Messages.getString("Constants.144"); //$NON-NLS-1$
	public final static String UNINSTALLISAPI_SUCCESS3 = Messages.getString("Constants.145"); //$NON-NLS-1$
	/**
	 * The filter lookup texts use SUCCESS1 and SUCCESS2 (148, 149), while the per-website lookup
	 * uses plain SUCCESS and SUCCESS2 (152, 153).
	 */
	public final static String UNINSTALLISAPI_GETFILTERS_START = Messages.getString("Constants.146"); //$NON-NLS-1$
	public final static String UNINSTALLISAPI_GETFILTERS_FAIL = Messages.getString("Constants.147"); //$NON-NLS-1$
	public final static String UNINSTALLISAPI_GETFILTERS_SUCCESS1 = Messages.getString("Constants.148"); //$NON-NLS-1$
	public final static String UNINSTALLISAPI_GETFILTERS_SUCCESS2 = Messages.getString("Constants.149"); //$NON-NLS-1$
	public final static String UNINSTALLISAPI_GETFILTERS_WEBSITE_START = Messages.getString("Constants.150"); //$NON-NLS-1$
	public final static String UNINSTALLISAPI_GETFILTERS_WEBSITE_FAIL = Messages.getString("Constants.151"); //$NON-NLS-1$
	public final static String UNINSTALLISAPI_GETFILTERS_WEBSITE_SUCCESS = Messages.getString("Constants.152"); //$NON-NLS-1$
	public final static String UNINSTALLISAPI_GETFILTERS_WEBSITE_SUCCESS2 = Messages.getString("Constants.153"); //$NON-NLS-1$
	/**
	 * ISAPI filter backup and restore take 154 to 160; backup has no START text, while restore has
	 * START on 157.
	 */
	public final static String UNINSTALLISAPI_BACKUP_SUCCESS = Messages.getString("Constants.154"); //$NON-NLS-1$
	public final static String UNINSTALLISAPI_BACKUP_SUCCESS2 = Messages.getString("Constants.155"); //$NON-NLS-1$
	public final static String UNINSTALLISAPI_BACKUP_FAIL = Messages.getString("Constants.156"); //$NON-NLS-1$
	public final static String UNINSTALLISAPI_RESTORE_START = Messages.getString("Constants.157"); //$NON-NLS-1$
	public final static String UNINSTALLISAPI_RESTORE_SUCCESS1 = Messages.getString("Constants.158"); //$NON-NLS-1$
	public final static String UNINSTALLISAPI_RESTORE_SUCCESS2 = Messages.getString("Constants.159"); //$NON-NLS-1$
	public final static String UNINSTALLISAPI_RESTORE_FAIL = Messages.getString("Constants.160"); //$NON-NLS-1$

	/**
	 * The ISAPI and CGI restriction uninstall spans 161 to 175, with BACKUP carrying an extra
	 * MESSAGE on 170 between its SUCCESS and FAIL.
	 */
	public final static String UNINSTALLISAPICGI_START = Messages.getString("Constants.161"); //$NON-NLS-1$
	public final static String UNINSTALLISAPICGI_FAIL = Messages.getString("Constants.162"); //$NON-NLS-1$
	public final static String UNINSTALLISAPICGI_FAIL2 = Messages.getString("Constants.163"); //$NON-NLS-1$
	public final static String UNINSTALLISAPICGI_SUCCESS = Messages.getString("Constants.164"); //$NON-NLS-1$
	public final static String UNINSTALLISAPICGI_SUCCESS2 = Messages.getString("Constants.165"); //$NON-NLS-1$
	public final static String UNINSTALLISAPICGI_FINDFILTERS_SUCCESS = Messages.getString("Constants.166"); //$NON-NLS-1$
	public final static String UNINSTALLISAPICGI_FINDFILTERS_SUCCESS2 = Messages.getString("Constants.167"); //$NON-NLS-1$
	public final static String UNINSTALLISAPICGI_BACKUP_START = Messages.getString("Constants.168"); //$NON-NLS-1$
	public final static String UNINSTALLISAPICGI_BACKUP_SUCCESS = Messages.getString("Constants.169"); //$NON-NLS-1$
	public final static String UNINSTALLISAPICGI_BACKUP_MESSAGE = Messages.getString("Constants.170"); //$NON-NLS-1$
	public final static String UNINSTALLISAPICGI_BACKUP_FAIL = Messages.getString("Constants.171"); //$NON-NLS-1$
	public final static String UNINSTALLISAPICGI_RESTORE_START = Messages.getString("Constants.172"); //$NON-NLS-1$
	public final static String UNINSTALLISAPICGI_RESTORE_SUCCESS = Messages.getString("Constants.173"); //$NON-NLS-1$
	public final static String UNINSTALLISAPICGI_RESTORE_SUCCESS2 = Messages.getString("Constants.174"); //$NON-NLS-1$
	public final static String UNINSTALLISAPICGI_RESTORE_FAIL = Messages.getString("Constants.175"); //$NON-NLS-1$

	/**
	 * UNINSTALLXPOWERED places MESSAGE (179) between FAIL2 and SUCCESS, and its BACKUP group has
	 * START, SUCCESS, SUCCESS2, FAIL on 182 to 185.
	 */
	public final static String UNINSTALLXPOWERED_START = Messages.getString("Constants.176"); //$NON-NLS-1$
	public final static String UNINSTALLXPOWERED_FAIL = Messages.getString("Constants.177"); //$NON-NLS-1$
	public final static String UNINSTALLXPOWERED_FAIL2 = Messages.getString("Constants.178"); //$NON-NLS-1$
	public final static String UNINSTALLXPOWERED_MESSAGE = Messages.getString("Constants.179"); //$NON-NLS-1$
	public final static String UNINSTALLXPOWERED_SUCCESS = Messages.getString("Constants.180"); //$NON-NLS-1$
	public final static String UNINSTALLXPOWERED_SUCCESS2 = Messages.getString("Constants.181"); //$NON-NLS-1$
	public final static String UNINSTALLXPOWERED_BACKUP_START = Messages.getString("Constants.182"); //$NON-NLS-1$
	public final static String UNINSTALLXPOWERED_BACKUP_SUCCESS = Messages.getString("Constants.183"); //$NON-NLS-1$
	public final static String UNINSTALLXPOWERED_BACKUP_SUCCESS2 = Messages.getString("Constants.184"); //$NON-NLS-1$
	public final static String UNINSTALLXPOWERED_BACKUP_FAIL = Messages.getString("Constants.185"); //$NON-NLS-1$
	/**
	 * GETOORIGVALUES has START, SUCCESS and MESSAGE only (186 to 188), with no FAIL text.
	 */
	public final static String UNINSTALLXPOWERED_GETOORIGVALUES_START = Messages.getString("Constants.186"); //$NON-NLS-1$
	public final static String UNINSTALLXPOWERED_GETOORIGVALUES_SUCCESS = Messages.getString("Constants.187"); //$NON-NLS-1$
	public final static String UNINSTALLXPOWERED_GETOORIGVALUES_MESSAGE = Messages.getString("Constants.188"); //$NON-NLS-1$

	/**
	 * The shutdown port uninstall takes the last keys, 189 to 195; FAIL on 195 is the highest key
	 * in the file and comes after SUCCESS and SUCCESS2 on 193 and 194.
	 */
	public final static String UNINSTALLSHUTDOWNPORT_GETORIG_START = Messages.getString("Constants.189"); //$NON-NLS-1$
	public final static String UNINSTALLSHUTDOWNPORT_GETORIG_SUCCESS = Messages.getString("Constants.190"); //$NON-NLS-1$
	public final static String UNINSTALLSHUTDOWNPORT_CHANGEPORT_START = Messages.getString("Constants.191"); //$NON-NLS-1$
	public final static String UNINSTALLSHUTDOWNPORT_CHANGEPORT_SUCCESS = Messages.getString("Constants.192"); //$NON-NLS-1$
	public final static String UNINSTALLSHUTDOWNPORT_SUCCESS = Messages.getString("Constants.193"); //$NON-NLS-1$
	public final static String UNINSTALLSHUTDOWNPORT_SUCCESS2 = Messages.getString("Constants.194"); //$NON-NLS-1$
	public final static String UNINSTALLSHUTDOWNPORT_FAIL = Messages.getString("Constants.195"); //$NON-NLS-1$
}
