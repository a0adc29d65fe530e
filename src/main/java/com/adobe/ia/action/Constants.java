/*
 * Holds the localized UI strings used by the lockdown installer panels. Each constant is fetched
 * from Messages once, when the class is first initialized, under a key of the form
 * LockdownInstaller.N. Because they are static finals, a later change of locale does not refresh
 * them.
 */
package com.adobe.ia.action;

/**
 * 
 * Holds the localized strings looked up through Messages.
 *
 */
public class Constants {

	public static final String SERVER_CONFIG_HEADING = Messages.getString("LockdownInstaller.0");

	public static final String CF_CONFIG = Messages.getString("LockdownInstaller.1");

	public static final String AVAILABLE_INSTANCES = Messages.getString("LockdownInstaller.2");

	public static final String LOCKDOWN_INSTANCES = Messages.getString("LockdownInstaller.3");

	public static final String CHOOSE_TO_LOCKDOWN = Messages.getString("LockdownInstaller.4");

	public static final String CHOOSE_WEBSITE_TO_LOCKDOWN = Messages.getString("LockdownInstaller.5");
	
	/**
	 * Title of the website selection panel, whose starting prompt is CHOOSE_WEBSITE_TO_LOCKDOWN.
	 */
	public static final String IIS_PANEL_TITLE = Messages.getString("LockdownInstaller.6");
	
	/**
	 * Replaces the website panel's prompt text once at least one website is listed.
	 */
	public static final String CHOOSE_WEBSITE_TO_LOCKDOWN2 = Messages.getString("LockdownInstaller.7");

	/**
	 * The application pool panel uses this as both prompt and title; APP_POOL_DETAILS then
	 * replaces GeneralTitle.
	 */
	public static final String APP_POOL_MESSAGE = Messages.getString("LockdownInstaller.8");

	public static final String APP_POOL_DETAILS = Messages.getString("LockdownInstaller.9");

	public static final String APP_POOL_NAME = Messages.getString("LockdownInstaller.10");

	public static final String APP_POOL_TEXTBOX = Messages.getString("LockdownInstaller.11");

	/**
	 * The webroot panel's prompt, paired with WEBSERVER_WEBROOT as its GeneralTitle and
	 * WEBROOT_TEXTBOX as its final prompt text.
	 */
	public static final String WEBROOT_MESSAGE = Messages.getString("LockdownInstaller.12");

	public static final String WEBSERVER_WEBROOT = Messages.getString("LockdownInstaller.13");

	public static final String WEBROOT_FOR = Messages.getString("LockdownInstaller.14");

	public static final String WEBROOT_TEXTBOX = Messages.getString("LockdownInstaller.15");

	public static final String CHOOSE_WEBROOT_FOR = Messages.getString("LockdownInstaller.16");

	public static final String AVAILABLE_WEBSITES = Messages.getString("LockdownInstaller.17");

	public static final String DOMAIN_LOC = Messages.getString("LockdownInstaller.18");

	public static final String GROUP_LOC = Messages.getString("LockdownInstaller.19");

	public static final String FILE_UPLOAD_LOC = Messages.getString("LockdownInstaller.20");

	public static final String DEFAULT_LOC = Messages.getString("LockdownInstaller.21");

	public static final String OPTIONAL = Messages.getString("LockdownInstaller.22");
	
	public static final String PASSED_TEST_CASES = Messages.getString("LockdownInstaller.23");
	
	public static final String FAILED_TEST_CASES = Messages.getString("LockdownInstaller.24");


}
