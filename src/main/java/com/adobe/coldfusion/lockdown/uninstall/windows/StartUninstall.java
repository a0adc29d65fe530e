/*
 * Drives the Windows lockdown uninstall by reverting a fixed series of IIS settings and then the
 * ColdFusion properties. startUninstall runs the request-deny, application pool, anonymous
 * authentication, ISAPI filter, ISAPI/CGI restriction and X-Powered-By reverts in that order. Each
 * revert runs through its own class, built from the home directory and given the same list of
 * website names. A failed step is only logged, and the later steps still run. The ColdFusion step
 * receives the original maps, and the method always reports success to its caller.
 */
package com.adobe.coldfusion.lockdown.uninstall.windows;

import com.adobe.coldfusion.lockdown.prerequisites.LockdownedCFinstancesWebsites;
import com.adobe.utils.IALog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StartUninstall {
    String sep = File.separator, HOME;
    String PROPERTIES_FILE;

    public StartUninstall(String homeDir) {
        HOME = homeDir;
        // Path of oldconfig.xml under the home directory.
        PROPERTIES_FILE = HOME + sep + "oldconfig.xml";
    }

    public boolean startUninstall(HashMap<String, String> websiteNameList, HashMap<String, String> allCFUninstallationProperties) {

        IALog.log(Constants.UNINSTALLATION_START);
        // The lookup's result is used only for its status, to log when no locked-down IIS website
        // was found; the names actually reverted come from websiteNameList.
        HashMap<String, Object> returnValue = getWebsiteNameList(HOME);
        ArrayList<String> websiteNames = new ArrayList<String>();
        // Only the keys of websiteNameList serve as website names for the IIS steps; the whole map
        // goes to the ColdFusion step below.
        for (Map.Entry<String, String> entry : websiteNameList.entrySet())
            websiteNames.add(entry.getKey());
        if (!returnValue.get("status").toString().contentEquals("true"))
            IALog.log(Constants.WEBSITE_NOTFOUND);

        // Uninstallation Pattern for IIS
        IALog.log(Constants.REQUEST_DENY_START);
        // Each IIS step is independent: a false result logs the matching failure constant and the
        // sequence continues.
        if (!uninstallRequestDeny(websiteNames, HOME))
            IALog.error(Constants.REQUEST_DENY_FAIL);
        else
            IALog.log(Constants.REQUEST_DENY_SUCCESS);

        IALog.log(Constants.APPLICATION_POOL_START);
        UninstallApplicationPool uninstallApplicationPool = new UninstallApplicationPool(HOME);
        if (!uninstallApplicationPool.uninstallApplicationPoolSettings(websiteNames))
            IALog.error(Constants.APPLICATION_POOL_FAIL);
        else
            IALog.log(Constants.APPLICATION_POOL_SUCCESS);

        IALog.log(Constants.ANONYMOUS_AUTHENTICATION_START);
        UninstallAnonymousAuth uninstallAnonymousAuth = new UninstallAnonymousAuth(HOME);
        if (!uninstallAnonymousAuth.uninstallAnonymousAuth(websiteNames))
            IALog.error(Constants.ANONYMOUS_AUTHENTICATION_FAIL);
        else
            IALog.log(Constants.ANONYMOUS_AUTHENTICATION_SUCCESS);

        IALog.log(Constants.ISAPIFILTERS_START);
        UninstallISAPIFilters uninstallISAPIFilters = new UninstallISAPIFilters(HOME);
        if (!uninstallISAPIFilters.uninstallISAPIFilters(websiteNames))
            IALog.error(Constants.ISAPIFILTERS_FAIL);
        else
            IALog.log(Constants.ISAPIFILTERS_SUCCESS);

        IALog.log(Constants.ISAPICGIRESTRICTIONS_START);
        UninstallISAPICGIRestrictions uninstallISAPICGIRestrictions = new UninstallISAPICGIRestrictions(HOME);
        if (!uninstallISAPICGIRestrictions.uninstallISAPICGIRestrictions(websiteNames))
            IALog.error(Constants.ISAPICGIRESTRICTIONS_FAIL);
        else
            IALog.log(Constants.ISAPICGIRESTRICTIONS_SUCCESS);

        IALog.log(Constants.XPOWEREDBY_START);
        UninstallXPoweredByHeader uninstallXPoweredByHeader = new UninstallXPoweredByHeader(HOME);
        if (!uninstallXPoweredByHeader.uninstallXPoweredByHeader(websiteNames))
            IALog.error(Constants.XPOWEREDBY_FAIL);
        else
            IALog.log(Constants.XPOWEREDBY_SUCCESS);

        IALog.log(Constants.IIS_UNINSTALL_SUCCESS);

        // Uninstallation pattern for ColdFusion
        IALog.log(Constants.COLDFUSION_UNINSTALLATION_START);
        UninstallColdFusion uninstallColdFusion = new UninstallColdFusion(HOME);

        // Both maps are passed on whole, so the ColdFusion step sees the website entries together
        // with the uninstall properties.
        if (!uninstallColdFusion.uninstallColdFusionProperties(websiteNameList, allCFUninstallationProperties))
            IALog.error(Constants.COLDFUSION_UNINSTALLATION_FAIL);

        // The success message is logged and true is returned even after the failure above, so the
        // result does not show whether any step failed.
        IALog.log(Constants.COLDFUSION_UNINSTALLATION_SUCCESS);
        return true;
    }

    /**
     * Wraps UninstallRequestDenyUrl.revertDeletedSettings and returns its result.
     */
    private boolean uninstallRequestDeny(ArrayList<String> websiteNames, String homeDir) {
        UninstallRequestDenyUrl uninstallRequestDeny = new UninstallRequestDenyUrl(homeDir);
        if (uninstallRequestDeny.revertDeletedSettings(websiteNames))
            return true;
        else
            return false;
    }

    /**
     * Builds a result map whose status key is always present. It is false by default, and becomes
     * true, with the list stored under websitename, when LockdownedCFinstancesWebsites reports at
     * least one already locked-down IIS website for the home directory.
     */
    private HashMap<String, Object> getWebsiteNameList(String homeDir) {

        IALog.log(Constants.GET_WEBSITE_NAME_LIST_START);
        HashMap<String, Object> returnValue = new HashMap<String, Object>();
        returnValue.put("status", "false");
        LockdownedCFinstancesWebsites cfinstancesLockedDown = new LockdownedCFinstancesWebsites();
        ArrayList<String> websitesLockedDown = cfinstancesLockedDown.getAlreadyLockdownIISWebsites(homeDir);
        if (websitesLockedDown.size() > 0) {
            returnValue.put("status", "true");
            returnValue.put("websitename", websitesLockedDown);
            IALog.log(Constants.GET_WEBSITE_NAME_LIST_SUCCESS);
        } else {
            IALog.log(Constants.GET_WEBSITE_NAME_LIST_FAIL);
        }
        return returnValue;
    }
}
