/*
 * Drives the Unix Apache checks and the runtime-account checks through an in-process installer
 * Runner, reading back the variables each step sets. Each test seeds input variables on the shared
 * host, runs steps in order, then asserts the outputs. In the first test, later steps take their
 * inputs from defaults found by earlier steps, so the call order matters. Tests are skipped, not
 * failed, when Debian's apache2 config is absent or the JVM is not root. Account existence is
 * checked through getent.
 */
package com.adobe.ia.action.apache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.adobe.ia.action.apache.linux.ApacheBinValidator;
import com.adobe.ia.action.apache.linux.ApacheWebrootValidator;
import com.adobe.ia.action.apache.linux.Hostname;
import com.adobe.ia.action.apache.linux.WebserverValidator;
import com.adobe.ia.action.coldfusion.ColdFusionRuntimeUserValidator;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.Runner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Unix Apache checks on this machine's Apache (Debian's apache2) and its accounts, run as the
 * installer runs them.
 */
public class ApacheChecksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Runner host = new Runner();

	@Before
	public void setUp() {
		// The proxy is a static field that the Windows lockdown test sets to its own Runner, so it
		// is cleared before each test here.
		IALog.installerProxy = null;
		host.setVariable("$APP_SERVER_INSTANCE$", "cfusion");
		host.setVariable("$USER_MAGIC_FOLDER_2$", tmp.getRoot().getPath());
	}

	/**
	 * Each step runs by class name on the same host, so variables set by one step are visible to
	 * the next. System.out is swapped for a discarded buffer and restored in finally, even when a
	 * step throws.
	 */
	private void run(Class<?>... steps) throws Exception {
		PrintStream out = System.out;
		System.setOut(new PrintStream(new ByteArrayOutputStream()));
		try {
			for (Class<?> step : steps)
				host.run(Arrays.asList(step.getName()), false, true);
		} finally {
			System.setOut(out);
		}
	}

	private String var(String name) {
		return (String) host.getVariable(name);
	}

	private static boolean exists(String database, String name) throws Exception {
		// getent exits with 0 only when the entry exists in that database.
		return new ProcessBuilder("getent", database, name).start().waitFor() == 0;
	}

	@Test
	public void apacheIsFoundFromItsConfDirAndNotFromAnother() throws Exception {
		assumeTrue(new File("/etc/apache2/apache2.conf").isFile());
		// With an empty conf folder, a nonexistent httpd path and a missing webroot, all three
		// checks report false and no default binary path is set.
		host.setVariable("$WEBSERVER_CONF_DIR$", tmp.getRoot().getPath());
		host.setVariable("$APACHE_BIN_FILE_PATH$", "/usr/sbin/httpd");
		host.setVariable("$WEBROOT_PATH$", "/var/www/missing");
		run(WebserverValidator.class, ApacheBinValidator.class, ApacheWebrootValidator.class);
		assertEquals(Arrays.asList("false", "false", "false"), Arrays.asList(var("APACHE_INSTALLED"), var("APACHE_BIN_VALID"), var("APACHE_WEBROOT_VALID")));
		assertNull(var("APACHE_BIN_DEFAULT_PATH"));

		host.setVariable("$WEBSERVER_CONF_DIR$", "/etc/apache2/");
		run(WebserverValidator.class);
		// The detected default is fed back as the input, so this phase validates what the
		// validator itself found, here /usr/sbin/apache2.
		host.setVariable("$APACHE_BIN_FILE_PATH$", var("APACHE_BIN_DEFAULT_PATH"));
		run(ApacheBinValidator.class);
		host.setVariable("$WEBROOT_PATH$", var("APACHE_WEBROOT_DEFAULT_PATH"));
		run(ApacheWebrootValidator.class, Hostname.class);
		assertEquals(Arrays.asList("true", "/usr/sbin/apache2", "true", "true", "false"), Arrays.asList(var("APACHE_INSTALLED"),
				var("APACHE_BIN_DEFAULT_PATH"), var("APACHE_BIN_VALID"), var("APACHE_WEBROOT_VALID"), var("APACHE_HOSTNAME_EMPTY")));
		assertTrue(new File(var("APACHE_WEBROOT_DEFAULT_PATH")).isDirectory());
	}

	@Test
	public void runtimeUsersAreTriedOutAndRemovedAgain() throws Exception {
		// Creating and deleting accounts with useradd and userdel needs root.
		assumeTrue("root".equals(System.getProperty("user.name")));
		host.setVariable("$APACHE_DEFAULT_USERNAME$", "t7tapache");
		host.setVariable("$APACHE_DEFAULT_PASSWORD$", "Apache!pw1");
		host.setVariable("$APACHE_DEFAULT_GROUP$", "t7tapache");
		host.setVariable("$CF_USER_UNAME$", "t7tcf");
		host.setVariable("$CF_USER_GRP$", "t7tcfgrp");
		run(ApacheRuntimeUserValidator.class, ColdFusionRuntimeUserValidator.class);
		assertEquals("true", var("APACHE_USER_OK"));
		assertEquals("true", var("CF_USER_OK"));
		// The trial accounts and group must be gone again after a successful check.
		assertTrue(!exists("passwd", "t7tapache") && !exists("passwd", "t7tcf") && !exists("group", "t7tcfgrp"));

		// Names containing a space are rejected, and no group is left behind.
		host.setVariable("$APACHE_DEFAULT_USERNAME$", "t7t apache");
		host.setVariable("$CF_USER_UNAME$", "t7t cf");
		run(ApacheRuntimeUserValidator.class, ColdFusionRuntimeUserValidator.class);
		assertEquals("false", var("APACHE_USER_OK"));
		assertEquals("false", var("CF_USER_OK"));
		assertTrue(!exists("group", "t7tapache") && !exists("group", "t7tcfgrp"));

		// an account that already exists keeps its password
		assertEquals(0, new ProcessBuilder("useradd", "-M", "t7tkept").start().waitFor());
		try {
			// /etc/shadow is read before the step so that comparing it afterwards shows the
			// existing account's password hash was left unchanged.
			String shadow = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/etc/shadow")), "UTF-8");
			host.setVariable("$CF_USER_UNAME$", "t7tkept");
			host.setVariable("$CF_USER_PWD$", "Cfuser!pw1");
			run(ColdFusionRuntimeUserValidator.class);
			assertEquals("true", var("CF_USER_OK"));
			assertEquals(shadow, new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/etc/shadow")), "UTF-8"));
		} finally {
			// Deletes the account even when an assertion above fails.
			new ProcessBuilder("userdel", "t7tkept").start().waitFor();
		}
	}
}
