/*
 * Shared state for the installer actions and panels, held in public static fields so separate
 * classes in one run can pass data. ProgressbarStep reads CURRENT_LOG_MESSAGE, ServerConfigPanel
 * and PostInstallAction read allColdFusionInstances, and UpdateInput fills updateProperties. Most
 * collections start null, and the step that fills them must run before any step that reads them.
 * The string fields name the lockdown folder and the XML mapping files.
 */
package com.adobe.ia.action;

import com.adobe.coldfusion.lockdown.core.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class StaticVars {
    public static String CURRENT_LOG_MESSAGE = null;
    public static HashMap<String, String> cfLockdownProperties;
    public static HashMap<String, String> cfLockdownPropertiesUninstall;
    public static HashMap<String, String> apacheLinuxProperties;
    public static HashMap<String, String> apacheWindowsProperties;
    public static HashMap<String, String> updateProperties;
    public static ArrayList<String> allWebsitesInIis=null;
    public static ArrayList<String> allWebsitesInIisWithConnectorConfigured=null;
    public static HashMap<String, String> allWebroots=null;
    public static HashMap<String, String> allApplicationPools=null;
    public static ArrayList<String> allColdFusionInstances=null;
    public static ArrayList<String> allLockedDownColdFusionInstances=null;
    public static ArrayList<String> IIS_WEBSITES_TO_LOCKDOWN = null;
    public static String CF_INSTANCE_TO_LOCKDOWN = null;

    public static String LOCKDOWN_XML_MAPPER = "lockdownWebsites.xml";
    public static String LOCKDOWN_XML_MAPPER_APP_NAME = "appName.xml";
  public static String LOCKDOWN_XML_MAPPER_APP_POOL_NAME = "appPoolName.xml";

  public static String LOCKDOWN_XML_MAPPER_WEBROOT = "webrootPath.xml";

    public static String LOCKDOWN_DIR_NAME = "lockdown";

     /**
      * LinkedHashMap keeps the State entries in insertion order, so a report built from them
      * follows the order in which they were added.
      */
     public static LinkedHashMap<State, HashMap<String, String>> summaryReportMap;
     public static LinkedHashMap<State, HashMap<String, String>> summaryReportMapIIS;
}
