/*
 * Tests AddUMask and UninstallUMask on a temporary cfusion/bin/coldfusion script built around
 * Constants.ADDUMASK_CHECK. Adding puts "umask 027" on the line right after that check and pushes
 * State.addUmask, and uninstall removes the line so the exact original text returns. A umask
 * already present before lockdown is neither added twice nor removed on rollback, and a script
 * without the check line is left untouched.
 */
package com.adobe.coldfusion.lockdown.core.linux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.coldfusion.lockdown.uninstall.apache.linux.UninstallUMask;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.Runner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Stack;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AddUMaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A minimal script in which the check line sits between a header and the RUNTIME_USER
	 * assignment, so the position of the inserted line can be asserted exactly.
	 */
	private static final String SCRIPT = "#!/bin/sh\n# chkconfig: 345 90 14\n" + Constants.ADDUMASK_CHECK
			+ "\n\nRUNTIME_USER=\"\"\n";

	private String home;
	private String cfPath;
	private Path script;

	@Before
	public void setUp() throws Exception {
		Runner host = new Runner();
		host.setVariable("$APP_SERVER_INSTANCE$", "cfusion");
		host.setVariable("$USER_MAGIC_FOLDER_2$", tmp.getRoot().getPath());
		IALog.installerProxy = host;
		home = tmp.newFolder("home").getPath();
		cfPath = tmp.newFolder("cfusion").getPath();
		// Only the bin folder is created here; each test writes the script file itself.
		script = tmp.newFolder("cfusion", "bin").toPath().resolve("coldfusion");
	}

	private String script() throws Exception {
		return new String(Files.readAllBytes(script), StandardCharsets.UTF_8);
	}

	@Test
	public void lockdownAddsTheUmaskAfterTheCheckLineAndUninstallTakesItOut() throws Exception {
		Files.write(script, SCRIPT.getBytes(StandardCharsets.UTF_8));
		Stack<State> state = new Stack<State>();

		assertTrue(new AddUMask(home).addUmask(cfPath, "Linux", state));
		assertEquals(State.addUmask, state.peek());
		// The umask line must follow the check line directly, with the blank line and RUNTIME_USER
		// still after it.
		assertTrue(script().contains(Constants.ADDUMASK_CHECK + "\numask 027\n\nRUNTIME_USER"));

		assertTrue(new UninstallUMask().removeUmask(cfPath));
		assertEquals(SCRIPT, script());
	}

	@Test
	public void rollbackLeavesAUmaskThatWasThereBeforeLockdown() throws Exception {
		// The same script with the umask line already after the check, as if it had been there
		// before lockdown.
		String withUmask = SCRIPT.replace(Constants.ADDUMASK_CHECK + "\n", Constants.ADDUMASK_CHECK + "\numask 027\n");
		Files.write(script, withUmask.getBytes(StandardCharsets.UTF_8));

		assertTrue(new AddUMask(home).addUmask(cfPath, "Linux", new Stack<State>()));
		assertEquals(withUmask, script());
		// removeUmask with a version string keeps the umask line, since this lockdown did not add
		// it.
		assertTrue(new AddUMask(home).removeUmask(cfPath, "2023"));
		assertEquals(withUmask, script());
	}

	@Test
	public void aScriptWithoutTheCheckLineIsLeftAloneAndFails() throws Exception {
		Files.write(script, "#!/bin/sh\n".getBytes(StandardCharsets.UTF_8));
		Stack<State> state = new Stack<State>();

		assertFalse(new AddUMask(home).addUmask(cfPath, "Linux", state));
		// A failed add pushes no State, so the stack records only changes that were actually made.
		assertTrue(state.isEmpty());
		assertEquals("#!/bin/sh\n", script());
	}
}
