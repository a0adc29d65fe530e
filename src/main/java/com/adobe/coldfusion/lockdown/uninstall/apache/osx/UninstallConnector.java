/*
 * Removes the Apache connector during uninstall unless the settings file config_coldfusion.xml
 * records that a connector existed before lockdown. removeConnector looks up connectorConfigured
 * through readPropertiesFile. When that value is not "present", it runs runtime/bin/wsconfig with
 * -remove against the given Apache config directory and judges success from the tool's printed
 * output.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.osx;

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
		
		PROPERTIES_FILE_APACHE = homeDir + File.separator + "config_coldfusion.xml";
	}

	public boolean removeConnector(String websiteNameOrConfDirectory, String cfPath) {
		String connectorPresent = readPropertiesFile(PROPERTIES_FILE_APACHE, "connectorConfigured");
		// A missing file or key yields "NA", which is not "present", so removal is still attempted
		// in that case.
		if (!connectorPresent.contentEquals("present")) {
			String confDirectoryPath = websiteNameOrConfDirectory;
			String[] commands = { cfPath + sep + "runtime" + sep + "bin" + sep + "wsconfig", "-remove", "-ws",
					"Apache", "-dir", confDirectoryPath };
			Runtime rt = Runtime.getRuntime();
			try {
				Process proc = rt.exec(commands);
				BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String op = null;
				StringBuffer result = new StringBuffer();
				while ((op = stdInput.readLine()) != null) {
					result.append(op);
				}
				// Only the stdout text decides the result; the exit status is not read, and output
				// without this phrase counts as failure.
				if (result.toString().contains("connector was removed")) {
					IALog.log(Constants.CONNECTOR_SUCCESS);
					return true;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			IALog.log(Constants.CONNECTOR_FAIL);
			return false;
		} else {
			IALog.log("Connector was already present before lockdown. Hence not removing it!");
			return true;
		}
	}

	/* To read properties file  */
	public String readPropertiesFile(String path, String keyName) {

		Properties prop = new Properties();
		InputStream input = null;
		// The file is loaded as key=value properties in UTF-8 despite its .xml name, and the value
		// stays "NA" when the file cannot be read or the key is absent.
		String value = "NA";

		try {

			input = new FileInputStream(path);
			// load a properties file
			prop.load(new InputStreamReader(input, "UTF-8"));
			Enumeration<?> e = prop.propertyNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				// Properties keeps one value per key, so at most one name matches here.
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
