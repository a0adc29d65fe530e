/*
 * Lists the site IDs already set up through wsconfig by reading
 * config/wsconfig/wsconfig.properties, located one folder above the given path. A missing file
 * yields the one-item list ["NA"]. An unreadable file yields an empty or partial list.
 */
package com.adobe.coldfusion.lockdown.prerequisites;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;

public class FindSitesConfigured {

	private static String sep = File.separator; 

	public static ArrayList<String> findAllWebsitesAlreadyConfiguredIIS(String cfPath) {

		ArrayList<String> websitesConfigured = new ArrayList<String>();
		String wsconfig_properties_file = cfPath + sep + ".." + sep + "config" + sep + "wsconfig"
				+ sep + "wsconfig.properties";
		
		File pathToCheck = new File(wsconfig_properties_file);
		if(pathToCheck.exists()) {
			websitesConfigured = readPropertiesFile(wsconfig_properties_file);
		}
		else {
			websitesConfigured.add("NA");
		}
		
		return websitesConfigured;		
	}

	/**
	 * Keys containing ".srv" are skipped, and each remaining value gives its second
	 * comma-separated field, e.g. "a,3,b" yields "3". A value without a comma throws
	 * ArrayIndexOutOfBoundsException, which is not caught here. The order follows the property
	 * set, not the file.
	 */
	private static ArrayList<String> readPropertiesFile(String filePath) {
		ArrayList<String> configuredWebsiteIDs = new ArrayList<String>();
		Properties prop = new Properties();
		FileInputStream input = null;
		try {
			input = new FileInputStream(filePath);
			prop.load(input);
			Set<String> allProperties = prop.stringPropertyNames();
			for(String property: allProperties) {
				if(!property.contains(".srv")) {
					String requiredProperty = prop.getProperty(property);
					configuredWebsiteIDs.add(requiredProperty.split(",")[1]);
				}
			}

		} catch (IOException io) {
			io.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return configuredWebsiteIDs;
	}

}
