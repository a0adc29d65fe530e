/*
 * Removes the Apache connector with the server's wsconfig tool, unless config_coldfusion.xml
 * records that a connector already existed before lockdown. readPropertiesFile, a
 * java.util.Properties lookup, supplies that flag.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.linux;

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

	private String sep = File.separator;
	private String PROPERTIES_FILE_APACHE;
	
	public UninstallConnector(String homeDir) {
		PROPERTIES_FILE_APACHE = homeDir+ File.separator + "config_coldfusion.xml";
	}

	public boolean removeConnector(String websiteNameOrConfDirectory, String cfPath) {

		String connectorPresent = readPropertiesFile(PROPERTIES_FILE_APACHE, "connectorConfigured");
		// Any value other than "present", including the "NA" default for a missing key, leads to
		// removal.
		if (!connectorPresent.contentEquals("present")) {
			String confDirectoryPath = websiteNameOrConfDirectory;

			// Removing connector
			String[] commands = { cfPath + sep + "runtime" + sep + "bin" + sep + "wsconfig", "-remove", "-ws", "Apache",
					"-dir", confDirectoryPath };

			Runtime rt = Runtime.getRuntime();

			try {
				Process proc = rt.exec(commands);

				BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String op = null;
				StringBuffer result = new StringBuffer();

				while ((op = stdInput.readLine()) != null) {
					result.append(op);
				}

				// Only standard output is read, and success rests on this phrase appearing in it,
				// not on the exit code.
				if (result.toString().contains("connector was removed")) {
					IALog.log(Constants.CONNECTOR_SUCCESS);
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			IALog.log(Constants.CONNECTOR_FAIL);
			return false;
		}else {
			IALog.log("Connector was already present before lockdown. Hence not removing it!");
			return true;
		}
	}
	
	/**
	 * Returns the value of the exact key, or "NA" when the key is absent or the file cannot be
	 * read; the file is parsed as UTF-8 properties text.
	 */
	public String readPropertiesFile(String path, String keyName) {
		Properties prop = new Properties();
		InputStream input = null;
		String value = "NA";
		try {
			input = new FileInputStream(path);
			prop.load(new InputStreamReader(input, "UTF-8"));
			Enumeration<?> e = prop.propertyNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				if (key.contentEquals(keyName)) {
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
