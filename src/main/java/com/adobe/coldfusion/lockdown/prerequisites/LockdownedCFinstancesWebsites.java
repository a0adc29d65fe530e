/*
 * Builds the mapper XML path from a lockdown home and returns the website list IISUtils reads from
 * that file.
 */
package com.adobe.coldfusion.lockdown.prerequisites;

import com.adobe.coldfusion.lockdown.utils.IISUtils;
import com.adobe.ia.action.StaticVars;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the IIS websites already locked down, as the mapper XML next to the lockdown homes records
 * them.
 */
public class LockdownedCFinstancesWebsites {

	/**
	 * homeDir is an instance's lockdown home; the mapper XML is in its parent folder (as
	 * PostLockdownCheck reads it).
	 */
	public ArrayList<String> getAlreadyLockdownIISWebsites(String homeDir) {
		// For homeDir C:\lockdown\cfusion the file read is C:\lockdown, then the separator, then
		// the mapper file name; a trailing separator on homeDir gives the same parent.
		return IISUtils.getAlreadyLockdownIISWebsites(
				new File(homeDir).getParent() + File.separator + StaticVars.LOCKDOWN_XML_MAPPER);
	}
}
