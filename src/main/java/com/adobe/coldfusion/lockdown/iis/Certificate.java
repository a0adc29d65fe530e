/*
 * Offers certificate creation as one static call that always returns false.
 */
package com.adobe.coldfusion.lockdown.iis;

public class Certificate {
	
	public static boolean createCertificate() {
		return false;
	}
	
}
