/*
 * Static logging facade shared by the installer actions, which store their installer or
 * uninstaller proxy in the public fields before logging. Each log call runs init, which builds a
 * per-instance log file path from installer variables and configures Log4j for it. It then records
 * the message in StaticVars.CURRENT_LOG_MESSAGE. Until the instance name and log folder are both
 * known, messages go to the Log4j status logger. Once initSummaryFile has run, every init
 * redirects to a "_summary" file.
 */
package com.adobe.utils;

import com.adobe.ia.action.StaticVars;
import com.zerog.ia.api.pub.IAProxy;

import java.io.File;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.status.StatusLogger;

public class IALog {
	
	public static Boolean uninstall = false;
	
	public static IAProxy installerProxy = null;
	
	public static IAProxy unInstallerProxy = null;
	
	final static String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
	
	static Logger logger = null;
	
	static String PATTERN = "%d{yyyy-MM-dd HH:mm:ss} %-5p - %m%n";
	
	public static String logFile="";
	
	static boolean initSummary=false;
	
	public static void log(String log){
		init();
		StaticVars.CURRENT_LOG_MESSAGE=log;
		logger.info(log);
	}
	
	public static void info(String log){
		init();
		StaticVars.CURRENT_LOG_MESSAGE=log;
		logger.info(log);
	}
	
	public static void debug(String log){
		init();
		StaticVars.CURRENT_LOG_MESSAGE=log;
		logger.debug(log);
	}
	
	public static void error(String log){
		init();
		StaticVars.CURRENT_LOG_MESSAGE=log;
		logger.error(log);
	}
	
	public static void error(String log,Throwable throwable){
		init();
		StaticVars.CURRENT_LOG_MESSAGE=log;
		logger.error(log,throwable);
	}
	
	public static void warn(String log){
		init();
		StaticVars.CURRENT_LOG_MESSAGE=log;
		logger.warn(log);
	}

	static void init(){
		
		// During uninstall only the uninstaller proxy is set, so it is reused for the variable
		// lookups below.
		if((installerProxy)==null && (unInstallerProxy)!=null){
			installerProxy = unInstallerProxy;
		}
		
		if(initSummary){
			initSummaryFile();
			return;
		}
		
		String instanceName = installerProxy.substitute("$APP_SERVER_INSTANCE$");
		
		instanceName =instanceName.trim();
		
	    // With no instance name there is no file path, so the status logger is used and init tries
	    // again on the next call.
	    if((instanceName)==null||instanceName.isEmpty()){
	    	if(logger==null) logger = StatusLogger.getLogger();
	    	return;
	    }
		
		String cfPath = installerProxy.substitute("$USER_MAGIC_FOLDER_2$");
		
		if((cfPath)==null||cfPath.isEmpty()){
	    	if(logger==null) logger = StatusLogger.getLogger();
	    	return;
		}
		
		// Folder /opt/cf, instance cfusion and load-time seconds 12345 give
		// /opt/cf/Logs/ServerLockdown_cfusion_12345.log. timeStamp is fixed at class load, so the
		// name stays the same across calls.
		logFile=cfPath+File.separator+"Logs"+File.separator+"ServerLockdown_"+instanceName+"_"+timeStamp+".log";
				
		// An existing file is taken to mean the logger is already configured, so later calls skip
		// rebuilding it. A run that has no logger yet appends to it.
		if(logger!=null && new File(logFile).exists()){
			return;
		}
		
		createLogger(logFile);
		logger = LogManager.getLogger( IALog.class.getName());
	 
	}
		
	/**
	 * Sets initSummary before anything else, so every later init call comes straight back here and
	 * logging stays in summary mode.
	 */
	public static void initSummaryFile(){
		
		initSummary=true;
		
		String instanceName = installerProxy.substitute("$APP_SERVER_INSTANCE$");
		
		instanceName =instanceName.trim();
		
	    if((instanceName)==null||instanceName.isEmpty()){
	    	if(logger==null) logger = StatusLogger.getLogger();
	    	return;
	    }
		
	    // The check adds the suffix only once. For example, ServerLockdown_cfusion_12345.log
	    // becomes ServerLockdown_cfusion_summary_12345.log.
	    if(!(logFile.contains("_summary"))){
	    	logFile=logFile.replace("ServerLockdown_"+instanceName,"ServerLockdown_"+instanceName+"_summary");
	    }

		createLogger(logFile);
		logger = LogManager.getLogger( IALog.class.getName());
	}
	
	public static void createLogger(String fileName){
		
		ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
		
		builder.setStatusLevel( Level.ERROR);
		builder.setConfigurationName("LockdownLogBuilder");
		LayoutComponentBuilder layoutBuilder = builder.newLayout("PatternLayout").addAttribute("pattern",PATTERN);
		AppenderComponentBuilder appenderBuilder = builder.newAppender("file", "File").addAttribute("fileName", fileName).add(layoutBuilder);
		builder.add( appenderBuilder );
		
		// This logger is named after the file path, while IALog asks for a logger named after its
		// class. IALog's messages therefore reach the file through the root logger at DEBUG.
		builder.add(builder.newLogger(fileName, isDebugMode() ? Level.ALL:Level.DEBUG )
			     .add(builder.newAppenderRef("file")).addAttribute( "additivity", false));
		
		builder.add(builder.newRootLogger( Level.DEBUG ).add(builder.newAppenderRef("file")));
		
		// In summary mode the running context is reconfigured in place so output moves to the
		// summary file; the first setup goes through Configurator.initialize.
		if(initSummary)
			LoggerContext.getContext(false).reconfigure(builder.build());
		else
			Configurator.initialize(builder.build());
		
	}
	
	/**
	 * The LOCKDOWN_DEBUG environment variable equal to "1" (any case) is checked first, then the
	 * installer variable $LOCKDOWN_DEBUG$ equal to "1".
	 */
	public static boolean isDebugMode(){
		if(System.getenv("LOCKDOWN_DEBUG") !=null && System.getenv("LOCKDOWN_DEBUG").equalsIgnoreCase("1") ){
			return true;
		}
		else if(installerProxy !=null && installerProxy.substitute("$LOCKDOWN_DEBUG$") !=null && installerProxy.substitute("$LOCKDOWN_DEBUG$").equals("1")){
			return true;
		}
		return false;

	}
	
	
	
}
