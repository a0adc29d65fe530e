/*
 * Inherits everything from the Linux class; the constructor only forwards homeDir, so
 * oldconfig.xml is read from that same folder.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.osx;

/**
 * The cfscripts alias is undone the same way on every Unix; see the Linux class.
 */
public class UninstallCFScriptsAlias extends com.adobe.coldfusion.lockdown.uninstall.apache.linux.UninstallCFScriptsAlias {

	public UninstallCFScriptsAlias(String homeDir) {
		super(homeDir);
	}
}
