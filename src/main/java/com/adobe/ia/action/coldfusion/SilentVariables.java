/*
 * Rebuilds the shared website selection from three comma-separated installer variables and stores
 * it in StaticVars for later actions. The websites, application pools and webroots are split on
 * commas and paired by position, so the i-th pool and webroot belong to the i-th website. When the
 * three counts differ, StaticVars is left as it was and only a log line is written.
 */
package com.adobe.ia.action.coldfusion;

import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.ArrayList;
import java.util.HashMap;

public class SilentVariables extends CustomCodeAction{

	@Override
    public String getInstallStatusMessage() {
        return null;
    }

    @Override
    public String getUninstallStatusMessage() {
        return null;
    }

    @Override
    public void install(final InstallerProxy ip) throws InstallException {
    	 IALog.installerProxy = installerProxy; //save for future logging
    	 // installerProxy here is the inherited field, not the ip parameter; each variable is
    	 // expected to hold a list such as "Default Web Site,Site2", "pool1,pool2", "C:\a,C:\b".
    	 String temp1 = installerProxy.substitute("$SILENT_WEBSITES_TO_LOCKDOWN$");
    	 String temp2 = installerProxy.substitute("$SILENT_APP_POOL_IIS_WEBSITES$");
    	 String temp3 = installerProxy.substitute("$SILENT_WEBROOT_IIS_WEBSITES$");
    	 
    	 
    	 // String.split drops trailing empty strings, so "a,b," gives two entries, while an empty
    	 // variable gives one empty entry rather than none.
    	 String[] websitesToLockdown = temp1.split(",");
    	 String[] appPools = temp2.split(",");
    	 String[] webRoots = temp3.split(",");
    	 
    	 
    	 int len1 = websitesToLockdown.length;
    	 int len2 = appPools.length;
    	 int len3 = webRoots.length;
    	 
    	 // Only the counts are compared; in the example all are 2, so Default Web Site maps to
    	 // pool1 and C:\a, and Site2 maps to pool2 and C:\b. A repeated website name appears twice
    	 // in the list, but its later pool and webroot overwrite the earlier map entries.
    	 if(len1 == len2 && len1 == len3){
    		 StaticVars.IIS_WEBSITES_TO_LOCKDOWN = new ArrayList<String>();
    		 StaticVars.allApplicationPools = new HashMap<String, String>();
    		 StaticVars.allWebroots = new HashMap<String, String>();
    		 
    		 for(int i=0; i<len1; i++){
    			 StaticVars.IIS_WEBSITES_TO_LOCKDOWN.add(websitesToLockdown[i]);
    		 }
    		  
    		 for(int j=0; j<len2; j++){
    			 StaticVars.allApplicationPools.put(websitesToLockdown[j], appPools[j]);
    		 }
    		 
    		 for(int k=0; k<len3; k++){
    			 StaticVars.allWebroots.put(websitesToLockdown[k], webRoots[k]);
    		 }
    		 
    		 
    	 }else{
    		 IALog.log("There is a mismatch of number of websites and number of application pools/webroots");
    		 
    	 }
    	 
     }

    @Override
    public void uninstall(final UninstallerProxy up) throws InstallException 
   { 
    	IALog.uninstall = true; //save for future logging
    	IALog.unInstallerProxy = uninstallerProxy; //save for future logging
	}
}
