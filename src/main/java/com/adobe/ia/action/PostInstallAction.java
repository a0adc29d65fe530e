/*
 * Runs after install and deletes the per-instance folders under $USER_MAGIC_FOLDER_1$/lockdown for
 * every instance in StaticVars.allColdFusionInstances except the one in $APP_SERVER_INSTANCE$.
 * ServerConfigPanel sets that variable when the user continues. The instance list must already be
 * filled before this runs. Uninstall only switches IALog into uninstall mode.
 */
package com.adobe.ia.action;

import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class PostInstallAction extends CustomCodeAction{
    public String getInstallStatusMessage() {
        return null;
    }

    public String getUninstallStatusMessage() {
        return null;
    }

    public void install(InstallerProxy ip) throws InstallException {
        IALog.installerProxy = installerProxy;
        String instanceLockedDown = installerProxy.substitute("$APP_SERVER_INSTANCE$");
        String lockdownHome = installerProxy.substitute("$USER_MAGIC_FOLDER_1$")+File.separator+"lockdown";
        for(String availableInstance : StaticVars.allColdFusionInstances){
            // The match ignores case, so selecting "CFUSION" keeps the folder named "cfusion".
            if(availableInstance.equalsIgnoreCase(instanceLockedDown))
                continue;
            else{
                File lockdownCleanUpdir = new File(lockdownHome+File.separator+availableInstance);
                try {
                    // The IOException is swallowed, so one failed delete does not stop cleanup of
                    // the other instances.
                    FileUtils.deleteDirectory(lockdownCleanUpdir);
                } catch (IOException e) {
                }
            }
        }
    }

    public void uninstall(UninstallerProxy uip) throws InstallException {
        IALog.uninstall = true;
        IALog.unInstallerProxy = uninstallerProxy;
    }
}
