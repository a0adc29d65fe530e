package com.adobe.coldfusion.lockdown.uninstall.windows;

import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UninstallISAPICGIRestrictions {

    String sep = File.separator;
    String HOME;
    String ISAPI_CGI_RESTRICTIONS_PATH;
    String ISAPI_CGI_RESTRICTIONS_BACKUP_NAME;
    String ISAPI_CGI_RESTRICTIONS_BACKUP_PATH;

    public UninstallISAPICGIRestrictions(String homeDir) {
        this.HOME = homeDir;
        // Example: homeDir "C:\lockdown" gives the backup file
        // "C:\lockdown\ISAPICGIRestrictions\ISAPICGIRestrictions.xml".
        this.ISAPI_CGI_RESTRICTIONS_PATH = HOME + sep
                        + "ISAPICGIRestrictions";
        this.ISAPI_CGI_RESTRICTIONS_BACKUP_NAME = "ISAPICGIRestrictions.xml";
        this.ISAPI_CGI_RESTRICTIONS_BACKUP_PATH = ISAPI_CGI_RESTRICTIONS_PATH
									+ sep
									+ ISAPI_CGI_RESTRICTIONS_BACKUP_NAME;
    }

    /**
     * Looks for ISAPICGI Restrictions inside the ISAPICGIRestrictions backup XML file. If
     * found, the restrictions are allowed again in IIS.
     * 
     * If restrictions are successfully restored, then the backup folder is deleted.
     * 
     * @param websiteNames
     *            Names of the IIS websites (not used; restrictions are restored globally)
     * @return true, if uninstallation completes successfully; else false
     */
    public boolean uninstallISAPICGIRestrictions(ArrayList<String> websiteNames) {
        IALog.log(Constants.UNINSTALLISAPICGI_START);
        File file = new File(ISAPI_CGI_RESTRICTIONS_BACKUP_PATH);
        // Without the backup file nothing is changed in IIS and false is returned.
        if (!file.exists()) {
            IALog.log(Constants.UNINSTALLISAPICGI_FAIL);
            return false;
        }
        // An unreadable or unparsable backup also yields an empty list, because exceptions are
        // caught inside.
        ArrayList<String> isapiFilterNames = getISAPICGIRestrictionNames(ISAPI_CGI_RESTRICTIONS_BACKUP_PATH);
        if (isapiFilterNames.size() > 0) {
            IALog.log(Constants.UNINSTALLISAPICGI_FINDFILTERS_SUCCESS2);
            // The website argument is ignored when level is "global", so restrictions are restored
            // at server level.
            if (restoreFoundISAPICIRestrictions(isapiFilterNames, "", "global")) {
                IALog.log(Constants.UNINSTALLISAPICGI_SUCCESS);
                IALog.log(Constants.UNINSTALLISAPICGI_BACKUP_START);
                // The backup is deleted only after every restriction was restored, so a failed
                // restore leaves it in place for another run.
                if (deleteBackupFiles()) {
                    IALog.log(Constants.UNINSTALLISAPICGI_BACKUP_SUCCESS);
                    IALog.log(Constants.UNINSTALLISAPICGI_SUCCESS2);
                } else {
                    IALog.log(Constants.UNINSTALLISAPICGI_FAIL2);
                    return false;
                }
                return true;
            } else {
                IALog.log(Constants.UNINSTALLISAPICGI_FAIL2);
                return false;
            }
        } else {
            IALog.log(Constants.UNINSTALLISAPICGI_FINDFILTERS_SUCCESS);
            IALog.log(Constants.UNINSTALLISAPICGI_FAIL2);
            return false;
        }
    }

    /**
     * Used to collect ISAPICGI Restriction names using the backup XML .
     * 
     * @param backupName
     *            Backup path to the XML file.
     * @return list of ISAPICGI Restriction paths
     */
    public ArrayList<String> getISAPICGIRestrictionNames(String backupName) {
        ArrayList<String> isapiCgiRestrictions = new ArrayList<String>();

        try {
            File fXmlFile = new File(backupName);
            DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fXmlFile);
            doc.getDocumentElement().normalize();
            // Every add element that was allowed, as the lockdown denied only those, is collected
            // in document order. An element without a path attribute contributes "", since DOM
            // getAttribute returns an empty string.
            NodeList nList = doc.getElementsByTagName("add");
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    if ("true".equalsIgnoreCase(eElement.getAttribute("allowed")))
                        isapiCgiRestrictions.add(eElement.getAttribute("path"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isapiCgiRestrictions;
    }

    /**
     * Deletes the backup folder.
     * 
     * @return always true; failures to delete are only logged.
     */
    private boolean deleteBackupFiles() {
        /*
         * Remove the backup folder together with ISAPICGIRestrictions.xml
         */
        File backupXMLFile = new File(ISAPI_CGI_RESTRICTIONS_PATH);

        delete(backupXMLFile);

        IALog.log(Constants.UNINSTALLISAPICGI_BACKUP_MESSAGE
                        + ISAPI_CGI_RESTRICTIONS_PATH);
        return true;
    }

    /**
     * Deletes a specified file, recursing into directories.
     * 
     * @param f
     *            File
     */
    private void delete(File f) {
        if (f.isDirectory()) {
            // Children are deleted first because File.delete fails on a non-empty directory.
            for (File c : f.listFiles())
                delete(c);
        }
        // A failed delete is only printed. The exception is created and caught here so that the
        // remaining files are still attempted.
        if (!f.delete()) {
            try {
                throw new FileNotFoundException(Constants.UNINSTALLISAPICGI_BACKUP_FAIL
                                                + f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restore ISAPICGI restrictions based on isapiFilterNames
     * list. Restores these using <code>appcmd.exe set config</code>
     * command.
     * 
     * @param isapiFilterNames
     *            Paths of the restrictions to allow again.
     * @param websiteName
     *            Website to apply the change to when level is not "global".
     * @param level
     *            "global" to change the server-level configuration.
     * @return true, if restoring filters is successful; else false.
     */
    private boolean restoreFoundISAPICIRestrictions(ArrayList<String> isapiFilterNames,
									    String websiteName,
									    String level) {
        // This is decremented once for each filter whose appcmd exited with status 0. Anything left
        // above 0 means at least one restore failed.
        int numberOfFilters = isapiFilterNames.size();

        for (String filtername : isapiFilterNames) {
            IALog.log(Constants.UNINSTALLISAPICGI_RESTORE_START);

            String[] commands = null;
            // The filter path is placed in single quotes inside appcmd's [path='...'] selector,
            // and the whole switch is wrapped in double quotes for cmd.
            if (level.contentEquals("global")) {
                commands = new String[] {
				"cmd",
				"/C",
				System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv" + sep + "appcmd.exe set config -section:system.webServer/security/isapiCgiRestriction /\"[path='"
												+ filtername
												+ "'].allowed:true\""};
            } else {
                commands = new String[] {
				"cmd",
				"/C",
				System.getenv("WINDIR") + sep + "system32" + sep + "inetsrv"
					+ sep + "appcmd.exe set config \""
					+ websiteName
					+ "\" -section:system.webServer/security/isapiCgiRestriction /\"[path='"
					+ filtername + "'].allowed:true\""};
            }
            Runtime rt = Runtime.getRuntime();
            Process proc;
            try {
                proc = rt.exec(commands);
                BufferedReader stdInput = new BufferedReader(
								    new InputStreamReader(
												proc.getInputStream()));
                String op = null;
                // Reading to end of stream waits for each appcmd to finish before the next filter
                // is processed. A nonzero exit status leaves the filter counted as failed.
                while ((op = stdInput.readLine()) != null) {
                    IALog.log(op);
                }
                if (proc.waitFor() != 0) {
                    continue;
                }
                IALog.log(Constants.UNINSTALLISAPICGI_RESTORE_SUCCESS
                                + filtername);
                numberOfFilters--;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }
        if (numberOfFilters > 0) {
            IALog.log(Constants.UNINSTALLISAPICGI_RESTORE_FAIL);
            return false;
        } else {
            IALog.log(Constants.UNINSTALLISAPICGI_RESTORE_SUCCESS2);
            return true;
        }
    }
}
