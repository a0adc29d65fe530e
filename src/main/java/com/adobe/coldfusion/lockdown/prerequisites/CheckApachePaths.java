/*
 * Locates and checks an Apache HTTP Server install, starting from its configuration folder. The
 * conf folder is used to find the server binary and the control script; those paths then feed the
 * version lookup and the webroot lookup. The version comes from running the binary with -v. The
 * webroot comes from running the binary (or, on Unix, the script as fallback) with -t -D
 * DUMP_INCLUDES, then scanning every listed config file for a DocumentRoot directive. Most methods
 * first strip one trailing slash or backslash, so an empty input string throws
 * StringIndexOutOfBoundsException from substring(-1).
 */
package com.adobe.coldfusion.lockdown.prerequisites;

import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckApachePaths {
	
	private static final String CONF_FILE = "httpd.conf";
	private static final String APACHE2_CONF_FILE = "apache2.conf";
	/**
	 * Matches a whole string that opens and closes with a single or double quote, with group 2
	 * holding the inner text; for example "\"/var/www/html\"" yields /var/www/html. The two quote
	 * characters need not be the same kind.
	 */
	private static final String MATCHER_QUOTES = "^(\"|')(.*)(\"|')$";
	
	/**
	 * Searched in order and the first regular file wins. Entries that do not start with the
	 * platform separator are resolved against the parent of the conf folder; the others are used
	 * as they are.
	 */
	private final String[] unixBinPaths = {
		"bin/httpd",
		"/usr/sbin/httpd",
		"/usr/local/apache/bin/httpd",
		"/usr/apache/bin/httpd",
		"/usr/sbin/apache2",
		"/usr/sbin/apache2ctl",
	};
	/**
	 * Same search rules as the binary list. It is used on every platform, not only Unix.
	 */
	private	final String[] unixScriptPaths = { 
		"bin/apachectl",
		"/usr/sbin/apachectl",
		"/etc/init.d/httpd",
		"/etc/init.d/apache",
		"/etc/rc.d/init.d/httpd",
		"/etc/rc.d/init.d/apache",
		"/sbin/init.d/apache",
		"/sbin/init.d/httpd",
		"/usr/local/apache/bin/apachectl",
		"/usr/apache/bin/apachectl",
		"/etc/init.d/apache2"
	};
	
	/**
	 * No entry starts with a separator, so each is resolved under the server root; for example
	 * conf folder C:\Apache24\conf gives C:\Apache24\bin\httpd.exe.
	 */
	private final String[] ntBinPaths = { 
		"apache.exe", 
		"bin/apache.exe", 
		"bin/httpd.exe" 
	};
	
	/**
	 * True when either httpd.conf or apache2.conf exists directly inside the folder; a missing
	 * folder simply gives false.
	 */
	public boolean checkApacheConfPath(String confPath) {
		String checkLastCharater = confPath.substring(confPath.length() - 1);
		if(checkLastCharater.contentEquals("\\") || checkLastCharater.contentEquals("/")) {
			confPath = confPath.substring(0,confPath.length() - 1);
		}
		File confFilePath = new File(confPath + File.separator + CONF_FILE);
		if (confFilePath.exists() || new File(confPath + File.separator + APACHE2_CONF_FILE).exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the first existing candidate from the platform's list, or an empty string when none
	 * exists.
	 */
	public String getApacheBinPath(String confPath) {
		String checkLastCharater = confPath.substring(confPath.length() - 1);
		if(checkLastCharater.contentEquals("\\") || checkLastCharater.contentEquals("/")) {
			confPath = confPath.substring(0,confPath.length() - 1);
		}
		
		String binPath = "";
		// A backslash separator means Windows, so the NT list is used; any other separator selects
		// the Unix list.
		String[] pathList = (File.separatorChar == '\\') ? ntBinPaths : unixBinPaths;
		File f = null;
		for (int i = 0; i < pathList.length; i++) 
		{
			if (pathList[i].charAt(0) == File.separatorChar) {
				f = new File(pathList[i]);
			} else {
				// The server root is the conf folder's parent; for example /etc/httpd/conf gives
				// /etc/httpd, so bin/httpd becomes /etc/httpd/bin/httpd. If the path has no
				// parent, File(null, child) resolves the child on its own.
				File serverRoot = new File(confPath).getParentFile();
				f = new File(serverRoot, pathList[i]);
			}
			// isFile() rejects directories, so a folder that has a candidate's name is skipped.
			if (f.isFile()) {
				binPath = f.getPath();
				// One surrounding pair of quotes is removed from the found path, if present.
				Matcher m = Pattern.compile(MATCHER_QUOTES).matcher(binPath);
				if(m.find()) {
					binPath = m.group(2);
				}
				return binPath;
			}
		}
		return binPath;
	}

	/**
	 * exists() accepts directories as well as files, so any existing path passes.
	 */
	public boolean checkApacheBinPath(String binPath) {
		String checkLastCharater = binPath.substring(binPath.length() - 1);
		if(checkLastCharater.contentEquals("\\") || checkLastCharater.contentEquals("/")) {
			binPath = binPath.substring(0,binPath.length() - 1);
		}
		File binFilePath = new File(binPath);
		if (!binFilePath.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * Same search as getApacheBinPath but over the script list, and without quote stripping. An
	 * empty string comes back when no script file is found.
	 */
	public String getApacheScriptPath(String confPath) {
		String checkLastCharater = confPath.substring(confPath.length() - 1);
		if(checkLastCharater.contentEquals("\\") || checkLastCharater.contentEquals("/")) {
			confPath = confPath.substring(0,confPath.length() - 1);
		}
		
		String scriptPath = "";
		File f = null;
		String[] pathPtr = unixScriptPaths;
		for (int i = 0; i < pathPtr.length; i++) {
			if (pathPtr[i].charAt(0) == File.separatorChar) {
				f = new File(pathPtr[i]);
			} else {
				File serverRoot = new File(confPath).getParentFile();
				f = new File(serverRoot, pathPtr[i]);
			}
			if (f.isFile()) {
				scriptPath = f.getPath();
				return scriptPath;
			}
		}
		return scriptPath;
	}

	/**
	 * Like checkApacheBinPath, any existing path, file or folder, returns true.
	 */
	public boolean checkApacheScriptPath(String scriptPath) {
		String checkLastCharater = scriptPath.substring(scriptPath.length() - 1);
		if(checkLastCharater.contentEquals("\\") || checkLastCharater.contentEquals("/")) {
			scriptPath = scriptPath.substring(0,scriptPath.length() - 1);
		}
		File scriptFilePath = new File(scriptPath);
		if (!scriptFilePath.exists()) {
			return false;
		}
		return true;
	}

	public String getApacheVersionNumber(String binPath) {
		
		String checkLastCharater = binPath.substring(binPath.length() - 1);
		if(checkLastCharater.contentEquals("\\") || checkLastCharater.contentEquals("/")) {
			binPath = binPath.substring(0,binPath.length() - 1);
		}		
		
		String[] commands = null;
		// The path is wrapped in double quotes inside the shell command string, so install folders
		// that contain spaces stay one argument.
		if(File.separator.contentEquals("\\")) {
			commands = new String[] { "cmd", "/C", "\"" + binPath + "\" -v"};
		} else {
			commands = new String[] { "/bin/bash", "-c",  "\"" + binPath + "\" -v"};
		}
		
		// Stays "NA" when no output line contains "Server version" or the process cannot be
		// started.
		String version = "NA";
		Runtime rt = Runtime.getRuntime();
        try 
        {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(
	                new InputStreamReader(proc.getInputStream(), "UTF-8"));
			String op = null;
			while ((op = stdInput.readLine()) != null) {
				// Traced: "Server version: Apache/2.4.57 (Unix)" splits on ':' to " Apache/2.4.57
				// (Unix)", on '/' to "2.4.57 (Unix)", on ' ' to "2.4.57", and the last-dot cut
				// leaves "2.4". If several lines match, the last one wins.
				if(op.contains("Server version")) {
					String[] apacheDetails = op.split(":");
					String[] versionDetails = apacheDetails[1].split("/");
					String[] onlyVersion = versionDetails[1].split(" ");
					version = onlyVersion[0];
					int index = version.lastIndexOf('.');
					version = version.substring(0, index);
				}
			}
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	
	
	public boolean checkApacheWebrootPath(String webrootPath) {
		if(new File(webrootPath).exists()) {
			return true;
		}
		return false;
	}
	
	
	public String getApacheWebrootPath(String confFolder, String binPath, String scriptPath) {
		
		String webrootPath = "";
		String[] commands = null;
		String[] commands_alternate = null;
		// On Windows only the binary command is built and the alternate stays null; the fallback
		// that uses it runs only on Unix.
		if(File.separator.contentEquals("\\")) {
			commands = new String[] { "cmd", "/C", "\"" + binPath + "\" -t -D DUMP_INCLUDES"};
		} else {
			commands = new String[] { "/bin/bash", "-c",  "\"" + binPath + "\" -t -D DUMP_INCLUDES"};
			commands_alternate = new String[] { "/bin/bash", "-c",  "\"" + scriptPath + "\" -t -D DUMP_INCLUDES"};
		}
		
		ArrayList<String> includeFiles = runCommandToGetConfFiles(commands, commands_alternate);
		
		// An empty include list gives an empty webroot and a log entry.
		if(includeFiles.size() == 0) {
			IALog.log("No conf files found!");
			return webrootPath;
		}
		
		webrootPath = findWebrootPath(includeFiles);

		return webrootPath;
	}


	/**
	 * Scans the files in list order and keeps overwriting docRoot, so the last DocumentRoot found
	 * across all files is returned; if none is found the result is an empty string.
	 */
	private String findWebrootPath(ArrayList<String> includeFiles) {
		String docRoot="";
		for(String filePath: includeFiles) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines whose trimmed text starts with '#' are treated as comments and
					// skipped.
					if (line.trim().startsWith("#")) {
						continue;
					}
					
					// The directive is matched without regard to case, and only at the start of
					// the trimmed line.
					if (line.toLowerCase().trim().startsWith("documentroot") && line.toLowerCase().trim().contains("documentroot")) {
						// DocumentRoot lines in any file whose path contains "backup.conf" are
						// ignored.
						if(filePath.contains("backup.conf")){
							continue;
						}
						// Splits at the first run of whitespace only, so a path containing spaces stays whole.
						// One pair of surrounding quotes is then removed.
						String[] parts = line.trim().split("\\s+",2);
						// A bare "DocumentRoot" with no value is skipped and does not clear an
						// earlier result.
						if (parts.length < 2) {
							continue;
						}
						docRoot = parts[1];
						Matcher m = Pattern.compile(MATCHER_QUOTES).matcher(docRoot.trim());
						if (m.find()) {
							docRoot = m.group(2);
						}
					}
				}
				reader.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		IALog.log("Doc root path: " + docRoot.trim());
		return docRoot.trim();
	}


	/**
	 * Returns config file paths parsed from the command's standard output. On Unix, a failure
	 * switches to the script-based command instead.
	 */
	private ArrayList<String> runCommandToGetConfFiles(String[] commands, String[] commands_alternate) {

		ArrayList<String> includeFiles = new ArrayList<>();
		
		Runtime rt = Runtime.getRuntime();
        try 
        {
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(
	                new InputStreamReader(proc.getInputStream(), "UTF-8"));
			BufferedReader stdError = new BufferedReader(
	                new InputStreamReader(proc.getErrorStream(), "UTF-8"));
			
			String opError = null;
			StringBuffer sbf= new StringBuffer();
			// All of standard error is drained before standard output is read.
			while ((opError = stdError.readLine()) != null) {
				sbf.append(opError);
				sbf.append(System.getProperty("line.separator"));
			}
			
			// On Unix, more than five characters of error text discards this run and returns the
			// alternate command's result.
			if(sbf.toString().length() > 5 && File.separator.contains("/")) {
				return runCommandAlternate(commands_alternate);
			}			
			
			String op = null;
			while ((op = stdInput.readLine()) != null) {
				op = op.trim();
				// Each output line looks like "(*) /etc/httpd/conf/httpd.conf" or "(12)
				// /etc/httpd/conf.d/ssl.conf"; group 1 is whatever follows the parenthesised
				// marker and one whitespace character.
				Matcher m = Pattern.compile("\\(.*\\)\\s(.+)").matcher(op);
				if(m.find()) {
					includeFiles.add(m.group(1));
				}
			}
			
		}
		catch (Exception e) {
			// Any exception on Unix retries with the script. On Windows it prints the trace and
			// returns whatever was collected.
			if (File.separator.contains("/")) {
				return runCommandAlternate(commands_alternate);
			} else {
			e.printStackTrace();
			}
		} 
		return includeFiles;
	}
	
	/**
	 * Parses output the same way as the first attempt, but error text is only drained, not
	 * examined, and there is no further fallback.
	 */
	private ArrayList<String> runCommandAlternate(String[] commands_alternate) {
		
		ArrayList<String> includeFiles = new ArrayList<>();
		Runtime rt = Runtime.getRuntime();
		try 
		{
			Process proc = rt.exec(commands_alternate);
			BufferedReader stdInput = new BufferedReader(
					new InputStreamReader(proc.getInputStream(), "UTF-8"));
			BufferedReader stdError = new BufferedReader(
					new InputStreamReader(proc.getErrorStream(), "UTF-8"));
			
			String opError = null;
			StringBuffer sbf= new StringBuffer();
			while ((opError = stdError.readLine()) != null) {
				sbf.append(opError);
				sbf.append(System.getProperty("line.separator"));
			}
			
			String op = null;
			while ((op = stdInput.readLine()) != null) {
				op = op.trim();
				Matcher m = Pattern.compile("\\(.*\\)\\s(.+)").matcher(op);
				if(m.find()) {
					includeFiles.add(m.group(1));
				}
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		return includeFiles;
	}
	
}
