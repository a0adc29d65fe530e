/*
 * Holds the message strings for the lockdown steps on Windows as public static final fields,
 * grouped by step: restart, file deletion, service creation, lockdown, permissions, rollback,
 * logon changes and registry. Most values come from Messages.getString with a key of the form
 * Constants.N. Those lookups run once, in declaration order, when the class initializes. A few
 * fields are plain literals instead, and the compiler copies those into the classes that use them.
 * Callers read the fields directly, and nothing here keeps any other state or needs calls in a set
 * order.
 */
package com.adobe.coldfusion.lockdown.apache.windows;

/**
 * The class declares no methods and no constructor, so the default public constructor lets it be
 * instantiated. Every field is static, so an instance adds nothing, and fields are read as
 * Constants.NAME.
 */
public class Constants
{
	/**
	 * Each looked-up field like this one gets its value from a Messages.getString call in the
	 * class's static initializer. The text is therefore fixed once, when Constants is first
	 * initialized, and is never re-read; a later change in what Messages would return does not
	 * reach the field. Because the value comes from a method call, it is not a compile-time
	 * constant, so callers read it at run time instead of having it copied into their class files.
	 */
	public static final String RESTARTAPACHE_START = Messages.getString("Constants.0");

	/**
	 * If any getString call in this class throws during initialization, the whole class fails with
	 * ExceptionInInitializerError. Every later use of Constants then throws NoClassDefFoundError,
	 * so one failing lookup takes down all of these messages, not just its own.
	 */
	public static final String RESTARTAPACHE_SUCCESS = Messages.getString("Constants.1");

	/****************************************************************************
	 * 
	 * Messages for file deletion.
	 * 
	 ****************************************************************************/
	public static final String DELETEFILE_START = Messages.getString("Constants.2");

	/**
	 * Key numbers rise by one per field in declaration order. Renumbering the keys below an
	 * inserted field would give each of those fields its neighbour's text, so a new message needs
	 * a key number that no other field reads.
	 */
	public static final String DELETEFILE_MESSAGE = Messages.getString("Constants.3");

	public static final String DELETEFILE_SUCCESS = Messages.getString("Constants.4");

	public static final String DELETEFILE_FAIL = Messages.getString("Constants.5");

	/**
	 * FAIL and FAIL2 read two distinct keys, 5 and 6, so they can hold different texts for the
	 * same step. Nothing in this class chooses between them.
	 */
	public static final String DELETEFILE_FAIL2 = Messages.getString("Constants.6");

	/****************************************************************************
	 * 
	 * Messages for creation and configuration of Apache service.
	 * 
	 ****************************************************************************/
	public static final String CREATEANDCONFIG_CREATE_START = Messages.getString("Constants.7");

	public static final String CREATEANDCONFIG_CREATE_FAIL = Messages.getString("Constants.8");

	public static final String CREATEANDCONFIG_CREATE_SUCCESS = Messages.getString("Constants.9");

	/**
	 * Numbered suffixes such as SUCCESS2 are separate keys, not formatted variants. This class
	 * passes no arguments to getString, so any run-time values placed in these messages have to be
	 * inserted where the messages are used.
	 */
	public static final String CREATEANDCONFIG_CREATE_SUCCESS2 = Messages.getString("Constants.10");

	public static final String CREATEANDCONFIG_GIVELOGONPERMISSIONS_START = Messages.getString("Constants.11");

	public static final String CREATEANDCONFIG_GIVELOGONPERMISSIONS_FAIL = Messages.getString("Constants.12");

	public static final String CREATEANDCONFIG_GIVELOGONPERMISSIONS_SUCCESS = Messages.getString("Constants.13");

	public static final String CREATEANDCONFIG_FILEPERMISSIONS_START = Messages.getString("Constants.14");

	public static final String CREATEANDCONFIG_FILEPERMISSIONS_FAIL = Messages.getString("Constants.15");

	public static final String CREATEANDCONFIG_FILEPERMISSIONS_SUCCESS = Messages.getString("Constants.16");

	public static final String CREATEANDCONFIG_BACKUP_START = Messages.getString("Constants.17");

	/**
	 * The backup step has two START texts, two SUCCESS texts and two FAIL texts, reading keys 17
	 * to 22 in the order declared.
	 */
	public static final String CREATEANDCONFIG_BACKUP_START2 = Messages.getString("Constants.18");

	public static final String CREATEANDCONFIG_BACKUP_SUCCESS = Messages.getString("Constants.19");

	public static final String CREATEANDCONFIG_BACKUP_SUCCESS2 = Messages.getString("Constants.20");

	public static final String CREATEANDCONFIG_BACKUP_FAIL = Messages.getString("Constants.21");

	public static final String CREATEANDCONFIG_BACKUP_FAIL2 = Messages.getString("Constants.22");

	/**
	 * The three CHANGEPERM_SUCCESS fields read consecutive keys 23, 24 and 25, which close the
	 * creation group before the literal that starts the next group.
	 */
	public static final String CREATEANDCONFIG_CHANGEPERM_SUCCESS = Messages.getString("Constants.23");

	public static final String CREATEANDCONFIG_CHANGEPERM_SUCCESS2 = Messages.getString("Constants.24");

	public static final String CREATEANDCONFIG_CHANGEPERM_SUCCESS3 = Messages.getString("Constants.25");

	/****************************************************************************
	 * 
	 * Constants for obtaining and searching for Apache service.
	 * 
	 ****************************************************************************/
	public static final String CREATEANDCONFIG_SEARCHAPACHESERVICE_CHECK = "Service is already installed";

	/**
	 * The CHECK field just above is an English literal, not a lookup, so its text does not depend
	 * on Messages. As a compile-time constant it is copied into each class that references it, so
	 * editing it means recompiling those classes too. No field in this class reads key
	 * Constants.26, the number that would fall between the keys of the fields around it.
	 */
	public static final String CREATEANDCONFIG_SEARCHAPACHESERVICE_START = Messages.getString("Constants.27");

	public static final String CREATEANDCONFIG_SEARCHAPACHESERVICE_MESSAGE = Messages.getString("Constants.28");

	public static final String CREATEANDCONFIG_SEARCHAPACHESERVICE_SUCCESS = Messages.getString("Constants.29");

	public static final String CREATEANDCONFIG_SEARCHAPACHESERVICE_FAIL = Messages.getString("Constants.30");

	public static final String CREATEANDCONFIG_SEARCHAPACHESERVICE_FAIL2 = Messages.getString("Constants.31");

	/**
	 * The service search step has one START, one MESSAGE, one SUCCESS and three FAIL texts, with
	 * the failures on keys 30, 31 and 32.
	 */
	public static final String CREATEANDCONFIG_SEARCHAPACHESERVICE_FAIL3 = Messages.getString("Constants.32");

	/****************************************************************************
	 * 
	 * Constants for lockdown of Apache service.
	 * 
	 ****************************************************************************/

	public static final String LOCKDOWNAPACHE_SUCCESS = Messages.getString("Constants.33");

	/**
	 * Within this group, most steps declare a START key followed by FAIL and then SUCCESS. For
	 * example, CREATEUSER reads keys 34, 35 and 36, and CREATEAPACHEUSER reads 37, 38 and 39.
	 */
	public static final String LOCKDOWNAPACHE_CREATEUSER_START = Messages.getString("Constants.34");

	public static final String LOCKDOWNAPACHE_CREATEUSER_FAIL = Messages.getString("Constants.35");

	public static final String LOCKDOWNAPACHE_CREATEUSER_SUCCESS = Messages.getString("Constants.36");

	public static final String LOCKDOWNAPACHE_CREATEAPACHEUSER_START = Messages.getString("Constants.37");

	public static final String LOCKDOWNAPACHE_CREATEAPACHEUSER_FAIL = Messages.getString("Constants.38");

	public static final String LOCKDOWNAPACHE_CREATEAPACHEUSER_SUCCESS = Messages.getString("Constants.39");

	public static final String LOCKDOWNAPACHE_CHECKSECUREPROFILE_START = Messages.getString("Constants.40");

	public static final String LOCKDOWNAPACHE_CHECKSECUREPROFILE_FAIL = Messages.getString("Constants.41");

	public static final String LOCKDOWNAPACHE_CHECKSECUREPROFILE_SUCCESS = Messages.getString("Constants.42");

	public static final String LOCKDOWNAPACHE_UPDATECF_START = Messages.getString("Constants.43");

	public static final String LOCKDOWNAPACHE_UPDATECF_FAIL = Messages.getString("Constants.44");

	public static final String LOCKDOWNAPACHE_UPDATECF_SUCCESS = Messages.getString("Constants.45");

	public static final String LOCKDOWNAPACHE_CHANGECFADMIN_START = Messages.getString("Constants.46");

	public static final String LOCKDOWNAPACHE_CHANGECFADMIN_FAIL = Messages.getString("Constants.47");

	public static final String LOCKDOWNAPACHE_CHANGECFADMIN_SUCCESS = Messages.getString("Constants.48");

	public static final String LOCKDOWNAPACHE_FINDAPACHEBINPATH_START = Messages.getString("Constants.49");

	/**
	 * The bin-path step has four informational texts, MESSAGE1 to MESSAGE4 on keys 50 to 53,
	 * between its START (49) and SUCCESS (54). Its two failure texts come after SUCCESS, on keys
	 * 55 and 56.
	 */
	public static final String LOCKDOWNAPACHE_FINDAPACHEBINPATH_MESSAGE1 = Messages.getString("Constants.50");

	public static final String LOCKDOWNAPACHE_FINDAPACHEBINPATH_MESSAGE2 = Messages.getString("Constants.51");

	public static final String LOCKDOWNAPACHE_FINDAPACHEBINPATH_MESSAGE3 = Messages.getString("Constants.52");

	public static final String LOCKDOWNAPACHE_FINDAPACHEBINPATH_MESSAGE4 = Messages.getString("Constants.53");

	public static final String LOCKDOWNAPACHE_FINDAPACHEBINPATH_SUCCESS = Messages.getString("Constants.54");

	public static final String LOCKDOWNAPACHE_FINDAPACHEBINPATH_FAIL = Messages.getString("Constants.55");

	public static final String LOCKDOWNAPACHE_FINDAPACHEBINPATH_FAIL2 = Messages.getString("Constants.56");

	public static final String LOCKDOWNAPACHE_FINDAPACHEVERSION_START = Messages.getString("Constants.57");

	public static final String LOCKDOWNAPACHE_FINDAPACHEVERSION_FAIL = Messages.getString("Constants.58");

	public static final String LOCKDOWNAPACHE_FINDAPACHEVERSION_SUCCESS = Messages.getString("Constants.59");

	public static final String LOCKDOWNAPACHE_FINDAPACHESERVICE_START = Messages.getString("Constants.60");

	public static final String LOCKDOWNAPACHE_FINDAPACHESERVICE_FAIL = Messages.getString("Constants.61");

	public static final String LOCKDOWNAPACHE_FINDAPACHESERVICE_SUCCESS = Messages.getString("Constants.62");

	public static final String LOCKDOWNAPACHE_CHANGEDOCROOT_START = Messages.getString("Constants.63");

	public static final String LOCKDOWNAPACHE_CHANGEDOCROOT_FAIL = Messages.getString("Constants.64");

	public static final String LOCKDOWNAPACHE_CHANGEDOCROOT_SUCCESS = Messages.getString("Constants.65");

	public static final String LOCKDOWNAPACHE_BLOCKURIS_START = Messages.getString("Constants.66");

	public static final String LOCKDOWNAPACHE_BLOCKURIS_FAIL = Messages.getString("Constants.67");

	public static final String LOCKDOWNAPACHE_BLOCKURIS_SUCCESS = Messages.getString("Constants.68");

	public static final String LOCKDOWNAPACHE_ADDCONNECTOR_START = Messages.getString("Constants.69");

	public static final String LOCKDOWNAPACHE_ADDCONNECTOR_FAIL = Messages.getString("Constants.70");

	public static final String LOCKDOWNAPACHE_ADDCONNECTOR_SUCCESS = Messages.getString("Constants.71");

	public static final String LOCKDOWNAPACHE_CHANGEFILEPERM_START = Messages.getString("Constants.72");

	public static final String LOCKDOWNAPACHE_CHANGEFILEPERM_FAIL = Messages.getString("Constants.73");

	public static final String LOCKDOWNAPACHE_CHANGEFILEPERM_SUCCESS = Messages.getString("Constants.74");

	public static final String LOCKDOWNAPACHE_CHANGEFILEPERMCF_START = Messages.getString("Constants.75");

	public static final String LOCKDOWNAPACHE_CHANGEFILEPERMCF_FAIL = Messages.getString("Constants.76");

	public static final String LOCKDOWNAPACHE_CHANGEFILEPERMCF_SUCCESS = Messages.getString("Constants.77");

	public static final String LOCKDOWNAPACHE_CHANGELOGONUSERS_START = Messages.getString("Constants.78");

	public static final String LOCKDOWNAPACHE_CHANGELOGONUSERS_FAIL = Messages.getString("Constants.79");

	public static final String LOCKDOWNAPACHE_CHANGELOGONUSERS_SUCCESS = Messages.getString("Constants.80");

	public static final String LOCKDOWNAPACHE_CHANGEFILEPERMWEBROOT_START = Messages.getString("Constants.81");

	public static final String LOCKDOWNAPACHE_CHANGEFILEPERMWEBROOT_FAIL = Messages.getString("Constants.82");

	public static final String LOCKDOWNAPACHE_CHANGEFILEPERMWEBROOT_SUCCESS = Messages.getString("Constants.83");

	public static final String LOCKDOWNAPACHE_CONFIGURECFSCRIPTSALIAS_START = Messages.getString("Constants.84");

	public static final String LOCKDOWNAPACHE_CONFIGURECFSCRIPTSALIAS_FAIL = Messages.getString("Constants.85");

	public static final String LOCKDOWNAPACHE_CONFIGURECFSCRIPTSALIAS_SUCCESS = Messages.getString("Constants.86");

	public static final String LOCKDOWNAPACHE_ADDCONNECTORSHAREDSECRET_START = Messages.getString("Constants.87");

	public static final String LOCKDOWNAPACHE_ADDCONNECTORSHAREDSECRET_FAIL = Messages.getString("Constants.88");

	public static final String LOCKDOWNAPACHE_ADDCONNECTORSHAREDSECRET_SUCCESS = Messages.getString("Constants.89");

	/**
	 * These three shutdown-port messages are English literals rather than lookups, so they read
	 * the same whatever Messages returns. As constant variables they are inlined into referencing
	 * classes at compile time, so reading only these fields from another class does not trigger
	 * Constants' initialization. The modifier order final static means the same as static final.
	 */
	public final static String LOCKDOWNAPACHE_CHANGESHUTDOWNPORT_START = "Changing the shutdown port for CF!";

	public final static String LOCKDOWNAPACHE_CHANGESHUTDOWNPORT_FAIL = "Failed to change shutdown port for CF!";

	public final static String LOCKDOWNAPACHE_CHANGESHUTDOWNPORT_SUCCESS = "Successfully changed the shutdown port for CF!";

	/**
	 * The key sequence resumes at Constants.90 here because the three literal fields above read no
	 * keys; the last lookup before them read key 89.
	 */
	public static final String LOCKDOWNAPACHE_CONFNOTFOUND = Messages.getString("Constants.90");

	/****************************************************************************
	 * 
	 * Constants for the specification of permissions.
	 * 
	 ****************************************************************************/

	public static final String SPECIFYPERMISSIONS_CF_START = Messages.getString("Constants.91");

	/**
	 * The permissions group runs from key 91 to key 134. Webroot sub-steps nest further, so
	 * SPECIFYPERMISSIONS_WEBROOT_BACKUP_START reads key 104 and its START2 reads key 105.
	 */
	public static final String SPECIFYPERMISSIONS_CF_SUCCESS = Messages.getString("Constants.92");

	public static final String SPECIFYPERMISSIONS_CHANGEPERM_SUCCESS = Messages.getString("Constants.93");

	public static final String SPECIFYPERMISSIONS_CHANGEPERM_SUCCESS2 = Messages.getString("Constants.94");

	public static final String SPECIFYPERMISSIONS_BACKUP_START = Messages.getString("Constants.95");

	public static final String SPECIFYPERMISSIONS_BACKUP_MESSAGE = Messages.getString("Constants.96");

	public static final String SPECIFYPERMISSIONS_BACKUP_SUCCESS = Messages.getString("Constants.97");

	public static final String SPECIFYPERMISSIONS_BACKUP_FAIL = Messages.getString("Constants.98");

	public static final String SPECIFYPERMISSIONS_REMOVEINHERITANCE_START = Messages.getString("Constants.99");

	public static final String SPECIFYPERMISSIONS_REMOVEINHERITANCE_SUCCESS = Messages.getString("Constants.100");

	public static final String SPECIFYPERMISSIONS_REMOVEINHERITANCE_FAIL = Messages.getString("Constants.101");

	public static final String SPECIFYPERMISSIONS_WEBROOT_START = Messages.getString("Constants.102");

	public static final String SPECIFYPERMISSIONS_WEBROOT_MESSAGE = Messages.getString("Constants.103");

	public static final String SPECIFYPERMISSIONS_WEBROOT_BACKUP_START = Messages.getString("Constants.104");

	public static final String SPECIFYPERMISSIONS_WEBROOT_BACKUP_START2 = Messages.getString("Constants.105");

	public static final String SPECIFYPERMISSIONS_WEBROOT_BACKUP_SUCCESS = Messages.getString("Constants.106");

	public static final String SPECIFYPERMISSIONS_WEBROOT_BACKUP_FAIL = Messages.getString("Constants.107");

	public static final String SPECIFYPERMISSIONS_WEBROOT_REMOVEINHERITANCE_START = Messages.getString("Constants.108");

	/**
	 * The getString call wraps onto the next line only because of its length; the field still
	 * reads a single key, 109, like every other lookup here.
	 */
	public static final String SPECIFYPERMISSIONS_WEBROOT_REMOVEINHERITANCE_SUCCESS = Messages
					.getString("Constants.109");

	public static final String SPECIFYPERMISSIONS_WEBROOT_REMOVEINHERITANCE_FAIL = Messages.getString("Constants.110");

	/**
	 * The upload-directory pair has START and SUCCESS fields on keys 111 and 112 but no FAIL
	 * field.
	 */
	public static final String SPECIFYPERMISSIONS_WEBROOT_REMOVEINHERITANCE_UPLOADDIR_START = Messages
					.getString("Constants.111");

	public static final String SPECIFYPERMISSIONS_WEBROOT_REMOVEINHERITANCE_UPLOADDIR_SUCCESS = Messages
					.getString("Constants.112");

	public static final String SPECIFYPERMISSIONS_WEBROOT_CHANGEPERM_START = Messages.getString("Constants.113");

	public static final String SPECIFYPERMISSIONS_WEBROOT_CHANGEPERM_SUCCESS = Messages.getString("Constants.114");

	public static final String SPECIFYPERMISSIONS_WEBROOT_CHANGEPERM_FAIL = Messages.getString("Constants.115");

	public static final String SPECIFYPERMISSIONS_CHANGEDOCROOT_START = Messages.getString("Constants.116");

	public static final String SPECIFYPERMISSIONS_CHANGEDOCROOT_MESSAGE = Messages.getString("Constants.117");

	public static final String SPECIFYPERMISSIONS_CHANGEDOCROOT_FAIL = Messages.getString("Constants.118");

	public static final String SPECIFYPERMISSIONS_CHANGEDOCROOT_SUCCESS = Messages.getString("Constants.119");

	/**
	 * FINDORIGWEBROOT follows the usual START, FAIL, SUCCESS order on keys 120, 121 and 122,
	 * nested under the docroot change step.
	 */
	public static final String SPECIFYPERMISSIONS_CHANGEDOCROOT_FINDORIGWEBROOT_START = Messages
					.getString("Constants.120");

	public static final String SPECIFYPERMISSIONS_CHANGEDOCROOT_FINDORIGWEBROOT_FAIL = Messages
					.getString("Constants.121");

	public static final String SPECIFYPERMISSIONS_CHANGEDOCROOT_FINDORIGWEBROOT_SUCCESS = Messages
					.getString("Constants.122");

	/**
	 * GIVEPERM reads keys 123 to 129 in declaration order, which is not grouped by outcome. START
	 * is 123, FAIL to FAIL3 are 124 to 126, SUCCESS is 127, and MESSAGE and MESSAGE2 are 128 and
	 * 129.
	 */
	public static final String SPECIFYPERMISSIONS_CHANGEDOCROOT_GIVEPERM_START = Messages.getString("Constants.123");

	public static final String SPECIFYPERMISSIONS_CHANGEDOCROOT_GIVEPERM_FAIL = Messages.getString("Constants.124");

	public static final String SPECIFYPERMISSIONS_CHANGEDOCROOT_GIVEPERM_FAIL2 = Messages.getString("Constants.125");

	public static final String SPECIFYPERMISSIONS_CHANGEDOCROOT_GIVEPERM_FAIL3 = Messages.getString("Constants.126");

	public static final String SPECIFYPERMISSIONS_CHANGEDOCROOT_GIVEPERM_SUCCESS = Messages.getString("Constants.127");

	public static final String SPECIFYPERMISSIONS_CHANGEDOCROOT_GIVEPERM_MESSAGE = Messages.getString("Constants.128");

	public static final String SPECIFYPERMISSIONS_CHANGEDOCROOT_GIVEPERM_MESSAGE2 = Messages.getString("Constants.129");

	public static final String SPECIFYPERMISSIONS_CHANGEPERMISSIONS_SUCCESS = Messages.getString("Constants.130");

	/**
	 * The REVERT fields, on keys 131 to 134, sit in the permissions group rather than in the
	 * rollback group below, and read their own keys independently of it.
	 */
	public static final String SPECIFYPERMISSIONS_REVERT_WEBROOT_SUCCESS = Messages.getString("Constants.131");

	public static final String SPECIFYPERMISSIONS_REVERT_PERMISSIONS_SUCCESS = Messages.getString("Constants.132");

	public static final String SPECIFYPERMISSIONS_REVERT_OLDCONF_START = Messages.getString("Constants.133");

	public static final String SPECIFYPERMISSIONS_REVERT_OLDCONF_SUCCESS = Messages.getString("Constants.134");

	/****************************************************************************
	 * 
	 * Constants for roll back.
	 * 
	 ****************************************************************************/

	public static final String ROLLBACK_START = Messages.getString("Constants.135");

	/**
	 * The rollback fields read keys 135 to 141. This group reuses the CREATEUSER step name from
	 * the lockdown group, but on different keys (139 to 141 against 34 to 36), so the two sets of
	 * texts are independent.
	 */
	public static final String ROLLBACK_SUCCESS = Messages.getString("Constants.136");

	public static final String ROLLBACK_SUCCESS2 = Messages.getString("Constants.137");

	public static final String ROLLBACK_FAIL = Messages.getString("Constants.138");

	public static final String ROLLBACK_CREATEUSER_START = Messages.getString("Constants.139");

	public static final String ROLLBACK_CREATEUSER_SUCCESS = Messages.getString("Constants.140");

	public static final String ROLLBACK_CREATEUSER_FAIL = Messages.getString("Constants.141");

	/****************************************************************************
	 * 
	 * Constants related to changing logins of Apache user.
	 * 
	 ****************************************************************************/

	public static final String CREATEANDCONFIG_CHANGELOGINUSERAPACHE_START = Messages.getString("Constants.142");

	/**
	 * These fields share the creation group's CREATEANDCONFIG prefix but are declared after the
	 * rollback group, so their keys continue from it at 142, 143 and 144. Their position in the
	 * file has no other effect.
	 */
	public static final String CREATEANDCONFIG_CHANGELOGINUSERAPACHE_FAIL = Messages.getString("Constants.143");

	public static final String CREATEANDCONFIG_CHANGELOGINUSERAPACHE_SUCCESS = Messages.getString("Constants.144");

	/********************************************************************************
	 * Other Constants that do not fit in any other category
	 ********************************************************************************/
	public static final String CHANGESERVICELOGONUSERS_WINDOWS_CHANGEPERM_CHECK_SUCCESS = "[SC] ChangeServiceConfig SUCCESS";

	/**
	 * This literal and the SUCCESS literal above it keep exact text in the form the Windows sc
	 * command prints, including the [SC] prefix, the number and the trailing colon. Any comparison
	 * against them matches only output with identical wording and spacing. Like the other
	 * literals, they are fixed at compile time and inlined into callers.
	 */
	public static final String CHANGESERVICELOGONUSERS_WINDOWS_CHANGEPERM_CHECK_FAIL = "[SC] OpenService FAILED 1060:";

	public static final String CHANGEREGISTRYPERMISSIONS_WINDOWS_START = Messages.getString("Constants.145");

	public static final String CHANGEREGISTRYPERMISSIONS_WINDOWS_SUCCESS = Messages.getString("Constants.146");

	/**
	 * The registry messages end the key sequence at Constants.147. Across the class, the looked-up
	 * fields read every key from 0 to 147 except 26, each exactly once.
	 */
	public static final String CHANGEREGISTRYPERMISSIONS_WINDOWS_FAIL = Messages.getString("Constants.147");

}
