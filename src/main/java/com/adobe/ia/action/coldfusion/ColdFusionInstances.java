/*
 * Finds the ColdFusion instances that can be locked down and those already locked down, using the
 * lockdown XML mapper file under the server root. Both lists are kept in StaticVars for other
 * actions. They are then exposed to the installer as $CF_INSTANCES$ and $CF_LOCKED_INSTANCES$, and
 * $NO_INSTANCE_QUIT_INSTALLER$ is set to "true" when no instance is available.
 */
package com.adobe.ia.action.coldfusion;

import com.adobe.coldfusion.lockdown.utils.IISUtils;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class ColdFusionInstances extends CustomCodeAction
{

    @Override
    public String getInstallStatusMessage()
    {
        // Status text shown while this action runs.
        return "IIS Websites";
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
        String cfServerRoot = installerProxy.substitute("$USER_MAGIC_FOLDER_1$");
        // Quotation marks are stripped so that a quoted folder value still builds a usable file
        // path.
        cfServerRoot = cfServerRoot.replace("\"", "");
        // The mapper path is root + separator + LOCKDOWN_DIR_NAME + separator +
        // LOCKDOWN_XML_MAPPER.
        String xmlPath = cfServerRoot + File.separator + StaticVars.LOCKDOWN_DIR_NAME + File.separator
            + StaticVars.LOCKDOWN_XML_MAPPER;
        StaticVars.allColdFusionInstances = IISUtils.getColdFusionInstanceAvailableForLockdown(cfServerRoot, xmlPath);
        StaticVars.allLockedDownColdFusionInstances = IISUtils.getAlreadyLockdownCFusionInstances(xmlPath);

        if (StaticVars.allColdFusionInstances == null || StaticVars.allColdFusionInstances.size() == 0)
        {

            // With no available instances, $CF_LOCKED_INSTANCES$ is not written in this branch.
            installerProxy.setVariable("$CF_INSTANCES$", "None");
            installerProxy.setVariable("$NO_INSTANCE_QUIT_INSTALLER$", "true");
        }
        else
        {
            // The list's toString form is stored as is for display and later rules.
            installerProxy.setVariable("$CF_INSTANCES$", StaticVars.allColdFusionInstances.toString());
            installerProxy.setVariable("$CF_LOCKED_INSTANCES$", StaticVars.allLockedDownColdFusionInstances.toString());
            installerProxy.setVariable("$NO_INSTANCE_QUIT_INSTALLER$", "false");
        }
    }

    @Override
    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
    {
    }

}
