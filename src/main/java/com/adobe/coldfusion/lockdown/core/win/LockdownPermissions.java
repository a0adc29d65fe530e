/*
 * Records the state of a ColdFusion install after lockdown inside a PostLockdown folder under the
 * given home directory. The constructor fixes the folder and properties-file paths and loads the
 * properties once. takePermissionsBackup creates the folder and then runs the steps in order.
 * First, icacls saves the ACLs of the CF directory and of each website root to XML files. Then,
 * only in debug mode, the shutdown port and the cf_scripts alias are written to the shared
 * properties file. A failed step is only logged, and the method still returns true.
 */
package com.adobe.coldfusion.lockdown.core.win;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

public class LockdownPermissions {

    private String sep;
    /**
     * Backup directory: homeDir plus PostLockdown. Every XML snapshot and the properties file are
     * written here.
     */
    private String BACKUP_FOLDER;
    private String BACKUP_FILE_PATH;
    /**
     * Loaded once in the constructor and shared by getShutdownPort and getCFScriptAlias. Each of
     * them adds a key and rewrites the whole file, so a value stored by the earlier call is kept.
     */
    private Properties props;
    
    ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();
    
    public LockdownPermissions(String homeDir) {

        sep = File.separator;
        BACKUP_FOLDER = homeDir + sep + "PostLockdown";
        BACKUP_FILE_PATH = BACKUP_FOLDER + sep + "permissions.xml";
        props = readWritePropertiesFile.createPropertiesObject(BACKUP_FILE_PATH);
    }
    
    public boolean takePermissionsBackup(String cfPath, HashMap<String, String> websiteNameList, String adminUsername, String adminPassword, String adminPort) {
        
        IALog.log("Taking backup of permissions after lockdown has been performed!");
        /* Create directory to collect config backup files */
        File backupFolder = new File(BACKUP_FOLDER);
        // The folder must exist before icacls or the properties writer tries to create files
        // inside it.
        if (!backupFolder.exists())
            backupFolder.mkdirs();

        if (!takeInstancePermissions(cfPath)) {
            IALog.log("Error in getting permissions of CF directory during postlockdown");
        }
       
        if (!takeWebrootPermissions(websiteNameList)) {
            IALog.log("Error in getting permissions of websites during postlockdown");
        }
        
        if (IALog.isDebugMode()) {

            if (!getShutdownPort(cfPath)) {
                IALog.log("Error in getting value of shutdown port during postlockdown");
            }

            if (!getCFScriptAlias(adminUsername, adminPassword, adminPort)) {
                IALog.log("Error in getting value of CF Scripts Alias during postlockdown");
            }
        } else{
            IALog.log("Debug variable is not set. Not taking backup of shutdown port and cf_scripts alias!");
            if(System.getenv("LOCKDOWN_DEBUG")!=null)
                IALog.log("Value of debug variable is: "+System.getenv("LOCKDOWN_DEBUG").trim());
            else
                IALog.log("Value of debug variable is: null");
        }
        
        return true;
    }
    
    public boolean getCFScriptAlias(String adminUsername, String adminPassword, String adminPort) {
        Common common = new Common();
        String aliasValue = common.getValueOfCFSciptsAlias(adminUsername, adminPassword, adminPort);
        // Stores the value under cfscriptsalias exactly as Common returns it. The return value is
        // true whatever that value is.
        props.put("cfscriptsalias", aliasValue);
        readWritePropertiesFile.writePropertiesFile(props, BACKUP_FILE_PATH);
        return true;
    }

    public boolean getShutdownPort(String cfPath) {
        // Reads the port from runtime/conf/server.xml under the CF directory.
        String locationToCheckXMLFile = cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml";
        
        ShutDownPort shutdownPort = new ShutDownPort();
        String currentShutdownPort = shutdownPort.readXML(locationToCheckXMLFile);
        props.put("shutdownport", currentShutdownPort);
        readWritePropertiesFile.writePropertiesFile(props, BACKUP_FILE_PATH);
        
        return true;
    }
    
    private boolean takeWebrootPermissions(HashMap<String, String> websiteNameList) {
        int i=0; 
        // Each key names a backup file, permissions_website_<key>.xml. Each value is the web root
        // path passed to icacls.
        for(Map.Entry<String, String> entry : websiteNameList.entrySet()){
            String backupPath;
            backupPath = BACKUP_FOLDER + sep + "permissions_website_" + entry.getKey() + ".xml";
            // Deleting a stale file first means an older snapshot cannot stand in for this run if
            // icacls writes nothing.
            if (new File(backupPath).exists()) {
                new File(backupPath).delete();
            }
            if(getCurrentPermissions(entry.getValue(), backupPath)){
                i++;
            }
        }
        // Succeeds only when every entry reported success. An empty map gives 0 == 0, so it
        // returns true.
        if(i == websiteNameList.size()){
            return true;   
        }else{
            return false;
        } 
    }
    
    public boolean getCurrentPermissions(String pathForWebroot, String backupPath) {
        // icacls /save with /T recurses the tree, /Q suppresses success messages and /C continues
        // past errors.
        String[] commands = {"cmd", "/C", "icacls \"" + pathForWebroot + "\" /save \"" + backupPath + "\" /T /Q /C"};
        takeBackupAfterRunningCommand(commands);
        return true;
    }
    
    // Get all the permissions of Instance
    public boolean takeInstancePermissions(String cfPath) {

        // Throws StringIndexOutOfBoundsException when cfPath is empty. Only one trailing slash or
        // backslash is removed.
        String checkLastCharater = cfPath.substring(cfPath.length() - 1);

        if (checkLastCharater.contentEquals("\\") || (checkLastCharater.contentEquals("/"))) {
            cfPath = cfPath.substring(0, cfPath.length() - 1);
        }
        // Splits on the platform separator, ignoring surrounding whitespace. For example,
        // C:\CF\cfusion\ is trimmed to C:\CF\cfusion, which gives cfusion and the file
        // permissions_instance_cfusion.xml.
        String[] instanceNames = cfPath.split("\\s*" + Pattern.quote(sep) + "\\s*");
        int length = instanceNames.length;
        String instanceName = instanceNames[length - 1];
        
        String[] commands = {"cmd", "/C",
                "icacls \"" + cfPath + "\" /save \"" + BACKUP_FOLDER + sep + "permissions_instance_"
                        + instanceName + ".xml\" /T /Q /C"};
        File path = new File(BACKUP_FOLDER + sep + "permissions_instance_"
                + instanceName + ".xml");
        if (path.exists()) {
            path.delete();
        }
        if (takeBackupAfterRunningCommand(commands)) {
            return true;
        } else {
            return false;
        }

    }
    
    // Runs the command and logs its standard output and error output
    private boolean takeBackupAfterRunningCommand(String[] commands) {
        try {
            ProcessBuilder pb = new ProcessBuilder(commands);
            // Error output is merged into standard output, so the second read loop finds its
            // stream already at end.
            pb.redirectErrorStream(true);
            Process proc = pb.start();
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(
                    proc.getInputStream()));
            BufferedReader stdError = new BufferedReader(new InputStreamReader(
                    proc.getErrorStream()));
            String op = null;
            // Reading until end of stream waits for the command to close its output. The result is
            // true once the process started and was read, whatever its exit status.
            while ((op = stdInput.readLine()) != null) {
                IALog.log(op);
                IALog.log(System.getProperty("line.separator"));
            }
            String opError = null;
            while ((opError = stdError.readLine()) != null) {
                IALog.log(opError);
                IALog.log(System.getProperty("line.separator"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
