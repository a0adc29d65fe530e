/*
 * Holds the texts logged by the Windows ColdFusion lockdown and its rollback, each fetched from
 * this package's Messages under a key "Constants.N". All fields are filled once, when Constants is
 * first used, so a text changed in the bundle takes effect on the next run. The fields come in
 * START, SUCCESS and FAIL families per step, with MESSAGE, CHECK and numbered variants for the
 * lines in between. Keys 0 to 159 follow field order, and 160 sits among them at
 * SETUPWEBROOT_WINDOWS_SUCCESS, so a new text should take key 161.
 */
package com.adobe.coldfusion.lockdown.core.win;

/**
 * Texts of the Windows lockdown steps and of their rollback.
 */
public class Constants {
	/**
	 * Keys 0 to 2 hold the start, success and failure of creating the Windows user, the step that
	 * State.createUser records first in both Windows lists.
	 */
	public final static String CREATE_USER_WINDOWS_START = Messages.getString("Constants.0"); //$NON-NLS-1$
	public final static String CREATE_USER_WINDOWS_SUCCESS = Messages.getString("Constants.1"); //$NON-NLS-1$
	public final static String CREATE_USER_WINDOWS_FAIL = Messages.getString("Constants.2"); //$NON-NLS-1$

	/**
	 * Keys 3 to 14 cover the stages inside user creation: the account, its removal from a group
	 * and the permissions given then, unwanted permissions, and removing a group, which has two
	 * MESSAGE lines of its own.
	 */
	public final static String CREATEUSER_WINDOWS_PAGESTART = Messages.getString("Constants.3"); //$NON-NLS-1$
	public final static String CREATEUSER_WINDOWS_CREATEUSER_SUCCESS1 = Messages.getString("Constants.4"); //$NON-NLS-1$
	public final static String CREATEUSER_WINDOWS_CREATEUSER_FAIL1 = Messages.getString("Constants.5"); //$NON-NLS-1$
	public final static String CREATEUSER_WINDOWS_REMOVEFROMGROUP_START = Messages.getString("Constants.6"); //$NON-NLS-1$
	public final static String CREATEUSER_WINDOWS_REMOVEFROMGROUP_GIVEPERMISSIONS_START = Messages.getString("Constants.7"); //$NON-NLS-1$
	public final static String CREATEUSER_WINDOWS_REMOVEFROMGROUP_GIVEPERMISSIONS_SUCCESS = Messages.getString("Constants.8"); //$NON-NLS-1$
	public final static String CREATEUSER_WINDOWS_UNWANTEDPERMISSIONS_START = Messages.getString("Constants.9"); //$NON-NLS-1$
	public final static String CREATEUSER_WINDOWS_REMOVEGROUP_START = Messages.getString("Constants.10"); //$NON-NLS-1$
	public final static String CREATEUSER_WINDOWS_REMOVEGROUP_MESSAGE1 = Messages.getString("Constants.11"); //$NON-NLS-1$
	public final static String CREATEUSER_WINDOWS_REMOVEGROUP_MESSAGE2 = Messages.getString("Constants.12"); //$NON-NLS-1$
	public final static String CREATEUSER_WINDOWS_REMOVEGROUP_SUCCESS = Messages.getString("Constants.13"); //$NON-NLS-1$
	public final static String CREATEUSER_WINDOWS_REMOVEGROUP_FAIL = Messages.getString("Constants.14"); //$NON-NLS-1$

	/**
	 * Keys 15 to 17 are the outer texts of the shutdown-port step; State.changeShutdownPort is
	 * last in the Windows IIS, Windows Apache and Unix lists in Common.
	 */
	public final static String CHANGESHUTDOWNPORT_WINDOWS_START = Messages.getString("Constants.15"); //$NON-NLS-1$
	public final static String CHANGESHUTDOWNPORT_WINDOWS_SUCCESS = Messages.getString("Constants.16"); //$NON-NLS-1$
	public final static String CHANGESHUTDOWNPORT_WINDOWS_FAIL = Messages.getString("Constants.17"); //$NON-NLS-1$

	/**
	 * Keys 18 to 27 detail the port change: the backup, saving the XML and deleting a file. The
	 * delete has both SUCCESS (25) and SUCCES2 (26) as separate keys.
	 */
	public final static String SHUTDOWNPORTCHANGE_WINDOWS_START = Messages.getString("Constants.18"); //$NON-NLS-1$
	public final static String SHUTDOWNPORTCHANGE_WINDOWS_MESSAGE = Messages.getString("Constants.19"); //$NON-NLS-1$
	public final static String SHUTDOWNPORTCHANGE_WINDOWS_FAIL = Messages.getString("Constants.20"); //$NON-NLS-1$
	public final static String SHUTDOWNPORTCHANGE_WINDOWS_BACKUP_MESSAGE = Messages.getString("Constants.21"); //$NON-NLS-1$
	public final static String SHUTDOWNPORTCHANGE_WINDOWS_SAVEXML = Messages.getString("Constants.22"); //$NON-NLS-1$
	public final static String SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_START = Messages.getString("Constants.23"); //$NON-NLS-1$
	public final static String SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_MESSAGE = Messages.getString("Constants.24"); //$NON-NLS-1$
	public final static String SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_SUCCESS = Messages.getString("Constants.25"); //$NON-NLS-1$
	public final static String SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_SUCCES2 = Messages.getString("Constants.26"); //$NON-NLS-1$
	public final static String SHUTDOWNPORTCHANGE_WINDOWS_DELETEFILE_FAIL = Messages.getString("Constants.27"); //$NON-NLS-1$

	/**
	 * Keys 28 to 30 are for the connector shared secret; State has
	 * addConnectorSharedSecretToServerxml and addConnectorSharedSecretToWorkersProperties, though
	 * neither is in Common's lists.
	 */
	public final static String CONNECTORSHAREDSECRET_WINDOWS_START = Messages.getString("Constants.28"); //$NON-NLS-1$
	public final static String CONNECTORSHAREDSECRET_WINDOWS_SUCCESS = Messages.getString("Constants.29"); //$NON-NLS-1$
	public final static String CONNECTORSHAREDSECRET_WINDOWS_FAIL = Messages.getString("Constants.30"); //$NON-NLS-1$

	/**
	 * Keys 31 to 33; the matching step, State.changeCFAdminSettings, is third in the Windows
	 * Apache list and tenth in the Windows IIS list.
	 */
	public final static String CHANGECFADMINSETTINGS_WINDOWS_START = Messages.getString("Constants.31"); //$NON-NLS-1$
	public final static String CHANGECFADMINSETTINGS_WINDOWS_SUCCESS = Messages.getString("Constants.32"); //$NON-NLS-1$
	public final static String CHANGECFADMINSETTINGS_WINDOWS_FAIL = Messages.getString("Constants.33"); //$NON-NLS-1$

	/**
	 * Key 34, a start text with no success or failure partner in this class.
	 */
	public final static String RESTARTCF_WINDOWS_START = Messages.getString("Constants.34"); //$NON-NLS-1$

	/**
	 * Key 35, a lone start text ahead of the virtual-directory groups.
	 */
	public final static String VDIR_WINDOWS_START = Messages.getString("Constants.35"); //$NON-NLS-1$

	/**
	 * Keys 36 to 38 are for removing the old virtual directory; State.removeOldVDIRFromIIS comes
	 * ninth in the IIS list, after addVDIRToIIS.
	 */
	public final static String REMOVEVDIR_WINDOWS_START = Messages.getString("Constants.36"); //$NON-NLS-1$
	public final static String REMOVEVDIR_WINDOWS_SUCCESS = Messages.getString("Constants.37"); //$NON-NLS-1$
	public final static String REMOVEVDIR_WINDOWS_FAIL = Messages.getString("Constants.38"); //$NON-NLS-1$

	/**
	 * Keys 39 to 41 are for adding one, matching State.addVDIRToIIS, sixth in that list.
	 */
	public final static String ADDVDIR_WINDOWS_START = Messages.getString("Constants.39"); //$NON-NLS-1$
	public final static String ADDVDIR_WINDOWS_SUCCESS = Messages.getString("Constants.40"); //$NON-NLS-1$
	public final static String ADDVDIR_WINDOWS_FAIL = Messages.getString("Constants.41"); //$NON-NLS-1$

	/**
	 * Keys 42 to 50 are the inner steps: adding, changing the scripts source with two failure
	 * texts (46 and 47), and removing.
	 */
	public final static String VDIR_WINDOWS_ADD_START = Messages.getString("Constants.42"); //$NON-NLS-1$
	public final static String VDIR_WINDOWS_ADD_SUCCESS = Messages.getString("Constants.43"); //$NON-NLS-1$
	public final static String VDIR_WINDOWS_CHANGESCRIPTSSRC_START = Messages.getString("Constants.44"); //$NON-NLS-1$
	public final static String VDIR_WINDOWS_CHANGESCRIPTSSRC_SUCCESS = Messages.getString("Constants.45"); //$NON-NLS-1$
	public final static String VDIR_WINDOWS_CHANGESCRIPTSSRC_FAIL1 = Messages.getString("Constants.46"); //$NON-NLS-1$
	public final static String VDIR_WINDOWS_CHANGESCRIPTSSRC_FAIL2 = Messages.getString("Constants.47"); //$NON-NLS-1$
	public final static String VDIR_WINDOWS_REMOVE_START = Messages.getString("Constants.48"); //$NON-NLS-1$
	public final static String VDIR_WINDOWS_REMOVE_SUCCESS = Messages.getString("Constants.49"); //$NON-NLS-1$
	public final static String VDIR_WINDOWS_REMOVE_FAIL = Messages.getString("Constants.50"); //$NON-NLS-1$

	/**
	 * Keys 51 to 53, the outer texts of the logon user change.
	 */
	public final static String CHANGELOGONUSERS_WINDOWS_START = Messages.getString("Constants.51"); //$NON-NLS-1$
	public final static String CHANGELOGONUSERS_WINDOWS_SUCCESS = Messages.getString("Constants.52"); //$NON-NLS-1$
	public final static String CHANGELOGONUSERS_WINDOWS_FAIL = Messages.getString("Constants.53"); //$NON-NLS-1$

	/**
	 * Keys 54 to 60. Stopping and starting during the restart fail with different texts, 59 and
	 * 60, matching the stop-then-start order of Common.restartCFWindows.
	 */
	public final static String CHANGESERVICELOGONUSERS_WINDOWS_START = Messages.getString("Constants.54"); //$NON-NLS-1$
	public final static String CHANGESERVICELOGONUSERS_WINDOWS_CHECK = Messages.getString("Constants.55"); //$NON-NLS-1$
	public final static String CHANGESERVICELOGONUSERS_WINDOWS_SUCCESS = Messages.getString("Constants.56"); //$NON-NLS-1$
	public final static String CHANGESERVICELOGONUSERS_WINDOWS_RESTARTCF_START = Messages.getString("Constants.57"); //$NON-NLS-1$
	public final static String CHANGESERVICELOGONUSERS_WINDOWS_RESTARTCF_SUCCESS = Messages.getString("Constants.58"); //$NON-NLS-1$
	public final static String CHANGESERVICELOGONUSERS_WINDOWS_RESTARTCF_STOP_FAIL = Messages.getString("Constants.59"); //$NON-NLS-1$
	public final static String CHANGESERVICELOGONUSERS_WINDOWS_RESTARTCF_START_FAIL = Messages.getString("Constants.60"); //$NON-NLS-1$

	/**
	 * Keys 61 to 63 are for State.changeRegistryPermissions, fourth in the IIS list and seventh in
	 * the Windows Apache list.
	 */
	public final static String CHANGEREGISTRYPERMISSIONS_WINDOWS_START = Messages.getString("Constants.61"); //$NON-NLS-1$
	public final static String CHANGEREGISTRYPERMISSIONS_WINDOWS_SUCCESS = Messages.getString("Constants.62"); //$NON-NLS-1$
	public final static String CHANGEREGISTRYPERMISSIONS_WINDOWS_FAIL = Messages.getString("Constants.63"); //$NON-NLS-1$

	/**
	 * Keys 64 to 66 cover reading the registry entries, then the overall success; this group has
	 * no failure text.
	 */
	public final static String CFREGISTRYPERMISSIONS_WINDOWS_GETTINGREGISTRIES_START = Messages.getString("Constants.64"); //$NON-NLS-1$
	public final static String CFREGISTRYPERMISSIONS_WINDOWS_GETTINGREGISTRIES_SUCCESS = Messages.getString("Constants.65"); //$NON-NLS-1$
	public final static String CFREGISTRYPERMISSIONS_WINDOWS_SUCCESS = Messages.getString("Constants.66"); //$NON-NLS-1$

	/**
	 * Keys 67 to 69 are for the ColdFusion file-system permissions step,
	 * State.setupFileSystemPermissionForCF.
	 */
	public final static String SETUPFILESYSTEMPERMISSIONS_CF_WINDOWS_START = Messages.getString("Constants.67"); //$NON-NLS-1$
	public final static String SETUPFILESYSTEMPERMISSIONS_CF_WINDOWS_SUCCESS = Messages.getString("Constants.68"); //$NON-NLS-1$
	public final static String SETUPFILESYSTEMPERMISSIONS_CF_WINDOWS_FAIL = Messages.getString("Constants.69"); //$NON-NLS-1$

	/**
	 * Keys 70 to 85 are for the work inside that step: two permission-change successes, a backup
	 * with four MESSAGE lines (75 to 78), and a file delete with two failure texts (84 and 85).
	 */
	public final static String CFFILESYSTEMPERMISSIONS_WINDOWS_START = Messages.getString("Constants.70"); //$NON-NLS-1$
	public final static String CFFILESYSTEMPERMISSIONS_WINDOWS_SUCCESS = Messages.getString("Constants.71"); //$NON-NLS-1$
	public final static String CFFILESYSTEMPERMISSIONS_WINDOWS_CHANGEPERMISSIONS_SUCCESS1 = Messages.getString("Constants.72"); //$NON-NLS-1$
	public final static String CFFILESYSTEMPERMISSIONS_WINDOWS_CHANGEPERMISSIONS_SUCCESS2 = Messages.getString("Constants.73"); //$NON-NLS-1$
	public final static String CFFILESYSTEMPERMISSIONS_WINDOWS_BACKUP_START = Messages.getString("Constants.74"); //$NON-NLS-1$
	public final static String CFFILESYSTEMPERMISSIONS_WINDOWS_BACKUP_MESSAGE1 = Messages.getString("Constants.75"); //$NON-NLS-1$
	public final static String CFFILESYSTEMPERMISSIONS_WINDOWS_BACKUP_MESSAGE2 = Messages.getString("Constants.76"); //$NON-NLS-1$
	public final static String CFFILESYSTEMPERMISSIONS_WINDOWS_BACKUP_MESSAGE3 = Messages.getString("Constants.77"); //$NON-NLS-1$
	public final static String CFFILESYSTEMPERMISSIONS_WINDOWS_BACKUP_MESSAGE4 = Messages.getString("Constants.78"); //$NON-NLS-1$
	public final static String CFFILESYSTEMPERMISSIONS_WINDOWS_BACKUP_SUCCESS = Messages.getString("Constants.79"); //$NON-NLS-1$
	public final static String CFFILESYSTEMPERMISSIONS_WINDOWS_BACKUP_FAIL = Messages.getString("Constants.80"); //$NON-NLS-1$
	public final static String CFFILESYSTEMPERMISSIONS_WINDOWS_DELETEFILE_START = Messages.getString("Constants.81"); //$NON-NLS-1$
	public final static String CFFILESYSTEMPERMISSIONS_WINDOWS_DELETEFILE_MESSAGE = Messages.getString("Constants.82"); //$NON-NLS-1$
	public final static String CFFILESYSTEMPERMISSIONS_WINDOWS_DELETEFILE_SUCCESS = Messages.getString("Constants.83"); //$NON-NLS-1$
	public final static String CFFILESYSTEMPERMISSIONS_WINDOWS_DELETEFILE_FAIL = Messages.getString("Constants.84"); //$NON-NLS-1$
	public final static String CFFILESYSTEMPERMISSIONS_WINDOWS_DELETEFILE_FAIL2 = Messages.getString("Constants.85"); //$NON-NLS-1$

	/**
	 * Keys 86 to 88; of the two Windows lists, only the Apache one has State.addConnector, in
	 * fourth place.
	 */
	public final static String CONFIGURECONNECTOR_WINDOWS_START = Messages.getString("Constants.86"); //$NON-NLS-1$
	public final static String CONFIGURECONNECTOR_WINDOWS_SUCCESS = Messages.getString("Constants.87"); //$NON-NLS-1$
	public final static String CONFIGURECONNECTOR_WINDOWS_FAIL = Messages.getString("Constants.88"); //$NON-NLS-1$

	/**
	 * Keys 89 to 91 hold the start, success and failure of the UPDATECF step.
	 */
	public final static String UPDATECF_WINDOWS_START = Messages.getString("Constants.89"); //$NON-NLS-1$
	public final static String UPDATECF_WINDOWS_SUCCESS = Messages.getString("Constants.90"); //$NON-NLS-1$
	public final static String UPDATECF_WINDOWS_FAIL = Messages.getString("Constants.91"); //$NON-NLS-1$

	/**
	 * Keys 92 to 94, the outer texts of the webroot configuration.
	 */
	public final static String CONFIGUREWEBROOT_WINDOWS_START = Messages.getString("Constants.92"); //$NON-NLS-1$
	public final static String CONFIGUREWEBROOT_WINDOWS_SUCCESS = Messages.getString("Constants.93"); //$NON-NLS-1$
	public final static String CONFIGUREWEBROOT_WINDOWS_FAIL = Messages.getString("Constants.94"); //$NON-NLS-1$

	/**
	 * Keys 95 and 96 belong to this group, but SUCCESS takes 160, the highest key, which is why
	 * new texts start at 161.
	 */
	public final static String SETUPWEBROOT_WINDOWS_START = Messages.getString("Constants.95"); //$NON-NLS-1$
	public final static String SETUPWEBROOT_WINDOWS_FAIL = Messages.getString("Constants.96"); //$NON-NLS-1$
	public final static String SETUPWEBROOT_WINDOWS_SUCCESS = Messages.getString("Constants.160"); //$NON-NLS-1$

	/**
	 * Keys 97 to 109 are for the IIS website step, State.configureWebsiteIIS, second in the IIS
	 * list: the permission change, the backup of a folder, and deleting files, where the delete
	 * again has both SUCCESS and SUCCES2.
	 */
	public final static String CONFIGUREWEBSITEIIS_WINDOWS_START = Messages.getString("Constants.97"); //$NON-NLS-1$
	public final static String CONFIGUREWEBSITEIIS_WINDOWS_MODIFYPERM_START = Messages.getString("Constants.98"); //$NON-NLS-1$
	public final static String CONFIGUREWEBSITEIIS_WINDOWS_MODIFYPERM_SUCCESS = Messages.getString("Constants.99"); //$NON-NLS-1$
	public final static String CONFIGUREWEBSITEIIS_WINDOWS_BACKUP_START = Messages.getString("Constants.100"); //$NON-NLS-1$
	public final static String CONFIGUREWEBSITEIIS_WINDOWS_BACKUP_MESSAGE1 = Messages.getString("Constants.101"); //$NON-NLS-1$
	public final static String CONFIGUREWEBSITEIIS_WINDOWS_BACKUP_FOLDER_SUCCESS = Messages.getString("Constants.102"); //$NON-NLS-1$
	public final static String CONFIGUREWEBSITEIIS_WINDOWS_BACKUP_FOLDER_FAIL = Messages.getString("Constants.103"); //$NON-NLS-1$
	public final static String CONFIGUREWEBSITEIIS_WINDOWS_BACKUP_SUCCESS = Messages.getString("Constants.104"); //$NON-NLS-1$
	public final static String CONFIGUREWEBSITEIIS_WINDOWS_DELETEFILE_START = Messages.getString("Constants.105"); //$NON-NLS-1$
	public final static String CONFIGUREWEBSITEIIS_WINDOWS_DELETEFILE_MESSAGE = Messages.getString("Constants.106"); //$NON-NLS-1$
	public final static String CONFIGUREWEBSITEIIS_WINDOWS_DELETEFILE_SUCCESS = Messages.getString("Constants.107"); //$NON-NLS-1$
	public final static String CONFIGUREWEBSITEIIS_WINDOWS_DELETEFILE_SUCCES2 = Messages.getString("Constants.108"); //$NON-NLS-1$
	public final static String CONFIGUREWEBSITEIIS_WINDOWS_DELETEFILE_FAIL = Messages.getString("Constants.109"); //$NON-NLS-1$

	/**
	 * Keys 110 to 125 are for the administrator website: checking the webroot, creating the site
	 * and its application pool, tying the pool to the site, and two checks for whether the site
	 * exists.
	 */
	public final static String CFADMINWEBSITE_WINDOWS_START = Messages.getString("Constants.110"); //$NON-NLS-1$
	public final static String CFADMINWEBSITE_WINDOWS_CHECKWEBROOTPRESENT_START = Messages.getString("Constants.111"); //$NON-NLS-1$
	public final static String CFADMINWEBSITE_WINDOWS_CHECKWEBROOTPRESENT_SUCCESS = Messages.getString("Constants.112"); //$NON-NLS-1$
	public final static String CFADMINWEBSITE_WINDOWS_CREATEADMINSITE_START = Messages.getString("Constants.113"); //$NON-NLS-1$
	public final static String CFADMINWEBSITE_WINDOWS_CREATEADMINSITE_SUCCESS = Messages.getString("Constants.114"); //$NON-NLS-1$
	public final static String CFADMINWEBSITE_WINDOWS_CREATEADMINSITE_SUCCESS2 = Messages.getString("Constants.115"); //$NON-NLS-1$
	public final static String CFADMINWEBSITE_WINDOWS_CREATEAPPPOOL_START = Messages.getString("Constants.116"); //$NON-NLS-1$
	public final static String CFADMINWEBSITE_WINDOWS_CREATEAPPPOOL_SUCCESS = Messages.getString("Constants.117"); //$NON-NLS-1$
	public final static String CFADMINWEBSITE_WINDOWS_CREATEAPPPOOL_SUCCESS2 = Messages.getString("Constants.118"); //$NON-NLS-1$
	public final static String CFADMINWEBSITE_WINDOWS_ASSOCIATEAPPPOOLTOSITE_START = Messages.getString("Constants.119"); //$NON-NLS-1$
	public final static String CFADMINWEBSITE_WINDOWS_ASSOCIATEAPPPOOLTOSITE_SUCCESS = Messages.getString("Constants.120"); //$NON-NLS-1$
	public final static String CFADMINWEBSITE_WINDOWS_ASSOCIATEAPPPOOLTOSITE_SUCCESS2 = Messages.getString("Constants.121"); //$NON-NLS-1$
	public final static String CFADMINWEBSITE_WINDOWS_CHECKWEBSITEEXISTS_CHECK1 = Messages.getString("Constants.122"); //$NON-NLS-1$
	public final static String CFADMINWEBSITE_WINDOWS_CHECKWEBSITEEXISTS_CHECK2 = Messages.getString("Constants.123"); //$NON-NLS-1$
	public final static String CFADMINWEBSITE_WINDOWS_CHECKWEBSITEEXISTS_SUCCESS = Messages.getString("Constants.124"); //$NON-NLS-1$
	public final static String CFADMINWEBSITE_WINDOWS_CHECKWEBSITEEXISTS_FAIL = Messages.getString("Constants.125"); //$NON-NLS-1$

	/**
	 * Key 126, the final success of the whole Windows lockdown.
	 */
	public final static String LOCKDOWN_WINDOWS_SUCCESS = Messages.getString("Constants.126"); //$NON-NLS-1$

	/**
	 * Keys 127 to 129 bracket the whole rollback.
	 */
	public final static String ROLLBACK_START = Messages.getString("Constants.127"); //$NON-NLS-1$
	public final static String ROLLBACK_SUCCESS = Messages.getString("Constants.128"); //$NON-NLS-1$
	public final static String ROLLBACK_FAIL = Messages.getString("Constants.129"); //$NON-NLS-1$
	/**
	 * Keys 130 to 159 undo single steps with three texts each, except CONFIGUREWEBROOT, which has
	 * a second failure (136), and CFFILESYSTEMPERM, which has only START and FAIL (137 and 138).
	 */
	public final static String ROLLBACK_DELETEUSER_START = Messages.getString("Constants.130"); //$NON-NLS-1$
	public final static String ROLLBACK_DELETEUSER_SUCCESS = Messages.getString("Constants.131"); //$NON-NLS-1$
	public final static String ROLLBACK_DELETEUSER_FAIL = Messages.getString("Constants.132"); //$NON-NLS-1$
	public final static String ROLLBACK_CONFIGUREWEBROOT_START = Messages.getString("Constants.133"); //$NON-NLS-1$
	public final static String ROLLBACK_CONFIGUREWEBROOT_SUCCESS = Messages.getString("Constants.134"); //$NON-NLS-1$
	public final static String ROLLBACK_CONFIGUREWEBROOT_FAIL = Messages.getString("Constants.135"); //$NON-NLS-1$
	public final static String ROLLBACK_CONFIGUREWEBROOT_FAIL2 = Messages.getString("Constants.136"); //$NON-NLS-1$
	public final static String ROLLBACK_CFFILESYSTEMPERM_START = Messages.getString("Constants.137"); //$NON-NLS-1$
	public final static String ROLLBACK_CFFILESYSTEMPERM_FAIL = Messages.getString("Constants.138"); //$NON-NLS-1$
	/**
	 * Keys 139 to 141 are for undoing the registry permissions.
	 */
	public final static String ROLLBACK_UNINSTALLREGISTRYPERM_START = Messages.getString("Constants.139"); //$NON-NLS-1$
	public final static String ROLLBACK_UNINSTALLREGISTRYPERM_SUCCESS = Messages.getString("Constants.140"); //$NON-NLS-1$
	public final static String ROLLBACK_UNINSTALLREGISTRYPERM_FAIL = Messages.getString("Constants.141"); //$NON-NLS-1$
	/**
	 * Keys 142 to 144 are for restoring the service logon users.
	 */
	public final static String ROLLBACK_CHANGELOGINUSERS_START = Messages.getString("Constants.142"); //$NON-NLS-1$
	public final static String ROLLBACK_CHANGELOGINUSERS_SUCCESS = Messages.getString("Constants.143"); //$NON-NLS-1$
	public final static String ROLLBACK_CHANGELOGINUSERS_FAIL = Messages.getString("Constants.144"); //$NON-NLS-1$
	/**
	 * Removing the scripts virtual directory (145 to 147), restoring the scripts source (148 to
	 * 150) and re-adding a directory (151 to 153) each keep their own keys.
	 */
	public final static String ROLLBACK_CFSCRIPTSVDIR_REMOVE_START = Messages.getString("Constants.145"); //$NON-NLS-1$
	public final static String ROLLBACK_CFSCRIPTSVDIR_REMOVE_SUCCESS = Messages.getString("Constants.146"); //$NON-NLS-1$
	public final static String ROLLBACK_CFSCRIPTSVDIR_REMOVE_FAIL = Messages.getString("Constants.147"); //$NON-NLS-1$
	public final static String ROLLBACK_CFSCRIPTSSOURCE_START = Messages.getString("Constants.148"); //$NON-NLS-1$
	public final static String ROLLBACK_CFSCRIPTSSOURCE_SUCCESS = Messages.getString("Constants.149"); //$NON-NLS-1$
	public final static String ROLLBACK_CFSCRIPTSSOURCE_FAIL = Messages.getString("Constants.150"); //$NON-NLS-1$
	public final static String ROLLBACK_CFSCRIPTSVDIR_ADD_START = Messages.getString("Constants.151"); //$NON-NLS-1$
	public final static String ROLLBACK_CFSCRIPTSVDIR_ADD_SUCCESS = Messages.getString("Constants.152"); //$NON-NLS-1$
	public final static String ROLLBACK_CFSCRIPTSVDIR_ADD_FAIL = Messages.getString("Constants.153"); //$NON-NLS-1$
	/**
	 * Keys 154 to 156, for undoing the administrator settings.
	 */
	public final static String ROLLBACK_CFADMINSETTINGS_START = Messages.getString("Constants.154"); //$NON-NLS-1$
	public final static String ROLLBACK_CFADMINSETTINGS_SUCCESS = Messages.getString("Constants.155"); //$NON-NLS-1$
	public final static String ROLLBACK_CFADMINSETTINGS_FAIL = Messages.getString("Constants.156"); //$NON-NLS-1$
	/**
	 * Keys 157 to 159, the last ones in field order.
	 */
	public final static String ROLLBACK_SHUTDOWNPORT_START = Messages.getString("Constants.157"); //$NON-NLS-1$
	public final static String ROLLBACK_SHUTDOWNPORT_SUCCESS = Messages.getString("Constants.158"); //$NON-NLS-1$
	public final static String ROLLBACK_SHUTDOWNPORT_FAIL = Messages.getString("Constants.159"); //$NON-NLS-1$
}
