/*
 * Moves the ColdFusion cf_scripts alias on Windows IIS to a generated path, and can move it back.
 * addVirtualDirectoryForCfscripts adds the new vdir to each site with appcmd and confirms it
 * through checkVDIRExists. It then stores the alias in config_coldfusion.xml, sets the
 * administrator's CFFormScriptSrc through lockdown.cfc, and adds a Tomcat Context to server.xml.
 * Each completed step pushes a State onto the caller's stack. The other public methods undo these
 * steps one by one, and the props object loaded by the constructor carries the old and new alias
 * between them.
 */
package com.adobe.coldfusion.lockdown.core.win;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.ReadWritePropertiesFile;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CFScriptsVdir {

	private String sep;
	private String HOME;
	private String PROPERTIES_FILE;
	/**
	 * Shared by both admin methods and the add step: holds cfscriptssourceold and
	 * cfscriptssourcenew, and each write saves the whole object back to PROPERTIES_FILE.
	 */
	private Properties props;
	ReadWritePropertiesFile readWritePropertiesFile = new ReadWritePropertiesFile();

	/**
	 * config_coldfusion.xml under sourceHome is loaded once here and is written back when the new
	 * virtual directories are in place and by changeScriptSourceInAdmin.
	 */
	public CFScriptsVdir(String sourceHome) {
		this.sep = File.separator;
		this.HOME = sourceHome;
		this.PROPERTIES_FILE = this.HOME + this.sep + "config_coldfusion.xml";
		this.props = this.readWritePropertiesFile
				.createPropertiesObject(this.PROPERTIES_FILE);
	}

	public boolean addVirtualDirectoryForCfscripts(
			HashMap<String, String> websiteNameList, String cfPath,
			String osType, String adminUsername, String adminPassword,
			String adminPort, Stack<State> state) {

		IALog.log(Constants.VDIR_WINDOWS_ADD_START);

		// Drops one trailing slash or backslash so the paths built below do not get a doubled
		// separator, e.g. "C:\CF\" becomes "C:\CF"; an empty cfPath makes substring throw here.
		String checkLastCharater = cfPath.substring(cfPath.length() - 1);

		if (checkLastCharater.contentEquals("/")
				|| checkLastCharater.contentEquals("\\")) {
			cfPath = cfPath.substring(0, cfPath.length() - 1);
		}

		Common common = new Common();
		String cfVersion = common.getCFVersion(cfPath, osType);
		// One alias is generated per call and shared by every site, by the saved properties and by
		// server.xml.
		String newScriptPath = common.getRandomCFScriptsValue(cfVersion);

		// Counts sites whose new vdir was confirmed; the steps after the loop run only when it
		// equals the number of sites.
		int i = 0;
		for (Map.Entry<String, String> whichWebSite : websiteNameList.entrySet()) {
			String websiteName = whichWebSite.getKey();

			// Runs through cmd /C because the "|" is a cmd pipe, not something Runtime.exec
			// understands: the XML from "list app" for the site root is fed to "add vdir -in", so
			// the vdir is created under that application with the physical path
			// wwwroot\cf_scripts\scripts.
			String commands[] = {
					"cmd",
					"/C",
					System.getenv("WINDIR") + this.sep + "system32"
							+ this.sep + "inetsrv" + this.sep + "appcmd.exe",
					"list", "app", "\"" + websiteName + "/\"", "/xml", "|",
					System.getenv("WINDIR") + this.sep + "system32"
							+ this.sep + "inetsrv" + this.sep + "appcmd.exe",
					"add", "vdir", "-in", "/path:" + newScriptPath,
					"/physicalPath:\"" + cfPath + this.sep + "wwwroot"
							+ this.sep + "cf_scripts" + this.sep + "scripts\"" };
			Runtime rt = Runtime.getRuntime();
			try {

				Process proc = rt.exec(commands);
				BufferedReader stdInput = new BufferedReader(
						new InputStreamReader(proc.getInputStream()));
				String op = null;
				StringBuilder str = new StringBuilder();
				// Reads stdout to its end, which also waits until the pipeline stops writing; the
				// text is only logged if the check below fails, and stderr is never read.
				while ((op = stdInput.readLine()) != null) {
					str.append(op).append(System.getProperty("line.separator"));
				}
				String fullText = str.toString();

				// Success is judged by querying IIS again rather than by parsing appcmd's own
				// output.
				String checkVdirAdded = checkVDIRExists(websiteName,
						newScriptPath);

				// An empty result means nothing was listed and "NA" means the query itself could
				// not be run; both count as failure.
				if (checkVdirAdded.length() > 0
						&& !checkVdirAdded.contains("NA")) {
					IALog.log(Constants.VDIR_WINDOWS_ADD_SUCCESS);
					i++;
				} else {
					IALog.log(Constants.VDIR_WINDOWS_CHANGESCRIPTSSRC_FAIL2);
					IALog.log(fullText);
					// Stops at the first failing site without pushing any State, so vdirs already
					// added to earlier sites remain in IIS.
					return false;
				}
			} catch (IOException e) {
				// An IOException is only printed; the site is not counted, so the block after the
				// loop is skipped.
				e.printStackTrace();
			}
		}

		if (i == websiteNameList.size()) {
			// The State is pushed before the admin call so that a later rollback also removes the
			// IIS vdirs if the admin step fails.
			state.push(State.addVDIRToIIS);
			// Saved now so that the rollback of addVDIRToIIS finds the alias to remove.
			this.props.put("cfscriptssourcenew", newScriptPath);
			this.readWritePropertiesFile.writePropertiesFile(this.props, this.PROPERTIES_FILE);

			IALog.log(Constants.VDIR_WINDOWS_CHANGESCRIPTSSRC_START);
			if (!changeScriptSourceInAdmin(adminUsername, adminPassword,
					adminPort, newScriptPath)) {
				IALog.log(Constants.VDIR_WINDOWS_CHANGESCRIPTSSRC_FAIL1);
				return false;
			} else {
				IALog.log(Constants.VDIR_WINDOWS_CHANGESCRIPTSSRC_SUCCESS);
				state.push(State.addVDIRToCFAdmin);
			}

		}

		// Runs whether or not the block above ran, so a shortfall in the site count still reaches
		// the server.xml step.
		if (!addContextToServerXml(cfPath, newScriptPath)) {
			IALog.log("Failed to configure /cf_scripts/scripts alias in ColdFusion Administrator");
			IALog.log(Constants.VDIR_WINDOWS_CHANGESCRIPTSSRC_FAIL1);
			return false;
		} else {
			IALog.log(Constants.VDIR_WINDOWS_CHANGESCRIPTSSRC_SUCCESS);
			state.push(State.changeCFSCriptsAliasServerXML);
		}

		return true;
	}

	/**
	 * Returns the raw stdout of "appcmd list vdir site/alias", or "NA" when the command cannot be
	 * started; callers treat text containing "ERROR" as the vdir being absent.
	 */
	private String checkVDIRExists(String websiteName, String aliasName) {
		String commands[] = {
				"cmd",
				"/C",
				System.getenv("WINDIR") + this.sep + "system32" + this.sep
						+ "inetsrv" + this.sep + "appcmd.exe", "list", "vdir",
				"\"" + websiteName + "/" + aliasName + "\"" };
		Runtime rt = Runtime.getRuntime();
		try {

			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));
			String op = null;
			StringBuilder str = new StringBuilder();
			while ((op = stdInput.readLine()) != null) {
				str.append(op).append(System.getProperty("line.separator"));
			}
			return str.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return "NA";
		}

	}

	/**
	 * Reads the current setting from the administrator, records it as cfscriptssourceold, then
	 * sends the new value and saves both keys only when the server accepts it. Values are cut from
	 * the WDDX reply between the two markers, e.g. "<wddxPacket
	 * version='1.0'><header/><data><string>/cf_scripts/scripts</string></data></wddxPacket>"
	 * yields "/cf_scripts/scripts".
	 */
	private boolean changeScriptSourceInAdmin(String adminUsername,
			String adminPassword, String adminPort, String newCFScriptsSource) {

		Common common = new Common();
		try {
			String settingsValueStart = "<wddxPacket version='1.0'><header/><data><string>";
			String settingsValueEnd = "</string></data></wddxPacket>";
			String cfscriptsAliasValue = common.getValueOfCFSciptsAlias(
					adminUsername, adminPassword, adminPort);
			IALog.log("Old Value for scripts source: " + cfscriptsAliasValue);
			int index = cfscriptsAliasValue.indexOf(settingsValueStart)
					+ settingsValueStart.length(); // Get where the value starts
			// If the closing marker is missing, indexOf gives -1 and substring throws; the catch
			// below turns that into false.
			int indexEnd = cfscriptsAliasValue.indexOf(settingsValueEnd); // where it ends
			String currentValue = cfscriptsAliasValue.substring(index,
					indexEnd); // get the string between.
			IALog.log(currentValue);
			// Held in memory only; it reaches the file with the write in the Success branch or
			// with a later write of props.
			this.props.put("cfscriptssourceold", currentValue);

			String url = "http://localhost:" + adminPort
					+ "/CFIDE/lockdown/lockdown.cfc" + "?method=setAdminSettings";
			// Only the password is encoded; the username and the new alias are sent as they are.
			String urlParameters = "username=" + adminUsername + "&password="
					+ Common.encodeParameter(adminPassword) + "&settingtocall=CFFormScriptSrc"
					+ "&settingvalue=" + newCFScriptsSource;
			IALog.log("New Scripts Source: " + newCFScriptsSource);
			String serverResponse = common.callUrl(url, urlParameters);
			index = serverResponse.indexOf(settingsValueStart)
					+ settingsValueStart.length(); // Get where the value starts
			indexEnd = serverResponse.indexOf(settingsValueEnd); // where it ends
			currentValue = serverResponse.substring(index, indexEnd); // get the string between.
			// An empty string inside the packet is accepted as success, just as a value containing
			// "Success" is.
			if (currentValue.contains("Success") || currentValue.length() == 0) {
				this.props.put("cfscriptssourcenew", newCFScriptsSource);
				this.readWritePropertiesFile.writePropertiesFile(this.props,
						this.PROPERTIES_FILE);
			} else {
				IALog.log(serverResponse);
				return false;
			}
		} catch (StringIndexOutOfBoundsException e) {
			IALog.error("It seems there has been an error while getting the script source values.", e);
			return false;
		}

		return true;
	}

	/**
	 * Deletes the default /cf_scripts vdir from every site by piping "list vdir" output into
	 * "delete vdir -in", then confirms it is gone. It pushes removeOldVDIRFromIIS only when all
	 * sites are confirmed and returns false at the first site that still has it.
	 */
	public boolean removeVirtualDirectoryForcf_scripts(
			HashMap<String, String> websiteNameList, Stack<State> state) {
		// cmd /C %WINDIR%\system32\inetsrv\appcmd.exe list vdir
		// "<website>/cf_scripts" /xml | %WINDIR%\system32\inetsrv\appcmd.exe delete
		// vdir -in

		IALog.log(Constants.VDIR_WINDOWS_REMOVE_START);
		int i = 0;
		for (Map.Entry<String, String> whichWebSite : websiteNameList.entrySet()) {
			String websiteName = whichWebSite.getKey();

			String commands[] = {
					"cmd",
					"/C",
					System.getenv("WINDIR") + this.sep + "system32"
							+ this.sep + "inetsrv" + this.sep + "appcmd.exe",
					"list", "vdir", "\"" + websiteName + "/cf_scripts\"",
					"/xml", "|",
					System.getenv("WINDIR") + this.sep + "system32"
							+ this.sep + "inetsrv" + this.sep + "appcmd.exe",
					"delete", "vdir", "-in" };
			Runtime rt = Runtime.getRuntime();
			try {

				Process proc = rt.exec(commands);
				BufferedReader stdInput = new BufferedReader(
						new InputStreamReader(proc.getInputStream()));

				// Stderr is drained only after stdout reaches its end; both are logged for
				// diagnosis.
				BufferedReader stdError = new BufferedReader(
						new InputStreamReader(proc.getErrorStream()));

				// Read the output from the command
				String op = null;
				StringBuilder str = new StringBuilder();
				while ((op = stdInput.readLine()) != null) {
					str.append(op).append(System.getProperty("line.separator"));
				}

				// Read any errors from the attempted command
				String opError = null;
				StringBuilder strError = new StringBuilder();
				while ((opError = stdError.readLine()) != null) {
					strError.append(opError).append(
							System.getProperty("line.separator"));

				}

				IALog.log("Remove VDIR Success log");
				IALog.log(str.toString());
				IALog.log("Remove VDIR Error log");
				IALog.log(strError.toString());

				String fullText = str.toString();

				String checkVDIRExists = checkVDIRExists(websiteName,
						"cf_scripts");

				// Removal counts as confirmed only when the follow-up listing reports an error,
				// i.e. IIS no longer finds "site/cf_scripts".
				if (checkVDIRExists.contains("ERROR")) {
					IALog.log(Constants.VDIR_WINDOWS_REMOVE_SUCCESS);
					i++;
				} else {
					IALog.log(Constants.VDIR_WINDOWS_REMOVE_FAIL);
					IALog.log(fullText);
					return false;
				}
			} catch (IOException e) {
				// The site is not counted, so the method returns false after the loop without
				// pushing a State.
				e.printStackTrace();
			}

		}

		if (i == websiteNameList.size()) {
			state.push(State.removeOldVDIRFromIIS);
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Deletes the generated vdir from every site. The vdir name is the site name and the alias
	 * joined directly, e.g. "Default Web Site" and "/x1y2" give "Default Web Site/x1y2", so the
	 * alias carries its own leading slash. No pipe is used, so appcmd runs without cmd /C.
	 */
	public boolean removeVDIRFromIIS(HashMap<String, String> allCFSettingsAsked,
			String cfPath, HashMap<String, String> websiteNameList,
			String newCFScriptsSource) {

		int i = 0;
		for (Map.Entry<String, String> whichWebSite : websiteNameList.entrySet()) {
			String websiteName = whichWebSite.getKey();
			LockDownColdFusion lockdownColdfusion = new LockDownColdFusion(
					this.HOME);
			String commands[] = {
					System.getenv("WINDIR") + this.sep + "system32" + this.sep
							+ "inetsrv" + this.sep + "appcmd.exe", "delete",
					"vdir", "/vdir.name:\"" + websiteName + newCFScriptsSource
							+ "\"" };

			String returnValue = lockdownColdfusion
					.runCommandWithReturnValue(commands);

			// A site counts as done unless appcmd's output contains its error prefix; all sites
			// are attempted before the result is decided.
			if (!returnValue.contains("ERROR ( message:")) {
				i++;
			}
		}

		if (i == websiteNameList.size()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Restores the default /cf_scripts vdir on every site.
	 */
	public boolean addOldVDIRToIIS(HashMap<String, String> allCFSettingsAsked,
			String cfPath, HashMap<String, String> websiteNameList) {

		LockDownColdFusion lockdownColdfusion = new LockDownColdFusion(
				this.HOME);

		int i = 0;
		for (Map.Entry<String, String> whichWebSite : websiteNameList.entrySet()) {
			String websiteName = whichWebSite.getKey();
			String commands[] = {
					"cmd",
					"/C",
					System.getenv("WINDIR") + this.sep + "system32"
							+ this.sep + "inetsrv" + this.sep + "appcmd.exe",
					"list", "app", "\"" + websiteName + "/\"", "/xml", "|",
					System.getenv("WINDIR") + this.sep + "system32"
							+ this.sep + "inetsrv" + this.sep + "appcmd.exe",
					"add", "vdir", "-in", "/path:\"/cf_scripts\"",
					"/physicalPath:\"" + cfPath + this.sep + "wwwroot" + this.sep
							+ "cf_scripts" + this.sep + "scripts\"" };

			lockdownColdfusion.runCommandWithReturnValue(commands);
			String checkVDirExists = checkVDIRExists(websiteName, "cf_scripts");
			if (checkVDirExists.length() > 0
					&& !checkVDirExists.contains("NA") && !checkVDirExists.contains("ERROR")) {
				i++;
			}
		}

		if (i == websiteNameList.size()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Sends the saved original alias back to the administrator as CFFormScriptSrc, taking
	 * credentials from the map keys username, adminPassword and adminPort. The reply is parsed
	 * with the same WDDX markers, but no exception is caught here, so a reply without them
	 * propagates a StringIndexOutOfBoundsException. An empty value or one containing "Success"
	 * returns true.
	 */
	public boolean revertScriptSourceInAdmin(
			HashMap<String, String> allCFSettingsAsked,
			String cfScriptsOriginalSource) {

		Common common = new Common();
		String settingsValueStart = "<wddxPacket version='1.0'><header/><data><string>";
		String settingsValueEnd = "</string></data></wddxPacket>";

		String adminUsername = allCFSettingsAsked.get("username");
		String adminPassword = allCFSettingsAsked.get("adminPassword");
		String adminPort = allCFSettingsAsked.get("adminPort");

		String url = "http://localhost:" + adminPort + "/CFIDE/lockdown/lockdown.cfc"
				+ "?method=setAdminSettings";
		String urlParameters = "username=" + adminUsername + "&password="
				+ Common.encodeParameter(adminPassword) + "&settingtocall=CFFormScriptSrc"
				+ "&settingvalue=" + cfScriptsOriginalSource;
		IALog.log("New Scripts Source: " + cfScriptsOriginalSource);
		String serverReturnValue = common.callUrl(url, urlParameters);
		int index = serverReturnValue.indexOf(settingsValueStart)
				+ settingsValueStart.length(); // Get where the value starts
		int indexEnd = serverReturnValue.indexOf(settingsValueEnd); // where it ends
		String currentValue = serverReturnValue.substring(index, indexEnd); // get the string between.
		if (currentValue.contains("Success") || currentValue.length() == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Appends a Context at path "/" to the first Host in server.xml, with a PreResources
	 * DirResourceSet that mounts wwwroot\cf_scripts\scripts at the new alias, so the built-in
	 * Tomcat serves the scripts at that URL. Each call appends another Context, and any parse or
	 * write exception returns false.
	 */
	private boolean addContextToServerXml(String cfPath,
			String cfscriptsAliasName) {

		try {
			DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.parse(cfPath + this.sep + "runtime"
					+ this.sep + "conf" + this.sep + "server.xml");

			Node host = doc.getElementsByTagName("Host").item(0);

			Element context = doc.createElement("Context");

			context.setAttribute("path", "/");
			context.setAttribute("docBase", cfPath + this.sep + "wwwroot");
			context.setAttribute(
					"WorkDir",
					cfPath + this.sep + "runtime" + this.sep + "conf"
							+ this.sep + "Catalina" + this.sep + "localhost"
							+ this.sep + "tmp");

			// The Context is attached before its children are built; this is safe because the
			// document is only written to disk after it is complete.
			host.appendChild(context);

			Element resources = doc.createElement("Resources");
			context.appendChild(resources);

			Element preResources = doc.createElement("PreResources");
			preResources.setAttribute(
					"base",
					cfPath + this.sep + "wwwroot" + this.sep + "cf_scripts"
							+ this.sep + "scripts");
			preResources.setAttribute("className",
					"org.apache.catalina.webresources.DirResourceSet");
			preResources.setAttribute("webAppMount", cfscriptsAliasName);

			resources.appendChild(preResources);

			// write the content into xml file
			TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(cfPath
					+ this.sep + "runtime" + this.sep + "conf" + this.sep
					+ "server.xml"));
			// The file is rewritten in place only after the whole tree has been built, so a parse
			// failure leaves server.xml untouched.
			transformer.transform(source, result);
			return true;
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (TransformerException tfe) {
			tfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (SAXException sae) {
			sae.printStackTrace();
		}

		return false;
	}

	/**
	 * Removes every Context directly under the first Host whose Resources/PreResources base
	 * contains "cf_scripts" plus the separator plus "scripts", which matches what
	 * addContextToServerXml writes. The file is rewritten even when nothing matched, and true is
	 * returned even after a caught exception.
	 */
	public boolean removeContextFromServerXml(String cfPath) {
		String path = cfPath + this.sep + "runtime" + this.sep + "conf"
				+ this.sep + "server.xml";
		Node toRemoveNode;
		try {
			DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.parse(path);

			Node host = doc.getElementsByTagName("Host").item(0);
			NodeList list = host.getChildNodes();

			toRemoveNode = null;

			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE
						&& "Context".equals(node.getNodeName())) {
					// Recorded before its children are inspected, so the removeChild below
					// detaches the whole Context rather than only the PreResources.
					toRemoveNode = node;

					if (node.hasChildNodes()) {
						NodeList resourceNodes = node.getChildNodes();
						for (int j = 0; j < resourceNodes.getLength(); j++) {
							Node resourceNode = resourceNodes.item(j);
							if ("Resources".equals(resourceNode.getNodeName())) {
								if (resourceNode.hasChildNodes()) {
									NodeList preResourcesNodes = resourceNode
											.getChildNodes();
									for (int k = 0; k < preResourcesNodes
											.getLength(); k++) {
										Node preResourcesNode = preResourcesNodes
												.item(k);
										if ("PreResources"
												.equals(preResourcesNode
														.getNodeName())) {
											Element eElement = (Element) preResourcesNode;
											if (eElement
													.getAttribute("base")
													.contains(
															"cf_scripts"
																	+ this.sep
																	+ "scripts")) {
												host.removeChild(toRemoveNode);
											}
										}
									}

								}
							}
						}
					}
				}
			}

			// write the content into xml file
			TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(path));
			transformer.transform(source, result);
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (TransformerException tfe) {
			tfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (SAXException sae) {
			sae.printStackTrace();
		}

		return true;
	}

}
