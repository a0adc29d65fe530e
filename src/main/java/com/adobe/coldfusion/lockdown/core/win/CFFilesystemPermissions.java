/*
 * Locks down Windows file-system permissions for a server instance installed at cfPath, and can
 * later put them back. setupFileSystemPermissionForCF reads the connector entries in
 * config\wsconfig\wsconfig.properties and asks appcmd which IIS sites and application pools each
 * connector serves. It then saves the current ACLs of every affected folder with icacls /save into
 * a backup folder under the home directory. Only after that does it apply a fixed series of icacls
 * grants through callModify. revertFilesystemPermissions replays those saved files with icacls
 * /restore, so it depends on files an earlier setup wrote into the same home directory.
 * IOExceptions from launching commands are printed and swallowed rather than thrown.
 */
package com.adobe.coldfusion.lockdown.core.win;

import com.adobe.coldfusion.lockdown.core.Common;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

/**
 * Holds only path strings fixed at construction, so one instance can serve both setup and revert
 * as long as both use the same home directory. All other data moves between methods as arguments
 * and returned maps, not fields.
 */
public class CFFilesystemPermissions {
                
                /**
                 * Joins every path built here. Some appcmd command strings hard-code backslashes
                 * instead, which gives the same result on Windows.
                 */
                private String sep=File.separator;
                private String HOME;
                /**
                 * Backup folder for the ACL snapshots: config_cfhome.xml, config_jre.xml,
                 * config_wsconfig.xml, wsproxy.xml, cfusion_wwwroot_cfscripts.xml and one
                 * <connector>_connector.xml per connector folder.
                 */
                private String FOLDER_AUTHENTICATION;
                
                /**
                 * Only stores paths and does not touch the disk; the backup folder is created
                 * later by getCurrentPermissions. Example: homeDir "D:\\home" gives
                 * FOLDER_AUTHENTICATION "D:\\home\\CF_FileSystemPermission".
                 */
                public CFFilesystemPermissions(String homeDir)
                {                
                                HOME=homeDir;                                        
                                FOLDER_AUTHENTICATION=HOME+sep+"CF_FileSystemPermission";
                }
                
                /**
                 * appPoolMapping maps IIS site names to application pool names. Returns false,
                 * with no permission changed, only when the backup folder can neither be found nor
                 * created. Otherwise it backs up, applies the grants, pushes
                 * setupFileSystemPermissionForCF onto state and returns true. Failures of
                 * individual icacls runs do not change the result.
                 */
                public boolean setupFileSystemPermissionForCF(String cfPath, String username, String domainName, String adminUser, String adminDomainName, HashMap<String,String> appPoolMapping, HashMap<String,String> websiteNameList, String instanceName, Stack<State> state)
                {
                                IALog.log(Constants.CFFILESYSTEMPERMISSIONS_WINDOWS_START); 
                                // cfPath must be non-empty, since substring(length-1) on an empty
                                // string throws. Only one trailing separator is stripped:
                                // "D:\\srv\\inst1\\" becomes "D:\\srv\\inst1", so later joins do
                                // not produce a doubled separator.
                                String checkLastCharater=cfPath.substring(cfPath.length()-1);
                                if(checkLastCharater.contentEquals("\\") || checkLastCharater.contentEquals("/"))
                                {
                                                cfPath=cfPath.substring(0,cfPath.length()-1);
                                }
                                // The config folder sits beside cfPath in its parent folder and is
                                // reached through "..", which is left unresolved in the string.
                                // Example: "D:\\srv\\inst1\\..\\config\\wsconfig", with the
                                // properties file inside it.
                                String wsconfigFolder=cfPath+sep+".."+sep+"config"+sep+"wsconfig";
                                String wsconfigPath=wsconfigFolder+sep+"wsconfig.properties";
                                // The result holds three maps under fixed keys, and the casts
                                // below depend on those keys matching the ones
                                // mapAppPoolToConnector puts. If the properties file is missing,
                                // all three maps come back empty.
                                HashMap<String,Object> returnedValue=mapAppPoolToConnector(appPoolMapping,wsconfigFolder,wsconfigPath, instanceName);
                                boolean allConnectors=false;
                                // Directions differ between the three maps. appPoolToConnector
                                // maps connector folder name to pool. connectorToWebsite maps site
                                // name to connector folder name. allWebsiteAppPoolMapping maps
                                // pool to connector folder name, and only covers connectors
                                // registered for all sites (site ID 0).
                                HashMap<String,String> appPoolToConnector=(HashMap)returnedValue.get("appPoolMapping");
                                HashMap<String,String> connectorToWebsiteMapping=(HashMap)returnedValue.get("connectorToWebsite");
                                HashMap<String,String> allWebsiteAppPoolMapping=(HashMap)returnedValue.get("allWebsiteAppPoolMapping");
                                
                                // These loops only log the mappings found, as "key -> value"
                                // lines, before any change is made.
                                if(appPoolToConnector.size()>0)
                                {
                                                for (Map.Entry<String, String> entry : appPoolToConnector.entrySet()) {
                                                    IALog.log(entry.getKey()+" -> "+entry.getValue());
                                                }
                                }
                                if(allWebsiteAppPoolMapping.size()>0)
                                {
                                                for (Map.Entry<String, String> entry : allWebsiteAppPoolMapping.entrySet()) {
                                                    IALog.log(entry.getKey()+" -> "+entry.getValue());
                                                }
                                }
                                // The snapshot is taken before any grant. If it returns false, the
                                // method returns without calling modifyPermissions, so a revert
                                // would not find changed ACLs lacking a backup.
                                boolean check=getCurrentPermissions(cfPath,connectorToWebsiteMapping,allWebsiteAppPoolMapping);
                                if ( check== true) {
												modifyPermissions(cfPath,username,domainName,appPoolToConnector,adminUser,adminDomainName,allConnectors,allWebsiteAppPoolMapping);
												IALog.log(Constants.CFFILESYSTEMPERMISSIONS_WINDOWS_SUCCESS);
												// The step is recorded on the caller's state stack
												// only on the success path. A false return leaves
												// the stack as it was.
												state.push(State.setupFileSystemPermissionForCF);
												return true;
								}
								else {
												return false;
								}
                }
                
                /**
                 * Applies grants in a fixed order: the cfPath tree, the jre folder, the wsconfig
                 * folder and each connector folder, then each connector's isapi_redirect.log and
                 * .dll, then wsproxy if present, and finally wwwroot\cf_scripts. Each grant text
                 * goes with the quoted path to Common.getCommandForFilePermissions. Its boolean is
                 * true only for the first admin grant on cfPath, jre, each connector folder and
                 * wsproxy. Output of each command is logged and never checked.
                 */
                private void modifyPermissions(String cfPath, String username, String domainName, HashMap<String,String> appPoolToConnector, String adminUser, String adminDomainName, boolean allConnectors, HashMap<String,String> allWebsiteAppPoolMapping) 
                {                                                                     
                                Common getCommand= new Common();
                                // Every path handed to getCommandForFilePermissions here is
                                // wrapped in double quotes and followed by one space. Example:
                                // "\"D:\\srv\\inst1\" ".
                                String path="\""+cfPath+"\" ";
                                // icacls grant text. With adminDomainName "DOM" and adminUser
                                // "adm" it reads "\"DOM\\adm\":(OI)(CI)F /T /Q /C". That means
                                // full control (F), inherited by files (OI) and subfolders (CI),
                                // applied down the whole tree (/T), quietly (/Q), going on past
                                // errors (/C).
                                String permissions="\""+adminDomainName+"\\"+adminUser+"\":(OI)(CI)F /T /Q /C";
                                callModify(getCommand.getCommandForFilePermissions(path,true,permissions),path,adminUser);
                                  // Each principal is granted twice: once with the inheritance
                                  // flags and once as a plain F entry. This pair repeats for the
                                  // named admin, Administrators and the service account on every
                                  // folder below.
                                  permissions="\""+adminDomainName+"\\"+adminUser+"\":F /T /Q /C";
                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,adminUser);
                                  permissions="Administrators:(OI)(CI)F /T /Q /C";
                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
                                  permissions="Administrators:F /T /Q /C";
                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
                                // The service account named by domainName and username gets the
                                // same full-control pair as the admins, after them.
                                permissions="\""+domainName+"\\"+username+"\":(OI)(CI)F /T /Q /C";
                                callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,username);
                                  permissions="\""+domainName+"\\"+username+"\":F /T /Q /C";
                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,username);
                                // The jre folder is a sibling of cfPath, e.g.
                                // "D:\\srv\\inst1\\..\\jre". It gets the same six grants as the
                                // cfPath tree.
                                path="\""+cfPath+sep+".."+sep+"jre\" ";                                
                                  permissions="\""+adminDomainName+"\\"+adminUser+"\":(OI)(CI)F /T /Q /C";
                                callModify(getCommand.getCommandForFilePermissions(path,true,permissions),path,adminUser);
                                  permissions="\""+adminDomainName+"\\"+adminUser+"\":F /T /Q /C";
                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,adminUser);
                                  permissions="Administrators:(OI)(CI)F /T /Q /C";
                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
                                  permissions="Administrators:F /T /Q /C";
                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
                                permissions="\""+domainName+"\\"+username+"\":(OI)(CI)F /T /Q /C";
                                callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,username);
                                  permissions="\""+domainName+"\\"+username+"\":F /T /Q /C";
                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,username);
                                  // Connectors tied to one specific site. The entry key is the
                                  // connector folder name under wsconfig, and the value is the
                                  // pool that site runs in.
                                  if(appPoolToConnector.size()>0)
                                  {
                                                  for (Map.Entry<String, String> entry : appPoolToConnector.entrySet()) {
                                                                  //app pool user
                                                                  path="\""+cfPath+sep+".."+sep+"config"+sep+"wsconfig\" ";
                                                                  // These grants on the wsconfig folder itself carry
                                                                  // neither /T nor inheritance flags, so they touch
                                                                  // only that folder. They are re-applied for every
                                                                  // map entry with the same result.
                                                                  permissions="\""+adminDomainName+"\\"+adminUser+"\":F /C /Q";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,adminUser);
                                                                  permissions="Administrators:F /C /Q";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
                                                                  permissions="\""+domainName+"\\"+username+"\":F /C /Q";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,username);
                                                                  // A pool is named by its virtual account "IIS
                                                                  // AppPool\<pool>". A value of " Pool1 " is trimmed,
                                                                  // giving "\"IIS AppPool\\Pool1\":(RX,R,RA,RD,RC,X)
                                                                  // /C /Q". That is read-and-execute, read, read
                                                                  // attributes, read data, read control and execute,
                                                                  // with no write right, enough to pass through
                                                                  // wsconfig to its connector folder.
                                                                  permissions="\"IIS AppPool\\"+entry.getValue().trim()+"\":(RX,R,RA,RD,RC,X) /C /Q";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IIS AppPool\\"+entry.getValue().trim());
                                                                  
                                                                  // Connector folder path built from the untrimmed
                                                                  // key. Example: key "1" gives
                                                                  // "\"D:\\srv\\inst1\\..\\config\\wsconfig\\1\" ".
                                                                  path="\""+cfPath+sep+".."+sep+"config"+sep+"wsconfig"+sep+entry.getKey()+"\" ";
                                                                
                                                                  // The connector folder gets the full
                                                                  // admin/service-account pairs recursively (/T), so
                                                                  // files already inside it are covered as well as new
                                                                  // ones.
                                                                  permissions="\""+adminDomainName+"\\"+adminUser+"\":(OI)(CI)F /T /C /Q";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,true,permissions),path,adminUser);
                                                                  permissions="\""+adminDomainName+"\\"+adminUser+"\":F /T /C /Q";
																  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,adminUser);
																  permissions="Administrators:(OI)(CI)F /T /C /Q";
															      callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
																  permissions="Administrators:F /T /C /Q";
																  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
																  permissions="\""+domainName+"\\"+username+"\":(OI)(CI)F /T /C /Q";
																  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,username);
																  permissions="\""+domainName+"\\"+username+"\":F /T /C /Q";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,username);
																  // The pool gets only read and execute on its
																  // connector folder, first inherited by new children
																  // and then as a plain entry, both down the whole
																  // tree.
																  permissions="\"IIS AppPool\\"+entry.getValue().trim()+"\":(OI)(CI)(RX,R,RA,RD,RC,X) /T /C /Q";
																  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IIS AppPool\\"+entry.getValue().trim());
                                                                  permissions="\"IIS AppPool\\"+entry.getValue().trim()+"\":(RX,R,RA,RD,RC,X) /T /C /Q";
																  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IIS AppPool\\"+entry.getValue().trim());
                                                  }
                                  }
                                  // Same grants for connectors registered for all sites, but key
                                  // and value swap roles: here the key is the pool and the value
                                  // is the connector folder. Because the map is keyed by pool, a
                                  // pool reached through several such connectors keeps only the
                                  // last connector stored for it.
                                  if(allWebsiteAppPoolMapping.size()>0)
                                  {
                                                  for (Map.Entry<String, String> entry : allWebsiteAppPoolMapping.entrySet()) {
                                                                  //app pool user
                                                                  path="\""+cfPath+sep+".."+sep+"config"+sep+"wsconfig\" ";
                                                                  permissions="\""+adminDomainName+"\\"+adminUser+"\":F /C /Q";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,adminUser);
                                                                  permissions="Administrators:F /C /Q";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
                                                                  permissions="\""+domainName+"\\"+username+"\":F /C /Q";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,username);
                                                                  permissions="\"IIS AppPool\\"+entry.getKey().trim()+"\":(RX,R,RA,RD,RC,X) /C /Q";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IIS AppPool\\"+entry.getKey().trim());
                                                                  
                                                                  path="\""+cfPath+sep+".."+sep+"config"+sep+"wsconfig"+sep+entry.getValue()+"\" ";
                                                                
                                                                  permissions="\""+adminDomainName+"\\"+adminUser+"\":(OI)(CI)F /T /C /Q";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,true,permissions),path,adminUser);
                                                                  permissions="\""+adminDomainName+"\\"+adminUser+"\":F /T /C /Q";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,adminUser);
                                                                  permissions="Administrators:(OI)(CI)F /T /C /Q";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
                                                                  permissions="Administrators:F /T /C /Q";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
                                                                  permissions="\""+domainName+"\\"+username+"\":(OI)(CI)F /T /C /Q";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,username);
                                                                  permissions="\""+domainName+"\\"+username+"\":F /T /C /Q";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,username);
                                                                  permissions="\"IIS AppPool\\"+entry.getKey().trim()+"\":(OI)(CI)(RX,R,RA,RD,RC,X) /T /C /Q";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IIS AppPool\\"+entry.getKey().trim());
                                                                  permissions="\"IIS AppPool\\"+entry.getKey().trim()+"\":(RX,R,RA,RD,RC,X) /T /C /Q";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IIS AppPool\\"+entry.getKey().trim());
                                                  }
                                  }
                                  // Per-file grants come last, after the folder grants above. The
                                  // pool gets read and write on isapi_redirect.log. Single files
                                  // take no /T, /C or /Q here.
                                  if(appPoolToConnector.size()>0)
                                  {
                                                  for (Map.Entry<String, String> entry : appPoolToConnector.entrySet()) {
                                                                
                                                                  path="\""+cfPath+sep+".."+sep+"config"+sep+"wsconfig"+sep+entry.getKey()+sep+"isapi_redirect.log\" ";
                                                                  permissions="\"IIS AppPool\\"+entry.getValue().trim()+"\":(R,W)";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IIS AppPool\\"+entry.getValue().trim());
                                                                
                                                                  path="\""+cfPath+sep+".."+sep+"config"+sep+"wsconfig"+sep+entry.getKey()+sep+"isapi_redirect.dll\" ";
                                                              
                                                                  // The isapi_redirect.dll gets read and execute for
                                                                  // the connector's pool and for IUSR, the built-in
                                                                  // anonymous account used by IIS.
                                                                  permissions="\"IIS AppPool\\"+entry.getValue().trim()+"\":(RX,R,RA,X,RC,RD)";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IIS AppPool\\"+entry.getValue().trim());
                                                                  permissions="\"IUSR\":(RX,R,RA,X,RC,RD)";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IUSR");
                                                  }
                                  }
                                  // Same per-file grants for all-site connectors, again with the
                                  // pool as key and the connector folder as value.
                                  if(allWebsiteAppPoolMapping.size()>0)
                                  {
                                                  for (Map.Entry<String, String> entry : allWebsiteAppPoolMapping.entrySet()) {
                                                                  path="\""+cfPath+sep+".."+sep+"config"+sep+"wsconfig"+sep+entry.getValue()+sep+"isapi_redirect.log\" ";
                                                                  permissions="\"IIS AppPool\\"+entry.getKey().trim()+"\":(R,W)";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IIS AppPool\\"+entry.getKey().trim());
                                                                
                                                                  path="\""+cfPath+sep+".."+sep+"config"+sep+"wsconfig"+sep+entry.getValue()+sep+"isapi_redirect.dll\" ";
                                                                
                                                                  permissions="\"IIS AppPool\\"+entry.getKey().trim()+"\":(RX,R,RA,X,RC,RD)";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IIS AppPool\\"+entry.getKey().trim());
                                                                  
                                                                  path="\""+cfPath+sep+".."+sep+"config"+sep+"wsconfig"+sep+entry.getValue()+sep+"isapi_redirect.dll\" ";
                                                                  permissions="\"IUSR\":(RX,R,RA,X,RC,RD)";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IUSR");
                                                  }
                                  }
                                  //ws_proxy
                                  File dir=new File(cfPath+sep+".."+sep+"config"+sep+"wsproxy");                                  
                                  //if ws_proxy folder exists, then completing this task
                                  if(dir.exists())
                                  {                                                  
                                                  // Runs only when config\wsproxy exists. It gets the
                                                  // six admin/service-account grants recursively, and
                                                  // then read and execute for every pool from both
                                                  // maps. The path set here is reused by both pool
                                                  // loops below.
                                                  path="\""+cfPath+sep+".."+sep+"config"+sep+"wsproxy\" ";
												  permissions="\""+adminDomainName+"\\"+adminUser+"\":(OI)(CI)F /T /Q /C";
												  callModify(getCommand.getCommandForFilePermissions(path,true,permissions),path,adminUser);
												  permissions="\""+adminDomainName+"\\"+adminUser+"\":F /T /Q /C";
												  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,adminUser);
												  permissions="Administrators:(OI)(CI)F /T /Q /C";
												  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
												  permissions="Administrators:F /T /Q /C";
												  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
												  permissions="\""+domainName+"\\"+username+"\":(OI)(CI)F /T /Q /C";
												  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,username);
												  permissions="\""+domainName+"\\"+username+"\":F /T /Q /C";
                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,username);
                                                  if(appPoolToConnector.size()>0)
                                                  {
                                                                  for (Map.Entry<String, String> entry : appPoolToConnector.entrySet()) 
                                                                  {
                                                                                  //app pool user
													permissions="\"IIS AppPool\\"+entry.getValue().trim()+"\":(OI)(CI)(RX,R,RA,RD,RC,X) /T /Q /C";
													  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IIS AppPool\\"+entry.getValue().trim());
													  permissions="\"IIS AppPool\\"+entry.getValue().trim()+"\":(RX,R,RA,RD,RC,X) /T /Q /C";
                                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IIS AppPool\\"+entry.getValue().trim());
                                                                  }
                                                  }
                                                  if(allWebsiteAppPoolMapping.size()>0)
                                                  {
                                                                  for (Map.Entry<String, String> entry : allWebsiteAppPoolMapping.entrySet()) 
                                                                  {
                                                                                  //app pool user
													permissions="\"IIS AppPool\\"+entry.getKey().trim()+"\":(OI)(CI)(RX,R,RA,RD,RC,X) /T /Q /C";
													  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IIS AppPool\\"+entry.getKey().trim());
													  permissions="\"IIS AppPool\\"+entry.getKey().trim()+"\":(RX,R,RA,RD,RC,X) /T /Q /C";
                                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IIS AppPool\\"+entry.getKey().trim());
                                                                  }
                                                  }
                                  }
                                  
                                  //cf_scripts
                                  //app pool user
                                  if(appPoolToConnector.size()>0)
                                  {
                                                  for (Map.Entry<String, String> entry : appPoolToConnector.entrySet()) 
                                                  {
                                                                  // Every pool from both maps gets recursive read and
                                                                  // execute on cfPath\wwwroot\cf_scripts. The path is
                                                                  // reassigned on each pass with the same value.
                                                                  path="\""+cfPath+sep+"wwwroot"+sep+"cf_scripts\" ";
                                                                  permissions="\"IIS AppPool\\"+entry.getValue().trim()+"\":(OI)(CI)(RX,R,RA,RD,RC,X) /T /Q /C";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IIS AppPool\\"+entry.getValue().trim());
                                                                  permissions="\"IIS AppPool\\"+entry.getValue().trim()+"\":(RX,R,RA,RD,RC,X) /T /Q /C";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IIS AppPool\\"+entry.getValue().trim());
                                                  }
                                  }
                                  if(allWebsiteAppPoolMapping.size()>0)
                                  {
                                                  for (Map.Entry<String, String> entry : allWebsiteAppPoolMapping.entrySet()) 
                                                  {
                                                                  path="\""+cfPath+sep+"wwwroot"+sep+"cf_scripts\" ";
                                                                  permissions="\"IIS AppPool\\"+entry.getKey().trim()+"\":(OI)(CI)(RX,R,RA,RD,RC,X) /T /Q /C";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IIS AppPool\\"+entry.getKey().trim());
                                                                  permissions="\"IIS AppPool\\"+entry.getKey().trim()+"\":(RX,R,RA,RD,RC,X) /T /Q /C";
                                                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IIS AppPool\\"+entry.getKey().trim());
                                                  }
                                  }
                                  
                                  // This IUSR grant sits outside every condition, so cf_scripts
                                  // gets IUSR read access even when no connector was found.
                                  path="\""+cfPath+sep+"wwwroot"+sep+"cf_scripts\" ";
                                  permissions="\"IUSR\":(OI)(CI)(RX,R,RA,RD,RC,X) /T /Q /C";
                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IUSR");
                                  permissions="\"IUSR\":(RX,R,RA,RD,RC,X) /T /Q /C";
                                  callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"IUSR");
                }
                
                /**
                 * Only property values holding both "IIS" and instanceName as substrings are used.
                 * Each is split on commas, and the second field is the site ID, as in the sample
                 * line below. ID 0 sends the connector to the all-sites path. Any other ID is
                 * turned into a site name through appcmd, and its pool is looked up in
                 * appPoolMapping. The connector is recorded only when that lookup gives a
                 * non-empty pool and the name is not "NA".
                 */
                private HashMap<String,Object> mapAppPoolToConnector(HashMap<String, String> appPoolMapping, String wsconfigFolder, String wsconfigPath, String instanceName) {
                                Properties props = readPropertiesFile(wsconfigPath);
                                HashMap<String, Object> returnValue= new HashMap<String, Object>();
                                HashMap<String, String> appPoolToConnector= new HashMap<String, String>();
                                HashMap<String, String> connectorToWebsitename=new HashMap<String, String>();                                
                                HashMap<String, String> appPoolsToGiveAccessToForAllWebsite = new HashMap<String, String>();
                                //ajp,1,IISmap,/*,AjpWorkers.properties,isapi_redirect.properties
                                for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
                                                String key = (String)e.nextElement();
                                                String value = props.getProperty(key);
                                                // Matching is by plain substring anywhere in the
                                                // value, so any line holding both strings qualifies,
                                                // whatever field they appear in.
                                                if(value.contains("IIS") && value.contains(instanceName))
                                                {
                                                                String[] values=value.split(",");
                                                                // A matching value must have at least two
                                                                // comma-separated fields with a whole number in the
                                                                // second. Otherwise split indexing or parseInt
                                                                // throws, and the exception leaves this method and
                                                                // the setup call.
                                                                String websiteID=values[1];
                                                                if(Integer.parseInt(websiteID)==0)                                               
                                                                {
                                                                                // For an all-sites connector, the sites served are
                                                                                // those whose root physical path resolves to
                                                                                // wsconfig\<key>. A pool named for the site in
                                                                                // appPoolMapping wins over the pool appcmd reports.
                                                                                // Entries are keyed by trimmed pool name, so two
                                                                                // sites sharing a pool give one entry, and continue
                                                                                // skips the single-site branch.
                                                                                HashMap<String,String> websitesInAll=getAllWebsiteNamesForAllConnector(wsconfigFolder,key);
                                                                                for (Map.Entry<String, String> entry : websitesInAll.entrySet()) 
                                                                                {
                                                                                                String appPoolName="";
                                                                                                if(appPoolMapping.containsKey(entry.getKey()))
                                                                                                {
                                                                                                                appPoolName=appPoolMapping.get(entry.getKey());  
                                                                                                }
                                                                                                else
                                                                                                {
                                                                                                                appPoolName=entry.getValue();
                                                                                                }
                                                                                                appPoolsToGiveAccessToForAllWebsite.put(appPoolName.trim(),key);
                                                                                }
                                                                                continue;
                                                                }
                                                                // A lookup that fails, or that writes to stderr,
                                                                // gives "NA", which leaves this connector out of
                                                                // both maps.
                                                                String websiteName=getWebsiteNameFromID(websiteID);
                                                                if(!websiteName.contentEquals("NA"))
                                                                {
                                                                                String appPoolName=appPoolMapping.get(websiteName);
                                                                                if(appPoolName!=null && !appPoolName.isEmpty())
                                                                                {
                                                                                                appPoolToConnector.put(key,appPoolName);
                                                                                                // Keyed by site name, so if two connectors serve the
                                                                                                // same site, the later key in enumeration order
                                                                                                // replaces the earlier one. takeBackup saves only
                                                                                                // the folders named by these values.
                                                                                                connectorToWebsitename.put(websiteName, key);
                                                                                }
                                                                }
                                                }
                                }
                                returnValue.put("appPoolMapping", appPoolToConnector);
                                returnValue.put("connectorToWebsite", connectorToWebsitename);
                                returnValue.put("allWebsiteAppPoolMapping", appPoolsToGiveAccessToForAllWebsite);
                                return returnValue;
                }

                /**
                 * Lists every IIS site name, one per non-empty trimmed output line. It then runs
                 * two more appcmd processes per site: a path check against wsconfigPath\key and a
                 * pool lookup. The parameter receives the wsconfig folder path, not the properties
                 * file. The result maps site name to pool, or to "NA" when no pool could be read.
                 * An IOException leaves the list as read so far, possibly empty.
                 */
                private HashMap<String, String> getAllWebsiteNamesForAllConnector(String wsconfigPath, String key) {
								HashMap<String, String> websiteNamePresent= new HashMap<String, String>();
                                // The whole appcmd command line is one string given to cmd /C, so
                                // cmd parses its arguments. The program is located from the WINDIR
                                // environment variable.
                                String[] commands =  { "cmd", "/C","" + System.getenv("WINDIR")+sep+"system32"+sep+"inetsrv"+sep+"appcmd.exe  list site /text:name"};
                                ArrayList<String> getWebsiteName = new ArrayList<String>();
                                Runtime rt =Runtime.getRuntime();
                                Process proc=null;
                                try {
                                                proc = rt.exec(commands);
                                                BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                                                String op = null;
                                                while ((op = stdInput.readLine()) != null) {                                                                                        
                                                                if(op.length()>0)
                                                                {
                                                                                getWebsiteName.add(op.trim());     
                                                                }                                                                
                                                }                                               
                                } catch (IOException e) {
                                                e.printStackTrace();
                                }                               
                                for(String websiteName : getWebsiteName )
                                {                                               
                                                String folderPath=wsconfigPath+sep+key;
                                                if(checkWebsiteInConnector(websiteName,folderPath))
                                                {
                                                                String appPoolName=getAppPoolNameFromWebsitename(websiteName);
                                                                websiteNamePresent.put(websiteName, appPoolName);
                                                }
                                }
                                return websiteNamePresent;
                }                               
                
                /**
                 * Uses only the first line appcmd prints, the pool of the first application listed
                 * for the site. It returns "NA" when there is no output or the process cannot
                 * start. The site name is quoted so names with spaces still work.
                 */
                private String getAppPoolNameFromWebsitename(String websiteName) 
                {                                               
                                String[] commands ={ "cmd", "/C","" + System.getenv("WINDIR")+"\\system32\\inetsrv\\appcmd list apps /site.name:\""+websiteName+"\" /text:applicationPool"};
                                Runtime rt =Runtime.getRuntime();
                                Process proc=null;
                                try {                                                   
                                                proc = rt.exec(commands);
                                                BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                                                String op = null;
                                                if((op = stdInput.readLine()) != null)
                                                {                                               
                                                                return op.trim();                                               
                                                }
                                                else
                                                {
                                                                return "NA";
                                                }
                                } catch (IOException e) {
                                                e.printStackTrace();
                                                return "NA";
                                }
                                
                }                               
                                
				/**
				 * The first appcmd lists the site's root application "/" as XML, and the second
				 * reads it through /in and prints the physical path of each of its virtual
				 * directories, one per line. A line matches when it and folderPath both exist and
				 * their canonical paths are equal. For example,
				 * "D:\\srv\\inst1\\..\\config\\wsconfig\\1" matches
				 * "D:\\srv\\config\\wsconfig\\1". A line holding an unexpanded variable such as
				 * %SystemDrive% names no existing file and is skipped.
				 */
				private boolean checkWebsiteInConnector(String websiteName, String folderPath) 
				{
				String[] commands = { "cmd","/C",""+System.getenv("WINDIR")+"\\system32\\inetsrv\\appcmd list app /site.name:\""+websiteName+"\" /path:\"/\" /xml | " +System.getenv("WINDIR")+"\\system32\\inetsrv\\appcmd list vdir /in /text:physicalPath"};
				Runtime rt =Runtime.getRuntime();
				Process proc=null;
				try {                                            
				proc = rt.exec(commands);
				BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String op = null;
				while ((op = stdInput.readLine()) != null) {
				File filePath=new File(op);
				File origPath=new File(folderPath);
				if(filePath.exists() && origPath.exists())
				{
				if((filePath.getCanonicalPath().contentEquals(origPath.getCanonicalPath())))
				{                             
				return true;
				}
				}
				}
				return false;
				} catch (IOException e) {
				e.printStackTrace();
				return false;
				}                               
				}

                /**
                 * Example: websiteID "2" runs "...appcmd.exe list site /site.id:2 /text:name". The
                 * name is returned trimmed only when runCommand could run and read the command and
                 * nothing came on stderr. Otherwise the result is "NA". The && stops before
                 * "error" is read when status is "false", the only case where that key is absent.
                 */
                private String getWebsiteNameFromID(String websiteID) {
                                String[] commands ={ "cmd", "/C","" + System.getenv("WINDIR")+sep+"system32"+sep+"inetsrv"+sep+"appcmd.exe list site /site.id:"+websiteID+" /text:name"};
                                HashMap<String, String>getWebsiteName =runCommand(commands);
                                if(getWebsiteName.get("status").contentEquals("true") && getWebsiteName.get("error").trim().length()==0)
                                {
                                                return getWebsiteName.get("input").trim();
                                }
                                return "NA";
                }
                                
                                
                /**
                 * A missing file gives an empty Properties and a log line, not an exception. In
                 * that case every map stays empty, and setup only touches cfPath, jre, the
                 * wsconfig folder's ACL backup, wsproxy and cf_scripts. The stream is read as
                 * UTF-8. An IOException part way leaves whatever was loaded before it.
                 */
                private Properties readPropertiesFile(String filePath) {
                                File file = new File(filePath);
                                InputStream is;
                                Properties propsNew = new Properties();
                                if (file.exists() == true) {
                                                try {
                                                                is = new FileInputStream(filePath);
                                                                propsNew.load(new InputStreamReader(is, "UTF-8"));
                                                                for (Enumeration e = propsNew.propertyNames(); e.hasMoreElements();) {
                                                                                String key = (String)e.nextElement();
                                                                                String value = propsNew.getProperty(key);
                                                                                propsNew.setProperty(key, value);
                                                                }
                                                } catch (IOException e) {
                                                                e.printStackTrace();
                                                }

                                } else {
                                                IALog.log("File doesn't exist!");
                                }
                                return propsNew;
                }
                
                /**
                 * Runs one command and logs its output, with stderr merged into stdout. path and
                 * user appear only in the closing log message. That message is
                 * written whatever the command printed to stderr, and no exit code is read.
                 */
                private void callModify(String[] commands, String path, String user)
                {
                                Process proc=null;
                                try {
                                                proc = new ProcessBuilder(commands).redirectErrorStream(true).start();

                                                BufferedReader stdInput = new BufferedReader(new InputStreamReader(
                                                                                proc.getInputStream()));
                                                String op = null;
                                                // All output lines are gathered first and then
                                                // logged as one entry. The call therefore waits
                                                // until the command closes its output.
                                                IALog.log("Change Permissions of ColdFusion file system: Input Logs");
                                                StringBuffer inputLogs=new StringBuffer();
                                                while ((op = stdInput.readLine()) != null) {                                                   
                                                                inputLogs.append(op);
                                                                inputLogs.append(System.getProperty("line.separator"));
                                                }
                                                IALog.log(inputLogs.toString());
                                                BufferedReader stdError = new BufferedReader(new InputStreamReader(
                                                                                proc.getErrorStream()));
                                                String opError = null;
                                                IALog.log("Change Permissions of ColdFusion file system: Error Logs");
                                                StringBuffer errorLogs = new StringBuffer();
                                                while ((opError = stdError.readLine()) != null) {                                              
                                                                errorLogs.append(opError);
                                                                errorLogs.append(System.getProperty("line.separator"));
                                                }
                                                IALog.log(errorLogs.toString());
                                                IALog.log(Constants.CFFILESYSTEMPERMISSIONS_WINDOWS_CHANGEPERMISSIONS_SUCCESS1+user+Constants.CFFILESYSTEMPERMISSIONS_WINDOWS_CHANGEPERMISSIONS_SUCCESS2+path);
                                                                                
                                } catch (IOException e) {
                                                e.printStackTrace();
                                }
                }
                
                /**
                 * Returns true after taking the snapshot, whether the backup folder already
                 * existed or was just created. It returns false only when mkdirs fails, for
                 * example when a plain file already holds that path: exists() is true,
                 * isDirectory() is false, and mkdirs cannot create the folder. Backup command
                 * results do not affect the return value.
                 */
                private boolean getCurrentPermissions(String cfPath, HashMap<String, String> connectorToWebsiteMapping, HashMap<String,String> allWebsiteAppPoolMapping) {
                                IALog.log(Constants.CFFILESYSTEMPERMISSIONS_WINDOWS_BACKUP_START);
                                String path=FOLDER_AUTHENTICATION;
                                File checkingPath= new File(path);
                                //if the directory exists, it will create a backup
                                if(checkingPath.exists()  && checkingPath.isDirectory())
                                {                               
                                                IALog.log(Constants.CFFILESYSTEMPERMISSIONS_WINDOWS_BACKUP_MESSAGE1);
                                                IALog.log(Constants.CFFILESYSTEMPERMISSIONS_WINDOWS_BACKUP_MESSAGE2);
                                                takeBackup(cfPath, connectorToWebsiteMapping, allWebsiteAppPoolMapping);
                                                return true;
                                }
                                //else it will make the directory
                                else
                                {
                                                File dir=new File(path);
                                                boolean successful=dir.mkdirs();
                                                 if (successful) 
                                                 {
                                                               // creating the directory succeeded
                                                                 IALog.log(Constants.CFFILESYSTEMPERMISSIONS_WINDOWS_BACKUP_MESSAGE3);
                                                                 IALog.log(Constants.CFFILESYSTEMPERMISSIONS_WINDOWS_BACKUP_MESSAGE4);
                                                                 takeBackup(cfPath, connectorToWebsiteMapping, allWebsiteAppPoolMapping);
                                                                return true;
                                                 }
                                                else {
                                                                // creating the directory failed
                                                                IALog.log(Constants.CFFILESYSTEMPERMISSIONS_WINDOWS_BACKUP_FAIL);
                                                                return false;
                                                }
                                }
                }
                
                /**
                 * Each icacls /save with /T records the ACLs of the named folder and everything
                 * beneath it, with names relative to that folder's parent. Connector snapshots are
                 * named "<connector>_connector.xml", e.g. key "1" gives "1_connector.xml".
                 * revertFilesystemPermissions recovers the key by splitting at "_", so keys are
                 * expected to hold no underscore. A connector found in both maps writes the same
                 * file twice.
                 */
                private void takeBackup(String cfPath,   HashMap<String, String> connectorToWebsiteMapping, HashMap<String,String> allWebsiteAppPoolMapping) 
                {
                                String[] commands= {"cmd","/C","icacls \""+cfPath+"\" /save \""+FOLDER_AUTHENTICATION+sep+"config_cfhome.xml\" /T /Q"};
                                String path=FOLDER_AUTHENTICATION+sep+"config_cfhome.xml";
                                prepareForBackup(commands,path);
                                commands=new String[] { "cmd","/C","icacls \""+cfPath+sep+".."+sep+"jre\" /save \""+FOLDER_AUTHENTICATION+sep+"config_jre.xml\" /T /Q"};
                                path=FOLDER_AUTHENTICATION+sep+"config_jre.xml";
                                prepareForBackup(commands,path);
                                commands= new String[] {"cmd","/C","icacls \""+cfPath+sep+".."+sep+"config"+sep+"wsconfig\" /save \""+FOLDER_AUTHENTICATION+sep+"config_wsconfig.xml\" /T /Q"};
                                path=FOLDER_AUTHENTICATION+sep+"config_wsconfig.xml";
                                prepareForBackup(commands,path);
                                
                                if(connectorToWebsiteMapping.size()>0)
                                {
                                                for (Map.Entry<String, String> entry : connectorToWebsiteMapping.entrySet()) 
                                                {
                                                                commands=new String[] {"cmd","/C","icacls \""+cfPath+sep+".."+sep+"config"+sep+"wsconfig"+sep+entry.getValue()+"\" /save \""+FOLDER_AUTHENTICATION+sep+entry.getValue()+"_connector.xml\" /T /Q"};
                                                                path=FOLDER_AUTHENTICATION+sep+entry.getValue()+"_connector.xml";
                                                                prepareForBackup(commands,path);
                                                }
                                }
                                if(allWebsiteAppPoolMapping.size()>0)
                                {
                                                for (Map.Entry<String, String> entry : allWebsiteAppPoolMapping.entrySet()) 
                                                {
                                                                commands=new String[] {"cmd","/C","icacls \""+cfPath+sep+".."+sep+"config"+sep+"wsconfig"+sep+entry.getValue()+"\" /save \""+FOLDER_AUTHENTICATION+sep+entry.getValue()+"_connector.xml\" /T /Q"};
                                                                path=FOLDER_AUTHENTICATION+sep+entry.getValue()+"_connector.xml";
                                                                prepareForBackup(commands,path);
                                                }
                                }
                                File dir=new File(cfPath+sep+".."+sep+"config"+sep+"wsproxy");                                  
                                //if ws_proxy folder exists, then completing this task
                                if(dir.exists())
                                {                               
                                                       commands= new String[] {"cmd","/C","icacls \""+cfPath+sep+".."+sep+"config"+sep+"wsproxy\" /save \""+FOLDER_AUTHENTICATION+sep+"wsproxy.xml\" /T /Q"};
                                                                path=FOLDER_AUTHENTICATION+sep+"wsproxy.xml";
                                                                prepareForBackup(commands,path);
                                }
                                // cf_scripts also lies inside the cfPath tree saved above, but
                                // gets its own snapshot so it can be restored against wwwroot.
                                commands=new String[] {"cmd","/C","icacls \""+cfPath+sep+"wwwroot"+sep+"cf_scripts\" /save \""+FOLDER_AUTHENTICATION+sep+"cfusion_wwwroot_cfscripts.xml\" /T /Q"};
                                path=FOLDER_AUTHENTICATION+sep+"cfusion_wwwroot_cfscripts.xml";
                                prepareForBackup(commands,path);
                }
                
                /**
                 * The save runs only after any earlier file at that path is gone. If deleting it
                 * fails, the save is skipped and the old snapshot stays in place for a later
                 * revert.
                 */
                private void prepareForBackup(String[] commands,String path)
                {
                                        //delete if the file exists already
                                        if(deleteFileIfExists(path))
                                        {
                                                        if(takeBackupAfterRunningCommand(commands))
                                                        {
                                                                        IALog.log(Constants.CFFILESYSTEMPERMISSIONS_WINDOWS_BACKUP_SUCCESS);
                                                        }
                                        }
                }

                /**
                 * True means the process started and its merged output was read to the end and
                 * logged line by line. The exit code is never read, so an icacls error still
                 * counts as success here. False only comes from an IOException.
                 */
                private boolean takeBackupAfterRunningCommand(String[] commands) {
                                Process proc = null;
                                try {
                                                proc = new ProcessBuilder(commands).redirectErrorStream(true).start();
                                                BufferedReader stdInput = new BufferedReader(new InputStreamReader(
                                                                                proc.getInputStream()));
                                                String op = null;
                                                while ((op = stdInput.readLine()) != null) {
                                                                IALog.log(op);
                                                                IALog.log(System.getProperty("file.separator"));
                                                }

                                                BufferedReader stdError = new BufferedReader(new InputStreamReader(
                                                                                proc.getErrorStream()));
                                                String opError = null;
                                                while ((opError = stdError.readLine()) != null) {
                                                                IALog.log(opError);
                                                                IALog.log(System.getProperty("line.separator"));
                                                }
                                                return true;                    
                                } catch (IOException e) {
                                                e.printStackTrace();
                                                return false;
                                }
                
                }

                /**
                 * Returns true when no regular file is at the path, whether it is absent or a
                 * directory, or when the file was deleted. It returns false only when an existing
                 * file could not be deleted.
                 */
                private boolean deleteFileIfExists(String fileToCheckAndDelete) {
                                File checkingPath=new File(fileToCheckAndDelete);
                                IALog.log(Constants.CFFILESYSTEMPERMISSIONS_WINDOWS_DELETEFILE_START+ fileToCheckAndDelete);
                                if(checkingPath.exists() && checkingPath.isFile())
                                {
                                                IALog.log(Constants.CFFILESYSTEMPERMISSIONS_WINDOWS_DELETEFILE_MESSAGE);
                                                if(checkingPath.delete())
                                                {
                                                                // if file delete successfully
                                                                IALog.log(Constants.CFFILESYSTEMPERMISSIONS_WINDOWS_DELETEFILE_SUCCESS);
                                                                return true;
                                                }
                                                else{
                                                                IALog.log(Constants.CFFILESYSTEMPERMISSIONS_WINDOWS_DELETEFILE_FAIL);
                                                                
                                                                return false;
                                                }
                								
                                }
                                IALog.log(Constants.CFFILESYSTEMPERMISSIONS_WINDOWS_DELETEFILE_FAIL2);
                                return true;
                }
                
                /**
                 * Needs "systemAdmin" and "systemAdminDomain" in allCFSettingsAsked, and a
                 * non-empty cfPath. It maps each snapshot file to the folder icacls /restore must
                 * target, runs the restores, then re-grants full control to that admin and to
                 * Administrators on cfPath and jre. Grants for the service account and pools are
                 * not reapplied.
                 */
                public boolean revertFilesystemPermissions(HashMap<String,String> allCFSettingsAsked, String cfPath)
                {
								String systemAdminUser=allCFSettingsAsked.get("systemAdmin");
								String systemAdminUserDomainName=allCFSettingsAsked.get("systemAdminDomain");
                				String checkLastCharater=cfPath.substring(cfPath.length()-1);
								if(checkLastCharater.contentEquals("/") || checkLastCharater.contentEquals("\\"))
								{
												cfPath=cfPath.substring(0,cfPath.length()-1);
								}
                                String folder=FOLDER_AUTHENTICATION;
								Common getCommand= new Common();
                                File folder_backup=new File(FOLDER_AUTHENTICATION);
                                // The backup folder must exist and be readable: listFiles returns
                                // null otherwise, and the loop below would then throw.
                                File[] listOfFiles=folder_backup.listFiles();
                                HashMap<String,String> mapForPermissionsRestoration=new HashMap<String,String>();
								String wsconfigPath=cfPath+sep+".."+sep+"config"+sep+"wsconfig";
                                for(int i=0; i<listOfFiles.length;i++)
                                {
                                                if(listOfFiles[i].isFile() && listOfFiles[i].getName().contains("_connector.xml"))
                                                {
                                                                // The connector key is the name before the first
                                                                // underscore. "1_connector.xml" gives "1", and the
                                                                // target is "...\\config\\wsconfig\\1\\..\\", the
                                                                // wsconfig folder itself. That target is needed
                                                                // because the saved names start at the connector
                                                                // folder, one level below it.
                                                                String folderNumber=listOfFiles[i].getName().split("_")[0];
																String pathToRestore=wsconfigPath+sep+folderNumber+sep+".."+sep;
                                                                String backupToRestoreFrom=listOfFiles[i].getAbsolutePath();
                                                                mapForPermissionsRestoration.put(backupToRestoreFrom,pathToRestore);
                                                }                                               
                                }
                                // These fixed entries are added without checking that their files
                                // exist. Only wsproxy.xml is checked. A missing snapshot shows up
                                // only in the logged icacls output.
                                String backupToRestoreFrom=folder+sep+"config_cfhome.xml";
                                // cfPath and jre were both saved from folders inside cfPath\.., so
                                // both restore against that folder. The map is keyed by snapshot
                                // file, so sharing a target does not overwrite either entry.
                                String pathToRestore=cfPath+sep+".."+sep;
                                mapForPermissionsRestoration.put(backupToRestoreFrom,pathToRestore);
                                backupToRestoreFrom=folder+sep+"config_jre.xml";
                                pathToRestore=cfPath+sep+".."+sep;
                                mapForPermissionsRestoration.put(backupToRestoreFrom,pathToRestore);
                                backupToRestoreFrom=folder+sep+"config_wsconfig.xml";
                                // wsconfig and wsproxy were saved from folders under config, so
                                // config is their restore target.
                                pathToRestore=cfPath+sep+".."+sep+"config";
                                mapForPermissionsRestoration.put(backupToRestoreFrom,pathToRestore);
                                if(new File(folder+sep+"wsproxy.xml").exists())
                                {
                                                mapForPermissionsRestoration.put(folder+sep+"wsproxy.xml",pathToRestore);
                                }
                                backupToRestoreFrom=folder+sep+"cfusion_wwwroot_cfscripts.xml";
                                // The cf_scripts snapshot was taken of wwwroot\cf_scripts, so its
                                // names start at cf_scripts and wwwroot is the target.
                                pathToRestore=cfPath+sep+"wwwroot";
                                mapForPermissionsRestoration.put(backupToRestoreFrom,pathToRestore);                                
                                int i=0;
                                // entries are removed while restoring, so the total is kept for the final check
                                int totalRestorations=mapForPermissionsRestoration.size();
								// HashMap iteration order is unspecified, so the restores run in
								// no fixed order.
								for (Iterator<Map.Entry<String, String>> it = mapForPermissionsRestoration.entrySet().iterator(); it.hasNext();)
                                {
								Map.Entry<String,String> pair = it.next();
                                String command="";
								// The target path is quoted only when it holds a space; the backup
								// file path is always quoted.
								if(pair.getValue().contains(" "))
                                                {
                                                                // A trailing separator is doubled so it does not escape the closing quote.
                                                                command="icacls \""+pair.getValue()+(pair.getValue().endsWith(sep)?sep:"")+"\" /restore \""+pair.getKey()+"\" /T /C /Q";
                                                }
								else
								{
								// Paths without spaces are passed unquoted. Example:
								// "D:\\srv\\inst1\\..\\" gives "icacls D:\\srv\\inst1\\..\\
								// /restore \"...\\config_jre.xml\" /T /C /Q".
								command="icacls "+pair.getValue()+" /restore \""+pair.getKey()+"\" /T /C /Q";
								}
								String[] commands ={"cmd","/C",command};
								// callModify uses its last two arguments only in its log line.
								// Here they carry the restore target and the snapshot file.
								callModify(commands,pair.getValue(),pair.getKey());
								i++;
								it.remove(); // avoids a ConcurrentModificationException
								}
								
								// These re-grants go to the admin from the settings map, not the
								// adminUser used at setup. Every flag here is false, and each
								// principal again gets an inheritable pair and a plain pair.
								String path="\""+cfPath+"\" ";
                                String permissions="\""+systemAdminUserDomainName+"\\"+systemAdminUser+"\":(OI)(CI)F /T /Q /C";
								callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,systemAdminUser);
                                permissions="\""+systemAdminUserDomainName+"\\"+systemAdminUser+"\":F /T /Q /C";
								callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,systemAdminUser);
                                permissions="Administrators:(OI)(CI)F /T /Q /C";
								callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
                                permissions="Administrators:F /T /Q /C";
								callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
								
								path="\""+cfPath+sep+".."+sep+"jre\" ";
                                permissions="\""+systemAdminUserDomainName+"\\"+systemAdminUser+"\":(OI)(CI)F /T /Q /C";
								callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,systemAdminUser);
                                permissions="\""+systemAdminUserDomainName+"\\"+systemAdminUser+"\":F /T /Q /C";
								callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,systemAdminUser);
                                permissions="Administrators:(OI)(CI)F /T /Q /C";
								callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
                                permissions="Administrators:F /T /Q /C";
								callModify(getCommand.getCommandForFilePermissions(path,false,permissions),path,"Administrators");
								
								// Compares the number of restore commands run with the entry count
								// saved before the loop removed entries.
								if(i==totalRestorations)
                                                return true;
                                else
                                                return false;                                   
                }
                
                
				/**
				 * The map starts with "status" set to "false". Only after stdout and then stderr
				 * have both been read to the end does it become "true" and gain "input" and
				 * "error", each holding the output lines joined by the platform line separator. On
				 * an IOException only "status" is present, so callers must test it before reading
				 * the other keys.
				 */
				private HashMap<String,String> runCommand(String[] commands)
				{
				HashMap<String,String> returnValue= new HashMap<String,String>();
				returnValue.put("status", "false");
				Runtime rt = Runtime.getRuntime();
				Process proc=null;
				try {
				proc = rt.exec(commands);

				BufferedReader stdInput = new BufferedReader(new InputStreamReader(
				proc.getInputStream()));
				StringBuilder str=new StringBuilder();
				String line = null;
				while ((line = stdInput.readLine()) != null) {
				str.append(line);
				str.append(System.getProperty("line.separator"));
				}					
				BufferedReader stdError = new BufferedReader(new InputStreamReader(
				proc.getErrorStream()));
				StringBuilder strError=new StringBuilder();
				String lineError = null;
				while ((lineError = stdError.readLine()) != null) {
				strError.append(lineError);
				strError.append(System.getProperty("line.separator"));
				}					
				returnValue.put("status", "true");
				returnValue.put("input",str.toString());
				returnValue.put("error", strError.toString());
				} catch (IOException e) {
				e.printStackTrace();
				}
				return returnValue;
				}                                                               
}
