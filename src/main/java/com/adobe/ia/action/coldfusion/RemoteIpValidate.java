/*
 * Checks the single address in $REMOTE_IP$ with IPValidate, writes "0" or "1" to $INVALID_IP$, and
 * logs both the verdict and the address; uninstall does nothing. It writes the same variable as
 * the lockdown address-list check, so whichever action runs last decides its value.
 */
package com.adobe.ia.action.coldfusion;

import com.adobe.utils.IALog;
import com.adobe.utils.IPValidate;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class RemoteIpValidate extends CustomCodeAction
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
        String remoteIP = installerProxy.substitute("$REMOTE_IP$");

        // Preset to "0"; both branches below overwrite it.
        installerProxy.setVariable("$INVALID_IP$", "0");
        IPValidate ipValidate = new IPValidate();
        if (ipValidate.isAllowedIP(remoteIP))
        {
            installerProxy.setVariable("$INVALID_IP$", "0");
            IALog.log("Correct Remote IP");
        }
        else
        {
            installerProxy.setVariable("$INVALID_IP$", "1");
            IALog.log("Incorrect Remote IP");
        }

        // The address is logged after the verdict, whether it passed or not.
        IALog.log("Remote IP : " + remoteIP);
    }

    @Override
    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
    {
    }

}
