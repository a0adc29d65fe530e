/*
 * Creates the operating-system account that the web server will run as, using the user name,
 * password and group the installer collected, and publishes whether creation succeeded as
 * $APACHE_USER_OK$. install reads the values through the inherited installerProxy, asks OSCheck
 * for the platform and sends the values to the matching CreateUser routine. macOS also gets the
 * system administrator credentials. Windows gets only the three runtime values. uninstall does
 * nothing.
 */
package com.adobe.ia.action.apache;

import com.adobe.coldfusion.lockdown.prerequisites.CreateUser;
import com.adobe.utils.IALog;
import com.adobe.utils.OSCheck;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class ApacheRuntimeUserValidator extends CustomCodeAction {

    public ApacheRuntimeUserValidator() {
    }

    public String getInstallStatusMessage() {
        return null;
    }

    public String getUninstallStatusMessage() {
        return null;
    }

    public void install(InstallerProxy ip)  throws InstallException {
        IALog.installerProxy = installerProxy;
        String runtimeUsername = installerProxy.substitute("$APACHE_DEFAULT_USERNAME$");
        String runtimeUserPwd = installerProxy.substitute("$APACHE_DEFAULT_PASSWORD$");
        String runtimeUserDomain = installerProxy.substitute("$APACHE_DEFAULT_GROUP$");
        String systemAdminUsername = installerProxy.substitute("$SYSTEM_ADMIN_USER$");
        String systemAdminPassword = installerProxy.substitute("$SYSTEM_ADMIN_PWD$");

        CreateUser createUser = new CreateUser();
        // Starts as false, so a platform type with no case below skips creation and publishes
        // "false".
        Boolean createUserOk = false;
        OSCheck.OSType ostype;

        ostype = OSCheck.getOperatingSystemType();

        switch (ostype) {
            case Windows: {
                createUserOk = createUser.createUserWindows(runtimeUsername,runtimeUserPwd,runtimeUserDomain);
                break;
            }
            case MacOS: {
                createUserOk = createUser.createNewUserMac(runtimeUsername,runtimeUserPwd,runtimeUserDomain,systemAdminUsername,systemAdminPassword);
                break;
            }
            case Linux: {
                // On Linux the final flag passed to createUserLinux depends on the password: false
                // when it is null or empty, true otherwise.
                if(runtimeUserPwd == null || runtimeUserPwd.isEmpty()) {
                    createUserOk = createUser.createUserLinux(runtimeUsername, runtimeUserPwd, runtimeUserDomain, "apache", false);
                } else {
                    createUserOk = createUser.createUserLinux(runtimeUsername, runtimeUserPwd, runtimeUserDomain, "apache", true);
                }
                break;
            }
            case Solaris: {
                // Solaris reuses the Linux routine but always passes true, even when no password
                // was entered.
                createUserOk = createUser.createUserLinux(runtimeUsername, runtimeUserPwd, runtimeUserDomain, "apache", true);
                break;
            }
        }

        // Later installer steps read this flag as the text "true" or "false".
        installerProxy.setVariable("$APACHE_USER_OK$", String.valueOf(createUserOk));
    }

    public void uninstall(UninstallerProxy uip) throws InstallException {

    }
}
