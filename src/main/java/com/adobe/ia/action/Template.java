/*
 * Skeleton custom action. Install only passes the inherited installerProxy field to IALog;
 * uninstall marks IALog as uninstalling and stores the uninstaller proxy. Both report a 1000 ms
 * time estimate.
 */
package com.adobe.ia.action;

import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class Template extends CustomCodeAction {
    public String getInstallStatusMessage() {
        return null;
    }

    public String getUninstallStatusMessage() {
        return null;
    }

    public long getEstimatedTimeToInstall(InstallerProxy ip) {
        return 1000;
    }

    public long getEstimatedTimeToUninstall(UninstallerProxy ip) {
        return 1000;
    }

    public void install(InstallerProxy ip) throws InstallException {
        // The inherited field is used here, not the ip argument.
        IALog.installerProxy = installerProxy;
    }

    public void uninstall(UninstallerProxy uip) throws InstallException {
        IALog.uninstall = true;
        IALog.unInstallerProxy = uninstallerProxy;
    }
}
