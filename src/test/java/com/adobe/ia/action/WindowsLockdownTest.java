package com.adobe.ia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.adobe.coldfusion.lockdown.core.win.LockDownColdFusion;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.Runner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The IIS lockdown of stubs/vars/iis-lockdown.properties (silent), its uninstall, and the Windows
 * Apache lockdown, run as the installer runs them on a stand-in Windows machine laid by
 * stubs/windows/lay-machine.sh. The runner is a separate JVM, as the Windows code finds appcmd.exe
 * through WINDIR and the other programs through PATH.
 */
public class WindowsLockdownTest {

	private static final String ACTION = "com.adobe.ia.action.";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File machine, cf;

	/** Variables a test sets over the sample's. */
	private Properties given = new Properties();

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toString("UTF-8");
	}

	private static boolean free(int port) {
		try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the command in the given folder (null: the current one) on the stand-in machine. */
	private String run(File directory, List<String> command) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(command).directory(directory).redirectErrorStream(true);
		String windir = new File(machine, "WINDOWS").getPath();
		builder.environment().put("WINDIR", windir);
		builder.environment().put("PATH", windir + "/system32:" + System.getenv("PATH"));
		Process process = builder.start();
		String output = read(process.getInputStream());
		process.waitFor();
		return output;
	}

	private String runner(File directory, boolean uninstall, File vars, File out, String... classes) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "com.zerog.ia.api.pub.Runner", uninstall ? "-u" : "-s", "-f", vars.getPath(),
				"-o", out.getPath()));
		for (String name : classes)
			command.add(ACTION + name);
		return run(directory, command);
	}

	private String file(File folder, String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(folder.getPath(), path)), "UTF-8");
	}

	private String iis() throws Exception {
		return file(machine, "WINDOWS/system32/inetsrv/config/applicationHost.config");
	}

	/** The lockdown log (not the summary) of the laid CF root. */
	private String log() throws Exception {
		File logs = new File(cf, "lockdown/cfusion/Logs");
		return file(logs, logs.list((d, n) -> !n.contains("summary"))[0]);
	}

	@After
	public void tearDown() throws Exception {
		if (cf != null)
			run(null, Arrays.asList(cf + "/cfusion/bin/coldfusion", "stop"));
	}

	/**
	 * Lays a machine (admin port 8720, shutdown port 8227) and writes the sample variables file with
	 * its paths, admin port 8720, no update, the given new shutdown port and, unless null, the given
	 * admin password.
	 */
	private File lay(String sample, String shutdownPort, String adminPassword) throws Exception {
		assumeTrue(new File("/usr/bin/python3").canExecute() && free(8720) && free(8227) && free(8228));
		machine = new File(tmp.getRoot(), "machine");
		cf = new File(tmp.getRoot(), "cf");
		String laid = run(null, Arrays.asList("stubs/windows/lay-machine.sh", machine.getPath(), cf.getPath(), "8720", "8227"));
		assertTrue(laid, laid.contains("Application Server service was started successfully"));

		Properties vars = new Properties();
		try (InputStream in = new FileInputStream(sample)) {
			vars.load(in);
		}
		for (String key : vars.stringPropertyNames())
			vars.setProperty(key, vars.getProperty(key).replace("/opt/cfw", cf.getPath()).replace("/opt/win", machine.getPath()));
		vars.setProperty("CF_ADMIN_PORT", "8720");
		vars.setProperty("SHUTDOWN_PORT_NEW", shutdownPort);
		vars.setProperty("UPDATE_CF_TRUE", "0");
		if (adminPassword != null)
			vars.setProperty("CF_ADMIN_PASSWORD", adminPassword);
		vars.putAll(given);
		File in = tmp.newFile("in.properties");
		try (OutputStream s = new FileOutputStream(in)) {
			vars.store(s, null);
		}
		return in;
	}

	private String lockdown(String shutdownPort, String adminPassword, File out) throws Exception {
		File in = lay("stubs/vars/iis-lockdown.properties", shutdownPort, adminPassword);
		return runner(null, false, in, out, "coldfusion.ColdFusionInstances", "InstallDirs", "iis.WebserverValidator",
				"UpdateInput", "coldfusion.SilentVariables", "coldfusion.ColdFusionLockdownInput", "iis.LockdownIISInstaller",
				"coldfusion.LockdownColdFusion", "iis.WebsiteVars", "iis.LockdownXmlPostInstall", "PostInstallAction");
	}

	/**
	 * The last CF step fails (the new shutdown port is the admin port): every step is rolled back,
	 * Intranet's pool too. The account's password is longer than 14 characters, which net asks about.
	 */
	@Test(timeout = 120000)
	public void aFailedShutdownPortStepRollsBackTheLockdown() throws Exception {
		given.setProperty("CF_USER_PWD", "Lockd0wn#2024-longer");
		given.setProperty("SILENT_APP_POOL_IIS_WEBSITES", "DefaultAppPool,CFPool");
		String install = lockdown("8720", null, tmp.newFile("out.properties"));
		assertTrue(install, install.contains("QUIT_CUSTOM_CODE_FAILED=true"));
		String log = log();
		assertTrue(log, log.contains("Rolling back: changeShutdownPort") && log.contains("Rolling back: createUser")
				&& log.contains("Rolling back: removeISAPIFilters"));
		String serverXml = file(cf, "cfusion/runtime/conf/server.xml");
		assertTrue(serverXml, serverXml.contains("port=\"8227\""));
		assertFalse(file(machine, "WINDOWS/system32/config/windows.json").contains("\"cfuser\""));
		assertFalse(iis().contains("CFPool"));
	}

	/** A command that fills its error pipe before it ends its output does not stall the lockdown. */
	@Test(timeout = 60000)
	public void commandsThatWriteMuchToTheirErrorStreamReturn() throws Exception {
		Runner host = new Runner();
		host.setVariable("$APP_SERVER_INSTANCE$", "cfusion");
		host.setVariable("$USER_MAGIC_FOLDER_2$", tmp.getRoot().getPath());
		IALog.installerProxy = host;
		LockDownColdFusion lockdown = new LockDownColdFusion(tmp.getRoot().getPath());
		String[] command = { "/bin/sh", "-c", "i=0; while [ $i -lt 2000 ]; do echo 'Access is denied to a file in the tree.' >&2; i=$((i+1)); done; echo done" };
		assertTrue(lockdown.runCommand(command));
		assertEquals("done" + System.lineSeparator(), lockdown.runCommandWithReturnValue(command));
	}

	/** The Administrator refuses the new cf_scripts source: the rollback removes the sites' new alias. */
	@Test
	public void aRefusedScriptsSourceRollsBackTheNewVirtualDirectories() throws Exception {
		String install = lockdown("8228", "Admin123x", tmp.newFile("out.properties"));
		assertTrue(install, install.contains("QUIT_CUSTOM_CODE_FAILED=true"));
		String log = log();
		assertTrue(log, log.contains("Rolling back: addVDIRToIIS") && log.contains("Successfully removed the new cf_scripts virtual directories."));
		assertFalse(iis().contains("cf_scripts_"));
	}

	@Test
	public void uninstallPutsBackWhatTheLockdownChangedInIIS() throws Exception {
		File out = tmp.newFile("out.properties");
		given.setProperty("SILENT_APP_POOL_IIS_WEBSITES", "DefaultAppPool,CFPool");
		String install = lockdown("8228", null, out);
		assertTrue(install, install.contains("QUIT_CUSTOM_CODE_FAILED=false") && !install.contains("LOCKDOWN_SUCCESSFUL"));
		String locked = iis();
		assertTrue(locked, locked.contains("<add sequence=\"/CFIDE\" />") && locked.contains("allowed=\"false\"")
				&& locked.contains("identityType=\"ApplicationPoolIdentity\"") && !locked.contains("ASP.Net_4.0_64bit"));

		Properties answers = new Properties();
		try (InputStream s = new FileInputStream("stubs/vars/iis-uninstall.properties")) {
			answers.load(s);
		}
		answers.setProperty("CF_ADMIN_PORT", "8720");
		try (OutputStream s = new FileOutputStream(out, true)) {
			answers.store(s, null);
		}
		runner(null, true, out, tmp.newFile("after.properties"), "iis.WebsiteVars", "iis.UninstallInput", "iis.Uninstaller");
		String after = iis();
		// put back: the server's sections, and no site keeps its own request filtering
		assertTrue(after, after.contains("<anonymousAuthentication enabled=\"false\" userName=\"IUSR\" />")
				&& after.contains("managedRuntimeVersion=\"v4.0\"") && after.contains("identityType=\"NetworkService\"")
				&& after.contains("name=\"ASP.Net_4.0_64bit\"") && after.contains("name=\"ASP.Net_4.0_32bit\""));
		assertFalse(after, after.contains("/CFIDE") || after.contains("allowed=\"false\"") || after.contains("cf_scripts_") || after.contains("CFPool"));
		assertEquals(after.indexOf("<requestFiltering>"), after.lastIndexOf("<requestFiltering>"));
		assertTrue(after, after.contains("path=\"/cf_scripts\" physicalPath=\"" + cf + "/cfusion/wwwroot/cf_scripts/scripts\""));
	}

	/**
	 * The Windows Apache lockdown, run in the folder holding the link named as the code spells the
	 * CF path, stops here at the cf_scripts alias step (server.xml by a backslash path) after ten
	 * steps, and the rollback puts back the users, the Apache service's account and the admin settings.
	 */
	@Test
	public void windowsApacheRollbackPutsBackUsersServiceAccountAndAdminSettings() throws Exception {
		File in = lay("stubs/vars/win-apache-lockdown.properties", "8228", null);
		String settings = file(cf, "cfusion/lib/neo-runtime.xml");
		String install = runner(new File(machine, "run"), false, in, tmp.newFile("out.properties"),
				"coldfusion.ColdFusionInstances", "InstallDirs", "apache.win.WebserverValidator", "UpdateInput",
				"apache.linux.ApacheLinuxInput", "apache.win.LockdownApache");
		assertTrue(install, install.contains("LOCKDOWN_SUCCESSFUL=0"));
		String log = log();
		assertTrue(log, log.contains("Rolling back: changeServiceLogonUsersForApache")
				&& log.contains("Rolling back: changeApacheFileSystemPermissions") && log.contains("Rolling back: createUser"));
		String state = file(machine, "WINDOWS/system32/config/windows.json");
		assertFalse(state, state.contains("\"cfuser\"") || state.contains("\"apacheuser\""));
		assertTrue(state, state.matches("(?s).*\"Apache2\\.4\": \\{[^}]*\"startName\": \"WIN-STANDIN\\\\\\\\Administrator\".*"));
		assertEquals(settings, file(cf, "cfusion/lib/neo-runtime.xml"));
	}
}
