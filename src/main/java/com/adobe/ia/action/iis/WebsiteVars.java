/*
 * Carries the chosen websites, their application pools and their webroots from install to
 * uninstall as three comma-separated installer variables. Install joins
 * StaticVars.IIS_WEBSITES_TO_LOCKDOWN and the two maps in list order. Uninstall splits the
 * variables and rebuilds the list and maps by position, as SilentVariables does. The round trip
 * holds only while no name, pool or path contains a comma.
 */
package com.adobe.ia.action.iis;

import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.ArrayList;
import java.util.HashMap;

public class WebsiteVars extends CustomCodeAction{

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
		 String temp1 = "";
		 String temp2 = "";
		 String temp3 = "";
		 // Each position adds one website, its pool and its webroot, so the three strings always
		 // have the same number of entries. For example, sites [A,B] with pools p1,p2 and roots
		 // r1,r2 give "A,B", "p1,p2" and "r1,r2". A site missing from a map adds the text null,
		 // and an empty list leaves all three strings empty.
		 for(int i=0; i<StaticVars.IIS_WEBSITES_TO_LOCKDOWN.size(); i++){
    		 temp1 +=	 StaticVars.IIS_WEBSITES_TO_LOCKDOWN.get(i);
    		 temp2 +=	 StaticVars.allApplicationPools.get(StaticVars.IIS_WEBSITES_TO_LOCKDOWN.get(i));
    		 temp3 +=	 StaticVars.allWebroots.get(StaticVars.IIS_WEBSITES_TO_LOCKDOWN.get(i));
    		 
    		 if(i!=StaticVars.IIS_WEBSITES_TO_LOCKDOWN.size() -1){
    			 temp1 = temp1 + ",";
    			 temp2 = temp2 + ",";
    			 temp3 = temp3 + ",";
    		 }
    	 }
		 
		 installerProxy.setVariable("$IIS_WEBSITES_COMMA_SEP$", temp1);
		 installerProxy.setVariable("$APP_POOLS_COMMA_SEP$", temp2);
		 installerProxy.setVariable("$WEBROOTS_COMMA_SEP$", temp3);
    	 
     }

    @Override
    public void uninstall(final UninstallerProxy up) throws InstallException 
   { 
    	IALog.uninstall = true; //save for future logging
    	IALog.unInstallerProxy = uninstallerProxy; //save for future logging
    	
    	 // These read back the three variables written by install.
    	 String temp1 = uninstallerProxy.substitute("$IIS_WEBSITES_COMMA_SEP$");
    	 String temp2 = uninstallerProxy.substitute("$APP_POOLS_COMMA_SEP$");
    	 String temp3 = uninstallerProxy.substitute("$WEBROOTS_COMMA_SEP$");
    	 
    	 String[] websitesToLockdown = temp1.split(",");
    	 String[] appPools = temp2.split(",");
    	 String[] webRoots = temp3.split(",");
    	 
    	 
    	 int len1 = websitesToLockdown.length;
    	 int len2 = appPools.length;
    	 int len3 = webRoots.length;
    	 
    	 // In the example all three arrays have length 2, so A maps to p1 and r1, and B to p2 and
    	 // r2. Empty strings written at install split into one empty entry each, which yields a
    	 // single blank website.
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
}
