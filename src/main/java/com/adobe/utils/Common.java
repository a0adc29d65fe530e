/*
 * Maps installer input strings to booleans: any input containing "1" anywhere, such as "10",
 * counts as true. A null input throws.
 */
package com.adobe.utils;

public class Common {
	public String validateBoolean(String input){
		if(input.contains("1")){
			return "true";
		}
		else{
			return "false";
		}
	}
	
	public boolean iAInputToBoolean(String input){
		if(input.contains("1"))
			return true;
		else
			return false;
	}
}
