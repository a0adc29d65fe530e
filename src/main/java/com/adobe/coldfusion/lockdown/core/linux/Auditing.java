/*
 * Adds or removes a Linux audit watch on the ColdFusion install's parent folder through auditctl.
 * A successful setup is pushed onto the shared lockdown state stack so later steps know it was
 * applied.
 */
package com.adobe.coldfusion.lockdown.core.linux;

import com.adobe.coldfusion.lockdown.apache.linux.LockDownApache;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.utils.IALog;

import java.io.File;
import java.util.Stack;

public class Auditing {
	public boolean setupAuditing(String cfPath, Stack<State> state)
	{
		LockDownApache lockDownApache = new LockDownApache();
		IALog.log(Constants.AUDITING_START);
		// -w watches cfPath/.. for writes, attribute changes and executions (-p wax), tagged with
		// the key ColdFusion; the whole line runs through bash -c.
		String[] commands = {"/bin/bash", "-c", "auditctl -w "+ cfPath + File.separator + ".. " + "-p wax -k ColdFusion"};
		String resultOfAuditctl = lockDownApache.runCommandWithReturnValue(commands);
		IALog.log(resultOfAuditctl);
		// Empty output counts as success. Output saying auditctl is not installed is also
		// accepted, so the step still succeeds and is recorded on machines without it.
		if(resultOfAuditctl.length() == 0)
		{
			IALog.log(Constants.AUDITING_SUCCESS);
			state.push(State.enableAuditing);
			return true;
		}
		else if(resultOfAuditctl.contains("The program 'auditctl' is currently not installed"))
		{
			IALog.log(Constants.AUDITING_SUCCESS2);
			state.push(State.enableAuditing);
			return true;
		}
		else
		{
			IALog.log(Constants.AUDITING_FAIL);
			return false;
		}
	}
	
	public static boolean removeAuditing(String cfPath)
	{
		LockDownApache lockDownApache = new LockDownApache();
		// -W removes the rule with the same path, permissions and key that setupAuditing added;
		// the arguments go to the process directly, with no shell.
		String[] commands = {"auditctl", "-W", cfPath + File.separator + "..", "-p", "wax", "-k",  "ColdFusion"};
		if(lockDownApache.runCommand(commands, ""))
		{
			IALog.log(Constants.AUDITING_REMOVE_SUCCESS);
			return true;
		}
		else
		{
			IALog.log(Constants.AUDITING_REMOVE_FAIL);
			return false;
		}
	}
	
}
