/*
 * Checks the user name in USERNAME_TO_CHECK and writes the result as the text "true" or "false" to
 * IS_USERNAME_ALPHA_NUM. The value of IS_SYSTEM_USER chooses which of two
 * FindColdFusionInputValues checks runs.
 */
package com.adobe.ia.action.coldfusion;

import com.adobe.coldfusion.lockdown.prerequisites.FindColdFusionInputValues;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class UserNameAlphaNumValidator extends CustomCodeAction
{
    public String getInstallStatusMessage()
    {
    	return null;
    }

    public String getUninstallStatusMessage()
    {
        return null;
    }

    public void install(final InstallerProxy ip)
        throws InstallException
    {
       
    	IALog.installerProxy = installerProxy; //save for future logging
    	
    	String usernameToCheck = installerProxy.substitute("$USERNAME_TO_CHECK$");
    	String isSystemUser = installerProxy.substitute("$IS_SYSTEM_USER$");
    	Boolean isUsernameAlphaNum = false;
    	//check if the username is alpha numeric or not.
    	FindColdFusionInputValues usernameValidator = new FindColdFusionInputValues();
    	// Only the text "true", in any letter case, picks the regex check; any other value goes to
    	// checkIfUserNameAlphaNum.
    	if(isSystemUser.equalsIgnoreCase("true")){
    		// The character class admits letters, digits, underscore, dot, hyphen and backslash,
    		// so a name like CORP\svc-cf uses only allowed characters.
    		isUsernameAlphaNum = usernameValidator.validateStringwithRegex(usernameToCheck,"[a-zA-Z0-9\\_\\.\\-\\\\]+");
		}
		else{
			isUsernameAlphaNum = usernameValidator.checkIfUserNameAlphaNum(usernameToCheck);
		}
    	
    	installerProxy.setVariable("$IS_USERNAME_ALPHA_NUM$", String.valueOf(isUsernameAlphaNum));
    }

    public void uninstall(final UninstallerProxy up)
        throws InstallException
    {
    }
}
