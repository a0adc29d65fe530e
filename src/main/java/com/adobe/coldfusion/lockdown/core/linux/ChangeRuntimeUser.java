/*
 * Switches the user ColdFusion runs as by rewriting the RUNTIME_USER line in the install's
 * bin/coldfusion script, and switches it back later. Before any change, the original line is saved
 * in the oldconfig.xml properties file under the home folder. revertRuntimeUser reads that line
 * back, so changeRuntimeUser must have run first. ColdFusion is restarted after each rewrite, and
 * the shared state stack records the change only after the restart succeeded.
 */
package com.adobe.coldfusion.lockdown.core.linux;

import com.adobe.coldfusion.lockdown.apache.core.RestartServices;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Stack;

public class ChangeRuntimeUser {
	
	private String HOME;
	/**
	 * Loaded once in the constructor and written back by takeBackup; it holds the runtime_user and
	 * runtime_line keys.
	 */
	private Properties props;
	private String PROPERTIES_FILE;
	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();
	
	public ChangeRuntimeUser(String homeDir) {
		this.HOME = homeDir;
		this.PROPERTIES_FILE = HOME + File.separator + "oldconfig.xml";
		this.props = readWritePropertiesFile.createPropertiesObject(PROPERTIES_FILE);
	}
	
	/**
	 * Returns true only when backup, rewrite and restart all succeed; earlier steps are not undone
	 * when a later one fails.
	 */
	public boolean changeRuntimeUser(String cfPath, String systemUsername, Stack<State> state) 
	{
		IALog.log(Constants.CHANGERUNTIMEUSER_START);
		RestartServices restartServices = new RestartServices();

		String pathToChange = cfPath + File.separator + "bin" + File.separator + "coldfusion" ;
		IALog.log(Constants.CHANGERUNTIMEUSER_BACKUP_START);
		HashMap<String, String> returnedValues = takeBackup(pathToChange);
		
		if(returnedValues.get("return").contentEquals("true"))
		{
			IALog.log(Constants.CHANGERUNTIMEUSER_BACKUP_SUCCESS);
			IALog.log(Constants.CHANGERUNTIMEUSER_CHANGE_START);
			// Each side gets two quote characters, so user cfuser yields the line
			// RUNTIME_USER=""cfuser"".
			String lineToChange = "RUNTIME_USER=" + "\"\"" + systemUsername +"\"\"" ;	
			if(changeUser(pathToChange, returnedValues.get("runtimeLine"), lineToChange))
			{
				IALog.log(Constants.CHANGERUNTIMEUSER_CHANGE_RESTARTCF);
				if(restartServices.restartCFUnix(cfPath))
				{
					state.push(State.changeRuntimeUser);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Reads the whole file, replaces every occurrence of the old line's text with the new line,
	 * writes the file back, and returns false on any exception. Lines are rejoined with the
	 * platform line separator, including one after the last line. If oldRuntimeLine does not
	 * occur, the file is rewritten without the change and the method still returns true.
	 */
	private boolean changeUser(String path, String oldRuntimeLine, String newRuntimeLine)
	{
		try 
		{
			BufferedReader file = new BufferedReader(new FileReader(path));
			StringBuffer inputBuffer = new StringBuffer();
			String line ;

			while ((line = file.readLine()) != null) {
			    inputBuffer.append(line);
			    inputBuffer.append(System.getProperty("line.separator"));
			}
			String inputStr = inputBuffer.toString();

			file.close();

			// logic to replace lines in the string (could use regex here to be generic)
			inputStr = inputStr.replace(oldRuntimeLine, newRuntimeLine);

			// write the modified content back to the file
			FileOutputStream fileOut = new FileOutputStream(path);
			fileOut.write(inputStr.getBytes());
			fileOut.close();
		
			IALog.log(Constants.CHANGERUNTIMEUSER_CHANGE_SUCCESS);
			return true;
			
		} catch(Exception e) 
		{
			IALog.log(Constants.CHANGERUNTIMEUSER_CHANGE_FALSE);
			return false;
		}
	}
	
	/**
	 * The parameter holds the bin/coldfusion script path. The found user and line are stored in
	 * the properties file before being returned, so a revert can restore the exact original text.
	 */
	private HashMap<String, String> takeBackup(String cfPath)
	{
		HashMap<String,String> returnValues = new HashMap<String, String>();
		returnValues.put("return","false");
		
		IALog.log(Constants.CHANGERUNTIMEUSER_BACKUP_START2);
		HashMap<String, String> returnedValues = readColdFusionFile(cfPath);
		String runtimeUser = returnedValues.get("runtime_user");
		String runtimeLine = returnedValues.get("runtime_line");
				
		if(returnedValues.get("return").contains("true"))
		{
			props.setProperty("runtime_user", runtimeUser);
			props.setProperty("runtime_line", runtimeLine);
			readWritePropertiesFile.writePropertiesFile(props, PROPERTIES_FILE);
			returnValues.put("runtimeUser", runtimeUser);
			returnValues.put("runtimeLine", runtimeLine);
			returnValues.put("return","true");
		}
		return returnValues;
	}
	
	/**
	 * Finds the first line containing RUNTIME_USER and stops there. The second "="-separated part
	 * has its quotes stripped, so RUNTIME_USER="nobody" gives nobody, and a line with nothing
	 * after "=" gives an empty user. "return" is "true" only when such a line was found; a read
	 * error leaves it "false".
	 */
	private HashMap<String, String> readColdFusionFile(String path) {
		
		BufferedReader br = null;
		FileReader fr = null;
		
		HashMap<String,String> returnValues = new HashMap<String, String>();
		returnValues.put("return","false");

		try {
			fr = new FileReader(path);
			br = new BufferedReader(fr);
	
			String sCurrentLine;
			while ((sCurrentLine = br.readLine()) != null) 
			{
				if(sCurrentLine.contains("RUNTIME_USER"))
				{
					returnValues.put("runtime_line",sCurrentLine);
					String[] runtimeUserList = sCurrentLine.split("=");
					if(runtimeUserList.length > 1)
					{
						String runtimeUser = runtimeUserList[1];
						runtimeUser = runtimeUser.replaceAll("\"", "");
						returnValues.put("runtime_user",runtimeUser);
					}
					else
						returnValues.put("runtime_user","");
					returnValues.put("return","true");
					break;
				}
			}

		} catch (IOException e) {

			e.printStackTrace();

		} finally {

			try {
				if (br != null)
					br.close();
	
				if (fr != null)
					fr.close();
	
			} catch (IOException ex) {
				ex.printStackTrace();
			}
	
		}
		return returnValues;
	}
	
	/**
	 * Returns true only when the saved line was written back and ColdFusion restarted.
	 */
	public boolean revertRuntimeUser(String path, String newUser)
	{
		IALog.log(Constants.CHANGERUNTIMEUSER_REVERT_START);
		RestartServices restartServices = new RestartServices();
		
		//remove last slash from the path of cf
		String checkLastCharater = path.substring(path.length()-1);
		if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
			path = path.substring(0,path.length()-1);
		
		String pathToRead = path + File.separator + "bin" + File.separator + "coldfusion" ;
		// The original line stored by takeBackup; it replaces whatever RUNTIME_USER line the
		// script holds now, which readColdFusionFile finds again below.
		String lineToChange = readWritePropertiesFile.readPropertiesFile("runtime_line", PROPERTIES_FILE);
		
		HashMap<String, String> returnedValues = readColdFusionFile(pathToRead);
		
		if(returnedValues.get("return").contentEquals("true"))
		{
			if(changeUser(pathToRead, returnedValues.get("runtime_line"), lineToChange))
			{
				IALog.log(Constants.CHANGERUNTIMEUSER_CHANGE_RESTARTCF);
				if(restartServices.restartCFUnix(path))
				{
					IALog.log(Constants.CHANGERUNTIMEUSER_REVERT_SUCCESS);
					return true;
				}
			}
		}
		IALog.log(Constants.CHANGERUNTIMEUSER_REVERT_FAIL);
		return false;
	}	
}
