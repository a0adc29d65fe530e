/*
 * Collects and checks the conditions that must hold on a host before a lockdown run can proceed.
 * It reads the admin HTTP port from runtime/conf/server.xml and scans neo-security.xml and
 * neo-debug.xml as plain text for enabled RDS and debug flags. It probes the machine by running
 * shell commands (hostname, netstat, netsh, sc, iisreset, tasklist, cfinfo, coldfusion status) and
 * searching their output. Failures are logged or printed and turned into a fallback value such as
 * "NA", "none" or false instead of being thrown. Instances hold no state; the only shared values
 * are the static constants.
 */
package com.adobe.coldfusion.lockdown.prerequisites;

import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FindColdFusionInputValues {
	
	private static final String sep = File.separator;
	
	/**
	 * Each name is looked up as <var name='...'> in neo-debug.xml and becomes one key of the map
	 * that readDebugSettings returns.
	 */
	private static final String[] DEBUG_SETTINGS_TO_READ = {
														"ajax_enabled", 
														"robust_enabled", 
														"REMOTE_INSPECTION_ENABLED", 
														"LINE_DEBUGGER_ENABLED", 
														"developer_enabled", 
														"FLASHFORMCOMPILEERRORS", 
														"enabled"
														};
	
	/**
	 * Looked up in neo-security.xml the same way; with one entry, the RDS map always has a single
	 * key.
	 */
	private static final String[] SECURITY_SETTINGS_TO_READ = {
			"rds.enabled",
	};
	
	/**
	 * The value markup must start right after the var tag with exactly this text, single quotes
	 * and all, so any whitespace or line break between them leaves the setting unread (null).
	 */
	private static final String SETTING_TRUE = "<boolean value='true'/>";
	private static final String SETTING_FALSE = "<boolean value='false'/>";
	/**
	 * String-form values that only readBooleanSettingRDS accepts, in addition to the boolean
	 * markup.
	 */
	private static final String RDS_TRUE = "<string>true</string>";
	private static final String RDS_FALSE = "<string>false</string>";
	
	/**
	 * Lowest accepted major version; checkColdFusionVersion accepts this value or any higher
	 * number.
	 */
	private static final String COLDFUSION_MAJOR_VERSION = "2018";
	private static final String FIREWALLSTATUS_VALUE_ON = "ON";
	/**
	 * Second ON marker, tested beside FIREWALLSTATUS_VALUE_ON and Constants.FIREWALLSTATUS_CHECK
	 * in checkFirewallStatusWindows.
	 */
	private static final String FIREWALLSTATUS_VALUE_ON_JP = "\u00e3\u201a\u00aa\u00e3\u0192\u00b3";
	/**
	 * Start of the shutdown-port search; getNextFreePortForShutdown steps up from here by 2.
	 */
	private static final String BASE_SHUTDOWN_PORT = "8200";
	/**
	 * Service display-name prefixes; checkInstanceNameServiceExists appends a space and the
	 * instance name to each one before querying it.
	 */
	private static final String[] COLDFUSION_SERVICE_NAMES = {"ColdFusion 2018 Application Server", "ColdFusion 2021 Application Server", "ColdFusion 2023 Application Server"};
	private static final String WSCONFIG_EXE_NAME = "wsconfig.exe";

	/**
	 * Drops one trailing slash or backslash so the separator is not doubled, e.g. "C:\CF\cfusion\"
	 * gives "C:\CF\cfusion\runtime\conf\server.xml". cfPath must be non-empty, because
	 * substring(length-1) throws on an empty string. Returns "NA" when the file is missing or
	 * holds no matching connector.
	 */
	public String findColdFusionAdminPort(String cfPath) {
		String adminPort = "NA";
		String checkLastCharater = cfPath.substring(cfPath.length()-1);
		if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
			cfPath = cfPath.substring(0, cfPath.length()-1);
		
		String serverXMLPath = cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml";
		if(!(new File(serverXMLPath)).exists()) {
			IALog.log("Unable to find server.xml file in location: " + serverXMLPath);
			return adminPort;
		}
		
		// The helper yields either a port or "NA", so the result is trimmed before it is compared
		// and returned.
		adminPort = readAttributeFromXml(serverXMLPath);
		if(!adminPort.trim().contentEquals("NA"))
			return adminPort.trim();
		else
			IALog.log("There was an error in finding the ColdFusion Internal Port");
		
		return adminPort;		
	}

	/**
	 * Parses the file with the factory from XMLUtils and returns the port of the first Connector
	 * element that scores all four matches, or "NA" when none does or parsing fails.
	 */
	private String readAttributeFromXml(String serverXmlPath) {
		String port = "NA";
		try {

			DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(serverXmlPath);

			NodeList nList = doc.getElementsByTagName("Connector");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				NamedNodeMap atrributeList = nNode.getAttributes();
				// Counts port, connectionTimeout and redirectPort by name alone, but protocol only
				// when its value is HTTP/1.1. A connector with protocol="HTTP/1.1" and all three
				// others scores 4; one with protocol="AJP/1.3" scores at most 3 and is skipped.
				int matches = 0;
				for (int i = 0; i < atrributeList.getLength(); i++) {

					String attributeName = atrributeList.item(i).getNodeName();
					String attributeValue = atrributeList.item(i).getNodeValue();
					if ((attributeName.contentEquals("protocol") && attributeValue.contentEquals("HTTP/1.1"))
							|| (attributeName.contentEquals("port") || attributeName.contentEquals("connectionTimeout")
									|| attributeName.contentEquals("redirectPort"))) {
						if(attributeName.contentEquals("port"))
							port = attributeValue;
						matches += 1;
					}

				}

				// Attribute names are unique within an element, so 4 is the highest possible
				// score, reached only when all four are present.
				if (matches == 4) {
					return port;
				}

			}

		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (SAXException sae) {
			sae.printStackTrace();
		}	
		// Returns the literal rather than port, so a port read from a connector that scored below
		// 4 is never returned.
		return "NA";
	}
	
	/**
	 * Runs hostname and returns the first line of its output, trimmed. All of stderr is read
	 * first; any error text, no output line, or an IOException yields "NA".
	 */
	public String findDefaultDomainNameWindows() {

		String defaultDomain = "NA";
		String[] commands = new String[] { "hostname" };
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try {
			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			String opError = null;
			StringBuilder strError = new StringBuilder();
			while ((opError = stdError.readLine()) != null) {
				strError.append(opError);
				strError.append(System.getProperty("line.separator"));
			}
			
			if(strError.length()>0) {
				IALog.log("There was error in finding the default domain. Error is:");
				IALog.log(strError.toString());
				return defaultDomain.trim();
			}
			
			if ((op = stdInput.readLine()) == null)
				return defaultDomain;
			else
				return op.trim();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return defaultDomain;
	}
	
	/**
	 * The path is normalised first: trimmed, one trailing separator removed, and "cfusion"
	 * appended unless the text already contains it anywhere, e.g. "/opt/cf" becomes
	 * "/opt/cf/cfusion" while "/opt/cf/cfusion" is kept. Returns true only when all three checks
	 * pass.
	 */
	public boolean checkProductionProfileEnabled(String cfPath) {
		cfPath = cfPath.trim();
		String checkLastCharater = cfPath.substring(cfPath.length()-1);
		if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
			cfPath = cfPath.substring(0, cfPath.length()-1);
		
		if(!cfPath.contains("cfusion"))
			cfPath = cfPath + sep + "cfusion";
		
		// The checks run in order and the first enabled one returns false. An IOException reading
		// either neo file skips the remaining checks and returns false.
		try {
			// Checking RDS Settings
			Map<String,Boolean> rdsSettings = checkRDSSettingsInAdmin(cfPath);
			// Settings that were not found map to null, and containsValue(true) does not match
			// null, so a missing setting counts as disabled.
			if(rdsSettings.containsValue(true)) {
				IALog.log("RDS is enabled in ColdFusion Administrator. " +
						"Server is not production profile. Please disable and try again!");
				return false;
			}
			
			// Checking Debugging Settings
			Map<String,Boolean> debugSettings = readDebugSettings(cfPath);

			if(debugSettings.containsValue(true)) {
				IALog.log("Debugging is enabled. Server is not production profile. Please disable "
						+ "all debug settings from admin and try again!");
				return false;
			}
			
			// Checking isRemoteAdminComponentEnabled Settings
			boolean isRemoteAdminComponentEnabled = checkRemoteAdminComponentEnabled(cfPath);
			if(isRemoteAdminComponentEnabled) {
				IALog.log("Remote admin component is enabled. Server is not production profile. "
						+ "Please delete the AdminServlet.war from jetty to disable it and try again!");
				return false;
			}

		} catch (IOException e) {
			e.printStackTrace();			
			IALog.log("Unable to read ColdFusion settings. Server is not production profile.");
			return false;
		}
		
		return true;
	}

	/**
	 * Reads the whole of lib/neo-security.xml into one string, rejoining lines with the platform
	 * separator, then maps each key in SECURITY_SETTINGS_TO_READ to true, false or null. A missing
	 * file raises FileNotFoundException, an IOException that the caller handles.
	 */
	private Map<String, Boolean> checkRDSSettingsInAdmin(String cfPath) throws IOException {
		
		String neosecurityxmlFilePath = cfPath + sep + "lib" + sep + "neo-security.xml";
		File file = new File(neosecurityxmlFilePath);
		FileReader fileReader = new FileReader(file);
		BufferedReader bufferedReader = new BufferedReader(fileReader);
		StringBuilder str = new StringBuilder();
		String line = null;
		while ((line = bufferedReader.readLine()) != null) {
			str.append(line);
			str.append(System.getProperty("line.separator"));
		}
		bufferedReader.close();
		
		String content = str.toString();
		Map<String, Boolean> securitySettings = new HashMap<String, Boolean>();
		for (String s : SECURITY_SETTINGS_TO_READ) {
			securitySettings.put(s, readBooleanSettingRDS(s, content));
		}

		return securitySettings;
		
	}

	/**
	 * Same read as checkRDSSettingsInAdmin but for lib/neo-debug.xml and the debug keys; it also
	 * logs each key with its value, which may print null for unread settings.
	 */
	private Map<String, Boolean> readDebugSettings(String cfPath) throws IOException {
		
		String neodebugxmlFilePath = cfPath + sep + "lib" + sep + "neo-debug.xml";
		File file = new File(neodebugxmlFilePath);
		FileReader fileReader = new FileReader(file);
		BufferedReader bufferedReader = new BufferedReader(fileReader);
		StringBuilder str = new StringBuilder();
		String line = null;
		while ((line = bufferedReader.readLine()) != null) {
			str.append(line);
			str.append(System.getProperty("line.separator"));
		}
		bufferedReader.close();

		String content = str.toString();
		Map<String, Boolean> debuggingSettings = new HashMap<String, Boolean>();
		for (String s : DEBUG_SETTINGS_TO_READ) {
			debuggingSettings.put(s, readBooleanSetting(s, content));
		}
		for (Map.Entry<String, Boolean> entry : debuggingSettings.entrySet()) {
			IALog.log(entry.getKey() + " -> " + entry.getValue());
		}

		return debuggingSettings;
	}

	/**
	 * Finds the first occurrence of the var tag and tests only the text that starts right after
	 * it. Example: "<var name='enabled'><boolean value='true'/>" gives true. The search for
	 * 'enabled' does not match inside "<var name='ajax_enabled'>" because the opening quote sits
	 * right before the name. Returns null if the tag is absent, ends the content, or is followed
	 * by other markup.
	 */
	private Boolean readBooleanSetting(String variableName, String content) {

		String toSearch = "<var name='" + variableName + "'>";
		int index = content.indexOf(toSearch);

		if (index != -1) {

			int startIndex = index + toSearch.length();

			if (startIndex < content.length()) {

				String subString = content.substring(startIndex);
				if (subString.startsWith(SETTING_TRUE))
					return true;
				else if (subString.startsWith(SETTING_FALSE))
					return false;
			}

		}

		return null;
	}
	
	/**
	 * Same lookup as readBooleanSetting, but "<string>true</string>" and "<string>false</string>"
	 * are accepted as well as the boolean markup.
	 */
	private Boolean readBooleanSettingRDS(String variableName, String content) {

		String toSearch = "<var name='" + variableName + "'>";
		int index = content.indexOf(toSearch);

		if (index != -1) {

			int startIndex = index + toSearch.length();

			if (startIndex < content.length()) {

				String subString = content.substring(startIndex);
				if (subString.startsWith(RDS_TRUE) || subString.startsWith(SETTING_TRUE))
					return true;
				else if (subString.startsWith(RDS_FALSE) || subString.startsWith(SETTING_FALSE))
					return false;
			}

		}

		return null;
	}
	
	/**
	 * Only the presence of jetty/webapps/AdminServlet.war is checked; its contents are not read.
	 */
	private Boolean checkRemoteAdminComponentEnabled(String cfPath) {
		
		String pathForRemoteAdminComponentServlet = cfPath + sep + "jetty" + sep + "webapps" + sep + "AdminServlet.war";
		if((new File(pathForRemoteAdminComponentServlet)).exists())
			return true;
		else
			return false;
	}

	/**
	 * Opens a TCP connection to the loopback address with no timeout argument, so the call blocks
	 * until the connection succeeds or fails. Any exception, including NumberFormatException for a
	 * port such as "NA", is caught and gives false.
	 */
	public boolean checkCFAdminPortOpen(String adminPort) {

		boolean portAvailable = false;
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress("127.0.0.1", Integer.parseInt(adminPort)));
			portAvailable = socket.isConnected();
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return portAvailable;
	}
	
	/**
	 * "NA" in any letter case gives false. Otherwise the value is compared as a number: "2021"
	 * gives true, "2018" gives true, "2016" gives false. Any other non-numeric text makes parseInt
	 * throw NumberFormatException, which this method does not catch.
	 */
	public boolean checkColdFusionVersion(String cfHome, String osType) {
		String version = getColdFusionVersionNumber(cfHome, osType);
		if(version.trim().toLowerCase().contentEquals("na"))
			return false;
		else if(Integer.parseInt(version.trim()) > Integer.parseInt(COLDFUSION_MAJOR_VERSION) || version.trim().contentEquals(COLDFUSION_MAJOR_VERSION))
			return true;
		else
			return false;
	}
	
	/**
	 * Runs cfinfo -version through cmd on Windows or bash elsewhere and keeps the text before the
	 * first comma of the whole output. Output with no comma is returned whole, including the
	 * trailing line separator that the caller trims. An IOException leaves "NA".
	 */
	private String getColdFusionVersionNumber(String cfHome, String osType) {

		String[] commands = null;
		if(osType.toLowerCase().contentEquals("windows"))
			commands = new String[] { "cmd", "/C", cfHome + sep + "cfusion" + sep + "bin" + sep + "cfinfo.bat -version" };
		else
			commands = new String[] { "/bin/bash", "-c", cfHome + sep + "cfusion" + sep + "bin" + sep + "cfinfo.sh -version" };
		Runtime rt = Runtime.getRuntime();
		Process proc;
		String version = "NA";
		try {
			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) {
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}
			String fullText = str.toString();
			version = fullText.split(",")[0];
		} catch (IOException e) {
			e.printStackTrace();
		}

		return version;

	}

	/**
	 * True only when the path exists and is a directory; a path to a plain file gives false.
	 */
	public boolean checkIfPathExists(String pathToCheckForCFInstallation) {
		File checkPath = new File(pathToCheckForCFInstallation);
		if(checkPath.exists() && checkPath.isDirectory())
			return true;
		else
			return false;
	}
	
	/**
	 * Output lines are joined without separators into one string, so the test is a plain substring
	 * search over everything netsh prints. Any single ON marker anywhere is enough to return true;
	 * an IOException gives false.
	 */
	public static boolean checkFirewallStatusWindows() {

		String[] commands = new String[] { "cmd", "/C", "netsh advfirewall show all state" };
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try {
			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;			
			StringBuffer str = new StringBuffer();
			while ((op = stdInput.readLine()) != null) {				
				str.append(op);
			}
			String status = str.toString();
			IALog.log("Firewall status: " + status);
			IALog.log("Value expected: " + Constants.FIREWALLSTATUS_CHECK + ", or: " + FIREWALLSTATUS_VALUE_ON_JP);
			if(status.contains(FIREWALLSTATUS_VALUE_ON) || status.contains(FIREWALLSTATUS_VALUE_ON_JP) || status.contains(Constants.FIREWALLSTATUS_CHECK))
				return true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * The OS is chosen by the file separator: a backslash means Windows, which runs find for ":"
	 * plus the port; other systems use grep on the port and then on "listen". Any stderr text
	 * gives false; otherwise any stdout text gives true.
	 */
	public boolean checkIfPortUsed(String portNumber) {
		
		String[] commands = null;
		if(sep.contentEquals("\\"))
			commands = new String[] { "cmd", "/C", "netstat -an | find \":" + portNumber + "\"" };
		else
			commands = new String[] { "/bin/bash", "-c", "netstat -an | grep " + portNumber + " | grep -i listen" };
			
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try {
			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;			
			StringBuffer str = new StringBuffer();
			while ((op = stdInput.readLine()) != null) {				
				str.append(op);
			}
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			String opError = null;
			StringBuffer strError = new StringBuffer();
			while ((opError = stdError.readLine()) != null) {
				strError.append(opError);
			}
			
			if(strError.toString().length()>0)
				return false;
			
			if(str.toString().length()>0)
				return true;
			else
				return false; 
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;		
	}
	
	/**
	 * Starts at 8200 and steps by 2 while checkIfPortUsed reports the port as taken, e.g. 8200
	 * taken and 8202 taken give "8204". The loop has no upper bound.
	 */
	public String getNextFreePortForShutdown() {
		String nextPort = BASE_SHUTDOWN_PORT;		
		while(checkIfPortUsed(nextPort))
			nextPort = Integer.toString(Integer.parseInt(nextPort)+2);
		return nextPort;
	}
	
	/**
	 * Accepts one or more letters, digits, underscores, dots or hyphens, and matches() requires
	 * the whole string to fit: "admin.user-1" passes and "admin user" fails. A null name throws
	 * NullPointerException.
	 */
	public Boolean checkIfUserNameAlphaNum(String userName) {
		return validateStringwithRegex(userName, "[a-zA-Z0-9\\_\\.\\-]+");
	}
	
	public Boolean validateStringwithRegex(String input, String regex) {
	     if (input.matches(regex))
	          return true;
	     else
	          return false;
	}
	
	/**
	 * Posts the form-encoded credentials to lockdown.cfc on localhost at the given port. callUrl
	 * returns "none" when the request does not succeed, which gives false; otherwise the result is
	 * true if the body contains "true" anywhere.
	 */
	public Boolean checkAdminCredentials(String username, String password, String port) {
		String url = "http://localhost:" + port + "/CFIDE/lockdown/lockdown.cfc" + "?method=checkAdminCredentials";		 
		String urlParameters = "username=" + encodeParameter(username) + "&password=" + encodeParameter(password);
		
		String returnedValue = callUrl(url, urlParameters);
		if(returnedValue.contentEquals("none"))
			return false;
		else
			if(returnedValue.contains("true"))
				return true;
			else
				return false;
	}
	
	// Form-encodes a request parameter value so special characters survive the POST body
	private static String encodeParameter(String value) {
		// String.valueOf turns a null value into the text "null", so a null credential is sent as
		// that word instead of throwing.
		String text = String.valueOf(value);
		try {
			// UTF-8 is a charset every Java platform must support, so the unencoded fallback below
			// is not expected to run.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	
	/**
	 * Returns the body, with each line ending in the platform separator, only for HTTP 200. Any
	 * other status or any exception is logged and ends in "none", so callers treat "none" as
	 * failure.
	 */
	private String callUrl(String url, String urlParameters) {
		HttpURLConnection con;
		try {
			URL obj = new URL(url);
			con = (HttpURLConnection) obj.openConnection();			
			con.setRequestMethod("POST");
			con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
			// Send post request
			con.setDoOutput(true);
			// writeBytes keeps only the low byte of each char, which loses nothing here because
			// URL-encoded parameters are plain ASCII.
			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();
			
			// getResponseCode sends the request and reads the status, so it has to come after the
			// body has been written and the stream closed.
			int responseCode = con.getResponseCode();
			IALog.log("" + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) { // success
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();

				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
					response.append(System.getProperty("line.separator"));					
				}
				in.close();

				// print result
				IALog.log(response.toString());
				return response.toString();
			} else {				
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();

				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
					response.append(System.getProperty("line.separator"));
				}				
				IALog.log(response.toString());
				
				BufferedReader inError = new BufferedReader(new InputStreamReader(con.getErrorStream()));
				String inputError;
				StringBuffer responseError = new StringBuffer();

				while ((inputError = inError.readLine()) != null) {
					responseError.append(inputError);
					responseError.append(System.getProperty("line.separator"));
				}				
				IALog.log(responseError.toString());				
			}
			
		} catch (MalformedURLException e) {			
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		}
		
		return "none";
	}
	
	/**
	 * "cfusion" is taken to exist without running any query. For any other name, each prefix is
	 * tried with sc query, e.g. "ColdFusion 2021 Application Server inst1". Output containing
	 * STATE means the service exists, whether it is running or stopped. Returns false only after
	 * every prefix has failed or thrown.
	 */
	public boolean checkInstanceNameServiceExists(String instanceName) {

		if(instanceName.contentEquals("cfusion"))
			return true;
		
		for(String serviceName : COLDFUSION_SERVICE_NAMES) {
			serviceName = serviceName + " " + instanceName.trim();
			String[] commands = new String[] { "cmd", "/C", "sc query \"" + serviceName + "\"" };
			Runtime rt = Runtime.getRuntime();
			Process proc;
			try {
				proc = rt.exec(commands);
				BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String op = null;
				StringBuffer str = new StringBuffer();
				while ((op = stdInput.readLine()) != null) {
					str.append(op);
					str.append(System.getProperty("line.separator"));
				}
				
				if(str.toString().contains("STATE")) {
					if(str.toString().contains("RUNNING")) {
						IALog.log("Service running");
						return true;
					} else {
						IALog.log("Service stopped");
						return true;
					}
				} else {
					IALog.log("Service not found!");
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		
		

		return false;
		
	}
	
	/**
	 * Returns true only when stdout contains "Server is running"; anything else logs stdout, any
	 * stderr and a hint, then returns false.
	 */
	public boolean checkIfColdfusionRunning(String cfHome, String instanceName) {

		String cfPath = cfHome + sep + instanceName;
		String[] commands = null;
		if(sep.contentEquals("\\"))
			commands = new String[] { "cmd", "/C", "coldfusion.exe status" };
		else
			commands = new String[] { "/bin/bash", "-c", (cfPath + sep + "bin" + sep  +"coldfusion status") };
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try {
			// On Windows the command is a bare coldfusion.exe, so the process is started in the
			// instance's bin folder for cmd to find it there.
			if(sep.contentEquals("\\"))
				proc = rt.exec(commands, null, new File(cfPath + sep + "bin"));
			else
				proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			String op = null;
			StringBuffer str = new StringBuffer();
			while ((op = stdInput.readLine()) != null) {
				str.append(op);
				str.append(System.getProperty("line.separator"));
			}
			
			String opError = null;
			StringBuffer strError = new StringBuffer();
			while ((opError = stdError.readLine()) != null) {
				strError.append(opError);
				strError.append(System.getProperty("line.separator"));
			}
			
			
			if(str.toString().contains("Server is running")) {
				IALog.log("ColdFusion is running");
				return true;
			} else {
				
				IALog.log(str.toString());
				
				if(strError.toString().length() > 0) {
					IALog.log(strError.toString());
				}
			}
			
		} catch (IOException e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String exceptionAsString = sw.toString();
			IALog.log(exceptionAsString);
		}

		IALog.log("ColdFusion is not running. Please start ColdFusion using services and try again.");
		return false;
	}
	
	/**
	 * Scans iisreset output for the World Wide Web Publishing Service line: "Running" returns true
	 * and "Stopped" returns false at once. If no line decides, stderr is logged and the result is
	 * false.
	 */
	public boolean checkIfIISRunning() {

		String[] commands = new String [] { "cmd", "/C", "iisreset /status" };
		
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try {

			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			while ((op = stdInput.readLine()) != null) {
				if(op.contains("World Wide Web Publishing Service")) {
					if(op.contains("Running")) {
						IALog.log("IIS is running");
						return true;
					}
					else if(op.contains("Stopped")) {
						IALog.log("IIS is stopped. Please start IIS and try again");
						return false;
					}
				}
			}
			BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			String opError = null;
			while ((opError = stdError.readLine()) != null) {
				IALog.log(opError);
				IALog.log(System.getProperty("line.separator"));
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Returns true when a line of verbose tasklist output contains both the given cfPath and the
	 * relative runtime\bin\wsconfig.exe path. No match or an IOException gives false.
	 */
	public boolean checkWSConfigRunning(String cfPath) {

		String[] commands = new String [] { "cmd", "/C", "tasklist /V" };
		
		String wsconfigExePath = "runtime" + sep + "bin" + sep + WSCONFIG_EXE_NAME;
		
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try {

			proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String op = null;
			while ((op = stdInput.readLine()) != null) {
				if(op.contains(cfPath) && op.contains(wsconfigExePath) && op.contains(WSCONFIG_EXE_NAME)) {
					return true;
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}
}
