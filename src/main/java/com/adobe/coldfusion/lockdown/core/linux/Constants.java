/*
 * Holds the log texts for the Linux lockdown steps as public static final Strings, grouped by
 * step: umask, auditing, runtime-user change, chcon label, user creation and permissions. Most
 * values come from Messages.getString with a key when the class is initialized, so each field
 * keeps whatever text that lookup returned then. A few are String literals instead. Callers such
 * as CreateUser pass these fields straight to IALog.log, and in one case join two of them around a
 * runtime value.
 */
package com.adobe.coldfusion.lockdown.core.linux;

/**
 * This class contains all the text messages pertaining to linux. 
 */
public class Constants {
	/**
	 * ADDUMASK messages
	 */
	public static final String ADDUMASK_START = Messages.getString("Constants.0"); //$NON-NLS-1$
	/**
	 * Each Messages-backed field is resolved once, during class initialization; the field does not
	 * pick up resource changes made after the class has loaded.
	 */
	public static final String ADDUMASK_SUCCESS = Messages.getString("Constants.1"); //$NON-NLS-1$
	public static final String ADDUMASK_FAIL = Messages.getString("Constants.2"); //$NON-NLS-1$
	public static final String ADDUMASK_FAIL2 = Messages.getString("Constants.3"); //$NON-NLS-1$
	/**
	 * This is a literal rather than a resource lookup, so its text does not depend on the message
	 * bundle; it reads as a shell-script comment line describing a ColdFusion start script.
	 */
	public static final String ADDUMASK_CHECK = "# description: starts the ColdFusion server";  //$NON-NLS-1$
	public static final String ADDUMASK_REMOVE_START= Messages.getString("Constants.5");  //$NON-NLS-1$
	public static final String ADDUMASK_REMOVE_SUCCESS= Messages.getString("Constants.6");  //$NON-NLS-1$

	/**
	 * AUDITING messages
	 */
	public static final String AUDITING_START = Messages.getString("Constants.7"); //$NON-NLS-1$
	public static final String AUDITING_SUCCESS = Messages.getString("Constants.8"); //$NON-NLS-1$
	public static final String AUDITING_SUCCESS2 = Messages.getString("Constants.9"); //$NON-NLS-1$
	public static final String AUDITING_FAIL = Messages.getString("Constants.10"); //$NON-NLS-1$
	public static final String AUDITING_REMOVE_SUCCESS = Messages.getString("Constants.11"); //$NON-NLS-1$
	public static final String AUDITING_REMOVE_FAIL = Messages.getString("Constants.12"); //$NON-NLS-1$
	/**
	 * This is also a literal, kept outside the message bundle so the exact wording of this
	 * shell-style text stays fixed.
	 */
	public static final String AUDITING_CHECK = "The program 'auditctl' is currently not installed"; //$NON-NLS-1$

	/**
	 * CHANGERUNTIMEUSER messages
	 */
	public static final String CHANGERUNTIMEUSER_START = Messages.getString("Constants.14"); //$NON-NLS-1$
	/**
	 * The runtime-user texts are declared in backup, change and revert groups; the change group
	 * includes a separate text about restarting ColdFusion.
	 */
	public static final String CHANGERUNTIMEUSER_BACKUP_START = Messages.getString("Constants.15"); //$NON-NLS-1$
	public static final String CHANGERUNTIMEUSER_BACKUP_START2 = Messages.getString("Constants.16");  //$NON-NLS-1$
	public static final String CHANGERUNTIMEUSER_BACKUP_SUCCESS = Messages.getString("Constants.17"); //$NON-NLS-1$
	public static final String CHANGERUNTIMEUSER_CHANGE_START = Messages.getString("Constants.18"); //$NON-NLS-1$
	public static final String CHANGERUNTIMEUSER_CHANGE_RESTARTCF = Messages.getString("Constants.19"); //$NON-NLS-1$
	public static final String CHANGERUNTIMEUSER_CHANGE_SUCCESS = Messages.getString("Constants.20"); //$NON-NLS-1$
	public static final String CHANGERUNTIMEUSER_CHANGE_FALSE = Messages.getString("Constants.21"); //$NON-NLS-1$
	public static final String CHANGERUNTIMEUSER_CHANGE_FALSE2 = Messages.getString("Constants.22"); //$NON-NLS-1$
	public static final String CHANGERUNTIMEUSER_REVERT_START = Messages.getString("Constants.23"); //$NON-NLS-1$
	public static final String CHANGERUNTIMEUSER_REVERT_SUCCESS = Messages.getString("Constants.24"); //$NON-NLS-1$
	public static final String CHANGERUNTIMEUSER_REVERT_FAIL = Messages.getString("Constants.25"); //$NON-NLS-1$

	/**
	 * CHCONLABEL messages
	 */
	public static final String CHCONLABEL_START = Messages.getString("Constants.26"); //$NON-NLS-1$
	/**
	 * Only a start text and a failure text are defined for the chcon label step.
	 */
	public static final String CHCONLABEL_FAIL = Messages.getString("Constants.27"); //$NON-NLS-1$
	
	/**
	 * CREATEUSER messages
	 */
	public static final String CREATEUSER_START = Messages.getString("Constants.28"); //$NON-NLS-1$
	/**
	 * CreateUser.createGroupsAndUsers logs CHECKUSER_START before checking the group and
	 * CHECKUSER_SUCCESS after a new user is added. Both create methods log CHECKUSER_FAIL when a
	 * missing group cannot be created.
	 */
	public static final String CREATEUSER_CHECKUSER_START = Messages.getString("Constants.29"); //$NON-NLS-1$
	public static final String CREATEUSER_CHECKUSER_FAIL = Messages.getString("Constants.30"); //$NON-NLS-1$
	public static final String CREATEUSER_CHECKUSER_SUCCESS = Messages.getString("Constants.31"); //$NON-NLS-1$
	/**
	 * CreateUser.createGroupsAndUsersApache logs CHECKWEBSERVERUSER_START on entry and
	 * CHECKWEBSERVERUSER_SUCCESS after it adds a new web server user.
	 */
	public static final String CREATEUSER_CHECKWEBSERVERUSER_START = Messages.getString("Constants.32"); //$NON-NLS-1$
	public static final String CREATEUSER_CHECKWEBSERVERUSER_FAIL = Messages.getString("Constants.33"); //$NON-NLS-1$
	public static final String CREATEUSER_CHECKWEBSERVERUSER_SUCCESS = Messages.getString("Constants.34"); //$NON-NLS-1$
	/**
	 * This literal is held verbatim, including the trailing space after the colon.
	 */
	public static final String CREATEUSER_CHECKGROUP_CHECK = "id: "; //$NON-NLS-1$
	/**
	 * CreateUser.groupExists logs CHECKGROUP_START on entry. CHECKGROUP_SUCCESS2 is logged when a
	 * group is found, either directly or after createGroup confirms it. CHECKGROUP_FAIL is logged
	 * when no group is found and also on entry to createGroup. CHECKGROUP_MESSAGE opens
	 * checkUserExists.
	 */
	public static final String CREATEUSER_CHECKGROUP_START = Messages.getString("Constants.37"); //$NON-NLS-1$
	public static final String CREATEUSER_CHECKGROUP_SUCCESS = Messages.getString("Constants.38"); //$NON-NLS-1$
	public static final String CREATEUSER_CHECKGROUP_SUCCESS2 = Messages.getString("Constants.39"); //$NON-NLS-1$
	public static final String CREATEUSER_CHECKGROUP_FAIL = Messages.getString("Constants.40"); //$NON-NLS-1$
	public static final String CREATEUSER_CHECKGROUP_FAIL2 = Messages.getString("Constants.41"); //$NON-NLS-1$
	public static final String CREATEUSER_CHECKGROUP_MESSAGE = Messages.getString("Constants.42"); //$NON-NLS-1$
	/**
	 * This is a literal like CREATEUSER_CHECKGROUP_CHECK, with a trailing space after the command
	 * name and colon.
	 */
	public static final String CREATEUSER_CREATEUSER_CHECK = "useradd: "; //$NON-NLS-1$
	/**
	 * CreateUser.checkUserExists logs SUCCESS1 when `id -u` prints nothing and SUCCESS3 when the
	 * user is reported present. CREATEUSER_MESSAGE is logged at the start of createUser.
	 */
	public static final String CREATEUSER_CREATEUSER_SUCCESS1 = Messages.getString("Constants.45"); //$NON-NLS-1$
	public static final String CREATEUSER_CREATEUSER_SUCCESS2 = Messages.getString("Constants.46"); //$NON-NLS-1$
	public static final String CREATEUSER_CREATEUSER_SUCCESS3 = Messages.getString("Constants.47"); //$NON-NLS-1$
	public static final String CREATEUSER_CREATEUSER_SUCCESS4 = Messages.getString("Constants.48"); //$NON-NLS-1$
	public static final String CREATEUSER_CREATEUSER_FAIL = Messages.getString("Constants.49"); //$NON-NLS-1$
	public static final String CREATEUSER_CREATEUSER_MESSAGE = Messages.getString("Constants.50"); //$NON-NLS-1$
	public static final String CREATEUSER_CREATEUSER_SETPASSWORD_START = Messages.getString("Constants.51"); //$NON-NLS-1$
	/**
	 * SETPASSWORD_SUCCESS1 and SETPASSWORD_SUCCESS2 are concatenated around the username, as in
	 * SUCCESS1 + "cfuser" + SUCCESS2, so any spacing around the name must live inside these two
	 * texts.
	 */
	public static final String CREATEUSER_CREATEUSER_SETPASSWORD_SUCCESS1 = Messages.getString("Constants.52"); //$NON-NLS-1$
	public static final String CREATEUSER_CREATEUSER_SETPASSWORD_SUCCESS2 = Messages.getString("Constants.53"); //$NON-NLS-1$
	public static final String CREATEUSER_CREATEUSER_SETPASSWORD_FAIL = Messages.getString("Constants.54"); //$NON-NLS-1$
	/**
	 * Both remove methods log REMOVEUSER_START on entry and REMOVEUSER_SUCCESS when userdel
	 * returns empty output. The REMOVEGROUP texts are logged by deleteGroup and by the remove
	 * methods. REMOVEGROUP_FAIL is also logged when the group was not created by the installer.
	 */
	public static final String CREATEUSER_REMOVEUSER_START = Messages.getString("Constants.55"); //$NON-NLS-1$
	public static final String CREATEUSER_REMOVEUSER_SUCCESS = Messages.getString("Constants.56"); //$NON-NLS-1$
	public static final String CREATEUSER_REMOVEUSER_REMOVEGROUP_START = Messages.getString("Constants.57"); //$NON-NLS-1$
	public static final String CREATEUSER_REMOVEUSER_REMOVEGROUP_SUCCESS = Messages.getString("Constants.58"); //$NON-NLS-1$
	public static final String CREATEUSER_REMOVEUSER_REMOVEGROUP_FAIL = Messages.getString("Constants.59"); //$NON-NLS-1$
	
	/**
	 * PERMISSIONSCF messages
	 */
	public static final String PERMISSIONSCF_BACKUP_START = Messages.getString("Constants.60"); //$NON-NLS-1$
	/**
	 * The permission texts follow the same backup, change and revert grouping, with numbered
	 * variants for additional success and failure wording.
	 */
	public static final String PERMISSIONSCF_BACKUP_SUCCESS = Messages.getString("Constants.61");  //$NON-NLS-1$
	public static final String PERMISSIONSCF_BACKUP_SUCCESS2 = Messages.getString("Constants.62");  //$NON-NLS-1$
	public static final String PERMISSIONSCF_CHANGEPERM_START = Messages.getString("Constants.63"); //$NON-NLS-1$
	public static final String PERMISSIONSCF_CHANGEPERM_SUCCESS = Messages.getString("Constants.64"); //$NON-NLS-1$
	public static final String PERMISSIONSCF_CHANGEPERM_SUCCESS2 = Messages.getString("Constants.65"); //$NON-NLS-1$
	public static final String PERMISSIONSCF_CHANGEPERM_FAIL = Messages.getString("Constants.66");  //$NON-NLS-1$
	public static final String PERMISSIONSCF_CHANGEPERM_FAIL2 = Messages.getString("Constants.67"); //$NON-NLS-1$
	public static final String PERMISSIONSCF_CHANGEPERM_FAIL3 = Messages.getString("Constants.68");  //$NON-NLS-1$
	/**
	 * Only one failure text and one success text are defined for reverting permissions.
	 */
	public static final String PERMISSIONSCF_REVERT_FAIL = Messages.getString("Constants.69"); //$NON-NLS-1$
	public static final String PERMISSIONSCF_REVERT_SUCCESS = Messages.getString("Constants.70"); //$NON-NLS-1$
}
