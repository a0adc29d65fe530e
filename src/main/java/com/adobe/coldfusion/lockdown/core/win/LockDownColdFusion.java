package com.adobe.coldfusion.lockdown.core.win;

import com.adobe.coldfusion.lockdown.core.AddConnectorSharedSecret;
import com.adobe.coldfusion.lockdown.core.CFAdminSettings;
import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.Connector;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.coldfusion.lockdown.core.UpdateColdFusion;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

//This class is used for lockdown work on Windows.
public class LockDownColdFusion {
    /**
     * HOME and props are set only by the homeDir constructor. An object built with the no-argument
     * constructor fails with NullPointerException in startColdFusionLockDown at props.put.
     */
    private String HOME;
    private String PROPERTIES_FILE;
    private Properties props;
    /**
     * One stack is shared by all steps of a run and is what rollback and the summary report read,
     * so it is public and never cleared here.
     */
    public Stack <State> state = new Stack <State>();
    ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

    public LockDownColdFusion()
    {}

    public LockDownColdFusion(String homeDir)
    {
        HOME = homeDir;
        PROPERTIES_FILE = homeDir + File.separator + "config_coldfusion.xml";
        //Setting up Properties object from config file
        props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
    }	

    //Main function used to start lockdown of coldfusion. When this function is called, everything takes place.
    public boolean startColdFusionLockDown(HashMap<String,String> websiteNameList,HashMap<String,String> allCFSettingsAsked,HashMap<String,String> appPoolMapping)
    {
        //process the Apppool Names by removing the leading,trailing white spaces
        HashMap<String,String> newMap = new HashMap<String, String>();
        // Keys and values are trimmed into a fresh map so later lookups such as "cfPath" match
        // despite stray spaces. If two keys differ only by surrounding spaces, one silently
        // overwrites the other in HashMap order. A null key or value throws NullPointerException.
        for(Map.Entry<String, String> entry : appPoolMapping.entrySet()){
            newMap.put(entry.getKey().trim(),entry.getValue().trim());
        }
        appPoolMapping = new HashMap<String, String>(newMap);

        //process the website names by removing the leading,trailing white spaces
        newMap = new HashMap<String, String>();
        for(Map.Entry<String, String> entry : websiteNameList.entrySet()){
            newMap.put(entry.getKey().trim(),entry.getValue().trim());
        }
        websiteNameList = new HashMap<String, String>(newMap);

        //process the allCFSettings Names by removing the leading,trailing white spaces
        newMap = new HashMap<String, String>();
        for(Map.Entry<String, String> entry : allCFSettingsAsked.entrySet()){
            newMap.put(entry.getKey().trim(),entry.getValue().trim());
        }
        allCFSettingsAsked = new HashMap<String, String>(newMap);

        //extract the cfPath from allCFSettingsAsked and remove trailing,leading white spaces
        String cfPath = allCFSettingsAsked.get("cfPath");
        // cfPath must be present and non-empty. A missing key throws NullPointerException, and an
        // empty value makes substring(-1) throw StringIndexOutOfBoundsException.
        String checkLastCharater = cfPath.substring(cfPath.length()-1);

		    //# removing trailing slash
        if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
        {
            // Only one trailing separator is removed. The value was already trimmed when the map
            // was rebuilt, so the later trim only matters for whitespace exposed by this cut.
            cfPath = cfPath.substring(0,cfPath.length()-1);
        }
        cfPath = cfPath.trim();
        props.put("cfpath", cfPath);
		
        //storing the instance name
        String windowsPath = cfPath;
        // The instance name is the last path segment, e.g. "C:/CF/instance1/" becomes
        // "C:\CF\instance1", giving "instance1". With no separator, lastIndexOf returns -1 and the
        // whole path is used.
        windowsPath = windowsPath.replace("/", "\\");
        int pos = windowsPath.lastIndexOf("\\");
        String instanceName = windowsPath.substring(pos+1,windowsPath.length());
        props.put("instancename",instanceName);
        // A caller-supplied instanceName is kept in the map, but props always get the derived
        // name, so the two can differ.
        if(allCFSettingsAsked.containsKey("instanceName")==false)
        {
            allCFSettingsAsked.put("instanceName",instanceName);
        }

        //Following assigns the service name which is used further by different function calls to change the services
        Common common = new Common();
        String coldFusionServiceName = common.readColdFusionServiceName(cfPath,instanceName);
        // Only the "cfusion" instance keeps the base service name. Any other instance gets " "
        // plus its name appended, e.g. base + " instance1".
        if(!instanceName.equals("cfusion"))
            coldFusionServiceName = coldFusionServiceName+" "+instanceName;
        // As with instanceName, an explicit coldFusionServiceName in the map is not overwritten,
        // while the local derived value is what the later steps below receive.
        if(allCFSettingsAsked.containsKey("coldFusionServiceName")==false)
        {
            allCFSettingsAsked.put("coldFusionServiceName",coldFusionServiceName);
        }
        props.put("coldFusionServiceName",coldFusionServiceName);

        //Update the config file
        readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);

        //Instance of rollback class
        RollbackWindowsIIS rollbackChanges = new RollbackWindowsIIS(HOME);

        //Following done for reading ColdFusion admin related configuration which will be used to call various functions
        String adminUsername = allCFSettingsAsked.get("username");
        String adminPassword = allCFSettingsAsked.get("adminPassword");
        String adminPort = allCFSettingsAsked.get("adminPort");

        //Following is used to store systemAdmin credentials
        String systemAdminUser=allCFSettingsAsked.get("systemAdmin");
        String systemAdminDomain=allCFSettingsAsked.get("systemAdminDomain");

        //Following is used to store new user credentials
        String cfUser = allCFSettingsAsked.get("newuser");		
        String cfDomainName = allCFSettingsAsked.get("domainName");
        String cfPassword = allCFSettingsAsked.get("password");

        //Create No Root Acess User
        if(createUser(allCFSettingsAsked, state) == false) {
            rollbackChanges.rollBackChanges(state, allCFSettingsAsked, websiteNameList, appPoolMapping);
            return false;
        }

        //Setup webroot
        if(setupWebrootCF(websiteNameList) == false) {
            rollbackChanges.rollBackChanges(state, allCFSettingsAsked, websiteNameList, appPoolMapping);
            return false;
        }

        //Configure webroot
        if(configureWebroot(websiteNameList, cfUser, cfDomainName, systemAdminUser, systemAdminDomain, appPoolMapping, state) == false) {
            rollbackChanges.rollBackChanges(state, allCFSettingsAsked, websiteNameList, appPoolMapping);
            return false;
        }

        //Update ColdFusion
        if(updateCF(cfPath, allCFSettingsAsked, "Windows") == false) {
            rollbackChanges.rollBackChanges(state, allCFSettingsAsked, websiteNameList, appPoolMapping);
            return false;
        }

        //Configure Connector
        if(configureConnector(cfPath, websiteNameList, "IIS") == false) {
            rollbackChanges.rollBackChanges(state, allCFSettingsAsked, websiteNameList, appPoolMapping);
            return false;
        }

        //File Systems Permission Setup.
        if(setFileSystemPermissionsForCF(cfPath, cfUser, cfDomainName, systemAdminUser, systemAdminDomain, appPoolMapping, websiteNameList, instanceName, state) == false) {
            rollbackChanges.rollBackChanges(state, allCFSettingsAsked, websiteNameList, appPoolMapping);
            return false;
        }

        //Change Registry Permissions
        CFRegistryPermissions cfRegistryPermissions = new CFRegistryPermissions(HOME);
        if(changeRegistryPermissions(cfPath, cfUser, "Windows", cfDomainName, cfRegistryPermissions, instanceName, coldFusionServiceName, state) == false) {
            rollbackChanges.rollBackChanges(state, allCFSettingsAsked, websiteNameList, appPoolMapping);
            return false;
        }

        //Change Logon User
        if(changeLogonUsers(cfPath,cfUser, cfPassword, cfDomainName ,"Windows", state, instanceName, coldFusionServiceName) == false) {
            rollbackChanges.rollBackChanges(state, allCFSettingsAsked, websiteNameList, appPoolMapping);
            return false;
        }

        //Restarting ColdFusion service
        IALog.log(Constants.RESTARTCF_WINDOWS_START);
        // The restart comes after the registry and logon account changes, so the service runs
        // under the new account. Its result is not checked and nothing is pushed for rollback.
        common.restartCFWindows(coldFusionServiceName);

        //Adding VDIR for cf_scripts and putting default scripts in it
        IALog.log(Constants.VDIR_WINDOWS_START);
        CFScriptsVdir cfScriptsVdir = new CFScriptsVdir(HOME);
        // The add and remove VDIR steps share one CFScriptsVdir instance and must run in this
        // order.
        if(addVDIRForCfScripts(websiteNameList, cfPath, "Windows", adminUsername, adminPassword, adminPort, cfScriptsVdir, state) == false) {
            rollbackChanges.rollBackChanges(state, allCFSettingsAsked, websiteNameList, appPoolMapping);
            return false;
        }

        //Remove VDIR for cf_scripts
        if(removeVDIRForCfScripts(websiteNameList, cfScriptsVdir, state) == false) {
            rollbackChanges.rollBackChanges(state, allCFSettingsAsked, websiteNameList, appPoolMapping);
            return false;
        }

        //Change ColdFusion administrator settings
        if(changeAdminSettings(adminUsername, adminPassword, adminPort, cfPath, "Windows", state) == false) {
            rollbackChanges.rollBackChanges(state, allCFSettingsAsked, websiteNameList, appPoolMapping);
            return false;
        }

        //Change Shutdown Port
        if( changeShutdownPort(cfPath, allCFSettingsAsked, coldFusionServiceName, state) == false) {
            rollbackChanges.rollBackChanges(state, allCFSettingsAsked, websiteNameList, appPoolMapping);
            return false;
        }

        //Taking a backup of the file system permissions of all the files/folders after lockdown of the ColdFusion
        lockdownPermissions(cfPath, websiteNameList, adminUsername, adminPassword, adminPort);	

        //Summary report
        StaticVars.summaryReportMap = common.getAllPassedStates(state);

        IALog.log(Constants.LOCKDOWN_WINDOWS_SUCCESS);
        return true;		
    }

    //Getting the file system permissions of all the files/folders after lockdown of the ColdFusion and backing them up
    private void lockdownPermissions (String cfPath, HashMap<String,String> websiteNameList, String adminUsername, String adminPassword, String adminPort ) 
    {
        LockdownPermissions getPermissionsAfterLockdown = new LockdownPermissions(HOME);
        getPermissionsAfterLockdown.takePermissionsBackup(cfPath, websiteNameList, adminUsername, adminPassword, adminPort);

    }

    //Function used to change shutdown port
    private boolean changeShutdownPort(String cfPath, HashMap<String, String> allCFSettingsAsked, String coldFusionServiceName, Stack <State> state)
    {
        IALog.log(Constants.CHANGESHUTDOWNPORT_WINDOWS_START);
        ShutDownPort shutDownPort = new ShutDownPort(HOME);
        if(shutDownPort.changeShutDownPort(cfPath, allCFSettingsAsked, coldFusionServiceName, state) == false) {
            IALog.log(Constants.CHANGESHUTDOWNPORT_WINDOWS_FAIL);
            return false;
        }
        IALog.log(Constants.CHANGESHUTDOWNPORT_WINDOWS_SUCCESS);
        return true;
    }	

    //Add shared secret to the connector.
    private boolean addConnectorSharedSecret(String cfPath, HashMap<String,String> websiteNameList,Stack <State> state)
    {
        IALog.log(Constants.CONNECTORSHAREDSECRET_WINDOWS_START);
        AddConnectorSharedSecret addConnectorSharedSecret = new AddConnectorSharedSecret(HOME);
        if(addConnectorSharedSecret.addSharedSecretIIS(cfPath, websiteNameList, state) == false) {
            IALog.log(Constants.CONNECTORSHAREDSECRET_WINDOWS_FAIL);
            return false;
        }            

        IALog.log(Constants.CONNECTORSHAREDSECRET_WINDOWS_SUCCESS);
        return true;
    }

    //Change ColdFusion administrator settings.
    private boolean changeAdminSettings( String adminUsername, String adminPassword, String adminPort, String cfPath, String osType,Stack <State> state)
    {
        IALog.log(Constants.CHANGECFADMINSETTINGS_WINDOWS_START);
        CFAdminSettings cFAdminSettings = new CFAdminSettings(HOME);
        if(cFAdminSettings.changeRequiredAdminSettings(adminUsername, adminPassword, adminPort, cfPath, osType, state) == false) {
            IALog.log(Constants.CHANGECFADMINSETTINGS_WINDOWS_FAIL);
            return false;
        }
        IALog.log(Constants.CHANGECFADMINSETTINGS_WINDOWS_SUCCESS);
        return true;
    }

    //This function will delete the VDIR for cf_scripts
    private boolean removeVDIRForCfScripts(HashMap<String, String> websiteNameList, CFScriptsVdir cfScriptsVdir, Stack <State> state)
    {
        IALog.log(Constants.REMOVEVDIR_WINDOWS_START);

        if(cfScriptsVdir.removeVirtualDirectoryForcf_scripts(websiteNameList, state) == false) {
            IALog.log(Constants.REMOVEVDIR_WINDOWS_FAIL);
            return false;
        } 
        IALog.log(Constants.REMOVEVDIR_WINDOWS_SUCCESS);
        return true;
    }

    //This function will put default scripts in VDIR for cf_scripts
    private boolean addVDIRForCfScripts(HashMap<String, String> websiteNameList, String cfPath, String osType, String adminUsername, String adminPassword, String adminPort, CFScriptsVdir cfScriptsVdir, Stack <State> state)
    {
        IALog.log(Constants.ADDVDIR_WINDOWS_START);

        if(cfScriptsVdir.addVirtualDirectoryForCfscripts(websiteNameList, cfPath, osType, adminUsername, adminPassword, adminPort, state) == false){
            IALog.log(Constants.ADDVDIR_WINDOWS_FAIL);
            return false;
        } 
        IALog.log(Constants.ADDVDIR_WINDOWS_SUCCESS);
        return true;
    }

    // This function will change logon user for ColdFusion Application Server service
    private boolean changeLogonUsers(String cfPath, String cfUser, String cfPassword, String cfDomainName,  String osType, Stack <State> state, String instanceName, String coldFusionServiceName)
    {
        IALog.log(Constants.CHANGELOGONUSERS_WINDOWS_START);

        ChangeLogonUsers changeLogonUsers = new ChangeLogonUsers(HOME);
        if(changeLogonUsers.changeServiceLogonUsersForCF(cfPath, cfUser, cfPassword, cfDomainName, osType, state, instanceName, coldFusionServiceName) == false) {
            IALog.log(Constants.CHANGELOGONUSERS_WINDOWS_FAIL);
            return false;
        }
        IALog.log(Constants.CHANGELOGONUSERS_WINDOWS_SUCCESS);	
        return true;
    }

    // This fucntion is used to change the permission to all the registries related to ColdFusion applications
    private boolean changeRegistryPermissions(String cfPath, String cfUser, String osType, String cfDomainName, CFRegistryPermissions cfRegistryPermissions, String instanceName, String coldFusionServiceName, Stack<State>state)
    {		
        IALog.log(Constants.CHANGEREGISTRYPERMISSIONS_WINDOWS_START);
        if(cfRegistryPermissions.changeRegistryPermissions(cfPath, cfUser, osType, cfDomainName,instanceName, coldFusionServiceName, state) == false) {
            IALog.log(Constants.CHANGEREGISTRYPERMISSIONS_WINDOWS_FAIL);
            return false;
        }
        IALog.log(Constants.CHANGEREGISTRYPERMISSIONS_WINDOWS_SUCCESS);
        return true;

    }

    //This function is used to change file system permissions for the ColdFusion application server
    private boolean setFileSystemPermissionsForCF(String cfPath, String cfUser, String cfDomainName, String systemAdmin,
			String systemDomainName, HashMap<String,String> appPoolMapping,HashMap<String,String> websiteNameMapping,String instanceName, Stack <State> state)
    {
        IALog.log(Constants.SETUPFILESYSTEMPERMISSIONS_CF_WINDOWS_START);
        CFFilesystemPermissions cfFilesystemPermissions = new CFFilesystemPermissions(HOME);
        if(cfFilesystemPermissions.setupFileSystemPermissionForCF(cfPath, cfUser, cfDomainName, systemAdmin, systemDomainName, appPoolMapping,websiteNameMapping, instanceName, state) == false) 
        {
            IALog.log(Constants.SETUPFILESYSTEMPERMISSIONS_CF_WINDOWS_FAIL);
            return false;
        }
        IALog.log(Constants.SETUPFILESYSTEMPERMISSIONS_CF_WINDOWS_SUCCESS);
        return true;
    }

    //This function is used to link coldFusion web root with Microsoft IIS based connector
    private boolean configureConnector(String cfPath, HashMap<String, String> websiteNameList,  String webserverIIS) {
        IALog.log(Constants.CONFIGURECONNECTOR_WINDOWS_START);
        Connector connector = new Connector(HOME);
        if(connector.addConnectorIIS(cfPath, websiteNameList, webserverIIS) == false) {
            IALog.log(Constants.CONFIGURECONNECTOR_WINDOWS_FAIL);
            return false;
        }
        IALog.log(Constants.CONFIGURECONNECTOR_WINDOWS_SUCCESS);		
        return true;
    }

    //ColdFusion Update Function.
    private boolean updateCF(String cfPath, HashMap<String, String> allCFSettingsAsked, String osType) 
    {
        IALog.log(Constants.UPDATECF_WINDOWS_START);
        UpdateColdFusion updateColdFusion = new UpdateColdFusion(HOME);
        String updateStatus = updateColdFusion.updateColdFusion(cfPath, allCFSettingsAsked, osType);
        if(updateStatus.toLowerCase().trim().contentEquals("manual") || updateStatus.toLowerCase().trim().contentEquals("true")) {
            IALog.log(Constants.UPDATECF_WINDOWS_SUCCESS);
            return true;
        }
        else {
            IALog.log(Constants.UPDATECF_WINDOWS_FAIL);
            return false;
        }		
    }	

    //Function to configure all the web directories. 
    private boolean configureWebroot(HashMap<String, String> websiteNameList, String cfUsername, String cfDomainName, String systemAdmin, String systemAdminDomain, HashMap<String, String> appPoolMapping, Stack <State> state) {

        IALog.log(Constants.CONFIGUREWEBROOT_WINDOWS_START);
        ConfigureWebsiteIIS configureWebsiteIIS = new ConfigureWebsiteIIS(HOME);
        if(configureWebsiteIIS.configureWebsiteIIS(websiteNameList, cfUsername, cfDomainName, systemAdmin, systemAdminDomain, appPoolMapping, state) == false) {
            IALog.log(Constants.CONFIGUREWEBROOT_WINDOWS_FAIL);
            return false;
        }
        IALog.log(Constants.CONFIGUREWEBROOT_WINDOWS_SUCCESS);
        return true;
    }

    //Function to setup all the web directories.
    private boolean setupWebrootCF(HashMap<String, String> websiteNameList) {

        IALog.log(Constants.SETUPWEBROOT_WINDOWS_START);
        WebrootStructure webrootStructure = new WebrootStructure(HOME);
        if(webrootStructure.getWebRoot(websiteNameList) == false) {
            IALog.log(Constants.SETUPWEBROOT_WINDOWS_FAIL);
            return false;
        }
        IALog.log(Constants.SETUPWEBROOT_WINDOWS_SUCCESS);
        return true;
    }

    //This function is used to create Windows user.
    private boolean createUser(HashMap<String, String> allCFSettingsAsked, Stack<State>state)
    {
        CreateUser createUser = new CreateUser(HOME);
        IALog.log(Constants.CREATE_USER_WINDOWS_START);
        if(createUser.createUser(allCFSettingsAsked,state)==false){
            IALog.log(Constants.CREATE_USER_WINDOWS_FAIL);
            return false;
        }
        IALog.log(Constants.CREATE_USER_WINDOWS_SUCCESS);
        return true;
    }

    //This function executes commands on the shell.
    public boolean runCommand(String commands[]){
        try {
            // Commands are passed as an array, so each element is one argument and no shell parses
            // the line. Standard error is merged into standard output, so the loop reads both and a
            // full error pipe cannot stall the command.
            Process proc = new ProcessBuilder(commands).redirectErrorStream(true).start();

            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            // read the output and any errors
            String op = null;
            while ((op = stdInput.readLine()) != null) {
                IALog.log(op);
            }
            return true;

        } catch (IOException e) {
            // Only an IOException from starting the process or reading its output gives false.
            e.printStackTrace();
            return false;
        }

    }

    //This function executes commands on the shell and returns the output of the command executed
    public String runCommandWithReturnValue(String commands[]){
        BufferedReader stdInput;
        BufferedReader stdError;
        Runtime rt = Runtime.getRuntime();
        try {
            Process proc = rt.exec(commands);
            stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            // Standard error is logged on its own thread while standard output is read here, so
            // neither pipe can fill and stall the command.
            Thread errorReader = new Thread(() -> stdError.lines().forEach(line -> {
                IALog.log(line);
                IALog.log(System.getProperty("line.separator"));
            }));
            errorReader.start();
            // read the output
            String op = null;
            StringBuilder output = new StringBuilder();
            while ((op = stdInput.readLine()) != null) {
                output.append(op);
                output.append(System.getProperty("line.separator"));
            }
            errorReader.join();
            return output.toString();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            // "NA" is returned on IOException, so callers must compare against it to tell a
            // failure from real output.
            return "NA";
        }
    }


}
