/*
 * Blocks URI patterns in Apache by writing case-insensitive RedirectMatch 404 rules to
 * cf_lockdown.conf in the given conf directory, then adding an Include line for that file to the
 * main conf file. The constructor loads earlier saved settings from oldconfig.xml in the home
 * directory. blockURI records the conf paths and the exact Include text there, so
 * reenableBlockedUri can read them back and pass that text, with an empty replacement, to
 * ReadHttpdConfFile.changeHttpdFile. All conf-file reading, writing and appending goes through
 * ReadHttpdConfFile.
 */
package com.adobe.coldfusion.lockdown.apache.core;

import com.adobe.utils.IALog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class ApacheBlockURIs {
    /**
     * A fixed name, so repeated calls write into the same file in the conf directory rather than
     * adding new files.
     */
    private static final String NEW_CONFFILE = "cf_lockdown.conf";
    /**
     * Loaded once by the constructor, then updated and saved by blockURI, so earlier keys survive
     * each save.
     */
    private Properties props;
    private String HOME;
    private String PROPERTIES_FILE;

    public ApacheBlockURIs(String homeDir) {
        HOME = homeDir;
        PROPERTIES_FILE = HOME + File.separator + "oldconfig.xml";
        props = createPropertiesObject(PROPERTIES_FILE);
    }
    /**
     * Returns true only when the rules file exists or is created, the rules are written, and the
     * Include line is already present or is appended.
     */
    public boolean blockURI(String confDirectoryPath, String confFilePath, ArrayList<String> blockedList) {
        IALog.log(Constants.APACHEBLOCKURI_START);
        ReadHttpdConfFile readHttpdConfFile = new ReadHttpdConfFile();
        String newConfFileName = NEW_CONFFILE;
        String newConfFilePath =confDirectoryPath + File.separator + newConfFileName;
        String origConfFilePath = confFilePath;

        IALog.log(Constants.APACHEBLOCKURI_CREATECONFFILE_START);
        if(createConfFile(newConfFilePath)) {
            IALog.log(Constants.APACHEBLOCKURI_CREATECONFFILE_SUCCESS);
            props.put("confFilePath", confFilePath);
            props.put("newConfFilePath", newConfFilePath);
            //appending the blocked uri's to the new conf file content
            StringBuffer blockedText = new StringBuffer();
            for (Object item : blockedList) {
                blockedText.append("RedirectMatch 404 (?i).*" + item +".*");
                blockedText.append(System.getProperty("line.separator"));
            }
            
            // The /cf_scripts rule is added on every call, even for an empty list, and has no
            // trailing line separator.
            blockedText.append("RedirectMatch 404 (?i).*/cf_scripts.*");
	    
	    IALog.log(Constants.APACHEBLOCKURI_WRITETOCONFFILE_START);
            if(readHttpdConfFile.writeToFile(newConfFilePath, blockedText.toString())){
                IALog.log(Constants.APACHEBLOCKURI_WRITETOCONFFILE_SUCCESS);
                IALog.log(Constants.APACHEBLOCKURI_ADDNEWFILEPATHTOOLDCONF_START);
                // The same string, separators included, is saved, searched for and later removed,
                // so all three steps need it to match exactly.
                String lineToAppend = System.getProperty("line.separator")+"Include \"" + newConfFilePath + "\"" + System.getProperty("line.separator");
                props.put("blockURI_confchange",lineToAppend);
                // Settings are saved before the main conf file is touched, so they are stored even
                // if the append then fails.
                writePropertiesFile(props);
                // Stops the Include line from being added twice when blockURI runs more than once.
                if(blockUriAlreadyPresent(origConfFilePath,lineToAppend)) {
                    IALog.log("Conf file already loaded in apache");
                    IALog.log(Constants.APACHEBLOCKURI_SUCCESS);
                    return true;
                }
                else {
                    if(readHttpdConfFile.appendHttpdConf(origConfFilePath, lineToAppend)) {
                        IALog.log(Constants.APACHEBLOCKURI_SUCCESS);
                        return true;
                    }
                }
            }
        }
        IALog.log(Constants.APACHEBLOCKURI_FAIL);
        return false;
    }
    private boolean blockUriAlreadyPresent(String confFilePath,String lineToAppend) {
        ReadHttpdConfFile readHttpdConf= new ReadHttpdConfFile();
        // A plain substring search over the whole file contents.
        if(readHttpdConf.readHttpdConfFileInFull(confFilePath).contains(lineToAppend))
            return true;
        return false;
    }
    public boolean reenableBlockedUri(String confPath) {
        ReadHttpdConfFile readHttpdConfFile = new ReadHttpdConfFile();

        // If a key is not found, readPropertiesFile returns "NA" and that value is passed on.
        String attributeToChange = readPropertiesFile(PROPERTIES_FILE,"blockURI_confchange");
        String origConfFilePath = readPropertiesFile(PROPERTIES_FILE,"confFilePath");
        if(readHttpdConfFile.changeHttpdFile(origConfFilePath,attributeToChange,"")) {
            return true;
        }
        return false;
    }
    /**
     * An existing file is reused as is; if a directory has that path, createNewFile returns false
     * and the method fails.
     */
    private boolean createConfFile(String confPath) {
        File pathToCreate = new File(confPath);
        if(pathToCreate.exists() && pathToCreate.isFile()) {
            IALog.log(Constants.APACHEBLOCKURI_CREATECONFFILE_SUCCESS1);
            return true;
        }
        else {
            try {
                if (pathToCreate.createNewFile()) {
                    IALog.log(Constants.APACHEBLOCKURI_CREATECONFFILE_SUCCESS2);
                    return true;
                }
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }
        IALog.log(Constants.APACHEBLOCKURI_CREATECONFFILE_FAIL);
        return false;
    }
    private void writePropertiesFile(Properties props) {
        File configPath = new File(PROPERTIES_FILE);
        try {
            FileWriter writer = new FileWriter(configPath);
            // store writes key=value text, not XML, and replaces the file's whole contents with
            // every key in props.
            props.store(writer, "Used Settings");
            writer.close();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * A missing file gives an empty Properties object; on a read error, the error is printed and
     * whatever was loaded is returned.
     */
    private Properties createPropertiesObject(String filePath) {
        File file = new File(filePath);
        Properties propsNew = new Properties();

        if(file.exists()) {
            try {
                InputStream is = new FileInputStream(filePath);

                propsNew.load(new InputStreamReader(is, "UTF-8"));
                Enumeration e = propsNew.propertyNames();
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    String value = propsNew.getProperty(key);
                    propsNew.setProperty(key, value);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return propsNew;
    }

    public String readPropertiesFile(String path, String KeyName) {
        Properties prop = new Properties();
        InputStream input = null;
        String value = "NA";
        try {
            input = new FileInputStream(path);
            prop.load(new InputStreamReader(input, "UTF-8"));

            Enumeration e = prop.propertyNames();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();

                // Keys match by substring, so "confFilePath" also matches "newConfFilePath"; when
                // several keys match, the one enumerated last wins. "NA" is returned if the file
                // cannot be read or no key matches.
                if (key.contains(KeyName)) {
                    value = prop.getProperty(key);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
}
