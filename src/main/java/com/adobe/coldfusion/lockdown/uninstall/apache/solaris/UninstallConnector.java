/*
 * Undoes the Apache connector setup on uninstall, unless a connector already existed before
 * lockdown. removeConnector first asks readPropertiesFile for the connectorConfigured entry of
 * config_coldfusion.xml in the home directory given to the constructor. Only when that entry is
 * not "present" does it run wsconfig, and it judges success from the tool's output.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.solaris;

import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Properties;

public class UninstallConnector {

	/** This class has the functionality to removed the connector from Apache Installation */
	private String sep = File.separator;
	private String PROPERTIES_FILE_APACHE;
	
	public UninstallConnector(String homeDir) {
		// This file is later parsed with Properties.load, so its contents are read as key=value
		// lines.
		PROPERTIES_FILE_APACHE = homeDir +File.separator +"config_coldfusion.xml";
	}

	/** 
	 * Runs the WSConfig command on the installation of Apache folder.
	 * @return		TRUE if it is successful, FALSE otherwise
	 */
	public boolean removeConnector(String websiteNameOrConfDirectory, String cfPath){

		String connectorPresent = readPropertiesFile(PROPERTIES_FILE_APACHE,"connectorConfigured");

		// A missing file or key makes readPropertiesFile return "NA", which also takes this branch
		// and runs wsconfig.
		if(!connectorPresent.contentEquals("present"))
		{
			String confDirectoryPath = websiteNameOrConfDirectory;
		
			String[] commands = {cfPath+sep+"runtime"+sep+"bin"+sep+"wsconfig","-remove","-ws","Apache","-dir",confDirectoryPath};
			Runtime rt = Runtime.getRuntime();
			try{
				Process proc = rt.exec(commands);
				BufferedReader stdInput = new BufferedReader(new 
						InputStreamReader(proc.getInputStream()));
				String op = null;
				StringBuffer result = new StringBuffer();
				// Reading stdout to its end blocks until the tool closes the stream; lines are
				// joined without separators, so the check below searches one long string.
				while((op = stdInput.readLine()) != null){
					result.append(op);
				}
				// Success is judged only by this phrase in the output and the exit status is not
				// read; any other output falls through to the failure log.
				if(result.toString().contains("connector was removed")){
					IALog.log(Constants.CONNECTOR_SUCCESS);
					return true;
				}
					
			}catch(IOException e){
				e.printStackTrace();
			}
			IALog.log(Constants.CONNECTOR_FAIL);
		}
		else
		{
			IALog.log("Connector was already present before lockdown. Hence not removing it!");
			return true;
		}
		return false;
	}

	/** 
	 * Reads the properties file.
	 * @return		Property
	 */
	public String readPropertiesFile(String path, String keyName)
	{
		Properties prop = new Properties();
		InputStream input = null;
		// Returned unchanged when the file cannot be opened or read, or when keyName is not among
		// the loaded names.
		String value = "NA";
		try {
			input = new FileInputStream(path);

			// load a properties file
			prop.load(new InputStreamReader(input, "UTF-8"));

			// find the value of the requested property
			@SuppressWarnings("rawtypes")
			Enumeration e = prop.propertyNames();
			while (e.hasMoreElements()) 
			{
				String key = (String)e.nextElement();
				// Every loaded name is compared, and a match copies its value, so the result
				// equals a direct lookup of keyName.
				if(key.contentEquals(keyName))
				{
					value = prop.getProperty(key);
				}
				
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}
}
