package com.adobe.coldfusion.lockdown.apache.solaris;

/**
 * Java runs the 126 lookups in textual order when the class is first initialized, which happens on
 * the first read of any looked-up field. If one lookup throws, initialization fails with
 * ExceptionInInitializerError, and every later use of the class fails with NoClassDefFoundError.
 */
public class Constants {

	/**
	 * The key numbers follow the field order with no gaps, so Constants.0 belongs to the first
	 * field and Constants.125 to the last. A new field should take a key that no other field uses,
	 * because two fields that share one key get the same text.
	 */
	public static final String RESTARTAPACHE_START = Messages.getString("Constants.0");
	public static final String RESTARTAPACHE_SUCCESS = Messages.getString("Constants.1");
	/**
	 * The DELETEFILE texts use keys 2 to 6: START, MESSAGE, SUCCESS, FAIL and FAIL2. FAIL2 has its
	 * own key, Constants.6, so its text can differ from FAIL.
	 */
	public static final String DELETEFILE_START = Messages.getString("Constants.2");
	public static final String DELETEFILE_MESSAGE = Messages.getString("Constants.3");
	public static final String DELETEFILE_SUCCESS = Messages.getString("Constants.4");
	public static final String DELETEFILE_FAIL = Messages.getString("Constants.5");
	public static final String DELETEFILE_FAIL2 = Messages.getString("Constants.6");
	/**
	 * ADDAPACHETOGROUP texts span keys 7 to 14. Besides the add-user START, START2, SUCCESS and
	 * FAIL, the group holds a START and FAIL pair for the manual conf directory step, then FAIL
	 * before SUCCESS for reading the conf file.
	 */
	public static final String ADDAPACHETOGROUP_ADDUSER_START = Messages.getString("Constants.7");
	public static final String ADDAPACHETOGROUP_ADDUSER_START2 = Messages.getString("Constants.8");
	public static final String ADDAPACHETOGROUP_ADDUSER_SUCCESS = Messages.getString("Constants.9");
	public static final String ADDAPACHETOGROUP_ADDUSER_FAIL = Messages.getString("Constants.10");
	public static final String ADDAPACHETOGROUP_ADDUSER_MANUAL_GETCONFDIR_START = Messages.getString("Constants.11");
	public static final String ADDAPACHETOGROUP_ADDUSER_MANUAL_GETCONFDIR_FAIL = Messages.getString("Constants.12");
	public static final String ADDAPACHETOGROUP_READCONFFILE_FAIL = Messages.getString("Constants.13");
	public static final String ADDAPACHETOGROUP_READCONFFILE_SUCCESS = Messages.getString("Constants.14");
	/**
	 * CHANGEDOCROOT texts span keys 15 to 35. They end with four REVERT SUCCESS texts, for
	 * webroot, permissions, users and reference, at keys 32 to 35.
	 */
	public static final String CHANGEDOCROOT_START = Messages.getString("Constants.15");
	public static final String CHANGEDOCROOT_FAIL = Messages.getString("Constants.16");
	public static final String CHANGEDOCROOT_CHECKWEBROOT_START = Messages.getString("Constants.17");
	public static final String CHANGEDOCROOT_CHECKWEBROOT_SUCCESS = Messages.getString("Constants.18");
	public static final String CHANGEDOCROOT_GETWEBROOT_START = Messages.getString("Constants.19");
	public static final String CHANGEDOCROOT_GETWEBROOT_FAIL = Messages.getString("Constants.20");
	public static final String CHANGEDOCROOT_GETWEBROOT_MESSAGE = Messages.getString("Constants.21");
	public static final String CHANGEDOCROOT_GETWEBROOT_SUCCESS = Messages.getString("Constants.22");
	public static final String CHANGEDOCROOT_CHANGEWEBROOT_FAIL = Messages.getString("Constants.23");
	public static final String CHANGEDOCROOT_CHANGEWEBROOT_SUCCESS = Messages.getString("Constants.24");
	public static final String CHANGEDOCROOT_CHANGEPERM_START = Messages.getString("Constants.25");
	public static final String CHANGEDOCROOT_CHANGEPERM_MESSAGE = Messages.getString("Constants.26");
	public static final String CHANGEDOCROOT_CHANGEPERM_MESSAGE2 = Messages.getString("Constants.27");
	public static final String CHANGEDOCROOT_CHANGEPERM_SUCCESS = Messages.getString("Constants.28");
	public static final String CHANGEDOCROOT_CHANGEPERM_SUCCESS2 = Messages.getString("Constants.29");
	public static final String CHANGEDOCROOT_CHANGEPERM_FAIL = Messages.getString("Constants.30");
	public static final String CHANGEDOCROOT_CHANGEPERM_FAIL2 = Messages.getString("Constants.31");
	public static final String CHANGEDOCROOT_REVERT_WEBROOT_SUCCESS = Messages.getString("Constants.32");
	public static final String CHANGEDOCROOT_REVERT_PERMISSIONS_SUCCESS = Messages.getString("Constants.33");
	public static final String CHANGEDOCROOT_REVERT_USERS_SUCCESS = Messages.getString("Constants.34");
	public static final String CHANGEDOCROOT_REVERT_REFERENCE_SUCCESS = Messages.getString("Constants.35");
	/**
	 * CHANGEWEBROOTPERM texts span keys 36 to 59, with subgroups for the upload directory,
	 * SEENABLED, restoring and backing up permissions, and exe permissions. The subgroups do not
	 * share one order: RESTOREPERM puts FAIL and FAIL2 at 49 and 50 before SUCCESS at 51, while
	 * BACKUP puts SUCCESS at 53 before FAIL at 54.
	 */
	public static final String CHANGEWEBROOTPERM_START = Messages.getString("Constants.36");
	public static final String CHANGEWEBROOTPERM_FAIL = Messages.getString("Constants.37");
	public static final String CHANGEWEBROOTPERM_SUCCESS = Messages.getString("Constants.38");
	public static final String CHANGEWEBROOTPERM_UPLOADDIR_START = Messages.getString("Constants.39");
	public static final String CHANGEWEBROOTPERM_UPLOADDIR_FAIL = Messages.getString("Constants.40");
	public static final String CHANGEWEBROOTPERM_UPLOADDIR_SUCCESS = Messages.getString("Constants.41");
	public static final String CHANGEWEBROOTPERM_UPLOADDIR_SUCCESS2 = Messages.getString("Constants.42");
	public static final String CHANGEWEBROOTPERM_SEENABLED_START = Messages.getString("Constants.43");
	public static final String CHANGEWEBROOTPERM_SEENABLED_SUCCESS = Messages.getString("Constants.44");
	public static final String CHANGEWEBROOTPERM_SEENABLED_SUCCESS2 = Messages.getString("Constants.45");
	public static final String CHANGEWEBROOTPERM_SEENABLED_CHANGEPERM_SUCCESS = Messages.getString("Constants.46");
	public static final String CHANGEWEBROOTPERM_SEENABLED_CHANGEPERM_FAIL = Messages.getString("Constants.47");
	public static final String CHANGEWEBROOTPERM_RESTOREPERM_START = Messages.getString("Constants.48");
	public static final String CHANGEWEBROOTPERM_RESTOREPERM_FAIL = Messages.getString("Constants.49");
	public static final String CHANGEWEBROOTPERM_RESTOREPERM_FAIL2 = Messages.getString("Constants.50");
	public static final String CHANGEWEBROOTPERM_RESTOREPERM_SUCCESS = Messages.getString("Constants.51");
	public static final String CHANGEWEBROOTPERM_BACKUP_START = Messages.getString("Constants.52");
	public static final String CHANGEWEBROOTPERM_BACKUP_SUCCESS = Messages.getString("Constants.53");
	public static final String CHANGEWEBROOTPERM_BACKUP_FAIL = Messages.getString("Constants.54");
	public static final String CHANGEWEBROOTPERM_BACKUP_UPLOADDIR_SUCCESS = Messages.getString("Constants.55");
	public static final String CHANGEWEBROOTPERM_BACKUP_UPLOADDIR_FAIL = Messages.getString("Constants.56");
	public static final String CHANGEWEBROOTPERM_GIVEEXEPERM_START = Messages.getString("Constants.57");
	public static final String CHANGEWEBROOTPERM_GIVEEXEPERM_SUCCESS = Messages.getString("Constants.58");
	public static final String CHANGEWEBROOTPERM_GIVEEXEPERM_FAIL = Messages.getString("Constants.59");
	/**
	 * From here most LOCKDOWNAPACHE steps take three consecutive keys in the order START, FAIL,
	 * SUCCESS. For example, CREATEUSER has 60, 61 and 62, and CHECKSECUREPROFILE has 63, 64 and
	 * 65.
	 */
	public static final String LOCKDOWNAPACHE_CREATEUSER_START = Messages.getString("Constants.60");
	public static final String LOCKDOWNAPACHE_CREATEUSER_FAIL = Messages.getString("Constants.61");
	public static final String LOCKDOWNAPACHE_CREATEUSER_SUCCESS = Messages.getString("Constants.62");
	public static final String LOCKDOWNAPACHE_CHECKSECUREPROFILE_START = Messages.getString("Constants.63");
	public static final String LOCKDOWNAPACHE_CHECKSECUREPROFILE_FAIL = Messages.getString("Constants.64");
	public static final String LOCKDOWNAPACHE_CHECKSECUREPROFILE_SUCCESS = Messages.getString("Constants.65");
	public static final String LOCKDOWNAPACHE_UPDATECF_START = Messages.getString("Constants.66");
	public static final String LOCKDOWNAPACHE_UPDATECF_FAIL = Messages.getString("Constants.67");
	public static final String LOCKDOWNAPACHE_UPDATECF_SUCCESS = Messages.getString("Constants.68");
	public static final String LOCKDOWNAPACHE_CHANGECFADMIN_START = Messages.getString("Constants.69");
	public static final String LOCKDOWNAPACHE_CHANGECFADMIN_FAIL = Messages.getString("Constants.70");
	public static final String LOCKDOWNAPACHE_CHANGECFADMIN_SUCCESS = Messages.getString("Constants.71");
	public static final String LOCKDOWNAPACHE_CHANGEFILEPERMCF_START = Messages.getString("Constants.72");
	public static final String LOCKDOWNAPACHE_CHANGEFILEPERMCF_FAIL = Messages.getString("Constants.73");
	public static final String LOCKDOWNAPACHE_CHANGEFILEPERMCF_SUCCESS = Messages.getString("Constants.74");
	public static final String LOCKDOWNAPACHE_CHANGERUNTIMEUSER_START = Messages.getString("Constants.75");
	public static final String LOCKDOWNAPACHE_CHANGERUNTIMEUSER_FAIL = Messages.getString("Constants.76");
	public static final String LOCKDOWNAPACHE_CHANGERUNTIMEUSER_SUCCESS = Messages.getString("Constants.77");
	/**
	 * FINDAPACHEBINPATH breaks the three-key pattern. START is at 78, four MESSAGE texts are at 79
	 * to 82, and SUCCESS at 83 comes before FAIL at 84 and FAIL2 at 85, eight keys in all.
	 */
	public static final String LOCKDOWNAPACHE_FINDAPACHEBINPATH_START = Messages.getString("Constants.78");
	public static final String LOCKDOWNAPACHE_FINDAPACHEBINPATH_MESSAGE1 = Messages.getString("Constants.79");
	public static final String LOCKDOWNAPACHE_FINDAPACHEBINPATH_MESSAGE2 = Messages.getString("Constants.80");
	public static final String LOCKDOWNAPACHE_FINDAPACHEBINPATH_MESSAGE3 = Messages.getString("Constants.81");
	public static final String LOCKDOWNAPACHE_FINDAPACHEBINPATH_MESSAGE4 = Messages.getString("Constants.82");
	public static final String LOCKDOWNAPACHE_FINDAPACHEBINPATH_SUCCESS = Messages.getString("Constants.83");
	public static final String LOCKDOWNAPACHE_FINDAPACHEBINPATH_FAIL = Messages.getString("Constants.84");
	public static final String LOCKDOWNAPACHE_FINDAPACHEBINPATH_FAIL2 = Messages.getString("Constants.85");
	/**
	 * The START, FAIL, SUCCESS triple resumes here at keys 86, 87 and 88. It runs unbroken through
	 * GIVEXEPERM at 122 to 124.
	 */
	public static final String LOCKDOWNAPACHE_FINDAPACHEVERSION_START = Messages.getString("Constants.86");
	public static final String LOCKDOWNAPACHE_FINDAPACHEVERSION_FAIL = Messages.getString("Constants.87");
	public static final String LOCKDOWNAPACHE_FINDAPACHEVERSION_SUCCESS = Messages.getString("Constants.88");
	public static final String LOCKDOWNAPACHE_ADDAPACHETOGROUP_START = Messages.getString("Constants.89");
	public static final String LOCKDOWNAPACHE_ADDAPACHETOGROUP_FAIL = Messages.getString("Constants.90");
	public static final String LOCKDOWNAPACHE_ADDAPACHETOGROUP_SUCCESS = Messages.getString("Constants.91");
	public static final String LOCKDOWNAPACHE_CHANGEFILEPERMWEBROOT_START = Messages.getString("Constants.92");
	public static final String LOCKDOWNAPACHE_CHANGEFILEPERMWEBROOT_FAIL = Messages.getString("Constants.93");
	public static final String LOCKDOWNAPACHE_CHANGEFILEPERMWEBROOT_SUCCESS = Messages.getString("Constants.94");
	public static final String LOCKDOWNAPACHE_CHANGEDOCROOT_START = Messages.getString("Constants.95");
	public static final String LOCKDOWNAPACHE_CHANGEDOCROOT_FAIL = Messages.getString("Constants.96");
	public static final String LOCKDOWNAPACHE_CHANGEDOCROOT_SUCCESS = Messages.getString("Constants.97");
	public static final String LOCKDOWNAPACHE_BLOCKURIS_START = Messages.getString("Constants.98");
	public static final String LOCKDOWNAPACHE_BLOCKURIS_FAIL = Messages.getString("Constants.99");
	public static final String LOCKDOWNAPACHE_BLOCKURIS_SUCCESS = Messages.getString("Constants.100");
	public static final String LOCKDOWNAPACHE_ADDCONNECTOR_START = Messages.getString("Constants.101");
	public static final String LOCKDOWNAPACHE_ADDCONNECTOR_FAIL = Messages.getString("Constants.102");
	public static final String LOCKDOWNAPACHE_ADDCONNECTOR_SUCCESS = Messages.getString("Constants.103");
	public static final String LOCKDOWNAPACHE_CONFIGURECONNECTOR_START = Messages.getString("Constants.104");
	public static final String LOCKDOWNAPACHE_CONFIGURECONNECTOR_FAIL = Messages.getString("Constants.105");
	public static final String LOCKDOWNAPACHE_CONFIGURECONNECTOR_SUCCESS = Messages.getString("Constants.106");
	public static final String LOCKDOWNAPACHE_CONFIGURECFSCRIPTSALIAS_START = Messages.getString("Constants.107");
	public static final String LOCKDOWNAPACHE_CONFIGURECFSCRIPTSALIAS_FAIL = Messages.getString("Constants.108");
	public static final String LOCKDOWNAPACHE_CONFIGURECFSCRIPTSALIAS_SUCCESS = Messages.getString("Constants.109");
	public static final String LOCKDOWNAPACHE_ENABLEAUDITING_START = Messages.getString("Constants.110");
	public static final String LOCKDOWNAPACHE_ENABLEAUDITING_FAIL = Messages.getString("Constants.111");
	public static final String LOCKDOWNAPACHE_ENABLEAUDITING_SUCCESS = Messages.getString("Constants.112");
	public static final String LOCKDOWNAPACHE_ADDUMASK_START = Messages.getString("Constants.113");
	public static final String LOCKDOWNAPACHE_ADDUMASK_FAIL = Messages.getString("Constants.114");
	public static final String LOCKDOWNAPACHE_ADDUMASK_SUCCESS = Messages.getString("Constants.115");
	public static final String LOCKDOWNAPACHE_MAKECHCONLABEL_START = Messages.getString("Constants.116");
	public static final String LOCKDOWNAPACHE_MAKECHCONLABEL_FAIL = Messages.getString("Constants.117");
	public static final String LOCKDOWNAPACHE_MAKECHCONLABEL_SUCCESS = Messages.getString("Constants.118");
	public static final String LOCKDOWNAPACHE_ADDCONNECTORSHAREDSECRET_START = Messages.getString("Constants.119");
	public static final String LOCKDOWNAPACHE_ADDCONNECTORSHAREDSECRET_FAIL = Messages.getString("Constants.120");
	public static final String LOCKDOWNAPACHE_ADDCONNECTORSHAREDSECRET_SUCCESS = Messages.getString("Constants.121");
	public static final String LOCKDOWNAPACHE_GIVEXEPERM_START = Messages.getString("Constants.122");
	public static final String LOCKDOWNAPACHE_GIVEXEPERM_FAIL = Messages.getString("Constants.123");
	public static final String LOCKDOWNAPACHE_GIVEXEPERM_SUCCESS = Messages.getString("Constants.124");
	/**
	 * This is the one LOCKDOWNAPACHE text without START or FAIL partners, and it holds the highest
	 * key, Constants.125.
	 */
	public static final String LOCKDOWNAPACHE_SUCCESS = Messages.getString("Constants.125");

	
	
	/**
	 * These three are initialized with string literals, so Java treats them as compile-time
	 * constants. Other classes get the text copied in when they are compiled, so reading these
	 * fields neither initializes this class nor calls Messages. Changing one requires recompiling
	 * every class that uses it.
	 */
	public static final String LOCKDOWNAPACHE_CHECKSEENABLED_CHECK1 = "SELinux status:";
	/**
	 * Neither "enabled" nor "disabled" is a substring of the other, so text that contains one of
	 * these words does not also contain the other.
	 */
	public static final String LOCKDOWNAPACHE_CHECKSEENABLED_CHECK2 = "enabled";
	public static final String LOCKDOWNAPACHE_CHECKSEENABLED_CHECK3 = "disabled";
}
