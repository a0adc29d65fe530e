/*
 * Runs the Windows Apache uninstall in a fixed order: drop the Include from the conf file, remove
 * the cfscripts Context from server.xml, restore CFFormScriptSrc through the admin service, then
 * restart Apache. The restart happens whatever the earlier steps returned, and the returned flag
 * is false if the Include step or the admin step did not succeed.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.win;

import com.adobe.coldfusion.lockdown.apache.core.ApacheBlockURIs;
import com.adobe.coldfusion.lockdown.apache.core.ConfigureCFScriptsAlias;
import com.adobe.coldfusion.lockdown.apache.core.RestartServices;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.utils.IALog;

import java.io.File;

/**
 * Undoes what the Windows Apache lockdown did to Apache's configuration: the Include of
 * cf_lockdown.conf in the conf file, and the cfscripts alias (the server.xml Context and the
 * CFFormScriptSrc setting), then restarts Apache.
 */
public class UninstallApacheDocumentRoot {

	/**
	 * Only removeBlockURICode uses HOME; restoreDocumentRoot takes its own homeDir for the other
	 * steps, so the two must name the same lockdown home for every step to read one oldconfig.xml.
	 */
	private String HOME;

	public UninstallApacheDocumentRoot(String homeDir) {
		HOME = homeDir;
	}

	/**
	 * Takes the Include line ApacheBlockURIs added out of the conf file (the file and the line
	 * are the ones it saved in oldconfig.xml, confFile among them).
	 */
	public boolean removeBlockURICode(String confFile) {
		ApacheBlockURIs apacheBlockURIs = new ApacheBlockURIs(HOME);
		if (apacheBlockURIs.reenableBlockedUri(confFile)) {
			IALog.log(Constants.DOCROOT_CONFREF_SUCCESS);
			return true;
		}
		IALog.log(Constants.DOCROOT_CONFREF_FAIL);
		return false;
	}

	/**
	 * apacheRestartType is the Apache service name, or "manual" when Apache runs without one; then
	 * the binary saved as webserverbindirectory is restarted. oldAliasName is the CFFormScriptSrc
	 * saved before lockdown; with none saved ("none" or "NA") the setting is left alone.
	 */
	public boolean restoreDocumentRoot(String cfPath, String apacheRestartType, String homeDir, String adminUsername,
			String adminPassword, String adminPort, String oldAliasName, String confFile) {
		IALog.log(Constants.DOCROOT_CONF_START);
		// restored starts as the Include result and can later only be turned false, never back to
		// true.
		boolean restored = removeBlockURICode(confFile);

		ConfigureCFScriptsAlias configureCFScriptsAlias = new ConfigureCFScriptsAlias(homeDir);
		// Its return value is not kept, so the outcome of the Context removal leaves restored
		// unchanged.
		configureCFScriptsAlias.removeContextFromServerXml(cfPath, oldAliasName);
		IALog.log(Constants.DOCROOT_CONF_SUCCESS);
		// oldAliasName must not be null, as contentEquals is called on it directly; with none or
		// NA the admin call is skipped but restored is still set false, so a successful Include
		// removal with none saved returns false.
		if (oldAliasName.contentEquals("none") || oldAliasName.contentEquals("NA")
				|| !configureCFScriptsAlias.removeContextFromAdmin(oldAliasName, adminUsername, adminPort, adminPassword)) {
			IALog.log(Constants.DOCROOT_ADMIN_FAIL);
			restored = false;
		}

		RestartServices restartServices = new RestartServices();
		// The match is exact and case-sensitive: Manual would be taken as a service name.
		if (apacheRestartType.contentEquals("manual")) {
			// The Apache bin folder comes from oldconfig.xml under homeDir, key
			// webserverbindirectory.
			String apacheBinPath = new ReadWritePropertiesFile().readPropertiesFile("webserverbindirectory",
					homeDir + File.separator + "oldconfig.xml");
			restartServices.restartApacheWindowsManual(apacheBinPath);
		} else {
			restartServices.restartApacheWindowsUsingServices(apacheRestartType);
		}
		return restored;
	}
}
