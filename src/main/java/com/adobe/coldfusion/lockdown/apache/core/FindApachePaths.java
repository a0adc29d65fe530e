package com.adobe.coldfusion.lockdown.apache.core;

import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * The class written for finding the paths of Apache Bin
 *
 */
public class FindApachePaths {
	/**
	 * variable to denote absolute path of home directory.
	 */
	private String HOME;
	/**
	 * variable to absolute path of properties file.
	 */
	private String PROPERTIES_FILE;
	/**
	 * variable to store properties file items.
	 */
	private Properties props;
	/**
	 * variable to check if Bin path is user installed/real bin path.
	 */
	private boolean flag_bin;
	/**
	 * variable to store all possible Apache installation paths.
	 */
	private static final String[] unixBinPaths = new String[] {
		"bin/httpd", 
		"/usr/sbin/httpd",
		"/usr/local/apache/bin/httpd",
		"/usr/apache/bin/httpd",
		"/usr/sbin/apache2",
		"/usr/sbin/apache2ctl"
	};
	
	/**
	 * Null Constructor
	 */
	public FindApachePaths() {
		
	}
	
	/**
	 * Constructor for this class
	 * @param homeDir absolute path of home directory
	 */
	public FindApachePaths(String homeDir) {
		HOME = homeDir;
		// Despite the .xml name, the file is read and written with Properties load and store, as
		// key=value text.
		PROPERTIES_FILE = HOME + File.separator + "oldconfig.xml";
		props = createPropertiesObject(PROPERTIES_FILE);
		flag_bin = false;
	}

	/**
	 * Method to find Apache paths
	 * @param confDirectoryPath httpd conf directory path given by the user.
	 * @return Hashmap consisting of returnValue(true/false specifying success/failure of finding paths), webserverbindirectory_path_userinstalled(true:specifies its a bin user installed/fake bin, false:specifies its a real bin)
	 */
	public HashMap<String, String> findApachePath(String confDirectoryPath){
		// Needs the homeDir constructor; the no-argument one leaves props and PROPERTIES_FILE
		// null.
		HashMap<String, String> apachePathsValues = new HashMap<String, String>();
		//creating a map with return value as false depicting failure
		apachePathsValues.put("returnValue", "false");
		
		// this method is common used for windows and linux
		String binPath = getServerBinPath(confDirectoryPath);
		
		if (binPath.contentEquals("NA")){
			IALog.log(Constants.FINDAPACHEPATHS_FINDPATH_FAIL); 
		}
		else{
			IALog.log(Constants.FINDAPACHEPATHS_FINDDIR_FAIL); 
			if (flag_bin){
				apachePathsValues.put("webserverbindirectory_path_userinstalled", "true");
			}
			else{
				apachePathsValues.put("webserverbindirectory_path_userinstalled", "false");
			}
			apachePathsValues.put("returnValue", "true");
			apachePathsValues.put("webserverbindirectory", binPath);
			
			// Only a found path is persisted, and the whole props set is rewritten, including
			// entries loaded at construction.
			props.put("webserverbindirectory", binPath);
			writePropertiesFile(props);
		}
		
		return apachePathsValues;
	}
	
	/**
	 * Method to find the path of server Bin.
	 * @param confDirectoryPath directory where the httpd conf file is located.
	 * @return the absolute path of Bin directory.
	 */
	private String getServerBinPath(String confDirectoryPath) {
		// Entries are tried in order and the first existing regular file wins, so the relative
		// "bin/httpd" under the server root is preferred over system-wide binaries.
		String[] pathList = unixBinPaths;
		String serverBinPath = "NA";
		File f = null;
		for (int i=0; i<pathList.length; i++) {
			// On Windows File.separatorChar is '\', so the '/'-prefixed entries also take the else
			// branch and are resolved under the server root.
			if (pathList[i].charAt(0) == File.separatorChar) {
				f = new File(pathList[i]);
			} else {
				// The server root is the parent of the conf directory, so /opt/apache/conf probes
				// /opt/apache/bin/httpd. If the path has no parent, getParentFile() is null and
				// the entry resolves against the working directory.
				File webserverRoot = new File(confDirectoryPath).getParentFile();
				f = new File(webserverRoot, pathList[i]);
				flag_bin = f.isFile();
			}

			if (f.isFile()) {
				serverBinPath = f.getPath();
				break;
			}
		}
		return serverBinPath;
	}
	
	/**
	 * Method to write properties file to oldconfig.xml
	 * @param props Properties object containing paths
	 */
	private void writePropertiesFile(Properties props) {
		 File configPath = new File(PROPERTIES_FILE);
		 try {
			 FileWriter writer = new FileWriter(configPath);
			 props.store(writer, "Used Settings");
			 writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to create a properties object
	 * @param filePath absolute file path
	 * @return Properties object containing old configurations details
	 */
	private Properties createPropertiesObject(String filePath) {
		File file = new File(filePath);
		Properties propsNew = new Properties();
		if (file.exists()) {
			try {
				InputStream is = new FileInputStream(filePath);
				propsNew.load(new InputStreamReader(is, "UTF-8"));
				Enumeration<?> e = propsNew.propertyNames(); 
				while (e.hasMoreElements()) {
					 String key  = (String) e.nextElement();
					 String value = propsNew.getProperty(key); 
					 propsNew.setProperty(key, value);
				 }
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return propsNew;
	}

	/**
	 * Method to find Apache version number.
	 * @param binPath absolute path of the Apache executable.
	 * @return HashMap containing version number and complete version number.
	 */
	public HashMap<String, String> getApacheVersionNumber(String binPath){
    	HashMap<String, String> versionInfo = new HashMap<String, String>();
    	versionInfo.put("version", "NA");
    	versionInfo.put("fullVersion", "NA");
    	String[] commands = null;
    	if(File.separator.contentEquals("\\")){
			commands = new String[] {"cmd", "/C", "\"" + binPath + "\" -v"};
    	}
    	else{
    		commands = new String[] {"/bin/bash", "-c", "\"" + binPath + "\" -v"};
    	}
    	
		String version = "NA";
		String completeVersion = "NA";
    	Runtime rt = Runtime.getRuntime();
    	try {
    		Process proc = rt.exec(commands );
    		BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
   
    		String op = null;
    		while ((op = stdInput.readLine()) != null) {
    			if (op.contains(Constants.FINDAPACHEPATHS_CHECK)) {
    				// Expects a line like "Server version: Apache/2.4.41 (Unix)". Splitting on ':'
    				// leaves " Apache/2.4.41 (Unix)", splitting on '/' leaves "2.4.41 (Unix)", the
    				// first space token is "2.4.41", and dropping the last dot part gives version
    				// "2.4". A matching line without ':' or '/' throws
    				// ArrayIndexOutOfBoundsException, and a version with no dot throws
    				// StringIndexOutOfBoundsException; neither is caught.
    				String[] apacheDetails=op.split(":");
    				String[] versionDetails = apacheDetails[1].split("/");
    				String[] onlyVersion = versionDetails[1].split(" ");
    				version = onlyVersion[0];
    				completeVersion = version.trim();
    				int index = version.lastIndexOf('.');
    				version = version.substring(0,index);
    				versionInfo.put("version", version);
        			versionInfo.put("fullVersion", completeVersion);
    			}
    		}
        
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
		return versionInfo;
    	
	}
	 
}
