package com.adobe.coldfusion.lockdown.uninstall.apache.linux;

import com.adobe.coldfusion.lockdown.apache.core.ConfigureCFScriptsAlias;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.utils.IALog;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipalLookupService;

/**
 * Undoes ConfigureCFScriptsAlias: puts back the owner, group and permissions it saved in
 * oldconfig.xml, takes its Context out of server.xml and sets the old CFFormScriptSrc again.
 */
public class UninstallCFScriptsAlias {

	private String HOME;
	private String PROPERTIES_FILE;
	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

	public UninstallCFScriptsAlias(String homeDir) {
		HOME = homeDir;
		PROPERTIES_FILE = HOME + File.separator + "oldconfig.xml";
	}

	/**
	 * The paths and keys are the ones ConfigureCFScriptsAlias.takeBackup writes; a path with
	 * nothing saved is left alone.
	 */
	public boolean restoreCFScriptsAliasChanges(String cfPath) {
		String sep = File.separator;
		String[] paths = { cfPath + sep + ".." + sep, cfPath, cfPath + sep + "wwwroot",
				cfPath + sep + "wwwroot" + sep + "cf_scripts" };
		boolean restored = true;
		UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
		for (String path : paths) {
			String owner = readWritePropertiesFile.readPropertiesFile("cfscriptsalias_" + path + "_origOwner", PROPERTIES_FILE);
			String group = readWritePropertiesFile.readPropertiesFile("cfscriptsalias_" + path + "_origGroup", PROPERTIES_FILE);
			String permissions = readWritePropertiesFile.readPropertiesFile("cfscriptsalias_" + path + "_origPermissions", PROPERTIES_FILE);
			if (owner.contentEquals("NA") || group.contentEquals("NA") || permissions.contentEquals("NA")) {
				continue;
			}
			try {
				Path p = Paths.get(path);
				Files.setOwner(p, lookupService.lookupPrincipalByName(owner));
				Files.getFileAttributeView(p, PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS)
						.setGroup(lookupService.lookupPrincipalByGroupName(group));
				Files.setPosixFilePermissions(p, PosixFilePermissions.fromString(permissions));
				IALog.log(Constants.PERMISSIONS_SUCCESS + path);
			} catch (IOException e) {
				e.printStackTrace();
				IALog.log(Constants.PERMISSIONS_FAIL + path);
				restored = false;
			}
		}
		String aliasName = readWritePropertiesFile.readPropertiesFile("cfscriptsaliasname", PROPERTIES_FILE);
		new ConfigureCFScriptsAlias(HOME).removeContextFromServerXml(cfPath, aliasName);
		IALog.log(Constants.CFSCRIPTSALIAS_SUCCESS);
		return restored;
	}

	/**
	 * Sets CFFormScriptSrc back to oldSource through the admin service. Nothing is sent when no
	 * old source was saved ("none" or "NA"), since that text would become the new source.
	 */
	public boolean revertCFScriptsSource(String adminUsername, String adminPassword, String adminPort, String oldSource) {
		if (oldSource == null || oldSource.contentEquals("none") || oldSource.contentEquals("NA")) {
			return false;
		}
		return new ConfigureCFScriptsAlias(HOME).removeContextFromAdmin(oldSource, adminUsername, adminPort, adminPassword);
	}
}
