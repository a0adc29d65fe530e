/*
 * Turns the user's update choices into StaticVars.updateProperties. updateCForNot is "yes" or
 * "no"; when it is yes, updateType is "auto" or "manual", and manual also records the update jar
 * path from $HF_UPDATE_JAR_PATH$.
 */
package com.adobe.ia.action;

import com.adobe.utils.Common;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.HashMap;

public class UpdateInput extends CustomCodeAction {
    public String getInstallStatusMessage() {
        return null;
    }

    public String getUninstallStatusMessage() {
        return null;
    }

    /**
     * Uninstall leaves updateProperties untouched.
     */
    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
    }

    public void install(InstallerProxy ip) throws InstallException {
        IALog.installerProxy = installerProxy;
        // A fresh map on each install means earlier entries never carry over. For example,
        // choosing a manual update yields {updateCForNot=yes, updateType=manual,
        // updateJarLocation=<resolved path>}.
        StaticVars.updateProperties = new HashMap<String, String>();
        Common common = new Common();
        Boolean updateRequired = common.iAInputToBoolean(installerProxy.substitute("$UPDATE_CF_TRUE$"));
        if(updateRequired){
            StaticVars.updateProperties.put("updateCForNot","yes");
            // The auto-update choice is read only when an update was requested; otherwise the map
            // holds just updateCForNot=no.
            Boolean autoUpdate = common.iAInputToBoolean(installerProxy.substitute("$AUTO_UPDATE_CF_TRUE$"));
            if(autoUpdate){
                StaticVars.updateProperties.put("updateType","auto");
            }
            else{
                StaticVars.updateProperties.put("updateType","manual");
                StaticVars.updateProperties.put("updateJarLocation",installerProxy.substitute("$HF_UPDATE_JAR_PATH$"));
            }
        }
        else{
            StaticVars.updateProperties.put("updateCForNot","no");
        }
    } 
}
