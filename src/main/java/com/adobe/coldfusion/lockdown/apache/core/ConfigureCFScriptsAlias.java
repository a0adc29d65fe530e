/*
 * Locks down a ColdFusion install behind Apache by serving its cf_scripts/scripts directory
 * through an alias. configureCfScriptsAlias first records the original owner, group and
 * permissions of four directories, then tightens group and permissions, relabels under SELinux
 * when enabled, appends an Alias line to cf_lockdown.conf, adds a Context to server.xml, and sets
 * the new script source through the local admin endpoint. configureCFScriptsAlias runs only the
 * last three of these steps. Both push State markers onto the caller's stack as the server.xml and
 * admin stages complete, so the remove methods can undo them. One Properties object, loaded in the
 * constructor, collects values across steps, and each save rewrites the whole file from it.
 */
package com.adobe.coldfusion.lockdown.apache.core;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.coldfusion.lockdown.utils.XMLUtils;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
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

public class ConfigureCFScriptsAlias {
	
	/**
	 * Platform separator used to build every path below, so the same code yields "/" paths on
	 * POSIX and "\" paths on Windows.
	 */
	private String sep = File.separator;
	private String HOME;
	/**
	 * Read once by the constructor and overwritten by each savePropertiesFile call, in
	 * java.util.Properties text format despite the .xml name.
	 */
	private String PROPERTIES_FILE;
	/**
	 * Shared record of original and new settings; entries put here reach disk only at the next
	 * savePropertiesFile or writePropertiesFile call.
	 */
	private Properties props;

	/**
	 * Loading existing entries first means a later save keeps keys written by earlier runs instead
	 * of replacing the file with only this run's keys.
	 */
	public ConfigureCFScriptsAlias(String homeDir){
		HOME = homeDir;		
		PROPERTIES_FILE = HOME+File.separator+"oldconfig.xml";	
		props = createPropertiesObject(PROPERTIES_FILE);
	}
	
	/**
	 * Steps run in a fixed order and the method returns false at the first failure without undoing
	 * the steps that already succeeded. Only the server.xml and admin stages push State markers,
	 * so the caller's stack reflects just those two.
	 */
	public boolean configureCfScriptsAlias(String cfPath, String webserverConfDirectory, String cfGroupname, String cfscriptsAliasName, String cfAdminUsername, String cfAdminPassword, String cfAdminPort, Stack<State> state) {

		// Removes one trailing separator so appended segments do not double it, e.g. "/opt/cf/"
		// becomes "/opt/cf". cfPath must not be empty, because substring(-1) would throw.
		String checkLastCharater = cfPath.substring(cfPath.length()-1);
		if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\")){
			cfPath = cfPath.substring(0, cfPath.length() - 1);
		}
		
		String pathToChange;
		String permission;
		
		Common common = new Common();
		
		IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_BACKUP_START);
		// The backup must run before any change so that the recorded owner, group and permissions
		// are the originals.
		if (this.takeBackup(cfPath)){
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_BACKUP_SUCCESS);
		} else{
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_FAIL);
			return false;
		}
		IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_START);
		
		pathToChange = cfPath;
		IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHANGEPERM_START+pathToChange);
		// The owner gets full access and the group gets traverse-only access, so group members can
		// reach known paths below without listing this directory.
		permission = "rwx--x---";
		if (this.changeGroupnameAndPermissions(pathToChange, cfGroupname, permission)){
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHANGEPERM_SUCCESS + pathToChange);
		} else{
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHANGEPERM_FAIL + pathToChange);
			return false;
		}

		pathToChange = cfPath+sep+"wwwroot";
		IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHANGEPERM_START+pathToChange);
		// wwwroot becomes read-only for the owner and traverse-only for the group.
		permission = "r-x--x---";
		if (this.changeGroupnameAndPermissions(pathToChange, cfGroupname, permission)){
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHANGEPERM_SUCCESS+pathToChange);
		} else{
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHANGEPERM_FAIL + pathToChange);
			return false;
		}
					
		// The list starts with cf_scripts itself, because listf adds only the entries beneath it.
		ArrayList<File> files = new ArrayList<File>();
		String pathToChangeParent = cfPath+sep+"wwwroot"+sep+"cf_scripts";
		files.add(new File(pathToChangeParent));
		
		this.listf(pathToChangeParent, files);
		
		IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHANGEPERM_START+pathToChangeParent);
		// Every directory and file under cf_scripts, including plain files, gets r-xr-x---; the
		// first failure stops the loop and leaves earlier entries already changed.
		for (File file : files){
			pathToChange = file.getAbsolutePath();
			permission = "r-xr-x---";
			if (this.changeGroupnameAndPermissions(pathToChange, cfGroupname, permission)){

			} else{
				IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHANGEPERM_FAIL+pathToChange);
				return false;
			}
			
		}
		IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHANGEPERM_SUCCESS+pathToChangeParent);
		
		IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_SETTINGCHCONLABEL_START);
		IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHECKSEENABLED_START);
		// With an empty textToCheck, runCommand returns true for any output, and its result is not
		// used here. Success is logged once chcon has been started.
		if (common.checkSELinuxEnabled()){
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHECKSEENABLED_SUCCESS);
			String[] commands = { "chcon", "-R", "-t", "httpd_sys_content_t", "-u", "system_u", cfPath + sep + "wwwroot"+sep+"cf_scripts" };
			this.runCommand(commands, "");
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_SETTINGCHCONLABEL_SUCCESS);
		}
		
		IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_ADDALIAS_START);
		// For alias "/cfs" and cfPath "/opt/cf" this yields "\nAlias /cfs
		// /opt/cf/wwwroot/cf_scripts/scripts\n". The surrounding newlines keep the directive on
		// its own line in the appended file.
		String aliasName = "\nAlias "+cfscriptsAliasName+" "+cfPath+sep+"wwwroot"+sep+"cf_scripts"+sep+"scripts\n";		
		ReadHttpdConfFile readHttpdConfFile = new ReadHttpdConfFile();
		if(readHttpdConfFile.appendHttpdConf(webserverConfDirectory+sep+"cf_lockdown.conf", aliasName)){
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_ADDALIAS_SUCCESS);
			/**
			 * Now that we know for sure that the httpd.conf was edited and apache was managed
			 * We will store the required values in the oldconfig.xml file
			 */
		} else{
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_ADDALIAS_FAIL);
			return false;
		}
		
		/**
		 * Now that apache's httpd.conf file is set up, we will edit the server.xml file within the CF directory
		 * to create a <Context> node to hold the alias while CF is restarted.
		 */
		props.put("cfscriptsaliasname", cfscriptsAliasName);
		// The alias name is saved before server.xml is touched, so it is on disk even if a later
		// step fails.
		writePropertiesFile(props);
		
		IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_ADDCONTEXTTOSERVERXML_START);
		// Any failure here leaves the Apache alias in place and returns false.
		boolean contextCreated = this.addContextToServerXml(cfPath, cfscriptsAliasName);
		if(contextCreated==false){
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_ADDCONTEXTTOSERVERXML_FAIL);
			return false;
		} else{
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_ADDCONTEXTTOSERVERXML_SUCCESS);
		}
		
		// This marker is pushed only after server.xml was rewritten, telling the caller that
		// removeContextFromServerXml has something to revert.
		state.push(State.changeCFSCriptsAliasServerXML);
		
		/**
		 * Now that all changes are made in the CF config, we call cfadmin to activate them
		 */
		IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHANGECFSCRIPTSINADMIN_START);
		// This step also saves the old and new script source values to the properties file when it
		// succeeds.
		boolean cfAdminSettingsChanged = this.changeScriptSourceInAdmin(cfAdminUsername, cfAdminPassword, cfAdminPort, cfscriptsAliasName);
		if(cfAdminSettingsChanged==false){
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHANGECFSCRIPTSINADMIN_FAIL);
			return false;				
		} else{
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHANGECFSCRIPTSINADMIN_SUCCESS);				
		}
		
		IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_SUCCESS);
		// Pushed last, so its presence means every step completed.
		state.push(State.changeCFSCriptsAliasAdmin);
		return true;
		
	}
	
	/**
	 * Reads the current script source, records it as cfscriptssourceold, sends the new value to
	 * lockdown.cfc, and parses the WDDX reply. Both parses take the text between the opening
	 * "<string>" wrapper, which is 49 characters long, and "</string>". For the reply
	 * "...<data><string>Success</string></data></wddxPacket>" the substring starts at index 49 and
	 * yields "Success". props is saved only on the success path, so cfscriptssourceold reaches
	 * disk only then.
	 */
	private boolean changeScriptSourceInAdmin(String adminUsername, String adminPassword, String adminPort, String newCFScriptsSource){
		Common common = new Common();
		String settingsValueStart = "<wddxPacket version='1.0'><header/><data><string>";
		String settingsValueEnd = "</string></data></wddxPacket>";
		String aliasValue = common.getValueOfCFSciptsAlias(adminUsername, adminPassword, adminPort);
		String currentValue = "/cf_scripts/scripts/";
		int index = 0;
		int indexEnd = 0;
		
		try{
		// If the markers are missing, substring throws and currentValue keeps its default
		// "/cf_scripts/scripts/". A null aliasValue falls to the generic catch, which has the same
		// effect.
		index = aliasValue.indexOf(settingsValueStart)+ settingsValueStart.length();
		indexEnd = aliasValue.indexOf(settingsValueEnd);
		currentValue = aliasValue.substring(index,indexEnd);
		} catch(StringIndexOutOfBoundsException e){
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHANGECFSCRIPTSINADMIN_MESSAGE + aliasValue + Constants.CONFIGURECFSCRIPTSALIAS_CHANGECFSCRIPTSINADMIN_MESSAGE2);
			IALog.log(currentValue);
		} catch (Exception e){
			e.printStackTrace();
		}
	
		props.put("cfscriptssourceold", currentValue);
		
		/**
		 * Now we will pass the new CF Scripts Source Value to CF Admin
		 */
		String url = "http://"+"localhost"+":"+adminPort+"/CFIDE/lockdown/lockdown.cfc"+"?method=setAdminSettings";
		// Each user-supplied value is passed through Common.encodeParameter before being joined
		// into the query-style parameter string.
		String urlParameters = "username="+Common.encodeParameter(adminUsername)+"&password="+Common.encodeParameter(adminPassword)+"&settingtocall=CFFormScriptSrc&settingvalue="+Common.encodeParameter(newCFScriptsSource);
		IALog.log("New Scripts Source: "+newCFScriptsSource);
		String serverReturnValue = common.callUrl(url, urlParameters);

		try{
			index = serverReturnValue.indexOf(settingsValueStart)+ settingsValueStart.length();
			indexEnd = serverReturnValue.indexOf(settingsValueEnd);
			currentValue = serverReturnValue.substring(index,indexEnd);

			// An empty string between the tags also counts as success, e.g. "<string></string>"
			// gives "".
			if (currentValue.contains("Success") || currentValue.length()==0 ){
				props.put("cfscriptssourcenew", newCFScriptsSource);
				writePropertiesFile(props);
				return true;
			} else{
				IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHANGECFSCRIPTSINADMIN_MESSAGE + serverReturnValue + Constants.CONFIGURECFSCRIPTSALIAS_CHANGECFSCRIPTSINADMIN_MESSAGE2);
					return false;
			}
			
		} catch(StringIndexOutOfBoundsException e){
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHANGECFSCRIPTSINADMIN_MESSAGE + serverReturnValue + Constants.CONFIGURECFSCRIPTSALIAS_CHANGECFSCRIPTSINADMIN_MESSAGE2);
			IALog.log(currentValue);
			return false;
		} catch (Exception e){
			e.printStackTrace();
			return false;
		}
			
	}
	
	/**
	 * Sets the group without following a symlink at the path, then reads the group back and
	 * compares its string form with cfGroupname. It then applies the symbolic permission string
	 * and reads the permissions back, returning true only if both checks match. An unknown group
	 * name makes the lookup throw an IOException, so the method returns false. A malformed
	 * permission string throws IllegalArgumentException, which is not caught here.
	 */
	private boolean changeGroupnameAndPermissions(String pathToChange, String cfGroupname, String permission){
		try {
			Path p = Paths.get(pathToChange);
			UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
			GroupPrincipal group = lookupService.lookupPrincipalByGroupName(cfGroupname);   
			Files.getFileAttributeView(p, PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).setGroup(group);

			String origGroup = Files.readAttributes(new File(pathToChange).toPath(), PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS).group().toString();
			if (!origGroup.contentEquals(cfGroupname)){
				IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHANGEPERM_FAIL1 + pathToChange);
				return false;
			}
			
			Set<PosixFilePermission> permissions = PosixFilePermissions.fromString(permission);
			// Unlike setGroup above, this call follows symlinks.
			Files.setPosixFilePermissions(Paths.get(pathToChange), permissions);
			
			Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(pathToChange));
			String origPermissions = PosixFilePermissions.toString(set);
			// The comparison uses the same nine-character form, e.g. "r-xr-x---".
			if (origPermissions.contentEquals(permission)){
				return true;
			} else{
				IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_CHANGEPERM_FAIL + pathToChange);
				return false;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Records owner, group and permissions for the parent of cfPath, cfPath, wwwroot and
	 * cf_scripts. Keys embed the path string, e.g. "cfscriptsalias_/opt/cf/wwwroot_origGroup". If
	 * any path cannot be read, the IOException aborts before anything is saved and the method
	 * returns false. Otherwise it returns the result of writing the file.
	 */
	private boolean takeBackup(String cfPath) {
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(cfPath+sep+".."+sep);
		paths.add(cfPath);
		paths.add(cfPath+sep+"wwwroot");
		paths.add(cfPath+sep+"wwwroot"+sep+"cf_scripts");
		
		try {
			String origGroup;
			String origOwner;
			
			for(String path:paths){
				Set<PosixFilePermission> set = Files.getPosixFilePermissions(Paths.get(path));
				origOwner = Files.getOwner(Paths.get(path)).toString();
				File originalFile = new File(path);
				origGroup = Files.readAttributes(originalFile.toPath(), PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS ).group().toString();
				String origPermissions = PosixFilePermissions.toString(set);

				props.put("cfscriptsalias_"+path+"_origOwner", origOwner);
				props.put("cfscriptsalias_"+path+"_origGroup", origGroup);
				props.put("cfscriptsalias_"+path+"_origPermissions", origPermissions);
			}
			return savePropertiesFile(props);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Gets list of all folders and files from directoryName and adds it to files ArrayList
	 */
	private void listf(String directoryName, ArrayList<File> files) {
		// directoryName must be an existing, readable directory. Otherwise listFiles returns null
		// and the loop throws NullPointerException.
		File directory = new File(directoryName);

		// get all the files from a directory
		File[] fList = directory.listFiles();
		// Pre-order depth-first: each directory is added before its contents. isDirectory follows
		// symlinks, so linked directories are walked too, and entries that are neither a file nor
		// a directory are skipped.
		for (File file : fList) {
			if (file.isFile()) {
				files.add(file);
			} else if (file.isDirectory()) {
				files.add(file);
				listf(file.getAbsolutePath(), files);
			}
		}
	}
	
	/**
	 * Parses server.xml, appends a new Context under the first Host, and writes the document back
	 * over the same file. Every call appends another Context, because existing ones are not
	 * checked. A server.xml with no Host element makes item(0) return null, and the resulting
	 * NullPointerException is not among the caught exceptions.
	 */
	private boolean addContextToServerXml(String cfPath, String cfscriptsAliasName) {
		try {
			DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// root elements
			Document doc = docBuilder.parse(cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml");
			
			//get single "Host" elements
			Node host = doc.getElementsByTagName("Host").item(0);
						
			// Context element
			Element context = doc.createElement("Context");
			// The Context is mounted at the root path and serves wwwroot as its document base.
			context.setAttribute("path", "/");
			context.setAttribute("docBase", cfPath + sep + "wwwroot");
			context.setAttribute("WorkDir", cfPath + sep + "runtime" + sep + "conf" + sep + "Catalina" + sep + "localhost" + sep + "tmp");
			// The new Context becomes the last child of the first Host.
			host.appendChild(context);

			// Create children in Context element
			Element resources = doc.createElement("Resources");
			context.appendChild(resources);

			// Create PreResource Element in Resources element
			Element preResources = doc.createElement("PreResources");
			// In Tomcat, PreResources are consulted before the web application's own resources, so
			// requests under the alias mount are served from cf_scripts/scripts.
			preResources.setAttribute("base", cfPath + sep + "wwwroot" + sep + "cf_scripts" + sep + "scripts");
			preResources.setAttribute("className", "org.apache.catalina.webresources.DirResourceSet");
			preResources.setAttribute("webAppMount", cfscriptsAliasName);
			resources.appendChild(preResources);

			/**
			 * Writing XML to file
			 */
			TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml"));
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
	 * Ignores the save result; callers that need to know whether the write succeeded use
	 * savePropertiesFile.
	 */
	private void writePropertiesFile(Properties props) {
		savePropertiesFile(props);
	}
	
	/**
	 * Truncates and rewrites the whole file from props. Properties.store adds the "Used Settings"
	 * comment and a timestamp line above the entries.
	 */
	private boolean savePropertiesFile(Properties props) {
		File configPath = new File(PROPERTIES_FILE);
		try {
			FileWriter writer = new FileWriter(configPath);
			props.store(writer, "Used Settings");
		  writer.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}		
	}
	
	/**
	 * A missing file yields an empty Properties object. A read error is printed, and whatever was
	 * loaded before it is kept.
	 */
	private Properties createPropertiesObject(String filePath){
		File file = new File(filePath);
		Properties propsNew = new Properties();
		if (file.exists()){			
			try {
				InputStream is = new FileInputStream(filePath);
				propsNew.load(new InputStreamReader(is, "UTF-8"));
				
				Enumeration<?> e = propsNew.propertyNames();
		          while (e.hasMoreElements()) {
		              String key = (String) e.nextElement();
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
	 * The parameter order differs from configureCfScriptsAlias, with the alias name first. There
	 * is no trailing-separator trimming, backup, permission change or SELinux step here.
	 */
	public boolean configureCFScriptsAlias(String cfscriptsAliasName, String cfPath, String webserverConfDirectory, String adminUsername, String adminPassword, String adminPort, Stack<State> state) {
		String aliasName = "\nAlias "+cfscriptsAliasName+" "+cfPath+sep+"wwwroot"+sep+"cf_scripts"+sep+"scripts\n";		
		ReadHttpdConfFile readHttpdConfFile = new ReadHttpdConfFile();
		// Uses the same cf_lockdown.conf append as the other entry point, with the same directive
		// format.
		if(readHttpdConfFile.appendHttpdConf(webserverConfDirectory+sep+"cf_lockdown.conf", aliasName)){
			/**
			 * Now that we know for sure that the httpd.conf was edited and apache was managed
			 * We will store the required values in the oldconfig.xml file
			 */
		} else{
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_HTTPDCONF_FAIL);
			return false;
		}
		
		/**
		 * Now that apache's httpd.conf file is set up, we will edit the server.xml file within the CF directory
		 * to create a <Context> node to hold the alias while CF is restarted.
		 */

		boolean contextCreated = this.addContextToServerXmlWindows(cfPath, cfscriptsAliasName);
		if(contextCreated==false){
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_SERVERXML_FAIL);
			return false;
		}
		// This key is not saved here; it reaches disk only when changeScriptSourceInAdmin succeeds
		// and writes props.
		props.put("cfscriptsaliasnames", cfscriptsAliasName);
		// Pushed right after the server.xml edit, before the admin call can fail.
		state.push(State.changeCFSCriptsAliasServerXML);
		
		/**
		 * Now that all changes are made in the CF config, we call cfadmin to activate them
		 */
		boolean cfAdminSettingsChanged = this.changeScriptSourceInAdmin(adminUsername, adminPassword, adminPort, cfscriptsAliasName);
		if(cfAdminSettingsChanged==false){
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_ADMIN_FAIL);
			return false;				
		} else{
			IALog.log(Constants.CONFIGURECFSCRIPTSALIAS_APACHE_SUCCESS);				
		}
		
		state.push(State.changeCFSCriptsAliasAdmin);
		return true;
	}

	/**
	 * Adds the alias dir in context in the server.xml file
	 */
	private boolean addContextToServerXmlWindows(String cfPath, String cfscriptsAliasName) {
		try {
			DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// root elements
			Document doc = docBuilder.parse(cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml");
			
			//get single "Host" elements
			Node host = doc.getElementsByTagName("Host").item(0);
						
			// Context element
			Element context = doc.createElement("Context");
			context.setAttribute("path", "/");
			context.setAttribute("docBase", cfPath + sep + "wwwroot");
			context.setAttribute("WorkDir", cfPath + sep + "runtime" + sep + "conf" + sep + "Catalina" + sep + "localhost" + sep + "tmp");
			// As in addContextToServerXml, a missing Host element causes an uncaught
			// NullPointerException here.
			host.appendChild(context);

			// Create children in Context element
			Element resources = doc.createElement("Resources");
			context.appendChild(resources);

			// Create PreResource Element in Resources element
			Element preResources = doc.createElement("PreResources");
			preResources.setAttribute("base", cfPath + sep + "wwwroot" + sep + "cf_scripts" + sep + "scripts");
			preResources.setAttribute("className", "org.apache.catalina.webresources.DirResourceSet");
			preResources.setAttribute("webAppMount", cfscriptsAliasName);
			resources.appendChild(preResources);

			/**
			 * Writing XML to file
			 */
			TransformerFactory transformerFactory = XMLUtils.getSecureTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml"));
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
	 * Scans the direct children of the first Host for a Context whose Resources holds a
	 * PreResources with a base containing "cf_scripts" followed by the separator and "scripts",
	 * and removes that Context. It then rewrites server.xml. The method returns true even when
	 * parsing or writing failed and the exception was only printed.
	 */
	public boolean removeContextFromServerXml(String cfPath, String aliasName) {
		
		String path = cfPath + sep + "runtime" + sep + "conf" + sep + "server.xml";
		
		try {
			DocumentBuilderFactory docFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// root elements
			Document doc = docBuilder.parse(path);
			
			//get single "Host" elements
			Node host = doc.getElementsByTagName("Host").item(0);
			
			// getChildNodes returns a live list, so each removeChild below changes its length and
			// indices while the loop is running.
			NodeList list = host.getChildNodes(); 
			 			  
			Node toRemoveNode = null;

		    for (int i = 0; i < list.getLength(); i++) { 

		    	Node node = list.item(i); 

		          // Whitespace text nodes between elements are skipped by the node-type check.
		          if (node.getNodeType() == Node.ELEMENT_NODE && "Context".equals(node.getNodeName())) {
		        	  toRemoveNode = node;
		        	  
		        	  if(node.hasChildNodes()){
		        		  NodeList resourceNodes = node.getChildNodes();
		        		  
		        		  for (int j = 0; j < resourceNodes.getLength(); j++) { 
		        			  Node resourceNode = resourceNodes.item(j);
		        			
		        			  if("Resources".equals(resourceNode.getNodeName()) && resourceNode.hasChildNodes()){
		        				  NodeList preResourcesNodes = resourceNode.getChildNodes();
		        				  
		        				  for (int k = 0; k < preResourcesNodes.getLength(); k++) { 
		        					  Node preResourcesNode = preResourcesNodes.item(k);
		        					  
		        					  if("PreResources".equals(preResourcesNode.getNodeName())){
		        						  Element eElement = (Element) preResourcesNode;
		        						  
		        						  // The match uses the platform separator, so on Windows
		        						  // it looks for "cf_scripts\scripts" in base.
		        						  if(eElement.getAttribute("base").contains("cf_scripts"+sep+"scripts")){	        							  
		        							  host.removeChild(toRemoveNode);
		        						  }
		        					  }
		        					
		        	        	  }
		        			  }
		        		  }
		        	  }
		          }
		    }
			/**
			 * Writing XML to file
			 */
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
	
	/**
	 * The argument order differs from changeScriptSourceInAdmin, with the port before the
	 * password. The value passed as cfscriptsAliasName becomes the new script source, and the
	 * value it replaces is stored as cfscriptssourceold.
	 */
	public boolean removeContextFromAdmin(String cfscriptsAliasName, String adminUsername, String adminPort, String adminPassword){
		if(this.changeScriptSourceInAdmin(adminUsername, adminPassword, adminPort, cfscriptsAliasName)){
			return true;
		} else{
			return false;
		}
		
	}
	
	/**
	 * Starts the command, reads its standard output to the end, and returns whether that output
	 * contains textToCheck. Standard error and the exit code are not examined. Failure to start
	 * the process returns false.
	 */
	private boolean runCommand(String[] commands, String textToCheck) {
		Runtime runtime = Runtime.getRuntime();
		try {
			Process process = runtime.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String s = null;
			StringBuilder output = new StringBuilder();
			while ((s = stdInput.readLine()) != null) {
				output.append(s);
				// readLine strips line endings, so this re-adds the platform separator before the
				// substring check.
				output.append(System.getProperty("line.separator"));
			}
			String fullText = output.toString();

			if (fullText.contains(textToCheck)) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
