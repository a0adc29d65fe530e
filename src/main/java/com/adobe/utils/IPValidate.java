package com.adobe.utils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class IPValidate {
	
	// Function returns parameter ip by expanding this to IP format in case of hostname passed
    public static String getExpandedIPNValidate(String ip) {
        // Plain addresses and hostnames are resolved and returned as their IP; text with * or - is
        // only format-checked and returned unchanged. Every failure ends in RuntimeException.
        boolean validIP = true;		// boolean to represent validity of IP
        boolean isIPv6 = false;		// boolean to represent whether IPv6 format
        String IParr[] = null;		// Array for individual IP parts

        try {

            //if ip string does not contains wildcard or range formatting, we will validate whether hostname can return a valid IP
            //if not, the resulting exception is turned into a RuntimeException below
            if ((ip.indexOf('*') == -1) && (ip.indexOf('-') == -1)) {
                // A hostname containing - takes the pattern branch instead and fails its character
                // check.
                InetAddress addr = InetAddress.getByName(ip);
                ip = addr.getHostAddress();
            }
            else {                
                //Moving onto basic IP validation. In this we will just ensures that correct formatting is followed.
                //No semantic checks would be performed here
                if (ip.indexOf(':') != -1) {
                    isIPv6 = true;  // Detects that IP is in IPv6 format and thus avoids overhead of using regex
                }
                
                if (isIPv6) {
                    // Validating IP first with a regex and then ensuring its parts are right
                    if (!Pattern.matches("[0-9:\\-\\*]*", ip)) {                // regex for preventing malicious characters that are not a part of IP
                        validIP = false;
                    }
                    else {
                        IParr = ip.split(":");                  
                        // Hex groups such as fe80 fail the character check above; the split must
                        // give exactly 8 groups.
                        if (IParr.length != 8) {                                // Ensures that all 8 parts are present when split with :
                            validIP = false;
                        }
                    }
                }
                else {
                    // Validating IPv4 IP first with a regex and then ensuring its parts are right
                    if (!Pattern.matches("[0-9\\.\\-\\*]*", ip)) {              // regex for preventing malicious characters that are not a part of IP 
                        validIP = false;
                    }
                    else {
                        // E.g. 10.0.*.1-50 splits into 10, 0, * and 1-50.
                        IParr = ip.split("\\.");		// split takes a regex, so the dot is escaped
                        
                        if (IParr.length != 4) {                                // Ensures that all 4 parts are present when split with .
                            validIP = false;
                        }
                    }
                }
                
               // Further checks for individual IP segments when so far we are thinking IP is valid
                if (validIP) {							
                    //Validity of individual tokens (IP segments) will be checked in this method
                    if (!scanIndividualIPTokenValidity(IParr)) {
                        validIP = false;
                    } 
                }
            }
        }
        catch (Exception e) {
           throw new RuntimeException("Not a valid address");
        }
      
        if (!validIP)
        	throw new RuntimeException("Not a valid address");
            
        return (ip);
    }

    private static boolean scanIndividualIPTokenValidity(String[] iparr) {
        boolean isValid = true;    
        
        // Each token must be digits with an optional range hyphen, or a single wildcard
        for (int i = 0;i < iparr.length;i++) {
            String token = iparr[i];
            // Empty tokens and multi-hyphen tokens such as 1-2-3 pass; * must stand alone.
            if (!Pattern.matches("[0-9\\-]*|[\\*]", token)) {
                isValid = false;
                break;
            }
            
            int indexOfDash = token.indexOf('-');
            
            //A range hyphen must not be at the start or end of the token
            if ((indexOfDash != -1) && ((indexOfDash == 0) || (indexOfDash == (token.length() - 1)))) {
                isValid = false;
                break;
            }
        }
        
        return isValid;
    }
    
/**
 * Returns false on any exception, including a name that does not resolve.
 */
public boolean isAllowedIP(String ip){
    
        boolean allowed = false;
        boolean isIPv6 = false;
        boolean isAllowedIPv6 = false;
 
        StringTokenizer allowedIPList = new StringTokenizer(ip);

        try {
            // If it's a hostname, we resolve it to IP
            InetAddress addr = InetAddress.getByName(ip);

            if (addr instanceof Inet6Address) {
		isIPv6 = true;
            }

            // Java prints IPv6 addresses uncompressed, e.g. 0:0:0:0:0:0:0:1, giving the 8 groups
            // matchIP compares.
            ip = addr.getHostAddress();	// this is the resolved IP or same IP itself	

            while (allowedIPList.hasMoreTokens()) {

                isAllowedIPv6 = false;
		String allowedIP = allowedIPList.nextToken();

                if (allowedIP.indexOf(":") != -1) {
                    isAllowedIPv6 = true;
                }
		
                // Tokens of the other address family are skipped; a token counts as IPv6 when it
                // contains a colon.
                if (isIPv6 != isAllowedIPv6) {
		 continue;
		}
		
                boolean matched = matchIP(ip, allowedIP, isIPv6);

                if (matched) {
                    allowed = true;
		    break;
                }
            }
        }
        catch (Exception e) { 
            // Malformed input is silently treated as not allowed
        }
 
    return(allowed);
}
/**
 * Matches an IP against an allowed pattern whose segments may be exact values,
 * a wildcard (*) or a range (low-high).
 */



public static boolean matchIP(String ip,String allowedIP,boolean isIPv6){

boolean matched = true;

String IParr[] = null;	// for ip
String allowedIParr[] = null; // for allowed ip

if(isIPv6){
	IParr = ip.split(":");
	allowedIParr = allowedIP.split(":");
}
else{
	IParr = ip.split("\\.");
	allowedIParr = allowedIP.split("\\.");
}

 // if both IPs aren't of same len, there's no point in checking further
if(IParr.length!=allowedIParr.length)
	return false;


for(int i=0;i<IParr.length;i++){
	// Compared as text, so 010 only matches 10 through a range; after a miss the loop continues
	// but matched stays false.
	if((!IParr[i].equals(allowedIParr[i]) )&& (!allowedIParr[i].equals("*")) ){
		
		if(allowedIParr[i].indexOf("-")==-1){
			matched=false;
		}
		else{
			
			// Parsed outside the try, so a non-numeric segment such as an IPv6 hex group throws
			// out of matchIP; isAllowedIP turns that into false.
			int intIParr = Integer.valueOf(IParr[i]);
			
			// Only the first two parts of a value like 1-2-3 serve as bounds.
			String allowedIPPair[] = allowedIParr[i].split("-");
			
			try{
				// Bounds are inclusive; a range with low above high never matches.
				if(!((intIParr>=Integer.valueOf(allowedIPPair[0]).intValue()) && (intIParr<=Integer.valueOf(allowedIPPair[1]).intValue()))){
					matched=false;
				}
			}
			catch(Exception ex){
				//An unparsable range counts as no match
				matched=false;
			}
		}
		
	}
}
return (matched);
}
}
