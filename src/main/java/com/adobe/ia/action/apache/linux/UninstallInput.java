/*
 * Collects the values needed to undo the lockdown into the shared map
 * StaticVars.cfLockdownPropertiesUninstall. Uninstaller later passes that map to
 * uninstallColdFusionProperties, so this action must run before it. During install it only points
 * IALog at the installer proxy.
 */
package com.adobe.ia.action.apache.linux;

import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.HashMap;

public class UninstallInput extends CustomCodeAction {

    public UninstallInput() {
    }

    public String getInstallStatusMessage() {
        return null;
    }

    public String getUninstallStatusMessage() {
        return null;
    }

    public void install(InstallerProxy ip) throws InstallException {
        IALog.installerProxy = installerProxy;
    }

    public void uninstall(UninstallerProxy uip) throws InstallException {
        // Switching IALog to uninstall mode with the uninstaller proxy lets later log calls go
        // through the uninstaller rather than the installer proxy.
        IALog.uninstall = true;
        IALog.unInstallerProxy = uninstallerProxy;
        // A fresh map per run, holding the current ColdFusion user, the previous user and the
        // admin login.
        StaticVars.cfLockdownPropertiesUninstall = new HashMap<>();


        // new user details
        StaticVars.cfLockdownPropertiesUninstall.put("newUser",uninstallerProxy.substitute("$CF_USER_UNAME$"));
        StaticVars.cfLockdownPropertiesUninstall.put("newPass",uninstallerProxy.substitute("$CF_USER_PWD$"));
        StaticVars.cfLockdownPropertiesUninstall.put("newDomainName",uninstallerProxy.substitute("$CF_USER_DOMAIN$"));

        // old user details
        StaticVars.cfLockdownPropertiesUninstall.put("oldUser",uninstallerProxy.substitute("$CF_USER_UNAME_OLD$"));
        StaticVars.cfLockdownPropertiesUninstall.put("oldUserPassword",uninstallerProxy.substitute("$CF_USER_PWD_OLD$"));        
        StaticVars.cfLockdownPropertiesUninstall.put("oldUserDomain",uninstallerProxy.substitute("$CF_USER_DOMAIN_OLD$"));

        // get admin user details
        StaticVars.cfLockdownPropertiesUninstall.put("adminUsername",uninstallerProxy.substitute("$CF_ADMIN_USERNAME$"));
        StaticVars.cfLockdownPropertiesUninstall.put("adminPassword",uninstallerProxy.substitute("$CF_ADMIN_PASSWORD$"));
        StaticVars.cfLockdownPropertiesUninstall.put("adminPort",uninstallerProxy.substitute("$CF_ADMIN_PORT$"));

    }
}
