/*
 * Looks up the machine's host name and tells the installer whether it was found, through
 * $APACHE_HOSTNAME_EMPTY$.
 */
package com.adobe.ia.action.apache.linux;

import com.adobe.coldfusion.lockdown.utils.CommonUtils;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class Hostname extends CustomCodeAction {

    public Hostname() {
    }

    public String getInstallStatusMessage() {
        return null;
    }

    public String getUninstallStatusMessage() {
        return null;
    }

    public void install(InstallerProxy ip) throws InstallException {
        IALog.installerProxy = installerProxy;
        String hostname = CommonUtils.getHostName();
        // $APACHE_HOSTNAME$ is written only when a name was found. An empty or null lookup leaves
        // any earlier value in place.
        if (hostname==null || hostname.isEmpty()) {
            installerProxy.setVariable("$APACHE_HOSTNAME_EMPTY$", "true");
        } else {
            installerProxy.setVariable("$APACHE_HOSTNAME_EMPTY$", "false");
            installerProxy.setVariable("$APACHE_HOSTNAME$", hostname);
            IALog.log("Hostname : "+hostname);
        }
    }
    
    public void uninstall(UninstallerProxy uip) throws InstallException {

    }
}
