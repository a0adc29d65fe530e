/*
 * Runs the IIS lockdown as six steps in fixed order: request filtering, application pools,
 * anonymous authentication, ISAPI filters, ISAPI/CGI restrictions and the X-Powered-By header.
 * Each step shares the state stack and pushes its own State when it applies. On the first failure,
 * RollbackIIS.rollBackChanges gets that stack and the method returns false. On success, the stack
 * is turned into the summary stored in StaticVars.summaryReportMapIIS. rollbackIIS instead builds
 * a stack of all six states for a full revert.
 */
package com.adobe.coldfusion.lockdown.iis;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class LockdownIIS {

    private String HOME = null;

    public LockdownIIS(String homeDir) {
        HOME = homeDir;
    }
    /**
     * Instance-level stack shared by every step; it is never cleared, so repeated lockdownIIS
     * calls on one instance keep adding to it.
     */
    public Stack<State> state = new Stack<State>();

    public boolean lockdownIIS(ArrayList<String> allWebsiteNames, HashMap<String, String> allCFSettingsAsked, HashMap<String, String> applicationPoolSettings, HashMap<String, String> websiteNames) {

        // Keys and values are trimmed, so " Pool1 " becomes "Pool1". Keys that collide after
        // trimming keep whichever value the HashMap iteration reaches last.
        HashMap<String, String> newMap = new HashMap<>();
        for (Map.Entry<String, String> entry : applicationPoolSettings.entrySet()) {
            newMap.put(entry.getKey().trim(), entry.getValue().trim());
        }
        // A new map is assigned to the parameter, so the caller's map is left untouched.
        applicationPoolSettings = new HashMap<>(newMap);
            
        newMap = new HashMap<>();
        for (Map.Entry<String, String> entry : websiteNames.entrySet()) {
            newMap.put(entry.getKey().trim(), entry.getValue().trim());
        }
        websiteNames = new HashMap<>(newMap);
        
        // Created up front so that every failing step can hand it the same stack.
        RollbackIIS rollback = new RollbackIIS(HOME);

        //Step 1: update request filtering
        ArrayList<String> blockingList = getAllRequestDenyUrlBlocks();
        ArrayList<String> allowedList = getAllRequestDenyUrlAllowed();
        GetRequestFilteringData getRequestFilteringData = new GetRequestFilteringData(HOME);

        // At this point the stack holds only states pushed by steps that already ran, so each
        // later failure passes a longer stack.
        if (!getRequestFilteringData.getRequestDenyBackup(allWebsiteNames, blockingList, allowedList, state)) {
            rollback.rollBackChanges(state, allCFSettingsAsked, applicationPoolSettings, websiteNames);
            return false;
        }
        IALog.log("And we are done for request filtering!");

        //Step 2: configure application pools;
        ApplicationPools applicationPools = new ApplicationPools(HOME);
        if (!applicationPools.applicationPools(allWebsiteNames, applicationPoolSettings, state)) {
            rollback.rollBackChanges(state, allCFSettingsAsked, applicationPoolSettings, websiteNames);
            return false;
        }

        IALog.log("And we are done for application pools!");
        //step 3 - anonymous authentication
        CheckAuthentication checkAuthentication = new CheckAuthentication(HOME);
        if (!checkAuthentication.checkAuthentication(allWebsiteNames, state)) {
            rollback.rollBackChanges(state, allCFSettingsAsked, applicationPoolSettings, websiteNames);
            return false;
        }

        IALog.log("And we are done for checking anonymous authentication!");
        //Step 4: remove all ISAPI Filters
        RemoveISAPIFilters removeISAPIFilters = new RemoveISAPIFilters(HOME);
        if (!removeISAPIFilters.removeISAPIFilters(allWebsiteNames, state)) {
            rollback.rollBackChanges(state, allCFSettingsAsked, applicationPoolSettings, websiteNames);
            return false;
        }

        IALog.log("And we are done for ISAPI Filters!");

        //Step 5: Edit ISAPI CGI Restriction
        ISAPICGIRestrictions iSAPICGIRestrictions = new ISAPICGIRestrictions(HOME);
        if (!iSAPICGIRestrictions.editISAPICGIRestrictions(allWebsiteNames, state)) {
            rollback.rollBackChanges(state, allCFSettingsAsked, applicationPoolSettings, websiteNames);
            return false;
        }

        IALog.log("And we are done for denying ISAPI CGI Restrictions!");

        //Step 6: remove the X-Powered-By header
        CheckXPoweredByHeader checkXPoweredByHeader = new CheckXPoweredByHeader(HOME);
        if (!checkXPoweredByHeader.checkResponseHeader(allWebsiteNames, state)) {
            rollback.rollBackChanges(state, allCFSettingsAsked, applicationPoolSettings, websiteNames);
            return false;
        }

        IALog.log("X-Powered-By header removed too!");
        Common common = new Common();
        // Built only on full success, from whatever states the stack holds.
        StaticVars.summaryReportMapIIS = common.getAllPassedStates(state);
        return true;
    }

    /**
     * Allow entry that keeps the connector DLL reachable even though "/jakarta" is on the blocking
     * list.
     */
    public ArrayList<String> getAllRequestDenyUrlAllowed() {
        ArrayList<String> allowList = new ArrayList<String>();
        allowList.add("/jakarta/isapi_redirect.dll");
        return allowList;
    }

    /**
     * URL segments handed to the request-filtering step to deny; the entries without a leading
     * slash target repository folders.
     */
    public ArrayList<String> getAllRequestDenyUrlBlocks() {
        ArrayList<String> blockingList = new ArrayList<String>();
        blockingList.add("/Application.cfc");
        blockingList.add("/WEB-INF");
        blockingList.add("/cfformgateway");
        blockingList.add("/flex2gateway");
        blockingList.add("/cfform-internal");
        blockingList.add("/flex-internal");
        blockingList.add("/WSRPProducer");
        blockingList.add("/JSDebugServlet");

        //mask out security analyzer
        blockingList.add("/securityanalyzer");
        
        //block svn and git access
        blockingList.add(".svn");
        blockingList.add(".git");
        // /jakarta/isapi_redirect.dll stays reachable through the allow list.
        blockingList.add("/CFIDE");
        blockingList.add("/jakarta");
        return blockingList;
    }

    public boolean rollbackIIS(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> applicationPoolSettings, HashMap<String, String> websiteNames) {

        HashMap<String, String> newMap = new HashMap<>();
        for (Map.Entry<String, String> entry : applicationPoolSettings.entrySet()) {
            newMap.put(entry.getKey().trim(), entry.getValue().trim());
        }
        applicationPoolSettings = new HashMap<>(newMap);
            
        newMap = new HashMap<>();
        for (Map.Entry<String, String> entry : websiteNames.entrySet()) {
            newMap.put(entry.getKey().trim(), entry.getValue().trim());
        }
        websiteNames = new HashMap<>(newMap);
            
        // Fixed push order in place of a recorded run; getRequestFilteringData is pushed last, so
        // it sits on top of the stack.
        Stack<State> stateRollback = new Stack<State>();
        stateRollback.push(State.removeISAPIFilters);
        stateRollback.push(State.addISAPICGIRestrictions);
        stateRollback.push(State.removeXPoweredByHeader);
        stateRollback.push(State.configureAnonymousAuthentication);
        stateRollback.push(State.configureApplicationPool);
        stateRollback.push(State.getRequestFilteringData);
        RollbackIIS rollback = new RollbackIIS(HOME);
        rollback.rollBackChanges(stateRollback, allCFSettingsAsked, applicationPoolSettings, websiteNames);

        // Returns false regardless of what rollBackChanges did.
        return false;
    }
}
