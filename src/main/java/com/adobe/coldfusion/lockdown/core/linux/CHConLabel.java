/*
 * Assigns Apache's SELinux file contexts to the web root, ColdFusion's cf_scripts folder, and the
 * mod_jk log and module of the given connector. Each target is registered with semanage fcontext
 * -a and then applied with restorecon, and only when SELinux is reported enabled.
 */
package com.adobe.coldfusion.lockdown.core.linux;

import com.adobe.coldfusion.lockdown.apache.linux.LockDownApache;
import com.adobe.utils.IALog;

import java.io.File;

public class CHConLabel {
	private String sep = File.separator;
		
	/**
	 * Always returns true: failed commands and a system without SELinux are only logged.
	 */
	public boolean makeChConLabelPermanent(String webroot, String cfPath, int apacheConnectorNumber)
	{
		// A trailing slash or backslash is dropped so the joined paths below don't get a doubled
		// separator; an empty cfPath throws here.
		String checkLastCharater = cfPath.substring(cfPath.length()-1);
		if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
			cfPath = cfPath.substring(0,cfPath.length()-1);
		
		LockDownApache lockDownApache = new LockDownApache();
		String[] commands = null;
		
		if(lockDownApache.checkIfOsSEenabled())
		{
			//Change Default Document Root
			IALog.log(Constants.CHCONLABEL_START + webroot);
			// The "(/.*)?" suffix makes the rule cover the folder itself and everything below it.
			// restorecon runs only when semanage succeeded, and its own result is ignored.
			commands = new String[]{"semanage", "fcontext", "-a", "-t", "httpd_sys_content_t", "\"" + webroot + "(/.*)?\""};
			if(lockDownApache.runCommand(commands, ""))
			{
				commands= new String[]{"restorecon", "-R", "-v" , webroot};
				lockDownApache.runCommand(commands, "");
			}
						
			//Change CF_SCRIPTS folder
			String cf_scripts_path = cfPath + sep + "wwwroot" + sep + "cf_scripts";
			IALog.log(Constants.CHCONLABEL_START + cf_scripts_path);
			commands = new String[]{"semanage", "fcontext", "-a", "-t", "httpd_sys_content_t", "\"" + cf_scripts_path + "(/.*)?\""};
			if(lockDownApache.runCommand(commands, ""))
			{
				commands= new String[]{"restorecon", "-R", "-v" , cf_scripts_path};
				lockDownApache.runCommand(commands, "");
			}
			
			//Change mod_jk_log
			String mod_jk_log = cfPath + sep + ".." + sep + "config"+sep+"wsconfig"+sep+apacheConnectorNumber+sep+"mod_jk.log";
			IALog.log(Constants.CHCONLABEL_START + mod_jk_log);
			commands = new String[]{"semanage", "fcontext", "-a", "-t", "httpd_log_t", "\"" + mod_jk_log + "\""};
			if(lockDownApache.runCommand(commands, ""))
			{
				commands= new String[]{"restorecon", "-R", "-v" , mod_jk_log};
				lockDownApache.runCommand(commands, "");
			}
			
			//Change mod_jk_so
			String mod_jk_so = cfPath + sep + ".." + sep + "config"+sep+"wsconfig"+sep+apacheConnectorNumber+sep+"mod_jk.so";
			IALog.log(Constants.CHCONLABEL_START + mod_jk_so);
			commands = new String[]{"semanage", "fcontext", "-a", "-t", "httpd_modules_t", "\"" + mod_jk_so+ "\""};
			if(lockDownApache.runCommand(commands, ""))
			{
				commands= new String[]{"restorecon", "-R", "-v" , mod_jk_so};
				lockDownApache.runCommand(commands, "");
			}
		}
		else
		{
			IALog.log(Constants.CHCONLABEL_FAIL);
		}
			
		return true;
	}
	
}
