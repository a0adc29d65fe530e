/*
 * Runs at the end of an install: it hands the inherited installerProxy field (not the ip argument)
 * to the shared IALog logger, and if IALog already holds a non-empty log file path it asks
 * CommonUtils to write the collected state logs to that file. Uninstall only switches IALog into
 * uninstall mode and stores the uninstaller proxy.
 */
package com.adobe.ia.action;

import com.adobe.coldfusion.lockdown.utils.CommonUtils;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class InstallComplete extends CustomCodeAction{
    public String getInstallStatusMessage() {
        return null;
    }

    public String getUninstallStatusMessage() {
        return null;
    }

    public long getEstimatedTimeToInstall(InstallerProxy ip) {
        return 30000;
    }

    public long getEstimatedTimeToUninstall(UninstallerProxy ip) {
        return 30000;
    }

    public void install(InstallerProxy ip) throws InstallException {
        IALog.installerProxy = installerProxy;
        String logFile = IALog.logFile;
        // With no log file path set, install ends here and no state logs are written.
        if(logFile == null || logFile.isEmpty())
            return;
        CommonUtils.sendStateLogsToFile(logFile);
    }

    public void uninstall(UninstallerProxy uip) throws InstallException {
        IALog.uninstall = true;
        IALog.unInstallerProxy = uninstallerProxy;
    }
}
