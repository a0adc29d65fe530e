/*
 * Undoes the web server connector setup made during lockdown by running the wsconfig tool with
 * -remove. It does so only when the settings file under the home directory does not record that a
 * connector was configured beforehand. The tool's standard output decides success.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.win;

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
	
	private String PROPERTIES_FILE_APACHE;
	private String sep = File.separator;
	
	public UninstallConnector(String homeDir){
		// Path of the settings file, which readPropertiesFile loads in key=value properties form.
		PROPERTIES_FILE_APACHE = homeDir + File.separator + "config_coldfusion" + ".xml";
	}
	
	/**
	 * Removes the Apache connector with wsconfig, unless it was already present before lockdown.
	 */
	public boolean removeConnector(String websiteNameOrConfDirectory, String cfPath){
		
		String confDirectoryPath = websiteNameOrConfDirectory;
		
		String connectorPresent = readPropertiesFile(PROPERTIES_FILE_APACHE, "connectorConfigured");
		
		// Any other value leads to a removal attempt, including "NA" when the file or key cannot
		// be read.
		if(!(connectorPresent.contentEquals("present"))){
			
			// Commands to remove connector from apache server
			String[] commands = new String[6];
			commands[0] = cfPath + sep + "runtime" + sep + "bin" + sep + "wsconfig";
			commands[1] = "-remove";
			commands[2] = "-ws";
			commands[3] = "Apache";
			commands[4] = "-dir";
			commands[5] = confDirectoryPath;
						
			Runtime rt = Runtime.getRuntime();
			try {
				Process proc = rt.exec(commands);

				BufferedReader stdInput = new BufferedReader(new InputStreamReader(
						proc.getInputStream()));

				String op = null;
				StringBuffer result = new StringBuffer();
				while(((op = stdInput.readLine()) != null)){
					result.append(op);
				}
				
				// Output lines are joined without separators before the search. An IOException
				// from exec or from reading falls through to the failure log and false.
				if(result.toString().contains("connector was removed")){
					IALog.log(Constants.CONNECTOR_SUCCESS );
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			IALog.log(Constants.CONNECTOR_FAIL);
			return false;
		}else{
			IALog.log("Connector was already present before lockdown. Hence not removing it!");
		}
		return true;
		
	}
	
	/**
	 * Returns the value stored under keyName, or "NA" when the file cannot be opened or loaded or
	 * has no such key. The stream is closed in finally either way.
	 */
	private String readPropertiesFile(String path, String keyName) {
		Properties prop = new Properties();
		InputStream input = null;
		String value = "NA";
		
		try {							
			input = new FileInputStream(path);			
			
			prop.load(new InputStreamReader(input, "UTF-8"));			

			Enumeration<?> e = prop.propertyNames();
			
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				if(key.contentEquals(keyName)){
					value = prop.getProperty(key);
				}				
			}
			
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally{
			if(input != null){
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
