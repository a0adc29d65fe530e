/*
 * Denies every allowed global IIS ISAPI/CGI restriction entry and can later re-allow them, by
 * running appcmd.exe from the Windows inetsrv folder. editISAPICGIRestrictions first writes
 * appcmd's XML listing of the global isapiCgiRestriction section to a backup file under the home
 * directory. It then parses that file for allowed entries whose description lacks "tomcat_" and
 * sets each one's allowed flag to false. revertISAPICGIRestrictions reads the same backup file,
 * sets each listed path back to allowed and then deletes the backup folder, so a backup must exist
 * before a revert can succeed.
 */
package com.adobe.coldfusion.lockdown.iis;

import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ISAPICGIRestrictions{
    
    private String sep = File.separator;
    private String HOME = null;
    /**
     * Backup folder HOME/ISAPICGIRestrictions; deleteBackupFiles removes this whole folder, not
     * just the XML file.
     */
    private String ISAPI_CGI_RESTRICTIONS_PATH = "";
    private String ISAPI_CGI_RESTRICTIONS_BACKUP_NAME = "";
    /**
     * Full backup file path, written by takeBackup and read by both the edit and the revert
     * driver.
     */
    private String ISAPI_CGI_RESTRICTIONS_BACKUP_PATH = "";
    
    /**
     * Derives every path from homeDir; on Windows a home of C:\lock gives
     * C:\lock\ISAPICGIRestrictions\ISAPICGIRestrictions.xml.
     */
    public ISAPICGIRestrictions(String homeDir) {
        HOME = homeDir;
        ISAPI_CGI_RESTRICTIONS_PATH = HOME + sep + "ISAPICGIRestrictions";
        ISAPI_CGI_RESTRICTIONS_BACKUP_NAME = "ISAPICGIRestrictions.xml";
        ISAPI_CGI_RESTRICTIONS_BACKUP_PATH = ISAPI_CGI_RESTRICTIONS_PATH + sep + ISAPI_CGI_RESTRICTIONS_BACKUP_NAME;
    }

    /**
     * Returns false only when the backup or one of the deny commands fails; the result depends on
     * the global section alone.
     */
    public boolean editISAPICGIRestrictions(ArrayList<String> allWebsiteNames, Stack<State> state) {
        IALog.log(Constants.ISAPICGI_START);
        // First we will take a backup of the global ISAPI CGI restrictions in an xml file.
        if (takeBackup("", ISAPI_CGI_RESTRICTIONS_BACKUP_PATH, "global")) {
            IALog.log(Constants.ISAPICGI_BACKUP_SUCCESS);
        } else {
            IALog.log(Constants.ISAPICGI_FAIL);
            return false;
        }
        // now edit the logic and permissions for found ISAPI CGI Restriction.
        ArrayList<String> isapiFilterNames = getISAPICGIRestrictionNames(ISAPI_CGI_RESTRICTIONS_BACKUP_PATH);
        if (isapiFilterNames.size() > 0) {
            IALog.log(Constants.ISAPICGI_FINDFILTERS_SUCCESS);
            if (editFoundISAPICGIRestrictions(isapiFilterNames, "", "global")) {
                IALog.log(Constants.ISAPICGI_SUCCESS);
                // The state is recorded on the shared stack only after every entry was denied.
                state.push(State.addISAPICGIRestrictions);
                return true;
            } else {
                IALog.log(Constants.ISAPICGI_FAIL);
                return false;
            }
        } else {
            // Finding nothing to deny counts as success, but no state is pushed.
            IALog.log(Constants.ISAPICGI_FINDFILTERS_FAIL);
            return true;
        }
    }

    //Now we will 'deny' all found ISAPI CGI Restrictions.
    private boolean editFoundISAPICGIRestrictions(ArrayList<String> isapiFilterNames, String websiteName, String type) {

        // The counter goes down only when the command ran to the end and exited with status 0.
        // Any IOException leaves it above zero, and the method then returns false.
        int numberOfFilters = isapiFilterNames.size();
        for (String filtername: isapiFilterNames) {
            IALog.log(Constants.ISAPICGI_EDITCGI_START);
            String[] commands = null;
            if (type.contentEquals("global")) {
            // The global form names no site; the last argument selects the entry by path, e.g.
            // C:\a.dll becomes /"[path='C:\a.dll'].allowed:false".
            commands = new String[]{
                System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe",
                "set",
                "config",
                "-section:system.webServer/security/isapiCgiRestriction",
                "/\"[path='" + filtername + "'].allowed:false\""
            };
            } else {
                // The site form puts the quoted website name before the section argument.
                commands = new String[]{
                System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe",
                "set",
                "config",
                "\"" + websiteName + "\"",
                "-section:system.webServer/security/isapiCgiRestriction",
                "/\"[path='" + filtername + "'].allowed:false\""
            };
            }

            Runtime rt = Runtime.getRuntime();
            try {
                Process proc = rt.exec(commands);
                // Stdout is read to its end before waitFor, so the child never stalls on a full
                // output pipe; each line goes to the log.
                BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String op = null;
                while ((op = stdInput.readLine()) != null) {
                    IALog.log(op);
                }
                // A non-zero exit skips the decrement, so that filter keeps the counter above zero
                // and fails the whole method.
                if (proc.waitFor() != 0) {
                    continue;
                }
                IALog.log(Constants.ISAPICGI_EDITCGI_SUCCESS + filtername);
                numberOfFilters--;

            } catch (IOException | InterruptedException e) {
                // InterruptedException also lands here and likewise leaves the counter unchanged.
                e.printStackTrace();
            }
        }

        // Example: with 3 filters where 2 commands exit 0, the counter ends at 1 and the method
        // returns false.
        if (numberOfFilters > 0) {
            IALog.log(Constants.ISAPICGI_EDITCGI_FAIL);
            return false;
        } else {
            IALog.log(Constants.ISAPICGI_EDITCGI_SUCCESS2);
            return true;
        }
    }

    //we will find all allowed ISAPI CGI restrictions (except tomcat_ ones) in this file so that we can iterate over them and edit them.
    public ArrayList<String> getISAPICGIRestrictionNames(String backupName) {
        ArrayList<String> isapiCgiRestrictions = new ArrayList<String>();

        // Any parse or I/O error is caught and printed, so a missing or malformed file yields an
        // empty or partial list instead of an exception.
        try {
            File fXmlFile = new File(backupName);
            DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fXmlFile);

            //optional, but recommended
            doc.getDocumentElement().normalize();

            IALog.log("Root element :" + doc.getDocumentElement().getNodeName());

            // Every add element in the document is scanned, at any depth.
            NodeList nList = doc.getElementsByTagName("add");

            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    // Entries whose description contains "tomcat_" or that are not allowed are left
                    // untouched. A missing description reads as "", so that entry is included.
                    if(!eElement.getAttribute("description").contains("tomcat_")
                            && "true".equalsIgnoreCase(eElement.getAttribute("allowed")))
                    isapiCgiRestrictions.add(eElement.getAttribute("path"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isapiCgiRestrictions;
    }

    //Type "global" backs up the global section; any other type backs up the given website's section.
    private boolean takeBackup(String websiteName, String filePath, String type) {
        String[] commands = null;

        // The folder must exist first; otherwise PrintWriter throws FileNotFoundException, which
        // is an IOException, and the backup returns false.
        File folderPath = new File(ISAPI_CGI_RESTRICTIONS_PATH);
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }
        if (type.contentEquals("global")) {
            commands = new String[]{
                System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe",
                "list",
                "config",
                "/section:isapiCgiRestriction",
                "/xml"
            };
        } else {
            commands = new String[]{
                System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe",
                "list",
                "config",
                "\"" + websiteName + "\"",
                "/section:isapiCgiRestriction",
                "/xml"
            };
        }

        Runtime rt = Runtime.getRuntime();

        try {
            Process proc = rt.exec(commands);

            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line = null;

            // Lines are rejoined with the platform separator, so the saved XML keeps its line
            // structure.
            while ((line = stdInput.readLine()) != null) {
                output.append(line);
                output.append(System.getProperty("line.separator"));
            }
            
            // A failing appcmd returns before anything is written, so any earlier file at filePath
            // is kept.
            if (proc.waitFor() != 0) {
                return false;
            }

            // Creates or overwrites filePath with the captured output in UTF-8.
            PrintWriter writer = new PrintWriter(filePath, "UTF-8");
            writer.print(output.toString());
            writer.close();
            
            // Success also needs the file to exist. It still counts if appcmd printed nothing.
            if (!checkFileExists(filePath, filePath, "file")) {
                return false;
            } else {
                IALog.log(Constants.ISAPICGI_BACKUP_SUCCESS2);
                return true;
            }

        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * In "directory" mode it checks pathToCheck + "\" + nameToCheck. In "file" mode it checks
     * nameToCheck alone and ignores pathToCheck. Any other type returns false; matching uses
     * contains, not equality.
     */
    private boolean checkFileExists(String nameToCheck, String pathToCheck, String type) {
        if (type.contains("directory")) {
            File checkingPath = new File(pathToCheck + "\\" + nameToCheck);

            if (checkingPath.exists() && checkingPath.isDirectory()) {
                return true;
            }
            return false;
        }

        if (type.contains("file")) {
            File checkingPath = new File(nameToCheck);

            if (checkingPath.exists() && checkingPath.isFile()) {
                return true;
            }
            return false;
        }
        return false;
    }
    
    //once the backup is taken and rollback requested, this is the driver method that re-allows the backed up restrictions and deletes the backup.
    public boolean revertISAPICGIRestrictions(ArrayList<String> websiteNames) {
        IALog.log(Constants.ROLLBACK_ISAPICGI_START);
        
        // Without a backup file there is nothing to restore, so the revert fails at once.
        if (!(new File (ISAPI_CGI_RESTRICTIONS_BACKUP_PATH).exists())) {
            IALog.log(Constants.ROLLBACK_ISAPICGI_FAIL);
            return false;
        }

        ArrayList<String> isapiFilterNames = getISAPICGIRestrictionNames(ISAPI_CGI_RESTRICTIONS_BACKUP_PATH);
        // An empty list is only logged and then falls through to the final failure, leaving the
        // backup folder in place.
        if (isapiFilterNames.size() <= 0) {
            IALog.log(Constants.ROLLBACK_ISAPICGI_FINDFILTERS_SUCCESS);
        } else {
            IALog.log(Constants.ROLLBACK_ISAPICGI_FINDFILTERS_SUCCESS2);
            // The backup holds the entries that were allowed and not tomcat_ when it was taken, so
            // these are the ones set back to allowed.
            if (restoreFoundISAPICIRestrictions(isapiFilterNames, "", "global")) {
                IALog.log(Constants.ROLLBACK_ISAPICGI_SUCCESS);
                IALog.log(Constants.ROLLBACK_ISAPICGI_BACKUP_START);
                // deleteBackupFiles always returns true, so reaching this point means the revert
                // succeeds.
                if (deleteBackupFiles()) {
                    IALog.log(Constants.ROLLBACK_ISAPICGI_BACKUP_SUCCESS);
                    IALog.log(Constants.ROLLBACK_ISAPICGI_SUCCESS2);
                    return true;
                }
            }
        }
        IALog.log(Constants.ROLLBACK_ISAPICGI_FAIL2);
        return false;
    }
    
    private boolean deleteBackupFiles() {
        // Passes the folder, so delete removes the XML and anything else inside it.
        File backupXMLFile = new File(ISAPI_CGI_RESTRICTIONS_PATH);
        delete(backupXMLFile);
        IALog.log(Constants.ROLLBACK_ISAPICGI_BACKUP_MESSAGE + ISAPI_CGI_RESTRICTIONS_PATH);
        return true;
    }

    /**
     * Recurses depth first so that children are gone before their directory, because File.delete
     * fails on a non-empty directory. Failures are wrapped in an exception only to print a stack
     * trace; they are never passed to the caller.
     */
    private void delete(File f) {
        if(f.isDirectory())
         for (File c : f.listFiles())
             delete(c);
         if (!f.delete())
             try {
                 throw new FileNotFoundException(Constants.ROLLBACK_ISAPICGI_BACKUP_FAIL + f);
             } catch (FileNotFoundException e) {
                 e.printStackTrace();
             }
    }

    //Now we will 'allow' all ISAPI CGI Restrictions again.
    private boolean restoreFoundISAPICIRestrictions(ArrayList<String> isapiFilterNames, String websiteName, String level) {

        int numberOfFilters = isapiFilterNames.size();
        for (String filtername: isapiFilterNames) {
            IALog.log(Constants.ROLLBACK_ISAPICGI_RESTORE_START);
            String[] commands = null;
            if (level.contentEquals("global")) {
            commands = new String[]{
                System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe",
                "set",
                "config",
                "-section:system.webServer/security/isapiCgiRestriction",
                "/\"[path='" + filtername + "'].allowed:true\""
            };
            } else {
                commands = new String[]{
                System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe",
                "set",
                "config",
                "\"" + websiteName + "\"",
                "-section:system.webServer/security/isapiCgiRestriction",
                "/\"[path='" + filtername + "'].allowed:true\""
            };
            }

            Runtime rt = Runtime.getRuntime();
            try {
                Process proc = rt.exec(commands);
                BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String op = null;
                while ((op = stdInput.readLine()) != null) {
                    IALog.log(op);
                }
                if (proc.waitFor() != 0) {
                    continue;
                }

                IALog.log(Constants.ROLLBACK_ISAPICGI_RESTORE_SUCCESS + filtername);
                numberOfFilters--;

            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (numberOfFilters > 0) {
            IALog.log(Constants.ROLLBACK_ISAPICGI_RESTORE_FAIL);
            return false;
        } else {
            IALog.log(Constants.ROLLBACK_ISAPICGI_RESTORE_SUCCESS2);
            return true;
        }
    }
}
