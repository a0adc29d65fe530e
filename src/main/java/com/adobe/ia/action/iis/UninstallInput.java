/*
 * Gathers the credentials and admin settings needed at uninstall into
 * StaticVars.cfLockdownPropertiesUninstall. Uninstaller later passes that map to
 * StartUninstall.startUninstall, so this action's uninstall has to run before Uninstaller's.
 * Install only stores the proxy for logging.
 */
package com.adobe.ia.action.iis;

import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.HashMap;

public class UninstallInput extends CustomCodeAction{

	@Override
    public String getInstallStatusMessage() {
        return null;
    }

    @Override
    public String getUninstallStatusMessage() {
        return null;
    }

    @Override
    public void install(final InstallerProxy ip) throws InstallException {
    	IALog.installerProxy = installerProxy; //save for future logging
    }

    @Override
    public void uninstall(final UninstallerProxy up) throws InstallException 
   { 
    	IALog.uninstall = true; //save for future logging
    	IALog.unInstallerProxy = uninstallerProxy; //save for future logging
    	
    	// A fresh map replaces any earlier one, so each run starts with just these nine entries.
    	// The keys cover three groups: the new account (newUser, newPass, newDomainName), the old
    	// account (username, oldUserPassword, oldUserDomain) and the admin login with its port.
    	// The values come from the inherited uninstallerProxy field, not the up parameter.
    	StaticVars.cfLockdownPropertiesUninstall = new HashMap<String, String>();
    	StaticVars.cfLockdownPropertiesUninstall.put("newUser", uninstallerProxy.substitute("$CF_USER_UNAME$"));
    	StaticVars.cfLockdownPropertiesUninstall.put("newPass", uninstallerProxy.substitute("$CF_USER_PWD$"));
    	StaticVars.cfLockdownPropertiesUninstall.put("newDomainName", uninstallerProxy.substitute("$CF_USER_DOMAIN$"));
    	StaticVars.cfLockdownPropertiesUninstall.put("username", uninstallerProxy.substitute("$CF_USER_UNAME_OLD$"));
    	StaticVars.cfLockdownPropertiesUninstall.put("oldUserPassword", uninstallerProxy.substitute("$CF_USER_PWD_OLD$"));
    	StaticVars.cfLockdownPropertiesUninstall.put("oldUserDomain", uninstallerProxy.substitute("$CF_USER_DOMAIN_OLD$"));
    	StaticVars.cfLockdownPropertiesUninstall.put("adminUsername", uninstallerProxy.substitute("$CF_ADMIN_USERNAME$"));
    	StaticVars.cfLockdownPropertiesUninstall.put("adminPassword", uninstallerProxy.substitute("$CF_ADMIN_PASSWORD$"));
    	StaticVars.cfLockdownPropertiesUninstall.put("adminPort", uninstallerProxy.substitute("$CF_ADMIN_PORT$"));
    }
}
