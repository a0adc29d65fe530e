/*
 * Declares the installer setting names as plain enum constants, with no fields or methods of their
 * own.
 */
package com.adobe.coldfusion.lockdown.core.linux;

public enum InstallerProperties {
	newUser, webserverconfdirectory, systemUsername, systemGroup, systemPassword, apacheUsername, apacheGroup,
	apachePassword, adminUsername, adminPassword, adminPort, systemAdmin, ipAddresses,

	updateCForNot, updateType, updateJarLocation,

	webserverbindirectoryprovided, webserverbindirectory, webroot, fileUploads, uploadLocation, cfwebroot,cfscripts_alias;
}
