/*
 * At install time, creates the folder that the installer variable $USER_MAGIC_FOLDER_2$ resolves
 * to and a backup subfolder inside it, logging the resolved path first.
 */
package com.adobe.ia.action;

import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class InstallDirs extends CustomCodeAction {
    @Override
    public String getInstallStatusMessage() {
        return null;
    }

    @Override
    public String getUninstallStatusMessage() {
        return null;
    }

    /**
     * Uninstall does nothing, so the created folders stay in place.
     */
    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
    }

    public void install(InstallerProxy ip) throws InstallException {
        IALog.installerProxy = installerProxy;
        String lockdownDirPath = installerProxy.substitute("$USER_MAGIC_FOLDER_2$");
        File lockdownDir = new File(lockdownDirPath);
        IALog.log("Path:"+lockdownDirPath);
        File lockdownBackupDir = new File(lockdownDirPath+File.separator+"backup");
        // mkdirs also creates missing parent folders and returns false rather than throwing when
        // the folder already exists, so a rerun does not fail here.
        lockdownDir.mkdirs();
        lockdownBackupDir.mkdirs();
    }
}
