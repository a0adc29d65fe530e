/*
 * Reports whether Apache or IIS is present by dispatching on osType and webserverName to one probe
 * per supported pair, each logging a success or failure message from Constants. Linux Apache looks
 * for httpd.conf or apache2.conf inside the given configuration directory. Windows Apache looks
 * for one of three executables under bin in that directory's parent. IIS reads the VersionString
 * value through reg QUERY. Any other OS or server name returns false without logging.
 */
package com.adobe.coldfusion.lockdown.prerequisites;

import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Checks whether a supported web server (Apache or IIS) is installed.
 */
public class CheckWebserverInstalled
{
    private static String sep = File.separator;
    private static final String CONF_FILE = "httpd.conf";
    private static final String APACHE2_CONF_FILE = "apache2.conf";
    private static final String REGISTRY_PATH = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\InetStp";
    /**
     * Paths relative to the web server root, tried in this order.
     */
    private static final String[] winBinPaths = { "bin" + sep + "httpd.exe", "bin" + sep + "apache2.exe", "bin" + sep + "apache.exe" };

	/**
	 * Names are matched exactly and case-sensitively, so "windows" or "apache" falls through to
	 * false.
	 */
	public boolean checkWebserverInstalled(String osType,String webserverName,String confDirectoryPath)
	{
		if(osType.contentEquals("Windows"))
		{
			if(webserverName.contentEquals("Apache"))
			{
				return checkWindowsApacheInstalled(confDirectoryPath);
			}
			else if(webserverName.contentEquals("IIS"))
			{
				return checkWindowsIISInstalled();
			}
		} 
		else if(osType.contentEquals("Linux"))
		{
			if(webserverName.contentEquals("Apache"))
			{
				return checkLinuxApacheInstalled(confDirectoryPath);
			}	
		}  	
		return false;
	}
	
	/**
	 * A missing directory and a directory holding neither file log the same failure message.
	 */
	private boolean checkLinuxApacheInstalled(String confDirectoryPath){
		File pathToCheck = new File(confDirectoryPath);
		if(pathToCheck.exists() && pathToCheck.isDirectory()){
			File fileToCheck = new File(confDirectoryPath + File.separator + CONF_FILE);
			if((fileToCheck.exists() && fileToCheck.isFile()) ||
			   ((new File(confDirectoryPath + sep + CheckWebserverInstalled.APACHE2_CONF_FILE)).exists() &&
			   (new File(confDirectoryPath + sep + CheckWebserverInstalled.APACHE2_CONF_FILE)).isFile())){
				IALog.log(Constants.APACHE_AVAILABLE_UNIX_SUCCESS2);
				return true;
			}
			else{
				IALog.log(Constants.APACHE_AVAILABLE_UNIX_FAIL);
				return false;
			}
		}
		else{
			IALog.log(Constants.APACHE_AVAILABLE_UNIX_FAIL);
			return false;
		}
	}
	
	private boolean checkWindowsIISInstalled(){
		// reg QUERY prints the value on one line. The version is the last space-separated token,
		// e.g. output ending "Version 10.0" gives 10.0. Its error for a missing key goes to standard
		// error, which 2>&1 joins to the output read here.
		String[] commands = new String[] { "cmd", "/C", "reg QUERY " + CheckWebserverInstalled.REGISTRY_PATH + " /v VersionString 2>&1" };
        Runtime rt = Runtime.getRuntime();
        Process process;
		try {
			process = rt.exec(commands);
        	BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));        
        	StringBuilder output = new StringBuilder();
			String line = null;
			while((line = reader.readLine()) != null) {
				output.append(line);
				output.append(System.getProperty("line.separator"));
			}  			
			String strToRead = output.toString();
			strToRead = strToRead.trim();
			// If the output contains the IIS check text, IIS is reported absent before any version
			// parsing.
			if(strToRead.contains(Constants.IIS_AVAILABLE_WIN_CHECK)){
				IALog.log(Constants.IIS_AVAILABLE_WIN_FAIL);
				return false;
			}
			String[] allValues = strToRead.split(" ");
			String versionNumber = allValues[allValues.length - 1];
			// A last token that is not a number makes parseFloat throw NumberFormatException,
			// which this catch does not handle; a version of 0 or less falls through to the
			// general failure log.
			if(Float.parseFloat(versionNumber) > 0){
				IALog.log(Constants.IIS_AVAILABLE_WIN_SUCCESS);
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		IALog.log(Constants.IIS_AVAILABLE_FAIL);
		return false;
	}
	
	private boolean checkWindowsApacheInstalled(String confDirectoryPath){
		String[] pathList = CheckWebserverInstalled.winBinPaths;
      	File binaryFile = null;
        for (int i = 0; i < pathList.length; ++i) {
        	// For example, C:\Apache24\conf gives the root C:\Apache24, so
        	// C:\Apache24\bin\httpd.exe is checked first, then apache2.exe, then apache.exe, and
        	// the first file found wins.
        	File webserverRoot = new File(confDirectoryPath).getParentFile();
            binaryFile = new File(webserverRoot, pathList[i]);
            if (binaryFile.isFile() && binaryFile.exists() ) {
            	IALog.log(Constants.APACHE_AVAILABLE_WIN_SUCCESS);
                return true;
            }        
        }
        IALog.log(Constants.APACHE_AVAILABLE_WIN_FAIL);
        return false;
        
	}
		
}
