/*
 * Reads the new shutdown port from $SHUTDOWN_PORT_NEW$, asks FindColdFusionInputValues whether it
 * is already in use, and stores the answer in $SHUTDOWN_PORT_BUSY$ for later installer rules;
 * uninstall does nothing.
 */
package com.adobe.ia.action.coldfusion;

import com.adobe.coldfusion.lockdown.prerequisites.FindColdFusionInputValues;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class ShutdownPortValidator extends CustomCodeAction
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
        String shutdownPort = installerProxy.substitute("$SHUTDOWN_PORT_NEW$");

        FindColdFusionInputValues validator = new FindColdFusionInputValues();
        Boolean isBusy = validator.checkIfPortUsed(shutdownPort);
        // Stored as "true" or "false", or as "null" if the check returned null; "true" means the
        // port is already taken.
        installerProxy.setVariable("$SHUTDOWN_PORT_BUSY$", String.valueOf(isBusy));
    }

    @Override
    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
    {
    }

}
