/*
 * Hands the ColdFusion path to AddUMask.removeUmask, with null as the constructor argument and as
 * the second argument, and returns its boolean as is.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.solaris;

import com.adobe.coldfusion.lockdown.core.linux.AddUMask;

/**
 * Takes the lockdown's umask line out of the ColdFusion start script.
 */
public class UninstallUMask {

	public boolean removeUmask(String cfPath) {
		return new AddUMask(null).removeUmask(cfPath, null);
	}
}
