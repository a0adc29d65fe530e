/*
 * Runs prerequisite and admin-check steps against a running copy of the CF home, and calls the
 * admin-settings, cf_scripts alias and Windows Apache rollback classes directly. setUp copies the
 * home, takes three free ephemeral ports and rewrites server.xml's "8500", "8007" and "8018"
 * values to them, then sets the Runner's variables. Each test that needs the server starts it with
 * coldfusion("start") and tearDown always stops it. Steps run in the given order on one Runner, so
 * later steps see earlier results.
 */
package com.adobe.ia.action.coldfusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.coldfusion.lockdown.apache.core.ConfigureCFScriptsAlias;
import com.adobe.coldfusion.lockdown.apache.windows.RollbackWindowsApache;
import com.adobe.coldfusion.lockdown.core.CFAdminSettings;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.ia.action.prerequisites.ColdFusionVersion;
import com.adobe.ia.action.prerequisites.DefaultValues;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.Runner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Stack;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The prerequisites and admin checks on a copy of the stand-in CF home (stubs/cfhome) moved to free
 * ports, run as the installer runs them, and the Windows Apache rollback of the cf_scripts alias
 * against its admin.
 */
public class ColdFusionChecksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Runner host = new Runner();

	private File cfRoot;

	private int adminPort, shutdownPort;

	/**
	 * Output goes to a fresh temp file so the child never blocks on a full pipe; the exit code is
	 * returned.
	 */
	private int exec(String... command) throws Exception {
		return new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(File.createTempFile("exec", ".out", tmp.getRoot())).start().waitFor();
	}

	private void coldfusion(String command) throws Exception {
		exec(new File(cfRoot, "cfusion/bin/coldfusion").getPath(), command);
	}

	/**
	 * The uninstall flag is passed straight to Runner.run.
	 */
	private void run(boolean uninstall, String... classes) throws Exception {
		PrintStream out = System.out;
		System.setOut(new PrintStream(new ByteArrayOutputStream()));
		try {
			host.run(Arrays.asList(classes), uninstall, true);
		} finally {
			System.setOut(out);
		}
	}

	private String var(String name) {
		// String.valueOf turns an unset variable into "null" rather than throwing.
		return String.valueOf(host.getVariable(name));
	}

	@Before
	public void setUp() throws Exception {
		cfRoot = new File(tmp.getRoot(), "cf");
		assertEquals(0, exec("cp", "-a", "stubs/cfhome", cfRoot.getPath()));
		int ajpPort;
		// All three sockets are open at once so the ports differ; closing them at the end of the
		// try frees the ports for the server.
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0); ServerSocket c = new ServerSocket(0)) {
			adminPort = a.getLocalPort();
			shutdownPort = b.getLocalPort();
			ajpPort = c.getLocalPort();
		}
		Path serverXml = Paths.get(cfRoot.getPath(), "cfusion", "runtime", "conf", "server.xml");
		// Only quoted values are replaced, e.g. port="8500" becomes port="<adminPort>".
		String xml = new String(Files.readAllBytes(serverXml), "UTF-8").replace("\"8500\"", "\"" + adminPort + "\"")
				.replace("\"8007\"", "\"" + shutdownPort + "\"").replace("\"8018\"", "\"" + ajpPort + "\"");
		Files.write(serverXml, xml.getBytes("UTF-8"));
		IALog.installerProxy = null;
		host.setVariable("$USER_MAGIC_FOLDER_1$", cfRoot.getPath());
		host.setVariable("$USER_MAGIC_FOLDER_2$", cfRoot.getPath() + "/lockdown/cfusion");
		host.setVariable("$APP_SERVER_INSTANCE$", "cfusion");
		host.setVariable("$CF_ADMIN_PORT$", String.valueOf(adminPort));
		host.setVariable("$CF_ADMIN_USERNAME$", "admin");
		host.setVariable("$CF_ADMIN_PASSWORD$", "Admin123");
	}

	@After
	public void tearDown() throws Exception {
		coldfusion("stop");
	}

	@Test
	public void adminAndPortChecksPassOnTheRunningServerAndFailOnMistakes() throws Exception {
		coldfusion("start");
		run(false, DefaultValues.class.getName(), AdminPortValidator.class.getName(), AdminCredsValidator.class.getName());
		// Offers the default shutdown port found by DefaultValues as the new one; the check
		// reports it not busy.
		host.setVariable("$SHUTDOWN_PORT_NEW$", var("DEFAULT_SHUTDOWN_PORT"));
		run(false, ShutdownPortValidator.class.getName());
		assertEquals(Arrays.asList(String.valueOf(adminPort), "true", "true", "true", "true", "false"),
				Arrays.asList(var("DEFAULT_ADMIN_PORT"), var("IS_COLDFUSION_RUNNING"), var("IS_PROD_PROFILE"),
						var("ADMIN_PORT_OPEN"), var("ADMIN_CREDENTIALS_OK"), var("SHUTDOWN_PORT_BUSY")));

		host.setVariable("$CF_ADMIN_PASSWORD$", "Wrong123");
		// The server's real shutdown port, which it holds while running, must be reported busy.
		host.setVariable("$SHUTDOWN_PORT_NEW$", String.valueOf(shutdownPort));
		run(true, AdminCredsValidator.class.getName());
		run(false, ShutdownPortValidator.class.getName());
		assertEquals("false", var("ADMIN_CREDENTIALS_OK"));
		assertEquals("true", var("SHUTDOWN_PORT_BUSY"));

		coldfusion("stop");
		// With the server stopped, both the running check and the port check must report false.
		run(false, DefaultValues.class.getName(), AdminPortValidator.class.getName());
		assertEquals("false", var("IS_COLDFUSION_RUNNING"));
		assertEquals("false", var("ADMIN_PORT_OPEN"));
	}

	@Test
	public void instancesAlreadyLockedDownAreLeftOutAndTheVersionIsChecked() throws Exception {
		// A lockdownWebsites.xml naming cfusion marks that instance as already locked down, so it
		// is left out.
		Files.write(Files.createDirectories(Paths.get(cfRoot.getPath(), "lockdown")).resolve("lockdownWebsites.xml"),
				"<servers><server><instancename>cfusion</instancename></server></servers>".getBytes("UTF-8"));
		run(false, ColdFusionInstances.class.getName(), ColdFusionVersion.class.getName());
		assertEquals("None", var("CF_INSTANCES"));
		assertEquals("true", var("NO_INSTANCE_QUIT_INSTALLER"));
		// With the CF root as the first folder the version check yields "0"; pointed at the
		// cfusion folder below it yields "1".
		assertEquals("0", var("CF_VERSION_OK"));

		Path instances = Paths.get(cfRoot.getPath(), "config", "instances.xml");
		// Adds a second instance, inst2, to instances.xml; only it is offered, while cfusion moves
		// to the locked list.
		Files.write(instances, new String(Files.readAllBytes(instances), "UTF-8")
				.replace("</servers>", "<server><name>inst2</name></server></servers>").getBytes("UTF-8"));
		run(false, ColdFusionInstances.class.getName());
		assertEquals("[inst2]", var("CF_INSTANCES"));
		assertEquals("[cfusion]", var("CF_LOCKED_INSTANCES"));

		host.setVariable("$USER_MAGIC_FOLDER_1$", cfRoot.getPath() + "/cfusion");
		run(false, ColdFusionVersion.class.getName());
		assertEquals("1", var("CF_VERSION_OK"));
	}

	/** Settings the admin service refuses (a wrong password) fail the step: nothing is pushed for a rollback. */
	@Test
	public void adminSettingsTheServiceRefusesFailTheStep() throws Exception {
		coldfusion("start");
		IALog.installerProxy = host;
		Path home = Files.createDirectories(Paths.get(cfRoot.getPath(), "lockdown", "cfusion"));
		Stack<State> state = new Stack<State>();
		// A wrong password makes the call return false before any State is pushed.
		assertFalse(new CFAdminSettings(home.toString()).changeRequiredAdminSettings("admin", "Wrong123",
				String.valueOf(adminPort), cfRoot + "/cfusion", "Linux", state));
		assertTrue(state.isEmpty());
	}

	/** The rollback sets the admin's scripts source back to the one the alias step saved, not to its alias. */
	@Test
	public void theWindowsApacheRollbackSetsTheSavedScriptsSourceBack() throws Exception {
		coldfusion("start");
		IALog.installerProxy = host;
		Path home = Files.createDirectories(Paths.get(cfRoot.getPath(), "lockdown", "cfusion"));
		String cfPath = cfRoot + "/cfusion";
		// Writes the oldconfig.xml with the CF path into the lockdown home before the alias step
		// runs.
		Files.write(home.resolve("oldconfig.xml"), ("cfpath=" + cfPath + "\n").getBytes("UTF-8"));
		Stack<State> state = new Stack<State>();
		// The alias step records its work on the State stack and sets the admin's scripts source
		// to the new alias.
		assertTrue(new ConfigureCFScriptsAlias(home.toString()).configureCFScriptsAlias("/cfscripts_ld/", cfPath,
				tmp.newFolder("conf").getPath(), "admin", "Admin123", String.valueOf(adminPort), state));
		Path settings = Paths.get(cfPath, "lib", "neo-runtime.xml");
		assertTrue(new String(Files.readAllBytes(settings), "UTF-8").contains("<string>/cfscripts_ld/</string>"));

		HashMap<String, String> answers = new HashMap<String, String>();
		answers.put("adminUsername", "admin");
		answers.put("adminPassword", "Admin123");
		answers.put("adminPort", String.valueOf(adminPort));
		// The same stack the alias step filled is handed to the rollback, with the admin
		// credentials and port under these keys.
		new RollbackWindowsApache(home.toString()).rollBackChanges(state, answers);
		assertTrue(new String(Files.readAllBytes(settings), "UTF-8").contains("<string>/cf_scripts/scripts/</string>"));
		// The rollback also leaves no Context element in server.xml.
		assertFalse(new String(Files.readAllBytes(Paths.get(cfPath, "runtime", "conf", "server.xml")), "UTF-8").contains("Context"));
	}
}
