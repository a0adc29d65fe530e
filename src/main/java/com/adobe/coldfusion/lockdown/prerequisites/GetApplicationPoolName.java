/*
 * Maps IIS website names to their application pool names, and checks a caller-supplied mapping
 * against what IIS reports. For each site, appcmd's XML listing of that site's applications is
 * written to the given file path, and the private parser reads that file back to find the site's
 * pool. The same path is used for every site, so the file holds only the latest site's listing.
 * verifyAppPoolName rebuilds the mapping from IIS and compares it with the caller's mapping in
 * both directions.
 */
package com.adobe.coldfusion.lockdown.prerequisites;

import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetApplicationPoolName {
	/**
	 * Returns entries only for sites whose pool was found. A site with no match or a failed parse
	 * is skipped after its appcmd error text is logged, so the map can be smaller than
	 * websiteNames, and an empty list gives an empty map.
	 */
	public HashMap<String,String> getApplicationPoolName(ArrayList<String> websiteNames, String xmlFileNameAppPool)
	{
		HashMap<String,String> appPoolMappings = new HashMap<String, String>();
		
		String[] commands = null;
		for(String website:websiteNames)
		{
			// WINDIR locates appcmd under system32\inetsrv, and /xml makes it emit APP elements
			// whose SITE.NAME and APPPOOL.NAME attributes the parser reads.
			commands = new String[] {System.getenv("WINDIR")+"\\system32\\inetsrv\\appcmd", "list", "apps", "/site.name:" + website, "/xml"};
			try {
				// The command's standard output goes into xmlFileNameAppPool and replaces whatever
				// the previous site wrote there.
				Process proc = new ProcessBuilder(commands).redirectOutput(new File(xmlFileNameAppPool)).start();
			 
				BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));
			
				String op = null;
				
				
				StringBuilder output = new StringBuilder();
				while ((op = stdInput.readLine()) != null) {
					output.append(op).append(System.getProperty("line.separator"));
				}
			
				BufferedReader stdError = new BufferedReader(new InputStreamReader(
					proc.getErrorStream()));
					
				String opError = null;
				StringBuilder strError = new StringBuilder();
				
				while ((opError = stdError.readLine()) != null)
				{
					strError.append(opError).append(System.getProperty("line.separator"));
				}

				GetApplicationPoolName getApplicationPoolNames = new GetApplicationPoolName();
				String appPoolName = getApplicationPoolNames.getAllWebsites(xmlFileNameAppPool, website);
				// "NA" is the parser's sentinel for either no matching APP element or an exception
				// while parsing.
				if(appPoolName.contentEquals("NA"))
				{
					IALog.log(strError.toString());
					continue;
				}
				// Both the key and the value are trimmed before they are stored.
				appPoolMappings.put(website.trim(),appPoolName.trim());
				
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return appPoolMappings;	
	}
 
	/**
	 * Parses the file afresh and returns APPPOOL.NAME of the first APP element whose SITE.NAME
	 * equals website exactly, with case counting. When nothing matches or any exception occurs, it
	 * returns "NA".
	 */
	private String getAllWebsites(String xmlFileNameAppPool, String website)
	{
		String appPoolName = "NA";
		try 
		{
			File fXmlFile = new File(xmlFileNameAppPool);
			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
			   
			doc.getDocumentElement().normalize();
			   
			NodeList nList = doc.getElementsByTagName("APP");	  
			for (int temp = 0; temp < nList.getLength(); temp++) 
			{
				Node nNode = nList.item(temp);
				   
				if (nNode.getNodeType() == Node.ELEMENT_NODE) 
				{
					Element eElement = (Element) nNode;
			
					if(eElement.getAttribute("SITE.NAME").contentEquals(website)) {
					return eElement.getAttribute("APPPOOL.NAME");
					}
				}
			}			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return appPoolName;
	}

	/**
	 * Rebuilds the map from IIS and counts mismatches in both directions, ignoring case, and
	 * returns true only when there are none. Example: the installer gives Site1→DefaultAppPool and
	 * IIS reports defaultapppool, so nothing is counted. If IIS yields nothing for Site2, the
	 * second loop's lookup is null, equalsIgnoreCase(null) is false, Site2 is counted, and the
	 * result is false. Keys from IIS are trimmed, so an installer key with surrounding spaces
	 * never matches.
	 */
	public boolean verifyAppPoolName(HashMap<String, String> appPoolMapping,
			ArrayList<String> websiteNames, String xmlFileNameAppPool) {
		int i = 0;
		HashMap<String,String> newAppPoolMappings = getApplicationPoolName(websiteNames,xmlFileNameAppPool);
		for(String websiteName : newAppPoolMappings.keySet())
		{
			 if(!newAppPoolMappings.get(websiteName).equalsIgnoreCase(appPoolMapping.get(websiteName))){
				 IALog.log("AppPool for website: " + websiteName + " given in installer doesn't match the AppPool present in IIS");
				 i++;
			 }
		}
		for(String websiteName : appPoolMapping.keySet())
		{
			 if(!appPoolMapping.get(websiteName).equalsIgnoreCase(newAppPoolMappings.get(websiteName))){
				 IALog.log("AppPool for website: " + websiteName + " given in installer doesn't match the AppPool present in IIS");
				 i++;
			 }
		}
		if(i>0)
		{
			return false;
		}
		return true;
	}

}
