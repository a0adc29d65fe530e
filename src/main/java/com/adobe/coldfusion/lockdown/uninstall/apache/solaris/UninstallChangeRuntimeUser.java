/*
 * Restores the runtime-user line of the bin/coldfusion script under a given install path to a line
 * saved in oldconfig.xml in the home directory. revertRuntimeUser reads the saved line through
 * UninstallColdFusion, finds the current line with readColdFusionFile, then passes both to
 * changeUser, which rewrites the script. The outcome is logged and returned as a boolean, and read
 * or write errors are printed and reported as false.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.solaris;

import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class UninstallChangeRuntimeUser															
{
	private String HOME;
	private String PROPERTIES_FILE;

	public UninstallChangeRuntimeUser(String homeDir)
	{
		HOME = homeDir;
		PROPERTIES_FILE = HOME + File.separator + "oldconfig.xml";
	}

	public boolean revertRuntimeUser(String path)
	{
		IALog.log(Constants.CHANGERUNTIMEUSER_START);
		// Drops one trailing slash or backslash, so "/opt/cf/" becomes "/opt/cf" and the script
		// path has no doubled separator.
		String checkLastCharater = path.substring(path.length()-1);
		if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
		{
			path = path.substring(0,path.length()-1);
		}

		String pathToRead = path + File.separator + "bin" + File.separator + "coldfusion";
		UninstallColdFusion ucf = new UninstallColdFusion();
		String lineToChange = ucf.readPropertiesFile(PROPERTIES_FILE, "runtime_line");

		HashMap<String,String> returnedValues = readColdFusionFile(pathToRead);
		if(returnedValues.get("return").contentEquals("true"))
		{
			if(changeUser(pathToRead, returnedValues.get("runtime_line"), lineToChange))
			{
				IALog.log(Constants.CHANGERUNTIMEUSER_SUCCESS);						
				return true;
			}
		}
		IALog.log(Constants.CHANGERUNTIMEUSER_FAIL);
		return false;	
	}

	private HashMap<String,String> readColdFusionFile(String path)
	{
		BufferedReader br = null;
		FileReader fr = null;
		HashMap<String,String> returnValues = new HashMap<String,String>();
		// Preset to "false" so the caller's get("return") finds a value even when the file can't
		// be read or has no RUNTIME_USER line.
		returnValues.put("return", "false");
		try
		{
			String sCurrentLine;
			fr = new FileReader(path);
			br = new BufferedReader(fr);
			while((sCurrentLine = br.readLine())!= null)
			{
				if(sCurrentLine.contains("RUNTIME_USER"))
				{
					returnValues.put("runtime_line", sCurrentLine );
					// Keeps the text after the first equals sign with quotes removed, so
					// RUNTIME_USER="nobody" yields nobody.
					String runtimeUser = sCurrentLine.split("=")[1];
					runtimeUser = runtimeUser.replaceAll("\"", "");
					returnValues.put("runtime_user", runtimeUser);
					returnValues.put("return", "true");
					break;
				}
			}
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try 
			{
				if (br != null)br.close();
				if (fr != null)fr.close();
			} 
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		return returnValues;
	}

	private boolean changeUser(String path, String runtimeLine, String lineToChange)
	{
		BufferedReader file;
		String line;
		try
		{
			file = new BufferedReader(new FileReader(path));
			StringBuffer inputBuffer = new StringBuffer();

			while ((line = file.readLine()) != null)
			{
				inputBuffer.append(line);
				// Lines are rejoined with '\n', so other line endings become '\n' in the rewritten
				// file.
				inputBuffer.append('\n');
			}
			String inputStr = inputBuffer.toString();
			file.close();

			// Literal, not regex, replacement of every occurrence of the whole current line with
			// the saved one.
			inputStr = inputStr.replace(runtimeLine, lineToChange);

			FileOutputStream fileOut = new FileOutputStream(path);
			fileOut.write(inputStr.getBytes());
			fileOut.close();
			return true;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			IALog.log(Constants.PROBLEM_READING_FILE);		
			return false;
		}

	}

}
