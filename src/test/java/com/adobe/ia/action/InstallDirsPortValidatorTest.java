/*
 * Runs two installer actions through the Runner the way the installer does. InstallDirs must
 * create the backup folder under the lockdown home. PortValidator reads PORT_TO_CHECK and prints
 * true for a port it rejects and false for one it accepts. run captures System.out around each
 * call and requires the runner to return 0.
 */
package com.adobe.ia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.Runner;

public class InstallDirsPortValidatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Swaps System.out for a buffer while the runner runs and restores it in finally, so a failing
	 * action cannot leave output redirected.
	 */
	private String run(Runner host, String... classes) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			assertEquals(0, host.run(Arrays.asList(classes), false, true));
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void installDirsCreatesTheLockdownFolders() throws Exception {
		Runner host = new Runner();
		File home = new File(tmp.getRoot(), "lockdown/cfusion");
		host.setVariable("$APP_SERVER_INSTANCE$", "cfusion");
		host.setVariable("$USER_MAGIC_FOLDER_2$", home.getPath());
		// No installer proxy is set, so InstallDirs runs without logging routed through a runner.
		IALog.installerProxy = null;
		run(host, InstallDirs.class.getName());
		assertTrue(new File(home, "backup").isDirectory());
	}

	@Test
	public void portValidatorIsTrueOnlyForAnInvalidPort() throws Exception {
		Runner host = new Runner();
		// Rejected inputs: 0 and 65536 fall outside 1 to 65535, 80a is not a number, and the empty
		// string gives no port at all.
		for (String port : new String[] { "0", "65536", "80a", "" }) {
			host.setVariable("PORT_TO_CHECK", port);
			assertTrue(port, run(host, PortValidator.class.getName()).contains("true"));
		}
		// Accepted inputs include both ends of the range, 1 and 65535.
		for (String port : new String[] { "1", "8500", "65535" }) {
			host.setVariable("PORT_TO_CHECK", port);
			assertTrue(port, run(host, PortValidator.class.getName()).contains("false"));
		}
	}
}
