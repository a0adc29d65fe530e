package com.adobe.coldfusion.lockdown.core.win;

import com.adobe.coldfusion.lockdown.core.CFAdminSettings;
import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Undoes Windows/IIS lockdown steps. Each private method's name must equal a State constant's name
 * and take exactly three HashMap parameters, because rollBackChanges finds them by reflection. An
 * IDE will show them as unused, and renaming one silently skips that step.
 */
public class RollbackWindowsIIS {

	private String sep = File.separator;
	private String HOME;
	private String PROPERTIES_FILE;

	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();
	
	/**
	 * Constructor for Rollback
	 * Sets the value of the HOME directory
	 * @param homeDir
	 */
	public RollbackWindowsIIS(String homeDir) {
		sep = File.separator;
		HOME = homeDir;
		// Values recorded during lockdown (cfpath, instancename, cf_scripts sources, shutdownport)
		// are read back from this file.
		PROPERTIES_FILE = HOME + sep + "config_coldfusion.xml";
	}
	
	/**
	 * Rollback Mechanism
	 * This method will accept the stack along with few values from Lockdown mechanism in order to rollback
	 * In order to get the exact method which need to be invoked, an enum(State) is referred
	 * This enum contains all the possible method names which can performed
	 * This method will run till the stack is empty
	 * This method will pop the last value from the stack and tries to get the same method name in the enum
	 * Reflectively invoke the method if it matches the same name.
	 * @param state
	 * @param allCFSettingsAsked
	 * @param websiteNameList
	 * @param appPoolMapping
	 * @return
	 */
	public boolean rollBackChanges(Stack<State> state,  HashMap<String, String> allCFSettingsAsked, HashMap<String, String> websiteNameList, HashMap<String, String> appPoolMapping){
		
		IALog.log(Constants.ROLLBACK_START);
		boolean rollbackSucceeded = true;
		// An empty stack means nothing was applied, so there is nothing to undo and the rollback
		// counts as successful.
		if (state.size() == 0) {
			IALog.log(Constants.ROLLBACK_SUCCESS);
			return true;
		} else{	
			Common common = new Common();
			HashMap<State, HashMap<String, String>> completeStateMap= common.stateMapping();
			
			/**  This summaryReportMap is currently a static variable.
			 */
			StaticVars.summaryReportMap =  common.getAllPassedStates(state);
			
			// Popping runs in LIFO order, so steps are undone in the reverse of the order they
			// were pushed.
			int passedSteps = state.size();
			while (state.size() > 0) {
				State methodFromEnum = state.pop();
				
				// After the first pop (the last step that passed), the state that follows it in the
				// IIS order, the step that failed, is recorded in the summary with status "false";
				// when the popped state is the last entry of stateMappingsWindowsIIS, it is the one
				// that failed. The map being changed is the one held inside completeStateMap.
				if(state.size() == passedSteps - 1){
					ArrayList<State> allIISStates = common.stateMappingsWindowsIIS();
					int indexOfLastElement = allIISStates.indexOf(methodFromEnum);
					State nextElement = indexOfLastElement + 1 < allIISStates.size() ? allIISStates.get(indexOfLastElement + 1) : methodFromEnum;
					HashMap<String, String> elementInfoFromMap = completeStateMap.get(nextElement);
					elementInfoFromMap.put("status", "false");
					StaticVars.summaryReportMap.put(nextElement, elementInfoFromMap);
				}
				
				IALog.log("Rolling back: "+methodFromEnum.name());
				RollbackWindowsIIS obj = new RollbackWindowsIIS(HOME);
				String methodName = methodFromEnum.name();
				try {
					// getDeclaredMethod finds private methods, and invoke needs no setAccessible
					// here only because the caller is this same class. Moving this loop into
					// another class would cause IllegalAccessException.
					Method method = obj.getClass().getDeclaredMethod(
							methodName, HashMap.class, HashMap.class, HashMap.class);
					// A false result from the step marks the rollback as failed. Any exception is printed and the
					// loop moves on, so one failed step never stops the rest.
					if (Boolean.FALSE.equals(method.invoke(obj, allCFSettingsAsked, websiteNameList, appPoolMapping))) {
						rollbackSucceeded = false;
					}
				} catch (NoSuchMethodException | SecurityException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					rollbackSucceeded = false;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					rollbackSucceeded = false;
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					rollbackSucceeded = false;
				}	
			}
			
		}
		if(rollbackSucceeded){
			return true;
		}else{
			IALog.log(Constants.ROLLBACK_FAIL);
			return false;
		}
	}

	/**
	 * Rollback mechanism for create user
	 * @param allCFSettingsAsked
	 * @param websiteNameList
	 * @return
	 */
	private boolean createUser(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> websiteNameList, HashMap<String, String> appPoolMapping){
		// Undoes the creation of the lockdown user by removing that user.
		IALog.log(Constants.ROLLBACK_DELETEUSER_START);
		CreateUser createUser = new CreateUser(HOME);
		if (createUser.removeUser(allCFSettingsAsked)) {
			IALog.log(Constants.ROLLBACK_DELETEUSER_SUCCESS);
			return true;
		} else {
			IALog.log(Constants.ROLLBACK_DELETEUSER_FAIL);
			return false;
		}
	}
	
	/**
	 * Rollback mechanism for configWebroot
	 * @param allCFSettingsAsked
	 * @param websiteNameList
	 * @return
	 */
	private boolean configureWebsiteIIS(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> websiteNameList, HashMap<String, String> appPoolMapping){
        IALog.log(Constants.ROLLBACK_CONFIGUREWEBROOT_START);
        ConfigureWebsiteIIS configureIISWebroot = new ConfigureWebsiteIIS(HOME);
        if(configureIISWebroot.reconfigureWebsiteIIS(allCFSettingsAsked, websiteNameList)){
            IALog.log(Constants.ROLLBACK_CONFIGUREWEBROOT_SUCCESS);
            return true;
        }
        else{
            IALog.log(Constants.ROLLBACK_CONFIGUREWEBROOT_FAIL);
            return false;
        }
	}

    
    /**
     * Rollback mechanism for Revert CF permissions
     * @param allCFSettingsAsked 
     * @param websiteNameList 
     * @param appPoolMapping 
     * @return
     */
    private boolean setupFileSystemPermissionForCF(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> websiteNameList, HashMap<String, String> appPoolMapping){
        IALog.log(Constants.ROLLBACK_CFFILESYSTEMPERM_START);
        // The install path recorded at lockdown is used, not a path passed in by the caller.
        String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
        CFFilesystemPermissions revertFilesystemPermissions = new CFFilesystemPermissions(HOME);
        if(revertFilesystemPermissions.revertFilesystemPermissions(allCFSettingsAsked, cfPath)){
            return true;
        }
        else{
            IALog.log(Constants.ROLLBACK_CFFILESYSTEMPERM_FAIL);
            return false;
        }
    }
    
	
	/**
     * Rollback mechanism for to Revert registry permission during uninstall or remove
     * @param allCFSettingsAsked
     * @param websiteNameList
     * @param appPoolMapping
     * @return
     */
	private boolean changeRegistryPermissions(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> websiteNameList, HashMap<String, String> appPoolMapping) {
		IALog.log(Constants.ROLLBACK_UNINSTALLREGISTRYPERM_START);
	    String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
	    CFRegistryPermissions cfRegistrPerm = new CFRegistryPermissions(HOME);
	    if(cfRegistrPerm.revertRegistryPermission(allCFSettingsAsked, cfPath)){
	        IALog.log(Constants.ROLLBACK_UNINSTALLREGISTRYPERM_SUCCESS);
	        return true;
	    }
	    else{
	        IALog.log(Constants.ROLLBACK_UNINSTALLREGISTRYPERM_FAIL);
	        return false;
        }
    }
	
    /**
     * Rollback mechanism for changing CF run under Services
     * @param allCFSettingsAsked
     * @param websiteNameList
     * @param appPoolMapping
     * @return
     */
    private boolean changeServiceLogonUsersForCF(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> websiteNameList, HashMap<String, String> appPoolMapping) {
    	IALog.log(Constants.ROLLBACK_CHANGELOGINUSERS_START);
    	String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
        String instanceName =  readWritePropertiesFile.readPropertiesFile("instancename", PROPERTIES_FILE);
        String coldFusionServiceName = allCFSettingsAsked.get("coldFusionServiceName");
    	Common common = new Common();
    	ChangeLogonUsers changeLogonUsers = new ChangeLogonUsers(HOME);
    	// The service is restarted only after a successful revert, so that it starts again under
    	// the restored logon accounts.
    	if(changeLogonUsers.revertChangeLogonUsers(allCFSettingsAsked, cfPath, instanceName)){
			IALog.log(Constants.RESTARTCF_WINDOWS_START);
			common.restartCFWindows(coldFusionServiceName);
			IALog.log(Constants.ROLLBACK_CHANGELOGINUSERS_SUCCESS);
			return true;
		}else{
			IALog.log(Constants.ROLLBACK_CHANGELOGINUSERS_FAIL);
			return false;
		}
    }
    
    
    /**
     * Rollback mechanism for removing the cf_scripts vdir added to IIS
     * @param allCFSettingsAsked
     * @param websiteNameList
     * @param appPoolMapping
     * @return
     */
    private boolean addVDIRToIIS(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> websiteNameList, HashMap<String, String> appPoolMapping) {
    	IALog.log(Constants.ROLLBACK_CFSCRIPTSVDIR_REMOVE_START);
    	String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE);
    	// Removal targets the new cf_scripts source recorded at lockdown. addVDIRToCFAdmin
    	// restores the old one instead.
    	String newCFScriptsSource = readWritePropertiesFile.readPropertiesFile("cfscriptssourcenew", PROPERTIES_FILE);
    	CFScriptsVdir removeVdir = new CFScriptsVdir(HOME);
    	if(removeVdir.removeVDIRFromIIS(allCFSettingsAsked, cfPath, websiteNameList, newCFScriptsSource)){
        	IALog.log(Constants.ROLLBACK_CFSCRIPTSVDIR_REMOVE_SUCCESS);
        	return true;
    	}
    	else{
    		IALog.log(Constants.ROLLBACK_CFSCRIPTSVDIR_REMOVE_FAIL);
    		return false;
    	}
    }
    
    
    /**
     * Rollback mechanism to remove the context added in server.xml
     * @param allCFSettingsAsked
     * @param websiteNameList
     * @param appPoolMapping
     * @return
     */
    private boolean changeCFSCriptsAliasServerXML(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> websiteNameList, HashMap<String, String> appPoolMapping) {
    	// Unlike the other steps, this one logs nothing; only its return value reports the
    	// outcome.
    	String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE); 
    	CFScriptsVdir removeAliasFromServerxml = new CFScriptsVdir(HOME);
    	if(removeAliasFromServerxml.removeContextFromServerXml(cfPath)){
    		return true;
    	}
    	else{
    		return false;
    	}
    }
    

    /**
     * Rollback mechanism for the cf_scripts source changed in CF admin
     * @param allCFSettingsAsked
     * @param websiteNameList
     * @param appPoolMapping
     * @return
     */
    private boolean addVDIRToCFAdmin(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> websiteNameList, HashMap<String, String> appPoolMapping){
    	IALog.log(Constants.ROLLBACK_CFSCRIPTSSOURCE_START);
    	String cfScriptsOriginalSource = readWritePropertiesFile.readPropertiesFile("cfscriptssourceold", PROPERTIES_FILE);
    	CFScriptsVdir removeVdir = new CFScriptsVdir(HOME);
    	if(removeVdir.revertScriptSourceInAdmin(allCFSettingsAsked, cfScriptsOriginalSource)){
    		IALog.log(Constants.ROLLBACK_CFSCRIPTSSOURCE_SUCCESS);
    		return true;
    	}
    	else{
    		IALog.log(Constants.ROLLBACK_CFSCRIPTSSOURCE_FAIL);
    		return false;
    	}
    }
    
    /**
     * Rollback mechanism for removing old vdir: adds the old vdir back to IIS
     * @param allCFSettingsAsked
     * @param websiteNameList
     * @param appPoolMapping
     * @return
     */
    private boolean removeOldVDIRFromIIS(HashMap<String, String> allCFSettingsAsked,HashMap<String, String> websiteNameList,  HashMap<String, String> appPoolMapping){
    	IALog.log(Constants.ROLLBACK_CFSCRIPTSVDIR_ADD_START);
    	String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE); 
    	CFScriptsVdir removeVdir = new CFScriptsVdir(HOME);
    	if(removeVdir.addOldVDIRToIIS(allCFSettingsAsked, cfPath, websiteNameList)){
    		IALog.log(Constants.ROLLBACK_CFSCRIPTSVDIR_ADD_SUCCESS);
    		return true;
    	}
    	else{
    		IALog.log(Constants.ROLLBACK_CFSCRIPTSVDIR_ADD_FAIL);
    		return false;
    	}
    }
    
    
    private boolean changeCFAdminSettings(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> websiteNameList,  HashMap<String, String> appPoolMapping){
    	IALog.log(Constants.ROLLBACK_CFADMINSETTINGS_START);
    	CFAdminSettings cfadminSettings = new CFAdminSettings(HOME);
    	// Admin credentials and port come from the settings collected during the lockdown run,
    	// under the keys "username", "adminPassword" and "adminPort".
    	String adminUsername = allCFSettingsAsked.get("username");
    	String adminPassword = allCFSettingsAsked.get("adminPassword");
    	String adminPort = allCFSettingsAsked.get("adminPort"); 
    	if(cfadminSettings.revertCFAdminSettings(adminUsername, adminPassword, adminPort)){
    		IALog.log(Constants.ROLLBACK_CFADMINSETTINGS_SUCCESS);
    		return true;
    	}
    	else{
    		IALog.log(Constants.ROLLBACK_CFADMINSETTINGS_FAIL);
    		return false;
    	}
    }
    
    private boolean changeShutdownPort(HashMap<String, String> allCFSettingsAsked, HashMap<String, String> websiteNameList, HashMap<String, String> appPoolMapping) {
    	IALog.log(Constants.ROLLBACK_SHUTDOWNPORT_START);
    	ShutDownPort shutdownPort = new ShutDownPort(HOME);
    	String cfPath = readWritePropertiesFile.readPropertiesFile("cfpath", PROPERTIES_FILE); 
    	// The original port is read from config_coldfusion.xml, not from the PostLockdown backup.
    	String oldPort = readWritePropertiesFile.readPropertiesFile("shutdownport", PROPERTIES_FILE);
    	String coldFusionServiceName = allCFSettingsAsked.get("coldFusionServiceName");
    	if(shutdownPort.revertShutdownPort(oldPort, cfPath, coldFusionServiceName)){
    		IALog.log(Constants.ROLLBACK_SHUTDOWNPORT_SUCCESS);
    		return true;
    	}
    	else{
    		IALog.log(Constants.ROLLBACK_SHUTDOWNPORT_FAIL);
    		return false;
    	}
    }
}
