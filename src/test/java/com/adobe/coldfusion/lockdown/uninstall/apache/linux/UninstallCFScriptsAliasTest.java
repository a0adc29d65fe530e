/*
 * Tests UninstallCFScriptsAlias against what ConfigureCFScriptsAlias does on Linux. The first test
 * runs the configure step on a temporary CF tree, which changes the root's mode and adds a Context
 * to server.xml. It then checks that the uninstall removes the Context and leaves the mode alone.
 * The second test uses a JDK HttpServer as the admin endpoint, records the body of each
 * setAdminSettings request and replies with a WDDX Success packet. That lets it check what
 * revertCFScriptsSource posts, and that it skips the call when the saved source is "none".
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.linux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.coldfusion.lockdown.apache.core.ConfigureCFScriptsAlias;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.utils.IALog;
import com.sun.net.httpserver.HttpServer;
import com.zerog.ia.api.pub.Runner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UninstallCFScriptsAliasTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String home;

	@Before
	public void setUp() throws Exception {
		Runner host = new Runner();
		host.setVariable("$APP_SERVER_INSTANCE$", "cfusion");
		host.setVariable("$USER_MAGIC_FOLDER_2$", tmp.getRoot().getPath());
		IALog.installerProxy = host;
		home = tmp.newFolder("home").getPath();
	}

	/**
	 * Returns the POSIX mode as a nine-character string such as rwxr-x---, so modes can be
	 * compared as text.
	 */
	private static String mode(Path path) throws Exception {
		return PosixFilePermissions.toString(Files.getPosixFilePermissions(path));
	}

	/**
	 * The lockdown changes the modes and adds the server.xml Context, then stops at the admin call
	 * (nothing listens on the port); the uninstall takes the Context out and leaves the modes the
	 * CF directory restore, run before it, gave.
	 */
	@Test
	public void removesTheContextAndKeepsTheRestoredModes() throws Exception {
		Path cfPath = tmp.newFolder("cfusion").toPath();
		Path wwwroot = Files.createDirectories(cfPath.resolve("wwwroot"));
		Path cfScripts = Files.createDirectories(wwwroot.resolve("cf_scripts").resolve("scripts"));
		Path serverXml = Files.createDirectories(cfPath.resolve("runtime").resolve("conf")).resolve("server.xml");
		Files.write(serverXml, "<Server><Service><Engine><Host name=\"localhost\"/></Engine></Service></Server>"
				.getBytes(StandardCharsets.UTF_8));
		// A known starting mode of rwxr-xr-x, so the rwx--x--- seen after configuring can only
		// come from the lockdown.
		Files.setPosixFilePermissions(cfPath, PosixFilePermissions.fromString("rwxr-xr-x"));
		// The group is taken from the directory itself, so the test does not depend on a
		// particular group existing on the machine.
		String group = Files.readAttributes(cfPath, PosixFileAttributes.class).group().getName();
		String freePort;
		// Binding port 0 yields a free port, which is closed again, so the lockdown's admin call
		// finds nothing listening there.
		try (ServerSocket socket = new ServerSocket(0)) {
			freePort = String.valueOf(socket.getLocalPort());
		}

		new ConfigureCFScriptsAlias(home).configureCfScriptsAlias(cfPath.toString(), tmp.newFolder("conf").getPath(),
				group, "/cfs/", "admin", "secret", freePort, new Stack<State>());
		assertEquals("rwx--x---", mode(cfPath));
		assertTrue(new String(Files.readAllBytes(serverXml), StandardCharsets.UTF_8).contains("<Context"));

		// Stands in for the CF directory restore that runs before this uninstall, using a mode
		// that differs from both earlier ones so any change by the uninstall would show.
		Files.setPosixFilePermissions(cfPath, PosixFilePermissions.fromString("rwxr-x---"));
		assertTrue(new UninstallCFScriptsAlias(home).restoreCFScriptsAliasChanges(cfPath.toString()));
		assertEquals("rwxr-x---", mode(cfPath));
		assertFalse(new String(Files.readAllBytes(serverXml), StandardCharsets.UTF_8).contains("<Context"));
	}

	@Test
	public void revertSendsTheOldSourceToTheAdminServiceUnlessNoneWasSaved() throws Exception {
		final List<String> sets = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The handler reads the whole request body byte by byte, keeps it only for
		// setAdminSettings calls, and always replies 200 with a WDDX packet holding Success.
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			for (int b; (b = in.read()) != -1;) {
				body.write(b);
			}
			if (exchange.getRequestURI().getQuery().contains("setAdminSettings")) {
				sets.add(body.toString("UTF-8"));
			}
			byte[] reply = "<wddxPacket version='1.0'><header/><data><string>Success</string></data></wddxPacket>"
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		try {
			String port = String.valueOf(server.getAddress().getPort());
			UninstallCFScriptsAlias uninstall = new UninstallCFScriptsAlias(home);

			assertTrue(uninstall.revertCFScriptsSource("admin", "secret", port, "/cf_scripts/scripts/"));
			assertEquals(1, sets.size());
			assertTrue(sets.get(0), sets.get(0).startsWith("username=admin&password=secret&"));
			// The form is URL-encoded, so /cf_scripts/scripts/ arrives as
			// %2Fcf_scripts%2Fscripts%2F in settingvalue, right after
			// settingtocall=CFFormScriptSrc.
			assertTrue(sets.get(0), sets.get(0).endsWith("settingtocall=CFFormScriptSrc&settingvalue=%2Fcf_scripts%2Fscripts%2F"));

			// With "none" as the saved source the method returns false and posts nothing, so the
			// count stays at 1.
			assertFalse(uninstall.revertCFScriptsSource("admin", "secret", port, "none"));
			assertEquals(1, sets.size());
		} finally {
			// stop(0) releases the port at once, even when an assertion above failed.
			server.stop(0);
		}
	}
}
