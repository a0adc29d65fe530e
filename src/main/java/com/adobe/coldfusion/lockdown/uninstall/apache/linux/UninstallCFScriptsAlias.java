/*
 * Reverses the cfscripts alias set up by ConfigureCFScriptsAlias, using oldconfig.xml in the
 * lockdown home for the saved alias name. The two methods are independent: one edits server.xml,
 * the other calls the admin service, and each reports its own outcome through its boolean.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.linux;

import com.adobe.coldfusion.lockdown.apache.core.ConfigureCFScriptsAlias;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.utils.IALog;

import java.io.File;

/**
 * Undoes ConfigureCFScriptsAlias: takes its Context out of server.xml and sets the old
 * CFFormScriptSrc again.
 */
public class UninstallCFScriptsAlias {

	private String HOME;
	private String PROPERTIES_FILE;
	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

	public UninstallCFScriptsAlias(String homeDir) {
		HOME = homeDir;
		// oldconfig.xml sits directly in the home folder, for example
		// /opt/lockdown/cfusion/oldconfig.xml for that home.
		PROPERTIES_FILE = HOME + File.separator + "oldconfig.xml";
	}

	/**
	 * Takes the Context out of server.xml. The owner, group and permissions ConfigureCFScriptsAlias
	 * saved are those after the CF directory permissions step; the uninstall has already put the
	 * paths back to their state before the lockdown, so they are not set again here.
	 */
	public boolean restoreCFScriptsAliasChanges(String cfPath) {
		// The alias name comes from the key cfscriptsaliasname; the success text is logged
		// whatever removeContextFromServerXml returns, so callers must go by the returned flag.
		String aliasName = readWritePropertiesFile.readPropertiesFile("cfscriptsaliasname", PROPERTIES_FILE);
		boolean restored = new ConfigureCFScriptsAlias(HOME).removeContextFromServerXml(cfPath, aliasName);
		IALog.log(Constants.CFSCRIPTSALIAS_SUCCESS);
		return restored;
	}

	/**
	 * Sets CFFormScriptSrc back to oldSource through the admin service. Nothing is sent when no
	 * old source was saved ("none" or "NA"), since that text would become the new source.
	 */
	public boolean revertCFScriptsSource(String adminUsername, String adminPassword, String adminPort, String oldSource) {
		// The null test comes first so contentEquals is never called on null; false here also
		// means no request was made, for example when oldSource is NA.
		if (oldSource == null || oldSource.contentEquals("none") || oldSource.contentEquals("NA")) {
			return false;
		}
		// The argument order differs from this method's own: port comes before password.
		return new ConfigureCFScriptsAlias(HOME).removeContextFromAdmin(oldSource, adminUsername, adminPort, adminPassword);
	}
}
