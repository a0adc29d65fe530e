/*
 * Collects the user-facing message strings for the IIS lockdown steps into static fields, each
 * filled by calling Messages.getString with a key of the form "Constants.N". The fields are
 * assigned during class initialization in declaration order, so the first reference to any field
 * runs all 188 lookups at once, from "Constants.0" through "Constants.187". Other classes read
 * these fields directly rather than handling keys, which keeps every key string in this one file.
 * Each value comes from a method call, so none is a compile-time constant: callers read the value
 * at runtime instead of an inlined copy, and changing a message needs no recompilation of the
 * classes that use it.
 */
package com.adobe.coldfusion.lockdown.iis;

/**
 * The class declares no constructor, so Java supplies a public no-argument one; an instance
 * carries nothing, because every field is static and all access goes through the class name.
 */
public class Constants {
	
    /**
     * Keys follow declaration order: this field reads "Constants.0", the next reads "Constants.1",
     * and so on, one key per field. The key string, not the field name, selects the text, so
     * renaming a field leaves its message unchanged, while editing a key changes which entry is
     * read. The JVM runs this initialization once, under its class-initialization lock, so other
     * threads see the final fields fully assigned. If a lookup throws here, initialization fails
     * with ExceptionInInitializerError, and any later reference to Constants raises
     * NoClassDefFoundError. The trailing //$NON-NLS-1$ marker tells IDE externalization tooling
     * that the key literal itself is not text to translate.
     */
    public final static String DELETEFILE_START = Messages.getString("Constants.0"); //$NON-NLS-1$
    public final static String DELETEFILE_MESSAGE = Messages.getString("Constants.1"); //$NON-NLS-1$
    public final static String DELETEFILE_SUCCESS = Messages.getString("Constants.2"); //$NON-NLS-1$
    public final static String DELETEFILE_FAIL = Messages.getString("Constants.3"); //$NON-NLS-1$
    public final static String DELETEFILE_FAIL2 = Messages.getString("Constants.4"); //$NON-NLS-1$
    
    /**
     * Directory-deletion messages use keys "Constants.5" through "Constants.9" and repeat the
     * START, MESSAGE, SUCCESS, FAIL, FAIL2 suffix set of the file-deletion block above, so the two
     * blocks line up field for field.
     */
    public final static String DELETEDIR_START = Messages.getString("Constants.5"); //$NON-NLS-1$
    public final static String DELETEDIR_MESSAGE = Messages.getString("Constants.6"); //$NON-NLS-1$
    public final static String DELETEDIR_SUCCESS = Messages.getString("Constants.7"); //$NON-NLS-1$
    public final static String DELETEDIR_FAIL = Messages.getString("Constants.8"); //$NON-NLS-1$
    public final static String DELETEDIR_FAIL2 = Messages.getString("Constants.9"); //$NON-NLS-1$

    /**
     * These two read "Constants.10" and "Constants.11". They are separate fields from
     * DELETEDIR_SUCCESS and DELETEDIR_FAIL and read separate keys, so changing the text of one
     * pair leaves the other pair as it was.
     */
    public final static String DIRECTORY_DELETE_SUCCESS = Messages.getString("Constants.10"); //$NON-NLS-1$
    public final static String DIRECTORY_DELETE_FAIL = Messages.getString("Constants.11"); //$NON-NLS-1$

    /**
     * Backup-cleanup messages take keys "Constants.12" to "Constants.15". NOT_FOUND is its own
     * field apart from FAIL, so a missing backup and a failed removal can carry different text.
     * FILE_DELETE_SUCCESS, declared just after, reads "Constants.16", while its FILE_DELETE_FAIL
     * partner is declared much further down and reads "Constants.54".
     */
    public final static String BACKUP_DELETE_START = Messages.getString("Constants.12"); //$NON-NLS-1$
    public final static String BACKUP_DELETE_SUCCESS = Messages.getString("Constants.13"); //$NON-NLS-1$
    public final static String BACKUP_DELETE_FAIL = Messages.getString("Constants.14"); //$NON-NLS-1$
    public final static String BACKUP_DELETE_NOT_FOUND = Messages.getString("Constants.15"); //$NON-NLS-1$
    public final static String FILE_DELETE_SUCCESS = Messages.getString("Constants.16"); //$NON-NLS-1$
    
    /**
     * Unlike every other field in this class, this one is not final. Any code that can see it may
     * assign a new string, and readers get whatever was stored last, not necessarily the text
     * loaded from "Constants.17" at class initialization.
     */
    public static String READ_BACKUP_TO_RESTORE = Messages.getString("Constants.17"); //$NON-NLS-1$

    /**
     * Application-pool messages occupy the contiguous keys "Constants.18" through "Constants.41".
     * Numbered suffixes are distinct fields with distinct keys. For example,
     * APPLICATIONPOOL_BACKUP_SUCCESS reads "Constants.20", SUCCESS1 reads "Constants.21" and
     * SUCCESS2 reads "Constants.22".
     */
    public final static String APPLICATIONPOOL_START = Messages.getString("Constants.18"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_BACKUP_START = Messages.getString("Constants.19"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_BACKUP_SUCCESS = Messages.getString("Constants.20"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_BACKUP_SUCCESS1 = Messages.getString("Constants.21"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_BACKUP_SUCCESS2 = Messages.getString("Constants.22"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_BACKUP_FAIL = Messages.getString("Constants.23"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_BACKUP_FAIL1 = Messages.getString("Constants.24"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_BACKUP_MESSAGE = Messages.getString("Constants.25"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_CHANGEAPPPOOLIDENTITY_START = Messages.getString("Constants.26"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_CHANGEAPPPOOLIDENTITY_SUCCESS = Messages.getString("Constants.27"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_CHANGEAPPPOOLIDENTITY_FAIL = Messages.getString("Constants.28"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_CHANGEDOTNET_START = Messages.getString("Constants.29"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_CHANGEDOTNET_SUCCESS = Messages.getString("Constants.30"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_CHANGEDOTNET_FAIL = Messages.getString("Constants.31"); //$NON-NLS-1$
    /**
     * The GETAPPPOOLNAMES fields span "Constants.32" to "Constants.41". Suffix numbers do not
     * follow key order here: FAIL and FAIL1 read 36 and 37, then MESSAGE and MESSAGE1 read 38 and
     * 39, and only after them FAIL2 and FAIL3 read 40 and 41.
     */
    public final static String APPLICATIONPOOL_GETAPPPOOLNAMES_START = Messages.getString("Constants.32"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_GETAPPPOOLNAMES_SUCCESS = Messages.getString("Constants.33"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_GETAPPPOOLNAMES_SUCCESS1 = Messages.getString("Constants.34"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_GETAPPPOOLNAMES_SUCCESS2 = Messages.getString("Constants.35"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_GETAPPPOOLNAMES_FAIL = Messages.getString("Constants.36"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_GETAPPPOOLNAMES_FAIL1 = Messages.getString("Constants.37"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_GETAPPPOOLNAMES_MESSAGE = Messages.getString("Constants.38"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_GETAPPPOOLNAMES_MESSAGE1 = Messages.getString("Constants.39"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_GETAPPPOOLNAMES_FAIL2 = Messages.getString("Constants.40"); //$NON-NLS-1$
    public final static String APPLICATIONPOOL_GETAPPPOOLNAMES_FAIL3 = Messages.getString("Constants.41"); //$NON-NLS-1$
    /**
     * Rollback messages for the application-pool changes use keys "Constants.42" to
     * "Constants.53", grouped in four START, SUCCESS, FAIL triples: managed runtime version (42 to
     * 44), identity type (45 to 47), pool deletion (48 to 50) and backup deletion (51 to 53).
     */
    public final static String ROLLBACK_APPLICATIONPOOL_MANAGEDRUNTIMEVERSION_START = Messages.getString("Constants.42"); //$NON-NLS-1$
    public final static String ROLLBACK_APPLICATIONPOOL_MANAGEDRUNTIMEVERSION_SUCCESS = Messages.getString("Constants.43"); //$NON-NLS-1$
    public final static String ROLLBACK_APPLICATIONPOOL_MANAGEDRUNTIMEVERSION_FAIL = Messages.getString("Constants.44"); //$NON-NLS-1$
    public final static String ROLLBACK_APPLICATIONPOOL_IDENTITYTYPE_START = Messages.getString("Constants.45"); //$NON-NLS-1$
    public final static String ROLLBACK_APPLICATIONPOOL_IDENTITYTYPE_SUCCESS = Messages.getString("Constants.46"); //$NON-NLS-1$
    public final static String ROLLBACK_APPLICATIONPOOL_IDENTITYTYPE_FAIL = Messages.getString("Constants.47"); //$NON-NLS-1$
    public final static String ROLLBACK_APPLICATIONPOOL_DELETEAPPPOOL_START = Messages.getString("Constants.48"); //$NON-NLS-1$
    public final static String ROLLBACK_APPLICATIONPOOL_DELETEAPPPOOL_SUCCESS = Messages.getString("Constants.49"); //$NON-NLS-1$
    public final static String ROLLBACK_APPLICATIONPOOL_DELETEAPPPOOL_FAIL = Messages.getString("Constants.50"); //$NON-NLS-1$
    public final static String ROLLBACK_APPLICATIONPOOL_DELETEBACKUP_START = Messages.getString("Constants.51"); //$NON-NLS-1$
    public final static String ROLLBACK_APPLICATIONPOOL_DELETEBACKUP_SUCCESS = Messages.getString("Constants.52"); //$NON-NLS-1$
    public final static String ROLLBACK_APPLICATIONPOOL_DELETEBACKUP_FAIL = Messages.getString("Constants.53"); //$NON-NLS-1$
    /**
     * Despite its general name, this field is declared after the application-pool rollback block
     * and so takes the next key in sequence, "Constants.54". Its success counterpart
     * FILE_DELETE_SUCCESS reads "Constants.16".
     */
    public final static String FILE_DELETE_FAIL = Messages.getString("Constants.54"); //$NON-NLS-1$

    /**
     * Authentication messages take keys "Constants.55" to "Constants.70". The general set comes
     * first, in the order START (55), MESSAGE (56), FAIL (57), SUCCESS (58). After it come
     * AUTHENTICATEUSER (59 to 63), BACKUP (64 to 68) and CHECKAUTH (69 and 70).
     */
    public final static String AUTHENTICATION_START = Messages.getString("Constants.55"); //$NON-NLS-1$
    public final static String AUTHENTICATION_MESSAGE = Messages.getString("Constants.56"); //$NON-NLS-1$
    public final static String AUTHENTICATION_FAIL = Messages.getString("Constants.57"); //$NON-NLS-1$
    public final static String AUTHENTICATION_SUCCESS = Messages.getString("Constants.58"); //$NON-NLS-1$
    public final static String AUTHENTICATION_AUTHENTICATEUSER_START = Messages.getString("Constants.59"); //$NON-NLS-1$
    public final static String AUTHENTICATION_AUTHENTICATEUSER_SUCCESS = Messages.getString("Constants.60"); //$NON-NLS-1$
    public final static String AUTHENTICATION_AUTHENTICATEUSER_SUCCESS1 = Messages.getString("Constants.61"); //$NON-NLS-1$
    public final static String AUTHENTICATION_AUTHENTICATEUSER_SUCCESS2 = Messages.getString("Constants.62"); //$NON-NLS-1$
    public final static String AUTHENTICATION_AUTHENTICATEUSER_FAIL = Messages.getString("Constants.63"); //$NON-NLS-1$
    public final static String AUTHENTICATION_BACKUP_START = Messages.getString("Constants.64"); //$NON-NLS-1$
    public final static String AUTHENTICATION_BACKUP_SUCCESS = Messages.getString("Constants.65"); //$NON-NLS-1$
    public final static String AUTHENTICATION_BACKUP_SUCCESS1 = Messages.getString("Constants.66"); //$NON-NLS-1$
    public final static String AUTHENTICATION_BACKUP_SUCCESS2 = Messages.getString("Constants.67"); //$NON-NLS-1$
    public final static String AUTHENTICATION_BACKUP_FAIL = Messages.getString("Constants.68"); //$NON-NLS-1$
    public final static String AUTHENTICATION_CHECKAUTH_SUCCESS = Messages.getString("Constants.69"); //$NON-NLS-1$
    public final static String AUTHENTICATION_CHECKAUTH_FAIL = Messages.getString("Constants.70"); //$NON-NLS-1$
    /**
     * Authentication rollback reads "Constants.71" to "Constants.79". UNINSTALL declares only
     * START (71) and FAIL (72), and DELETEBACKUP only START (76) and SUCCESS (77). The last two,
     * DISABLE (78) and CHANGE_USERNAME (79), carry no START, SUCCESS or FAIL suffix.
     */
    public final static String ROLLBACK_AUTHENTICATION_UNINSTALL_START = Messages.getString("Constants.71"); //$NON-NLS-1$
    public final static String ROLLBACK_AUTHENTICATION_UNINSTALL_FAIL = Messages.getString("Constants.72"); //$NON-NLS-1$
    public final static String ROLLBACK_AUTHENTICATION_RESTORE_START = Messages.getString("Constants.73"); //$NON-NLS-1$
    public final static String ROLLBACK_AUTHENTICATION_RESTORE_SUCCESS = Messages.getString("Constants.74"); //$NON-NLS-1$
    public final static String ROLLBACK_AUTHENTICATION_RESTORE_FAIL = Messages.getString("Constants.75"); //$NON-NLS-1$
    public final static String ROLLBACK_AUTHENTICATION_DELETEBACKUP_START = Messages.getString("Constants.76"); //$NON-NLS-1$
    public final static String ROLLBACK_AUTHENTICATION_DELETEBACKUP_SUCCESS = Messages.getString("Constants.77"); //$NON-NLS-1$
    public final static String ROLLBACK_AUTHENTICATION_DISABLE = Messages.getString("Constants.78"); //$NON-NLS-1$
    public final static String ROLLBACK_AUTHENTICATION_CHANGE_USERNAME = Messages.getString("Constants.79"); //$NON-NLS-1$

    /**
     * X-Powered header messages read "Constants.80" to "Constants.88": the plain START at 80,
     * REMOVEHEADER at 81 to 83, CHECKHEADER at 84 to 87 and XPOWERED_BACKUP_SUCCESS at 88.
     */
    public final static String XPOWERED_START = Messages.getString("Constants.80"); //$NON-NLS-1$
    public final static String XPOWERED_REMOVEHEADER_START = Messages.getString("Constants.81"); //$NON-NLS-1$
    public final static String XPOWERED_REMOVEHEADER_SUCCESS = Messages.getString("Constants.82"); //$NON-NLS-1$
    public final static String XPOWERED_REMOVEHEADER_FAIL = Messages.getString("Constants.83"); //$NON-NLS-1$
    public final static String XPOWERED_CHECKHEADER_START = Messages.getString("Constants.84"); //$NON-NLS-1$
    public final static String XPOWERED_CHECKHEADER_SUCCESS = Messages.getString("Constants.85"); //$NON-NLS-1$
    public final static String XPOWERED_CHECKHEADER_SUCCESS1 = Messages.getString("Constants.86"); //$NON-NLS-1$
    public final static String XPOWERED_CHECKHEADER_FAIL = Messages.getString("Constants.87"); //$NON-NLS-1$
    public final static String XPOWERED_BACKUP_SUCCESS = Messages.getString("Constants.88"); //$NON-NLS-1$
    /**
     * Rollback of the header change takes "Constants.89" through "Constants.101". The BACKUP
     * sub-block reads 95 to 98 and the GETOORIGVALUES sub-block reads 99 to 101, which closes the
     * group just before request filtering begins at key 102.
     */
    public final static String ROLLBACK_XPOWERED_START = Messages.getString("Constants.89"); //$NON-NLS-1$
    public final static String ROLLBACK_XPOWERED_MESSAGE = Messages.getString("Constants.90"); //$NON-NLS-1$
    public final static String ROLLBACK_XPOWERED_FAIL = Messages.getString("Constants.91"); //$NON-NLS-1$
    public final static String ROLLBACK_XPOWERED_FAIL2 = Messages.getString("Constants.92"); //$NON-NLS-1$
    public final static String ROLLBACK_XPOWERED_SUCCESS = Messages.getString("Constants.93"); //$NON-NLS-1$
    public final static String ROLLBACK_XPOWERED_SUCCESS2 = Messages.getString("Constants.94"); //$NON-NLS-1$
    public final static String ROLLBACK_XPOWERED_BACKUP_START = Messages.getString("Constants.95"); //$NON-NLS-1$
    public final static String ROLLBACK_XPOWERED_BACKUP_SUCCESS = Messages.getString("Constants.96"); //$NON-NLS-1$
    public final static String ROLLBACK_XPOWERED_BACKUP_SUCCESS2 = Messages.getString("Constants.97"); //$NON-NLS-1$
    public final static String ROLLBACK_XPOWERED_BACKUP_FAIL = Messages.getString("Constants.98"); //$NON-NLS-1$
    public final static String ROLLBACK_XPOWERED_GETOORIGVALUES_START = Messages.getString("Constants.99"); //$NON-NLS-1$
    public final static String ROLLBACK_XPOWERED_GETOORIGVALUES_SUCCESS = Messages.getString("Constants.100"); //$NON-NLS-1$
    public final static String ROLLBACK_XPOWERED_GETOORIGVALUES_MESSAGE = Messages.getString("Constants.101"); //$NON-NLS-1$

    /**
     * Request-filtering messages span "Constants.102" to "Constants.127", the largest single
     * feature block in the class, and it has no plain START field. REVERT (104 and 105), ALLOW
     * (106 and 107) and DENY (108 and 109) each pair a START with one follow-up field.
     */
    public final static String REQUESTFILTERING_MESSAGE = Messages.getString("Constants.102"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_SUCCESS = Messages.getString("Constants.103"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_REVERT_START = Messages.getString("Constants.104"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_REVERT_SUCCESS = Messages.getString("Constants.105"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_ALLOW_START = Messages.getString("Constants.106"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_ALLOW_MESSAGE = Messages.getString("Constants.107"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_DENY_START = Messages.getString("Constants.108"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_DENY_MESSAGE = Messages.getString("Constants.109"); //$NON-NLS-1$
    /**
     * DELETEEXISTING uses "Constants.110" to "Constants.118". The unnumbered MESSAGE reads 111,
     * and the numbered variants MESSAGE2 through MESSAGE6 read 112 through 116, so each variant's
     * key is 110 plus its suffix.
     */
    public final static String REQUESTFILTERING_DELETEEXISTING_START = Messages.getString("Constants.110"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_DELETEEXISTING_MESSAGE = Messages.getString("Constants.111"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_DELETEEXISTING_MESSAGE2 = Messages.getString("Constants.112"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_DELETEEXISTING_MESSAGE3 = Messages.getString("Constants.113"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_DELETEEXISTING_MESSAGE4 = Messages.getString("Constants.114"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_DELETEEXISTING_MESSAGE5 = Messages.getString("Constants.115"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_DELETEEXISTING_MESSAGE6 = Messages.getString("Constants.116"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_DELETEEXISTING_SUCCESS = Messages.getString("Constants.117"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_DELETEEXISTING_FAIL = Messages.getString("Constants.118"); //$NON-NLS-1$
    /**
     * Backup messages for request filtering read "Constants.119" to "Constants.127". The numbered
     * suffixes restart for each kind, so START2 reads 120 while SUCCESS3 reads 125, and a suffix
     * number alone does not locate a key.
     */
    public final static String REQUESTFILTERING_BACKUP_START = Messages.getString("Constants.119"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_BACKUP_START2 = Messages.getString("Constants.120"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_BACKUP_MESSAGE = Messages.getString("Constants.121"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_BACKUP_MESSAGE2 = Messages.getString("Constants.122"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_BACKUP_SUCCESS = Messages.getString("Constants.123"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_BACKUP_SUCCESS2 = Messages.getString("Constants.124"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_BACKUP_SUCCESS3 = Messages.getString("Constants.125"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_BACKUP_FAIL = Messages.getString("Constants.126"); //$NON-NLS-1$
    public final static String REQUESTFILTERING_BACKUP_FAIL2 = Messages.getString("Constants.127"); //$NON-NLS-1$

    /**
     * ISAPI and CGI messages use keys "Constants.128" to "Constants.138". Within FINDFILTERS, FAIL
     * (133) is declared before SUCCESS (134), so the key order here does not match the
     * SUCCESS-then-FAIL order used in the EDITCGI block below.
     */
    public final static String ISAPICGI_START = Messages.getString("Constants.128"); //$NON-NLS-1$
    public final static String ISAPICGI_SUCCESS = Messages.getString("Constants.129"); //$NON-NLS-1$
    public final static String ISAPICGI_FAIL = Messages.getString("Constants.130"); //$NON-NLS-1$
    public final static String ISAPICGI_BACKUP_SUCCESS = Messages.getString("Constants.131"); //$NON-NLS-1$
    public final static String ISAPICGI_BACKUP_SUCCESS2 = Messages.getString("Constants.132"); //$NON-NLS-1$
    public final static String ISAPICGI_FINDFILTERS_FAIL = Messages.getString("Constants.133"); //$NON-NLS-1$
    public final static String ISAPICGI_FINDFILTERS_SUCCESS = Messages.getString("Constants.134"); //$NON-NLS-1$
    public final static String ISAPICGI_EDITCGI_START = Messages.getString("Constants.135"); //$NON-NLS-1$
    public final static String ISAPICGI_EDITCGI_SUCCESS = Messages.getString("Constants.136"); //$NON-NLS-1$
    public final static String ISAPICGI_EDITCGI_SUCCESS2 = Messages.getString("Constants.137"); //$NON-NLS-1$
    public final static String ISAPICGI_EDITCGI_FAIL = Messages.getString("Constants.138"); //$NON-NLS-1$
    /**
     * Rollback of the ISAPI and CGI changes reads "Constants.139" to "Constants.153". After the
     * general START, FAIL and SUCCESS fields come the sub-blocks FINDFILTERS (144 and 145), BACKUP
     * (146 to 149) and RESTORE (150 to 153).
     */
    public final static String ROLLBACK_ISAPICGI_START = Messages.getString("Constants.139"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPICGI_FAIL = Messages.getString("Constants.140"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPICGI_FAIL2 = Messages.getString("Constants.141"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPICGI_SUCCESS = Messages.getString("Constants.142"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPICGI_SUCCESS2 = Messages.getString("Constants.143"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPICGI_FINDFILTERS_SUCCESS = Messages.getString("Constants.144"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPICGI_FINDFILTERS_SUCCESS2 = Messages.getString("Constants.145"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPICGI_BACKUP_START = Messages.getString("Constants.146"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPICGI_BACKUP_SUCCESS = Messages.getString("Constants.147"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPICGI_BACKUP_MESSAGE = Messages.getString("Constants.148"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPICGI_BACKUP_FAIL = Messages.getString("Constants.149"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPICGI_RESTORE_START = Messages.getString("Constants.150"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPICGI_RESTORE_SUCCESS = Messages.getString("Constants.151"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPICGI_RESTORE_SUCCESS2 = Messages.getString("Constants.152"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPICGI_RESTORE_FAIL = Messages.getString("Constants.153"); //$NON-NLS-1$
    
    /**
     * ISAPI filter messages read "Constants.154" to "Constants.167". The general and BACKUP fields
     * take 154 to 159, GETFILTERS takes 160 to 162 and REMOVEFILTERS takes 163 to 167.
     */
    public final static String ISAPIFILTERS_START = Messages.getString("Constants.154"); //$NON-NLS-1$
    public final static String ISAPIFILTERS_SUCCESS = Messages.getString("Constants.155"); //$NON-NLS-1$
    public final static String ISAPIFILTERS_SUCCESS2 = Messages.getString("Constants.156"); //$NON-NLS-1$
    public final static String ISAPIFILTERS_BACKUP_SUCCESS = Messages.getString("Constants.157"); //$NON-NLS-1$
    public final static String ISAPIFILTERS_BACKUP_SUCCESS2 = Messages.getString("Constants.158"); //$NON-NLS-1$
    public final static String ISAPIFILTERS_BACKUP_SUCCESS3 = Messages.getString("Constants.159"); //$NON-NLS-1$
    public final static String ISAPIFILTERS_GETFILTERS_START = Messages.getString("Constants.160"); //$NON-NLS-1$
    public final static String ISAPIFILTERS_GETFILTERS_SUCCESS = Messages.getString("Constants.161"); //$NON-NLS-1$
    public final static String ISAPIFILTERS_GETFILTERS_SUCCESS2 = Messages.getString("Constants.162"); //$NON-NLS-1$
    public final static String ISAPIFILTERS_REMOVEFILTERS_START = Messages.getString("Constants.163"); //$NON-NLS-1$
    public final static String ISAPIFILTERS_REMOVEFILTERS_MESSAGE = Messages.getString("Constants.164"); //$NON-NLS-1$
    public final static String ISAPIFILTERS_REMOVEFILTERS_SUCCESS = Messages.getString("Constants.165"); //$NON-NLS-1$
    public final static String ISAPIFILTERS_REMOVEFILTERS_SUCCESS2 = Messages.getString("Constants.166"); //$NON-NLS-1$
    public final static String ISAPIFILTERS_REMOVEFILTERS_FAIL = Messages.getString("Constants.167"); //$NON-NLS-1$
    /**
     * The ISAPI rollback block is the last group, with keys "Constants.168" to "Constants.187".
     * Its sub-blocks are GETFILTERS (173 to 176), GETFILTERS_WEBSITE (177 to 180), BACKUP (181 to
     * 183) and RESTORE (184 to 187). The general SUCCESS field reads 171 and SUCCESS3 reads 172.
     */
    public final static String ROLLBACK_ISAPI_START = Messages.getString("Constants.168"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPI_FAIL = Messages.getString("Constants.169"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPI_FAIL2 = Messages.getString("Constants.170"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPI_SUCCESS = Messages.getString("Constants.171"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPI_SUCCESS3 = Messages.getString("Constants.172"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPI_GETFILTERS_START = Messages.getString("Constants.173"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPI_GETFILTERS_FAIL = Messages.getString("Constants.174"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPI_GETFILTERS_SUCCESS1 = Messages.getString("Constants.175"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPI_GETFILTERS_SUCCESS2 = Messages.getString("Constants.176"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPI_GETFILTERS_WEBSITE_START = Messages.getString("Constants.177"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPI_GETFILTERS_WEBSITE_FAIL = Messages.getString("Constants.178"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPI_GETFILTERS_WEBSITE_SUCCESS = Messages.getString("Constants.179"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPI_GETFILTERS_WEBSITE_SUCCESS2 = Messages.getString("Constants.180"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPI_BACKUP_SUCCESS = Messages.getString("Constants.181"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPI_BACKUP_SUCCESS2 = Messages.getString("Constants.182"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPI_BACKUP_FAIL = Messages.getString("Constants.183"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPI_RESTORE_START = Messages.getString("Constants.184"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPI_RESTORE_SUCCESS1 = Messages.getString("Constants.185"); //$NON-NLS-1$
    public final static String ROLLBACK_ISAPI_RESTORE_SUCCESS2 = Messages.getString("Constants.186"); //$NON-NLS-1$
    /**
     * This is the final lookup, reading "Constants.187", so a message appended after it would take
     * "Constants.188" to keep the sequence. The compiler does not check that a key exists, so any
     * mismatch between a key here and the entries Messages reads from only surfaces at runtime,
     * when this class is initialized.
     */
    public final static String ROLLBACK_ISAPI_RESTORE_FAIL = Messages.getString("Constants.187"); //$NON-NLS-1$
}
