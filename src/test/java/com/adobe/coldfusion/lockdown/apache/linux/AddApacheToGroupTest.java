/*
 * Runs AddApacheToGroup against a temporary httpd.conf and a stub control script. Lockdown must
 * return true, push its state, and rewrite the User and Group directives, and removal must then
 * restore the file exactly. The installer host is a static proxy shared across tests, so setUp
 * replaces it before each one.
 */
package com.adobe.coldfusion.lockdown.apache.linux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.Runner;

import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;
import java.util.Stack;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AddApacheToGroupTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * IALog.installerProxy is a static field, so each test replaces it with a fresh Runner that
	 * carries the instance name and has the magic folder pointing at this test's temporary root.
	 */
	@Before
	public void setUp() {
		Runner host = new Runner();
		host.setVariable("$APP_SERVER_INSTANCE$", "cfusion");
		host.setVariable("$USER_MAGIC_FOLDER_2$", tmp.getRoot().getPath());
		IALog.installerProxy = host;
	}

	/**
	 * The user and groups do not exist, so the group commands change nothing on the machine; the
	 * control script stands in for apachectl.
	 */
	@Test
	public void lockdownSwitchesTheApacheUserAndRollbackPutsItBack() throws Exception {
		String conf = "ServerRoot \"/etc/httpd\"\nUser apache\nGroup apache\nListen 80\n";
		Path confFile = tmp.newFolder("conf").toPath().resolve("httpd.conf");
		Files.write(confFile, conf.getBytes(StandardCharsets.UTF_8));
		Path apachectl = tmp.newFile("apachectl").toPath();
		// The script only exits 0, so every invocation of it succeeds; owner-only rwx permissions
		// make it executable.
		Files.write(apachectl, "#!/bin/sh\nexit 0\n".getBytes(StandardCharsets.UTF_8));
		Files.setPosixFilePermissions(apachectl, PosixFilePermissions.fromString("rwx------"));
		String home = tmp.newFolder("home").getPath();
		// The file is written with Properties.store in spite of its .xml name, so it holds
		// key=value lines, not XML.
		Properties saved = new Properties();
		saved.put("webserverscriptpath", apachectl.toString());
		saved.put("webserverconffile", confFile.toString());
		try (FileWriter writer = new FileWriter(home + "/oldconfig.xml")) {
			saved.store(writer, null);
		}
		Stack<State> state = new Stack<State>();

		// The call must return true and leave State.addApacheToGroup on top of the stack.
		assertTrue(new AddApacheToGroup(home).addApacheToGroup("ld_nosuchuser", "ld_nosuchgroup", "ld_nosuchcfgroup",
				apachectl.toString(), "/usr/sbin/httpd", confFile.toString(), state));
		assertEquals(State.addApacheToGroup, state.peek());
		String locked = new String(Files.readAllBytes(confFile), StandardCharsets.UTF_8);
		// Matching with the surrounding newlines checks that the two directives became whole,
		// consecutive lines between the ServerRoot and Listen lines.
		assertTrue(locked, locked.contains("\nUser ld_nosuchuser\nGroup ld_nosuchgroup\n"));

		// false here: gpasswd -d complains about the missing user
		new AddApacheToGroup(home).removeApacheFromGroup();
		// Comparing with the original string checks that the whole file came back byte for byte,
		// not just the two directive lines.
		assertEquals(conf, new String(Files.readAllBytes(confFile), StandardCharsets.UTF_8));
	}
}
