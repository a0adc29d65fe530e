/*
 * Finds the physical webroot folder of each given IIS website in two appcmd steps. First, appcmd
 * lists the site's root application into one XML file, and getAppName reads that application's
 * name back. Then appcmd lists every virtual directory into a second XML file, and getWebrootPath
 * picks the physicalPath that belongs to that application. Both files are rewritten for each site,
 * and a site is left out of the result when either lookup returns the "NA" sentinel.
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

public class GetWebrootPath {
	/**
	 * Returns site name to physical path for the sites resolved in both steps. An IOException in
	 * either command is printed and that site is skipped, and an empty list gives an empty map.
	 */
	public HashMap<String,String> getWebrootPathsIIS(ArrayList<String> websiteNames, String xmlAppNameMapping, String xmlWebrootPaths)
	{
		HashMap<String,String> webrootMapping = new HashMap<String, String>();

		String[] commands = null;
		for(String website:websiteNames)
		{
			// /path:/ limits the listing to the site's root application, so the application name
			// found is the one that owns the site's top-level directory.
			commands = new String[] {System.getenv("WINDIR")+"\\system32\\inetsrv\\appcmd", "list", "app", "/site.name:" + website, "/path:/", "/xml"};

			try {
				Process proc = new ProcessBuilder(commands).redirectOutput(new File(xmlAppNameMapping)).start();
			 
				BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));
			
				String op = null;
			
				StringBuilder str = new StringBuilder();
				while ((op = stdInput.readLine()) != null) {
					str.append(op).append(System.getProperty("line.separator"));
				}
			
				BufferedReader stdError = new BufferedReader(new InputStreamReader(
					proc.getErrorStream()));
				
				String opError = null;
				StringBuilder strError= new StringBuilder();
				
				while ((opError = stdError.readLine()) != null)
				{
					strError.append(opError).append(System.getProperty("line.separator"));

				}
					  
				GetWebrootPath getWebrootPath = new GetWebrootPath();
				String appName = getWebrootPath.getAppName(xmlAppNameMapping, website);
				// With no root application for this site, appcmd's stderr is logged and the second
				// command is not run for it.
				if(appName.contentEquals("NA"))
				{
					IALog.log(strError.toString());
					continue;
				}
				// This listing has no site filter, so it holds the virtual directories of every
				// site, and the match relies only on the application name found above.
				commands = new String[] {System.getenv("WINDIR")+"\\system32\\inetsrv\\appcmd", "list", "vdir", "/xml"};

				try {
					proc = new ProcessBuilder(commands).redirectOutput(new File(xmlWebrootPaths)).start();
				 
					stdInput = new BufferedReader(new InputStreamReader(
						proc.getInputStream()));
				
					op = null;
				
					StringBuilder strWebroot = new StringBuilder();
					while ((op = stdInput.readLine()) != null) {
						strWebroot.append(op).append(System.getProperty("line.separator"));
					}
				
					stdError = new BufferedReader(new InputStreamReader(
						proc.getErrorStream()));
					
					opError = null;
					StringBuilder strErrorWebroot= new StringBuilder();
					
					while ((opError = stdError.readLine()) != null)
					{
						strErrorWebroot.append(opError).append(System.getProperty("line.separator"));
					}
					
					String webrootPath = getWebrootPath(xmlWebrootPaths, appName);
					if(webrootPath.contentEquals("NA"))
					{
						IALog.log(strErrorWebroot.toString());
						continue;
					}
					else
					{
						IALog.log(strWebroot.toString());
					}
					// The key is the site name exactly as given, without the trimming that
					// GetApplicationPoolName applies.
					webrootMapping.put(website,webrootPath);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}				
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return webrootMapping;	
	}
	
	/**
	 * Returns APP.NAME of the first APP element whose SITE.NAME equals website, with case
	 * counting, or "NA" when nothing matches or parsing throws.
	 */
	private String getAppName(String xmlFileNameAppPool, String website)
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
		   
		   			if(eElement.getAttribute("SITE.NAME").contentEquals(website))
		   				return eElement.getAttribute("APP.NAME");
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
	 * Returns physicalPath of the first VDIR element whose APP.NAME equals appName exactly, or
	 * "NA" when nothing matches or an exception occurs. An application with several virtual
	 * directories yields whichever one comes first in the listing.
	 */
	private String getWebrootPath(String xmlWebrootPaths, String appName)
	{
		String webrootPath = "NA";
		try 
		{
		   	File fXmlFile = new File(xmlWebrootPaths);
		   	DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
		   	DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		   	Document doc = dBuilder.parse(fXmlFile);
		   
		   	doc.getDocumentElement().normalize();
		   
		   	NodeList nList = doc.getElementsByTagName("VDIR");	   
		   	for (int temp = 0; temp < nList.getLength(); temp++) 
		   	{
		   		Node nNode = nList.item(temp);
		   		   
		   		if (nNode.getNodeType() == Node.ELEMENT_NODE) 
		   		{
		   			Element eElement = (Element) nNode;
		   
		   			if(eElement.getAttribute("APP.NAME").contentEquals(appName))
		   				return eElement.getAttribute("physicalPath");
		   		}
		   	}
		  }
		 catch (Exception e) 
		 {
		    	e.printStackTrace();
		 }
		return webrootPath;
	}
}
