/*
 * Gathers the installer's answers for the Linux Apache lockdown into the shared static map
 * StaticVars.apacheLinuxProperties. LockdownApache later hands that map to startApacheLockdown, so
 * this action must run before it. Values are read one group at a time and stored under fixed key
 * names that the lockdown code looks up. Optional groups add their extra keys only when their flag
 * is enabled. Entries from StaticVars.updateProperties are applied last as overrides.
 */
package com.adobe.ia.action.apache.linux;

import com.adobe.coldfusion.lockdown.prerequisites.CheckApachePaths;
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

public class ApacheLinuxInput extends CustomCodeAction {

    public ApacheLinuxInput() {
    }

    public String getInstallStatusMessage() {
        return null;

    }

    public String getUninstallStatusMessage() {
        return null;
    }

    public void install(InstallerProxy ip)  throws InstallException {
        IALog.installerProxy = installerProxy;
        try{
            // A fresh map is created on every run, so keys from an earlier run never carry over.
            StaticVars.apacheLinuxProperties = new HashMap<>();
            Common common = new Common();

            //CF Path
            String cfPath = installerProxy.substitute("$USER_MAGIC_FOLDER_1$");
            // Builds the instance directory with a trailing separator; for example folder /opt/cf
            // and instance cfusion give "/opt/cf/cfusion/".
            cfPath = cfPath+File.separator+installerProxy.substitute("$APP_SERVER_INSTANCE$")+File.separator;
            StaticVars.apacheLinuxProperties.put("cfPath",cfPath);

            //CF Admin Details
            String adminUserName = installerProxy.substitute("$CF_ADMIN_USERNAME$");
            String adminPassword = installerProxy.substitute("$CF_ADMIN_PASSWORD$");
            String cfAdminPort = installerProxy.substitute("$CF_ADMIN_PORT$");
            String systemAdminUsername = installerProxy.substitute("$SYSTEM_ADMIN_USER$");
            String systemAdminPassword = installerProxy.substitute("$SYSTEM_ADMIN_PWD$");
            String systemAdminGroup = installerProxy.substitute("$SYSTEM_ADMIN_DOMAIN$");

            StaticVars.apacheLinuxProperties.put("adminUsername",adminUserName);
            StaticVars.apacheLinuxProperties.put("adminPassword",adminPassword);
            StaticVars.apacheLinuxProperties.put("adminPort",cfAdminPort);
            StaticVars.apacheLinuxProperties.put("systemAdmin",systemAdminUsername);
            StaticVars.apacheLinuxProperties.put("systemAdminPassword",systemAdminPassword);
            StaticVars.apacheLinuxProperties.put("systemAdminDomain",systemAdminGroup);

            //CF User Details
            String isUserCreated = installerProxy.substitute("$USER_CF_SERVICE_TRUE$");
            String cfUserUsername = installerProxy.substitute("$CF_USER_UNAME$");
            String cfUserPassword = installerProxy.substitute("$CF_USER_PWD$");
            String cfUserGroup = installerProxy.substitute("$CF_USER_GRP$");

            // The flag is normalized by validateBoolean before storing. The contains("true")
            // checks further down rely on that output.
            isUserCreated = common.validateBoolean(isUserCreated);

            StaticVars.apacheLinuxProperties.put("checkUser",isUserCreated);
            StaticVars.apacheLinuxProperties.put("systemUsername",cfUserUsername);
            StaticVars.apacheLinuxProperties.put("systemPassword",cfUserPassword);
            StaticVars.apacheLinuxProperties.put("systemGroup",cfUserGroup);

            // The same ColdFusion user credentials are stored a second time under these keys, and
            // createUser is always set to "true".
            StaticVars.apacheLinuxProperties.put("newuser",cfUserUsername);
            StaticVars.apacheLinuxProperties.put("password",cfUserPassword);
            StaticVars.apacheLinuxProperties.put("domainName",cfUserGroup);
            StaticVars.apacheLinuxProperties.put("createUser","true");

            //Webserver Details
            String webrootPath = installerProxy.substitute("$WEBROOT_PATH$");
            StaticVars.apacheLinuxProperties.put("webroot",webrootPath);

            String confPath = installerProxy.substitute("$WEBSERVER_CONF_DIR$");
            StaticVars.apacheLinuxProperties.put("webserverconfdirectory",confPath);

            CheckApachePaths checkApachePaths = new CheckApachePaths();
            String apacheScriptPath = checkApachePaths.getApacheScriptPath(confPath);
            // A missing script path is stored as an empty string, so the key is present with a
            // non-null value.
            if(apacheScriptPath==null){
                apacheScriptPath = "";
            }
            StaticVars.apacheLinuxProperties.put("apacheScriptPath",apacheScriptPath);

            StaticVars.apacheLinuxProperties.put("webserverbindirectory",installerProxy.substitute("$APACHE_BIN_FILE_PATH$"));

            //File Uploads Details
            String fileUpload = common.validateBoolean(installerProxy.substitute("$USER_FILE_UPLOAD_TRUE$"));
            StaticVars.apacheLinuxProperties.put("fileUploads",fileUpload);
            // uploadLocation is added only when the normalized flag contains "true"; otherwise the
            // key is absent from the map.
            if(fileUpload.contains("true")){
                String fileUploadPath = installerProxy.substitute("$USER_FILE_UPLOAD_PATH$");
                StaticVars.apacheLinuxProperties.put("uploadLocation",fileUploadPath);
            }

            //Virtual Host Details
            String hostname = installerProxy.substitute("$APACHE_HOSTNAME$");
            StaticVars.apacheLinuxProperties.put("hostname",hostname);

            String alias = installerProxy.substitute("$CF_SCRIPTS_ALIAS$");
            StaticVars.apacheLinuxProperties.put("cfscripts_alias",alias);

            //Apache User Details
            String isApacheUserCreated = common.validateBoolean(installerProxy.substitute("$APACHE_DEFAULT_USER_TRUE$"));
            String apacheUsername = installerProxy.substitute("$APACHE_DEFAULT_USERNAME$");
            String apacheGroup = installerProxy.substitute("$APACHE_DEFAULT_GROUP$");
            String apachePassword = installerProxy.substitute("$APACHE_DEFAULT_PASSWORD$");

            // An empty or missing Apache user name falls back to "apache".
            if(apacheUsername==null || apacheUsername.isEmpty()){
                apacheUsername = "apache";
            }

            StaticVars.apacheLinuxProperties.put("checkApacheUser",isApacheUserCreated);
            StaticVars.apacheLinuxProperties.put("apacheUsername",apacheUsername);
            StaticVars.apacheLinuxProperties.put("apacheGroup",apacheGroup);
            StaticVars.apacheLinuxProperties.put("apachePassword",apachePassword);
            // The Apache group is stored under both apacheGroup and apacheDomain.
            StaticVars.apacheLinuxProperties.put("apacheDomain",apacheGroup);

            //Shutdown Details
            String requireShutdown = installerProxy.substitute("$CHANGE_SHUTDOWN_PORT_TRUE$");
            requireShutdown = common.validateBoolean(requireShutdown);

            String shutdownPort = installerProxy.substitute("$SHUTDOWN_PORT_NEW$");

            StaticVars.apacheLinuxProperties.put("shutdown",requireShutdown);
            // shutdownPort is stored only when the shutdown change is enabled, mirroring the file
            // upload handling.
            if(requireShutdown.contains("true")){
                StaticVars.apacheLinuxProperties.put("shutdownPort",shutdownPort);
            }

            // Copied after every other put, so an entry here replaces any same-named value
            // gathered above. For example, an update entry for "hostname" wins over
            // $APACHE_HOSTNAME$.
            if(StaticVars.updateProperties.size()>0){

                for (String key : StaticVars.updateProperties.keySet()) {
                    StaticVars.apacheLinuxProperties.put(key,StaticVars.updateProperties.get(key));
                }
            }

        }catch (Exception e){
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace= sw.toString();
            IALog.log(sStackTrace);
        }
    }

    public void uninstall(UninstallerProxy uip) throws InstallException {

    }
}
