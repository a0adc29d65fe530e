/*
 * Validates the comma-separated list in $LOCKDOWN_IP_ADDRESS$ one entry at a time with IPValidate
 * and reports the result in $INVALID_IP$. The flag is "0" when every entry is allowed and "1" as
 * soon as one is not.
 */
package com.adobe.ia.action.coldfusion;

import com.adobe.utils.IALog;
import com.adobe.utils.IPValidate;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CFIPValidate extends CustomCodeAction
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
        String ipAdressStr = installerProxy.substitute("$LOCKDOWN_IP_ADDRESS$");

        String[] ipAddresses = ipAdressStr.split(",");

        // Reset first so that a "1" left by an earlier run does not survive when all entries pass.
        installerProxy.setVariable("$INVALID_IP$", "0");
        IPValidate ipValidate = new IPValidate();

        for(String ipAddress : ipAddresses) {
            if(ipValidate.isAllowedIP(ipAddress)) {
                installerProxy.setVariable("$INVALID_IP$", "0");
            } else {
                installerProxy.setVariable("$INVALID_IP$", "1");
                // Stops at the first failure, because a later valid entry would otherwise set the
                // flag back to "0"; for "a,bad,c" the loop ends at "bad" with "1".
                break ;
            }
        }
    }

    @Override
    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
    {
    }
}
