/*
 * Lists named lockdown configuration steps across users, permissions, services, connectors, IIS
 * and Apache settings. The constants carry no data, and their declaration order fixes ordinal()
 * and values().
 */
package com.adobe.coldfusion.lockdown.core;

public enum State {

	createUser,
	configureWebsiteIIS,
	checkColdfusionInstallationType,
	setupFileSystemPermissionForCF,
	changeRegistryPermissions,
	changeServiceLogonUsersForCF,
	changeServiceLogonUsersForApache,
	configureCFAdminOverHttps,
	addVDIRToIIS,
	addVDIRToCFAdmin,
	removeOldVDIRFromIIS,
	changeCFAdminSettings,
	addConnectorSharedSecretToServerxml,
	addConnectorSharedSecretToWorkersProperties,
	createUserForApache,
	changeDocumentRoot,
	addConnector,
	changeApacheFileSystemPermissions,
	changeApacheWebrootPermissions,
	changeCFSCriptsAliasServerXML,
	changeCFSCriptsAliasAdmin,
	changeRuntimeUser,
	addApacheToGroup, 
	enableAuditing, 
	addUmask, 
	changeShutdownPort, 
	getRequestFilteringData,
	configureApplicationPool, 
	configureAnonymousAuthentication, 
	removeXPoweredByHeader, 
	configureRequestFiltering,
	addISAPICGIRestrictions,
	removeISAPIFilters
	
}
