/*
 * Brings a ColdFusion install up to date, either from an installer jar the user supplied or from
 * the newest matching update listed in a remote XML feed. updateColdFusion picks the path from the
 * answers map. On the download path it reads the installed version and update level, and
 * downloadUpdate saves a newer jar into the sibling lockdown folder. Both paths then write a
 * silent-install properties file, run the jar with the install's own JRE and check its exit code.
 * Steps pass results as sentinel strings: "NA" means nothing to do or no file, and "FAIL" means an
 * error.
 */
package com.adobe.coldfusion.lockdown.core;

import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateColdFusion {
	/**
	 * Feed read by downloadUpdate; its cfhf_id and cfhf_downloadlink elements are paired by
	 * position.
	 */
	private String UPDATE_XML = "https://cfdownload.adobe.com/pub/adobe/coldfusion/xml/updates.xml";
	
	/**
	 * Chunk size in bytes used when copying the download stream to disk.
	 */
	private final int BUFFER_SIZE = 4096;
	
	public UpdateColdFusion(String homeDir) {
	
	}
	
	/**
	 * Returns "true" when the update is skipped or installed, and "manual" when it failed. The map
	 * must hold "updateCForNot" and "updateType", plus "updateJarLocation" for the manual case; a
	 * missing key throws NullPointerException here.
	 */
	public String updateColdFusion(String cfPath, HashMap<String,String> allCFSettingsAsked, String osType)
	{
		IALog.log(Constants.UPDATECF_START);		
		
		if(allCFSettingsAsked.get("updateCForNot").contentEquals("no"))
		{
			IALog.log(Constants.UPDATECF_SUCCESS1);
			return "true";
		}
		
		if(allCFSettingsAsked.get("updateType").contentEquals("manual"))
		{
			IALog.log(Constants.UPDATECF_MESSAGE1);
			IALog.log(Constants.UPDATECF_MESSAGE2 + allCFSettingsAsked.get("updateJarLocation"));
			
			if(updateCFManual(cfPath, allCFSettingsAsked.get("updateJarLocation"), osType))
				return "true";
			else
			{
				IALog.log(Constants.UPDATECF_FAIL1);
				return "manual";
			}
		}
		else
		{
			Common getCFVersion = new Common();
			// getCFInfo yields a comma-separated record; only field 0 (version), field 2
			// (installed update level) and field 3 (build number) are used.
			String getCFInfo = getCFVersion.getCFInfo(cfPath);
			String currentCFUpdateVersion = getCFInfo.split(",")[2];
			String cfVersion = getCFInfo.split(",")[0];
			String updateBuildNumber = getCFInfo.split(",")[3];
			
			if(updateCF(cfPath,currentCFUpdateVersion,cfVersion,updateBuildNumber,osType))
			{
				IALog.log(Constants.UPDATECF_SUCCESS2);
				return "true";
			}
			else
			{
				IALog.log(Constants.UPDATECF_FAIL2);
				return "manual";
			}
		}
	}
	
	/**
	 * The jar must already exist at the given location, and unlike a downloaded one it is not
	 * deleted after installing.
	 */
	private boolean updateCFManual(String cfPath, String updateFileLocation, String osType)
	{
		File updateFile = new File(updateFileLocation);
		if(!updateFile.exists())
		{
			IALog.log(Constants.UPDATECF_UPDATE_FAIL);
			return false;
		}
		
		String hotfixPropertiesFile = createHotfixPropertiesFile(cfPath);
		if(!hotfixPropertiesFile.contentEquals("NA"))
		{
			if(installUpdate(cfPath, updateFileLocation, hotfixPropertiesFile, osType))
			{
				IALog.log(Constants.UPDATECF_UPDATE_SUCCESS);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * "FAIL" means the feed or download failed. "NA" means no newer update exists for this
	 * version, which counts as success. Any other value is the saved jar path, which is installed
	 * and then deleted; a failed delete makes the whole step false.
	 */
	private boolean updateCF(String cfPath, String currentCFUpdateVersion, String cfVersion, String updateBuildNumber, String osType)
	{
		String updateFileName = downloadUpdate(cfPath, currentCFUpdateVersion, cfVersion);
		
		if(updateFileName.contentEquals("FAIL"))
			return false;
		
		if(updateFileName.contentEquals("NA"))
		{
			IALog.log(Constants.UPDATECF_SUCCESS3);
			return true;
		}
		else 
		{
			String hotfixPropertiesFile = createHotfixPropertiesFile(cfPath);
			if(!hotfixPropertiesFile.contentEquals("NA"))
			{
				if(installUpdate(cfPath, updateFileName, hotfixPropertiesFile, osType))
				{
					IALog.log(Constants.UPDATECF_UPDATE_DELETE_START);
					if(deleteDownloadedFile(updateFileName))
					{
						IALog.log(Constants.UPDATECF_UPDATE_DELETE_SUCCESS);
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Writes hotfix.properties in the lockdown folder beside cfPath, for the installer's -f
	 * option. The instance name is the last path component, so "/opt/cf/cfusion" gives
	 * INSTANCE_LIST=cfusion and USER_INSTALL_DIR=/opt/cf/cfusion/.. . Write errors are only
	 * printed. The result depends on whether the file exists afterwards: its path if so, otherwise
	 * "NA".
	 */
	private String createHotfixPropertiesFile(String cfPath)
	{
		IALog.log(Constants.UPDATECF_UPDATE_CREATEHFPROPFILE_START);
		
		String sep = File.separator;
		String propertiesfilePath = cfPath + sep + ".." + sep + "lockdown" + sep + "hotfix.properties";
		
		// Pattern.quote is needed because on Windows the separator is a backslash, which split
		// would otherwise read as a regex escape.
		String[] splits = cfPath.split(Pattern.quote(sep));
		String instanceName = splits[splits.length-1];
		
		try {
			Properties properties = new Properties();
			properties.setProperty("INSTALLER_UI", "silent");
			properties.setProperty("USER_INSTALL_DIR", cfPath + File.separator + "..");
			properties.setProperty("INSTANCE_LIST", instanceName);
			File file = new File(propertiesfilePath);
			FileOutputStream fileOut = new FileOutputStream(file);
			properties.store(fileOut, "Hotfix installation properties");
			fileOut.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch(IOException e)
		{
			e.printStackTrace();
		}
		File pathTocheck = new File(propertiesfilePath);
		if(pathTocheck.exists() && pathTocheck.isFile())
		{
			IALog.log(Constants.UPDATECF_UPDATE_CREATEHFPROPFILE_SUCCESS);
			return propertiesfilePath;
		}
		else
		{
			IALog.log(Constants.UPDATECF_UPDATE_CREATEHFPROPFILE_FAIL);
			return "NA";
		}
	}
	
	private boolean deleteDownloadedFile(String updateFileName)
	{
		File filePath =  new File(updateFileName);
		
		if(filePath.exists() && filePath.isFile())
		{
			if(filePath.delete())
				return true;
		}
		return false;		
	}
	
	/**
	 * Builds one command line for a shell: cmd /C on Windows, bash -c elsewhere. It runs the
	 * update jar in silent mode with the JRE under cfPath/../jre. The jar and properties paths are
	 * wrapped in double quotes so paths containing spaces stay single arguments.
	 */
	private boolean installUpdate(String cfPath, String updateFileName, String hotfixPropertiesFile, String osType)
	{
		IALog.log(Constants.UPDATECF_INSTALL_START);
		String[] commands = null;
		String sep = File.separator;
		if(osType.contentEquals("Windows"))
			commands = new String[]{"cmd","/C", cfPath + sep + ".." + sep + "jre" + sep + "bin" + sep + "java.exe" + " -jar " + "\"" + updateFileName  + "\""  + " -i silent" + " -f " +"\"" + hotfixPropertiesFile + "\""};	
		else
			commands = new String[]{"/bin/bash","-c", cfPath + sep + ".." + sep + "jre" + sep + "bin" + sep + "java" + " -jar " + "\"" + updateFileName  + "\"" + " " + " -i silent" + " -f " +"\"" + hotfixPropertiesFile + "\""};	
		if(runCommand(commands))
		{
			IALog.log(Constants.UPDATECF_INSTALL_SUCCESS);
			return true;
		}
		IALog.log(Constants.UPDATECF_INSTALL_FAIL);
		return false;
	}
	
	/**
	 * Standard output is read to the end and logged line by line before waitFor, and success means
	 * exit code 0. An IOException or an interruption returns false; on interruption the thread's
	 * interrupt flag is set again so callers can still see it.
	 */
	private boolean runCommand(String[] commands)
	{
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new 
			 InputStreamReader(proc.getInputStream()));
			String v=null;
			while((v = stdInput.readLine())!= null)
					IALog.log(v);
			return proc.waitFor() == 0;
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		return false;
	}
	
	/**
	 * Returns the saved jar path, "NA" when no entry is newer, or "FAIL" on any feed, parse or
	 * download error.
	 */
	private String downloadUpdate(String cfPath, String updateLevel, String cfVersion)
	{
		String downloadLink = "NA";
		String returnedFile = "NA";
		
		IALog.log(Constants.UPDATECF_DOWNLOAD_START);
		try {
			URL url = new URL(UPDATE_XML);
			URLConnection connection = url.openConnection();
			Document doc = parseXML(connection.getInputStream());
			
			NodeList versionList = doc.getElementsByTagName("cfhf_id");
			NodeList nList = doc.getElementsByTagName("cfhf_downloadlink");
	 
			// Entry i of cfhf_id is taken to describe entry i of cfhf_downloadlink. Each id is
			// split on "-": part 1 is the version and part 2 the update level. So an id "a-2021-7"
			// is version 2021, level 7, and with installed level 5 it qualifies because 7 > 5.
			// Each qualifying entry overwrites downloadLink, so the last match in feed order wins.
			for (int temp = 0; temp < nList.getLength(); temp++) 
			{
				Node versionNode = versionList.item(temp);
				NodeList versionChildNodes = versionNode.getChildNodes();
				
				if(versionChildNodes!=null && versionChildNodes.getLength() > 0)
				{
					String info = versionChildNodes.item(0).getTextContent();
					String version = info.split("-")[1];
					String updateLevelFile = info.split("-")[2];
					IALog.log(Constants.UPDATECF_DOWNLOAD_MESSAGE1 + version + Constants.UPDATECF_DOWNLOAD_MESSAGE2 + cfVersion);
					IALog.log(Constants.UPDATECF_DOWNLOAD_MESSAGE3 + Integer.parseInt(updateLevelFile) + " " + Constants.UPDATECF_DOWNLOAD_MESSAGE4 + Integer.parseInt(updateLevel));
					
					if(version.contentEquals(cfVersion) && Integer.parseInt(updateLevelFile)>Integer.parseInt(updateLevel))
					{
						IALog.log(Constants.UPDATECF_DOWNLOAD_MESSAGE5 + updateLevel);
						Node nNode = nList.item(temp);
						NodeList childNodes = nNode.getChildNodes();
						
						if(childNodes!=null && childNodes.getLength() > 0)
						{
							downloadLink = childNodes.item(0).getTextContent();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "FAIL";
		} 
		
		if(!downloadLink.contentEquals("NA"))
		{
			// The jar is saved to cfPath/../lockdown, the same folder that receives
			// hotfix.properties.
			HashMap<String, String> returnedValues = downloadFile(downloadLink, cfPath + File.separator + ".." + File.separator + "lockdown");
			if(returnedValues.get("return").contentEquals("true"))
				returnedFile = returnedValues.get("filename");
			else
				returnedFile = "FAIL";
		}
		
		return returnedFile;
	}

	/**
	 * The "return" key is "true" only after a complete copy, with "filename" holding the full
	 * saved path; every other outcome leaves "return" as "false".
	 */
	private HashMap<String, String> downloadFile(String downloadLink, String downloadFolder)
	{
		HashMap<String, String> returnValues = new HashMap<String, String>();
		returnValues.put("return", "false");
		
		IALog.log(Constants.UPDATECF_DOWNLOADFILE_START);
		try
		{
			URL url = new URL(downloadLink);
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			int responseCode = httpConn.getResponseCode();
			
			// always check HTTP response code first
			if (responseCode == HttpURLConnection.HTTP_OK) 
			{
				String fileName = "";
				String disposition = httpConn.getHeaderField("Content-Disposition");
				if (disposition != null) {
					// extracts file name from header field
					int index = disposition.indexOf("filename=");
					if (index > 0) {
						// Skips the 10 characters of filename=" and drops the last character, so
						// attachment; filename="u.jar" gives u.jar. If "filename=" is absent or at
						// index 0, the name stays empty and is rejected below.
						fileName = disposition.substring(index + 10,
								disposition.length() - 1);
					}
				} else {
					// extracts file name from URL
					fileName = downloadLink.substring(downloadLink.lastIndexOf("/") + 1,
							downloadLink.length());
				}

				// keep only the last name component so the file lands in the download folder
				fileName = new File(fileName).getName();
				String saveFilePath = downloadFolder + File.separator + fileName;
				File saveFile = new File(saveFilePath).getCanonicalFile();
				// Comparing the canonical folder with the canonical parent of the target rejects
				// empty names and any name that would resolve outside downloadFolder.
				if (fileName.isEmpty() || !new File(downloadFolder).getCanonicalFile().equals(saveFile.getParentFile()))
				{
					IALog.log(Constants.UPDATECF_DOWNLOADFILE_FAIL + fileName);
					httpConn.disconnect();
					return returnValues;
				}

				// opens input stream from the HTTP connection
				InputStream inputStream = httpConn.getInputStream();
				// opens an output stream to save into file
				FileOutputStream outputStream = new FileOutputStream(saveFilePath);
				int bytesRead = -1;
				byte[] buffer = new byte[BUFFER_SIZE];
				while ((bytesRead = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, bytesRead);
				}

				outputStream.close();
				inputStream.close();

				IALog.log(Constants.UPDATECF_DOWNLOADFILE_SUCCESS);
				returnValues.put("return", "true");
				returnValues.put("filename", saveFilePath);
				
			} else 
			{
				IALog.log(Constants.UPDATECF_DOWNLOADFILE_FAIL + responseCode);
			}
			httpConn.disconnect();
			
			return returnValues;
		
		} catch(IOException e)
		{
			e.printStackTrace();
			return returnValues;
		}
	}
	
	/**
	 * Builds the parser from XMLUtils.createSecureDocumentBuilderFactory. Any failure is rethrown
	 * and becomes "FAIL" in downloadUpdate.
	 */
	private Document parseXML(InputStream stream) throws Exception 
	{
		DocumentBuilderFactory objDocumentBuilderFactory = null;
		DocumentBuilder objDocumentBuilder = null;
		Document doc = null;
		try {
			objDocumentBuilderFactory = XMLUtils.createSecureDocumentBuilderFactory();
			objDocumentBuilder = objDocumentBuilderFactory.newDocumentBuilder();
			doc = objDocumentBuilder.parse(stream);
		} catch (Exception ex) {
			throw ex;
		}
		return doc;
	}
}
