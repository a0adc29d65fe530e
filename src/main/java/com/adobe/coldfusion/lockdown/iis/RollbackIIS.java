package com.adobe.coldfusion.lockdown.iis;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Undoes completed lockdown steps. Each private method here is named exactly after a State
 * constant and takes the three settings maps, so renaming either side breaks the reflective
 * lookup.
 */
public class RollbackIIS {

	private String HOME;

	public RollbackIIS(String homeDir) {
		HOME = homeDir;
	}

	/*
	 * Function : rollBackChanges Objective : Roll the setup steps back using
	 * reflection Steps : Pop every step and call its rollback step
	 */
	public boolean rollBackChanges(Stack<State> state, HashMap<String, String> allCFSettingsAsked, HashMap<String, String> applicationPoolSettings, HashMap<String, String> websiteNameMapping) {
		
		// If no step was completed, return that rollback was successful
		if(state.size() == 0){
			// An empty stack means no step was completed, so rollback counts as successful.
			IALog.log(com.adobe.coldfusion.lockdown.core.win.Constants.ROLLBACK_SUCCESS);
			return true;
		}
		
		// Complete state Mapping is used to print the summary 
		Common common = new Common();
		HashMap<State, HashMap<String, String>> completeStateMap = common.stateMapping();
		// Read before the loop, because the loop empties the stack.
		StaticVars.summaryReportMapIIS = common.getAllPassedStates(state);
		
		int passedSteps = state.size();
		boolean rollbackSuccess = true;
		while (state.size() > 0) {
			// Popping undoes steps in reverse completion order, so later changes are reverted
			// before earlier ones.
			State methodFromEnum = state.pop();
			
			// When the latest completed step is popped, the step that follows it in
			// stateMappingsIIS, the step that failed (the popped step itself when it is the last
			// of stateMappingsIIS), is recorded in summaryReportMapIIS with status "false".
			if(state.size() == passedSteps - 1){
				ArrayList<State> allIISStates = common.stateMappingsIIS();
				int indexOfLastElement = allIISStates.indexOf(methodFromEnum);
				State nextElement = indexOfLastElement + 1 < allIISStates.size() ? allIISStates.get(indexOfLastElement + 1) : methodFromEnum;
				HashMap<String, String> elementInfoFromMap = completeStateMap.get(nextElement);
				elementInfoFromMap.put("status", "false");
				
				StaticVars.summaryReportMapIIS.put(nextElement, elementInfoFromMap);
			}
			
			IALog.log("Rolling back: " + methodFromEnum.name());
			
			// Instance of this class on which the rollback step is invoked
			RollbackIIS obj = new RollbackIIS(HOME);

			// The rollback method has the same name as the state
			String methodName = methodFromEnum.name();
			boolean stepPassed = false;
			
			try {
				// Only a method with exactly three HashMap parameters matches. Since the caller is
				// this same class, invoke reaches the private methods without setAccessible.
				Method method = obj.getClass().getDeclaredMethod(methodName, HashMap.class, HashMap.class, HashMap.class);

				stepPassed = Boolean.TRUE.equals(method.invoke(obj, allCFSettingsAsked, applicationPoolSettings, websiteNameMapping));
			} catch (NoSuchMethodException | SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			rollbackSuccess &= stepPassed;
		}
		// Reached for every non-empty stack; true only when every individual rollback method
		// succeeded.
		return rollbackSuccess;
	}

	/*
	 * Function : getRequestFilteringData Objective : Roll request filtering
	 * changes back Steps : Call the rollback for Request filtering data
	 */
	private boolean getRequestFilteringData(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> applicationPoolSettings, HashMap<String, String> websiteNameMapping) {
		
		// Only the website names, the keys of websiteNameMapping, are used, in HashMap iteration
		// order. The other two maps are there only to fit the reflective signature.
		GetRequestFilteringData requestFilteringData = new GetRequestFilteringData(HOME);
		ArrayList<String> websiteNames = new ArrayList<String>();
		
		for (Map.Entry<String, String> entry : websiteNameMapping.entrySet()) {
			websiteNames.add(entry.getKey());
		}
		
		if(requestFilteringData.revertDeletedSettings(websiteNames)){
			return true;
		}else{
			return false;
		}
	}

	/*
	 * Function : configureApplicationPool Objective : Roll back changes to
	 * application pool
	 */
	private boolean configureApplicationPool(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> applicationPoolSettings, HashMap<String, String> websiteNameMapping) {
		
		ApplicationPools applicationPools = new ApplicationPools(HOME);
		ArrayList<String> websiteNames = new ArrayList<String>();
		
		for (Map.Entry<String, String> entry : websiteNameMapping.entrySet()) {
			websiteNames.add(entry.getKey());
		}
		
		if(applicationPools.revertApplicationPoolSettings(websiteNames)){
			return true;
		}else{
			return false;
		}
	}

	/*
	 * Function : configureAnonymousAuthentication Objective : Rollback changes
	 * with anonymous authentication enabled
	 */
	private boolean configureAnonymousAuthentication(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> applicationPoolSettings, HashMap<String, String> websiteNameMapping) {
		
		CheckAuthentication anonymousAuthentication = new CheckAuthentication(HOME);
		ArrayList<String> websiteNames = new ArrayList<String>();
		
		for (Map.Entry<String, String> entry : websiteNameMapping.entrySet()) {
			websiteNames.add(entry.getKey());
		}
		
		if(anonymousAuthentication.revertAnonymousAuth(websiteNames)){
			return true;
		}else{
			return false;
		}
	}

	/*
	 * Function : removeXPoweredByHeader Objective : Roll back the X-Powered-By
	 * header changes
	 */
	private boolean removeXPoweredByHeader(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> applicationPoolSettings, HashMap<String, String> websiteNameMapping) {
		
		CheckXPoweredByHeader xpoweredHeader = new CheckXPoweredByHeader(HOME);
		ArrayList<String> websiteNames = new ArrayList<String>();
		
		for (Map.Entry<String, String> entry : websiteNameMapping.entrySet()) {
			websiteNames.add(entry.getKey());
		}
		
		if(xpoweredHeader.revertXPoweredByHeader(websiteNames)){
			return true;
		}else{
			return false;
		}
	}

	/*
	 * Function : addISAPICGIRestrictions Objective : Roll back the ISAPI and
	 * CGI restriction changes
	 */
	private boolean addISAPICGIRestrictions(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> applicationPoolSettings, HashMap<String, String> websiteNameMapping) {
		
		ISAPICGIRestrictions isapiCgiRestrictions = new ISAPICGIRestrictions(HOME);
		ArrayList<String> websiteNames = new ArrayList<String>();
		
		for (Map.Entry<String, String> entry : websiteNameMapping.entrySet()) {
			websiteNames.add(entry.getKey());
		}
		
		if(isapiCgiRestrictions.revertISAPICGIRestrictions(websiteNames)){
			return true;
		}else{
			return false;
		}
	}

	/*
	 * Function : removeISAPIFilters Objective : Restore the removed ISAPI
	 * filters
	 */
	private boolean removeISAPIFilters(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> applicationPoolSettings, HashMap<String, String> websiteNameMapping) {
		
		// Restores the ISAPI filters from the backups written during removal, then deletes those
		// backups.
		RemoveISAPIFilters removeIsapiFilters = new RemoveISAPIFilters(HOME);
		ArrayList<String> websiteNames = new ArrayList<String>();
		
		for (Map.Entry<String, String> entry : websiteNameMapping.entrySet()) {
			websiteNames.add(entry.getKey());
		}
		
		if(removeIsapiFilters.revertISAPIFilters(websiteNames)){
			return true;
		}else{
			return false;
		}
	}
}
