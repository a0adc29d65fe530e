/*
 * Collects the lockdown settings entered in the installer into StaticVars.cfLockdownProperties,
 * the map the lockdown action later passes to LockDownColdFusion. Each run replaces the map and
 * fills it with the instance path, admin and system credentials, runtime user details, admin
 * website details and the shutdown port choice. It then copies every entry of
 * StaticVars.updateProperties over it. Usernames, port and domains pass through sanitizeInput,
 * while passwords and website fields are stored as read. Any exception is logged with its stack
 * trace and not rethrown, so the map can be left partly filled.
 */
package com.adobe.ia.action.coldfusion;

import com.adobe.ia.action.StaticVars;
import com.adobe.utils.Common;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

public class ColdFusionLockdownInput extends CustomCodeAction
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

    /*
     * Sanitizes input (removes special characters from the string) to avoid command injection
     */
    public static String sanitizeInput(String input) {
        // Null passes through as null instead of failing in replaceAll.
        if (input == null) {
            return null;
        }
        // Removes every ; | & $ > < ` and ' character and keeps all others, so "admin;x" becomes
        // "adminx" and "a$b" becomes "ab".
        return input.replaceAll("[;|&$><`']", "");
    }

    @Override
    public void install(InstallerProxy ip) throws InstallException
    
    {
        IALog.installerProxy = installerProxy;
        try
        {
            // A fresh map each run, so keys from an earlier run are dropped, including
            // shutdownPort when it is no longer requested.
            StaticVars.cfLockdownProperties = new HashMap<>();
            Common common = new Common();
            // check for Coldfusion Path
            String cfPath = installerProxy.substitute("$USER_MAGIC_FOLDER_1$");
            // The path ends with a separator; for example, folder C:\ColdFusion and instance
            // cfusion give C:\ColdFusion\cfusion\.
            cfPath = cfPath + File.separator + installerProxy.substitute("$APP_SERVER_INSTANCE$") + File.separator;
            StaticVars.cfLockdownProperties.put("cfPath", cfPath);
          
            String adminUserName = sanitizeInput(installerProxy.substitute("$CF_ADMIN_USERNAME$"));
            String adminPassword = installerProxy.substitute("$CF_ADMIN_PASSWORD$");
            String cfAdminPort =  sanitizeInput(installerProxy.substitute("$CF_ADMIN_PORT$"));
            String systemAdminUsername = sanitizeInput(installerProxy.substitute("$SYSTEM_ADMIN_USER$"));
            String systemAdminPassword = installerProxy.substitute("$SYSTEM_ADMIN_PWD$");
            String systemAdminDomain = sanitizeInput(installerProxy.substitute("$SYSTEM_ADMIN_DOMAIN$"));
            
            StaticVars.cfLockdownProperties.put("username", adminUserName);
            StaticVars.cfLockdownProperties.put("adminPassword", adminPassword);
            StaticVars.cfLockdownProperties.put("adminPort", cfAdminPort);
            StaticVars.cfLockdownProperties.put("systemAdmin", systemAdminUsername);
            StaticVars.cfLockdownProperties.put("systemAdminPassword", systemAdminPassword);
            StaticVars.cfLockdownProperties.put("systemAdminDomain", systemAdminDomain);
            
            String isUserCreated = installerProxy.substitute("$USER_CF_SERVICE_TRUE$");
            String cfUserUsername = sanitizeInput(installerProxy.substitute("$CF_USER_UNAME$"));
            String cfUserDomain = sanitizeInput(installerProxy.substitute("$CF_USER_DOMAIN$"));
            String cfUserPassword = installerProxy.substitute("$CF_USER_PWD$");
            // validateBoolean normalizes the raw selection before it is stored under checkUser.
            isUserCreated = common.validateBoolean(isUserCreated);
            StaticVars.cfLockdownProperties.put("checkUser", isUserCreated);
            
            StaticVars.cfLockdownProperties.put("newuser", cfUserUsername);
            StaticVars.cfLockdownProperties.put("domainName", cfUserDomain);
           
            StaticVars.cfLockdownProperties.put("password", cfUserPassword);
            // createUser is always stored as "true", whatever checkUser holds.
            StaticVars.cfLockdownProperties.put("createUser", "true");

            // check for Coldfusion Admin Website Webroot
            String cfAdminWebsiteName = installerProxy.substitute("$CF_WEBSITE$"); 
            String cfPort = installerProxy.substitute("$CF_WEBSITE_PORT$"); 
            String cfWebroot = installerProxy.substitute("$CF_WEBSITE_WEBROOT$");
            
            StaticVars.cfLockdownProperties.put("adminWebsiteName", cfAdminWebsiteName);
            StaticVars.cfLockdownProperties.put("adminWebsitePort", cfPort);
            StaticVars.cfLockdownProperties.put("adminWebsiteWebroot", cfWebroot);
            String requireShutdown = installerProxy.substitute("$CHANGE_SHUTDOWN_PORT_TRUE$");
            requireShutdown = common.validateBoolean(requireShutdown);
            String  shutdownPort = installerProxy.substitute("$SHUTDOWN_PORT_NEW$");
            StaticVars.cfLockdownProperties.put("shutdown", requireShutdown);
            // Uses contains rather than equals, so any normalized value containing "true" counts;
            // shutdownPort is only present in the map when it does.
            if (requireShutdown.contains("true"))
            {
                StaticVars.cfLockdownProperties.put("shutdownPort", shutdownPort);
            }
            // Copied last, so a key in updateProperties overrides the same key set above.
            for (String key : StaticVars.updateProperties.keySet())
            {
                StaticVars.cfLockdownProperties.put(key, StaticVars.updateProperties.get(key));
            }
        }
        catch (Exception e)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString(); 
            // Only logged: install returns normally and the installer continues with whatever the
            // map holds.
            IALog.log(sStackTrace);
        }
    }

    @Override
    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
    {
    }

}
