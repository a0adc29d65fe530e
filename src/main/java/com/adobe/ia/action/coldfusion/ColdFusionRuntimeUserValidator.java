/*
 * Creates the ColdFusion runtime user from the installer's user name, password and domain,
 * choosing the CreateUser method that matches the detected operating system. Success is reported
 * in $CF_USER_OK$. The system administrator credentials are passed on only for macOS, and an empty
 * domain falls back to the value in $CF_USER_GRP$.
 */
package com.adobe.ia.action.coldfusion;

import com.adobe.coldfusion.lockdown.prerequisites.CreateUser;
import com.adobe.utils.IALog;
import com.adobe.utils.OSCheck;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class ColdFusionRuntimeUserValidator extends CustomCodeAction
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
        String runtimeUsername = installerProxy.substitute("$CF_USER_UNAME$");
        String runtimeUserPwd = installerProxy.substitute("$CF_USER_PWD$");
        String runtimeUserDomain = installerProxy.substitute("$CF_USER_DOMAIN$");
        String systemAdminUsername = installerProxy.substitute("$SYSTEM_ADMIN_USER$");
        String systemAdminPassword = installerProxy.substitute("$SYSTEM_ADMIN_PWD$");
        // An empty or null domain is replaced by $CF_USER_GRP$, so the same parameter carries that
        // value on every call below.
        if(runtimeUserDomain == null || runtimeUserDomain.isEmpty()) {
            runtimeUserDomain = installerProxy.substitute("$CF_USER_GRP$");
        }
        CreateUser createUser = new CreateUser();
        // Starts false, so an operating system that reaches the default case reports "false".
        Boolean createUserOk = false;
        OSCheck.OSType ostype = OSCheck.getOperatingSystemType();
        switch(ostype) 
        {
        case Windows :
            createUserOk = createUser.createUserWindows(runtimeUsername, runtimeUserPwd, runtimeUserDomain);
            break;
        case MacOS :
            createUserOk = createUser.createNewUserMac(runtimeUsername, runtimeUserPwd, runtimeUserDomain, 
                systemAdminUsername, systemAdminPassword);
            break;
        case Linux :
            // On Linux the last argument is false when no password was given and true otherwise;
            // "coldfusion" is passed the same way in both calls.
            if (runtimeUserPwd == null || runtimeUserPwd.isEmpty())
            {
                createUserOk = createUser.createUserLinux(runtimeUsername, runtimeUserPwd, runtimeUserDomain,
                    "coldfusion", false);
            }
            else
            {            
                createUserOk = createUser.createUserLinux(runtimeUsername, runtimeUserPwd, runtimeUserDomain,
                "coldfusion", true);
            }
            break;
        case Solaris :
            // Solaris reuses the Linux method and always passes true, even with an empty password.
            createUserOk = createUser.createUserLinux(runtimeUsername, runtimeUserPwd, runtimeUserDomain,
            "coldfusion", true);
            break;
        default :
            break;
        }
        // Written as "true" or "false", or as "null" if a create method returned null.
        installerProxy.setVariable("$CF_USER_OK$", String.valueOf(createUserOk));
    }

    @Override
    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
    {
    }

}
