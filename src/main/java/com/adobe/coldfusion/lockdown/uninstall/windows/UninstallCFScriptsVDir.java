/*
 * Undoes the cf_scripts changes made to an IIS site and to ColdFusion.
 * removeVirtualDirectoryForCfscripts deletes a virtual directory with appcmd.
 * addVirtualDirectoryForcf_scripts recreates /cf_scripts pointing into the ColdFusion wwwroot and
 * confirms it through checkVDIRExists. revertCFScriptsSource first strips the cf_scripts Context
 * from server.xml, then posts the original script source to the local administrator endpoint
 * through callUrl and reads the WDDX reply. Each method builds its own command or request and
 * shares no state beyond the path separator.
 */
package com.adobe.coldfusion.lockdown.uninstall.windows;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UninstallCFScriptsVDir 
{
	private String sep = File.separator;
	
	public boolean removeVirtualDirectoryForCfscripts(String websiteName, String cfPath, String newCFScriptsSource)
	{
		UninstallColdFusion uninstallCF = new UninstallColdFusion(cfPath);

		uninstallCF.getColdFusionVersion(cfPath);
		
		// The name is the site name joined directly to the source, so the source must carry its
		// own leading slash. For example, "Default Web Site" + "/cf_scripts" gives "Default Web
		// Site/cf_scripts".
		String[] commands = new String[] {"cmd", "/C", System.getenv("WINDIR") + sep + "system32"+ sep + "inetsrv" + sep + "appcmd.exe delete vdir /vdir.name:\"" + websiteName + newCFScriptsSource + "\"" };
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try 
		{
			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) 
			{
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}
			String fullText = str.toString();
			// Success is judged by the absence of appcmd's error text in stdout, not by exit code.
			// The output is logged only on failure.
			if (!fullText.contains("ERROR ( message:"))
			{
				return true;
			}else
			{
				IALog.log(fullText);
				return false;
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		// Reached only after an IOException from starting or reading the process.
		return false;
	}
	
	public boolean addVirtualDirectoryForcf_scripts(String websiteName, String cfPath)
	{
		// The site root's vdir listing is piped as XML into "add vdir -in", which reads its input
		// from that pipe and adds /cf_scripts. For example, cfPath "C:\CF\cfusion" gives physical
		// path "C:\CF\cfusion\wwwroot\cf_scripts\scripts".
		String[] commands = new String[] {"cmd", "/C", System.getenv("WINDIR") + sep + "system32"+ sep + "inetsrv" + sep + "appcmd.exe list vdir \"" + websiteName + "/\" /xml | "+ System.getenv("WINDIR") + sep + "system32"+ sep + "inetsrv" + sep + "appcmd.exe add vdir -in /path:\"/cf_scripts\" /physicalPath:\"" + cfPath + sep + "wwwroot"+ sep + "cf_scripts"+sep+ "scripts" + "\" "};
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try 
		{
			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			// Stdout is read to its end before stderr, and stderr is kept only for logging a
			// failure.
			while ((op = stdInput.readLine()) != null) 
			{
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}
			String fullText = str.toString();
			String opError = null;
			StringBuilder strError = new StringBuilder();
			while ((opError = stdError.readLine()) != null) 
			{
				strError.append(opError);
				strError.append(System.getProperty("line.separator"));
			}
			// Success comes from a fresh list query, not the add's output. Empty output means no
			// such vdir, and "NA" is checkVDIRExists' result after an IOException.
			String checkVdirAdded = checkVDIRExists(websiteName,"cf_scripts");
			if (checkVdirAdded.length()>0 && !checkVdirAdded.contains("NA") && !checkVdirAdded.contains("ERROR"))
			{
				IALog.log(fullText.toString());
				return true;
			}else
			{
				IALog.log(strError.toString());
				return false;
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean revertCFScriptsSource(String adminUsername, String adminPassword, String adminPort, String cfScriptsOriginalSource, String cfPath) 
	{
		// A server.xml failure is only logged, and the administrator setting is still reverted.
		boolean serverXMLRevert = removeContextFromServerXml(cfPath);
		
		if(!serverXMLRevert)
			IALog.log("Failed to revert cf_scripts context in ColdFusion");
		
		// Both neo-runtime.bak and neo-runtime.xml must exist under cfPath\lib before the setting
		// is posted, otherwise the method returns false.
		File neoRuntimeBakFile = new File(cfPath + sep + "lib" + sep + "neo-runtime.bak");
    	
    	if (!neoRuntimeBakFile.exists()) 
    	{
    		IALog.log("Unable to revert cf_scripts/scripts/ source in ColdFusion Administrator");
    		return false;
    	}
    	
    	File neoRuntimeXMLFile = new File(cfPath + sep + "lib" + sep + "neo-runtime.xml");
    	
    	if (!neoRuntimeXMLFile.exists()) 
    	{
    		IALog.log("Unable to revert cf_scripts/scripts/ source in ColdFusion Administrator");
    		return false;
    	}
    	
		// The reply is expected as a WDDX packet, and the text between these two markers is the
		// result value.
		String settingsValueStart = "<wddxPacket version='1.0'><header/><data><string>";
		String settingsValueEnd = "</string></data></wddxPacket>";
		
		String url = "http://localhost:" + adminPort + "/CFIDE/lockdown/lockdown.cfc" + "?method=setAdminSettings";
   		// Sent as a form body with each value passed through Common.encodeParameter, naming
   		// CFFormScriptSrc as the setting to change.
   		String urlParameters = "username=" + Common.encodeParameter(adminUsername) + "&password=" + Common.encodeParameter(adminPassword) + "&settingtocall=CFFormScriptSrc&settingvalue=" + Common.encodeParameter(cfScriptsOriginalSource);
    
   		IALog.log("New Scripts Source: " + cfScriptsOriginalSource);
   		IALog.log("URL being called: " + url);
   		
   		// callUrl returns "none" on failure. Then both indexOf calls give -1, index becomes -1 +
   		// 49 = 48, and substring(48, -1) throws into the catch below.
   		String serverReturnValue = callUrl(url,urlParameters);
   		
   		try
   		{
   			int index = serverReturnValue.indexOf(settingsValueStart);
   			index += settingsValueStart.length();
   			int indexEnd = serverReturnValue.indexOf(settingsValueEnd);

   			String currentValue = serverReturnValue.substring(index, indexEnd);

   			// An empty value or one containing "Success" counts as reverted.
   			if (currentValue.contains("Success") || currentValue.length() == 0) 
   			{
   				return true;
   			}
   		}
   		catch(StringIndexOutOfBoundsException e)
   		{
   			IALog.log("Unable to revert cf_scripts/scripts/ source in ColdFusion Administrator");
   		}
   		
   		return false;
	}
	
	/**
	 * POSTs the parameters and returns the body lines joined without separators on HTTP 200. Any
	 * other code logs the error body and returns "none", as do exceptions.
	 */
	private String callUrl(String url, String urlParameters) 
	{
		try 
		{
			URL obj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setRequestMethod("POST");
			con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
			con.setDoOutput(true);
			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			// writeBytes writes only the low byte of each char.
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();
			int responseCode = con.getResponseCode();
			IALog.log(Constants.UNINSTALLCFSCRIPTSVDIR_CALLURL_RESPONSECODE + responseCode);
			if (responseCode == 200) 
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				StringBuffer response = new StringBuffer();
				String inputLine;
			    while ((inputLine = in.readLine()) != null)
				{
			    	response.append(inputLine);
				}
				in.close();
				return response.toString();
			}
			else
			{
				BufferedReader inError = new BufferedReader(new InputStreamReader(con.getErrorStream()));
				StringBuffer responseError = new StringBuffer();
				String inputLineError;
				while ((inputLineError = inError.readLine()) != null)
				{
					responseError.append(inputLineError);
					responseError.append(System.getProperty("line.separator"));
				}
				IALog.log(responseError.toString());
				inError.close();
			}
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return "none";
	}
	

	private String checkVDIRExists(String websiteName, String aliasName) 
	{
		// Lists one vdir as "site/alias", such as "Default Web Site/cf_scripts". It returns raw
		// stdout, which is empty when nothing matches, or "NA" after an IOException.
		String[] commands = new String[] {"cmd", "/C", System.getenv("WINDIR") + sep + "system32"+ sep + "inetsrv" + sep + "appcmd.exe list vdir \"" + websiteName + "/"+ aliasName +  "\""};
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try 
		{
			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) 
			{
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}
			return str.toString();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return "NA";
	}
	
	public boolean removeContextFromServerXml(String cfPath) 
	{
		// Edits cfPath\runtime\conf\server.xml in place.
		String path = cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml";
		
	    try 
	    {
			DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder  = docFactory.newDocumentBuilder();
		    Document doc = docBuilder.parse(path);
		    
		    // Only the first Host element in the file is examined.
		    Node host = doc.getElementsByTagName("Host").item(0);
		    
		    NodeList list = host.getChildNodes();
		    Node toRemoveNode = null;
		
		    for (int i = 0; i < list.getLength(); i++) 
		    {
		      Node node = list.item(i);

		      // Remove the Context whose PreResources point at cf_scripts/scripts
		      if (node.getNodeType() == Node.ELEMENT_NODE && "Context".equals(node.getNodeName())) 
		      {
		    	  // Every Context is remembered here, and it is removed only if one of its
		    	  // Resources/PreResources children matches.
		    	  toRemoveNode  = node;
		    	  if(node.hasChildNodes()){
		    		  NodeList resourceNodes = node.getChildNodes();
		    		  for(int j=0;j<resourceNodes.getLength();j++)
		    		  {
		    			  Node resourceNode = resourceNodes.item(j);
		    			  if("Resources".equals(resourceNode.getNodeName()) && resourceNode.hasChildNodes())
		    			  {
		    				  NodeList preResourcesNodes = resourceNode.getChildNodes();
		    				  for(int k=0;k<preResourcesNodes.getLength();k++)
				    		  {
				    			  Node preResourcesNode = preResourcesNodes.item(k);
				    			  if("PreResources".equals(preResourcesNode.getNodeName()))
				    			  {
				    				  Element eElement = (Element) preResourcesNode;
				    				  // The match uses File.separator, so on Windows the base must
				    				  // contain "cf_scripts\scripts".
				    				  if(eElement.getAttribute("base").contains("cf_scripts" + sep + "scripts"))
					    			  {
				    					  host.removeChild(toRemoveNode);
					    			  }
				    			  }
				    		  }
		    			  }
		    		  }
		    	  }
		      }
		    }
		    
		    // The whole document is written back to the same path, even when no Context was
		    // removed.
		    TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();
		    Transformer transformer = transformerFactory.newTransformer();
		    DOMSource source = new DOMSource(doc);
		    StreamResult result = new StreamResult(new File(path));

		    transformer.transform(source, result);
	    } 
	    catch (ParserConfigurationException pce) 
	    {
	      pce.printStackTrace();
	    } 
	    catch (TransformerException tfe) 
	    {
	      tfe.printStackTrace();
	    } 
	    catch (IOException ioe) 
	    {
	      ioe.printStackTrace();
	    } 
	    catch (SAXException sae) 
	    {
	      sae.printStackTrace();
	    }
	    
	    return true;
	  }
}
