/*
 * Reads the administrator port from $CF_ADMIN_PORT$, asks FindColdFusionInputValues whether it is
 * open, and stores the answer in $ADMIN_PORT_OPEN$ for later installer rules; uninstall does
 * nothing.
 */
package com.adobe.ia.action.coldfusion;

import com.adobe.coldfusion.lockdown.prerequisites.FindColdFusionInputValues;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class AdminPortValidator extends CustomCodeAction
{

    @Override
    public String getInstallStatusMessage()
    {
        return null;
    }

    @Override
    public String getUninstallStatusMessage()
    {
        return null;
    }

    @Override
    public void install(InstallerProxy ip) throws InstallException
    {
        IALog.installerProxy = installerProxy;
        String adminPort = installerProxy.substitute("$CF_ADMIN_PORT$");
        FindColdFusionInputValues validator = new FindColdFusionInputValues();
        Boolean isPortOpen = validator.checkCFAdminPortOpen(adminPort);
        // Stored as "true" or "false", or as "null" if the check returned a null Boolean.
        installerProxy.setVariable("$ADMIN_PORT_OPEN$", String.valueOf(isPortOpen));
    }

    @Override
    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
    {
    }
}
