/*
 * Checks the ColdFusion administrator port, username and password entered in the installer, and
 * publishes two string flags for later installer steps to branch on: $ADMIN_CREDENTIALS_OK$ and
 * $ADMIN_USERNAME_ALPHA_NUM$. Install and uninstall run the same two checks through
 * FindColdFusionInputValues. They differ only in which proxy they read from and write to, and in
 * how the static IALog is pointed at that proxy before anything runs.
 */
package com.adobe.ia.action.coldfusion;

import com.adobe.coldfusion.lockdown.prerequisites.FindColdFusionInputValues;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class AdminCredsValidator extends CustomCodeAction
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
        // IALog is a shared static logger, so it is given this run's proxy before the validator is
        // created or called.
        IALog.installerProxy = installerProxy;
        String adminPort = installerProxy.substitute("$CF_ADMIN_PORT$");
        String adminUsername = installerProxy.substitute("$CF_ADMIN_USERNAME$");
        String adminPassword = installerProxy.substitute("$CF_ADMIN_PASSWORD$");
        
        FindColdFusionInputValues validator = new FindColdFusionInputValues();
        Boolean adminCredsOk = validator.checkAdminCredentials(adminUsername, adminPassword, adminPort);
        // String.valueOf turns the Boolean into "true" or "false", or into "null" if the check
        // returned null, so later rules must compare against these exact strings.
        installerProxy.setVariable("$ADMIN_CREDENTIALS_OK$", String.valueOf(adminCredsOk));
        
        // The username check runs even when the credentials failed, so both flags are always
        // written.
        Boolean adminAlphaNum = validator.checkIfUserNameAlphaNum(adminUsername);
        installerProxy.setVariable("$ADMIN_USERNAME_ALPHA_NUM$",String.valueOf(adminAlphaNum));
    }

    @Override
    public void uninstall(UninstallerProxy uip) throws InstallException
    {
        // Sets the uninstall flag and the uninstaller proxy on the static IALog before any check
        // runs, mirroring the install path.
        IALog.uninstall = true;
        IALog.unInstallerProxy = uninstallerProxy;
        String adminPort = uninstallerProxy.substitute("$CF_ADMIN_PORT$");
        String adminUsername = uninstallerProxy.substitute("$CF_ADMIN_USERNAME$");
        String adminPassword = uninstallerProxy.substitute("$CF_ADMIN_PASSWORD$");
        
        FindColdFusionInputValues validator = new FindColdFusionInputValues();
        Boolean adminCredsOk = validator.checkAdminCredentials(adminUsername, adminPassword, adminPort);
        uninstallerProxy.setVariable("$ADMIN_CREDENTIALS_OK$", String.valueOf(adminCredsOk));
        
        Boolean adminAlphaNum = validator.checkIfUserNameAlphaNum(adminUsername);
        uninstallerProxy.setVariable("$ADMIN_USERNAME_ALPHA_NUM$",String.valueOf(adminAlphaNum));
    }
}
