/*
 * Drives RollbackLinuxApache with hand-built state stacks and reads the outcome per step that it
 * leaves in the static StaticVars.summaryReportMap, keyed by State, with "status" and "message"
 * entries. One test walks every position in the lockdown ordering with an empty home. The other
 * gives a home with saved shutdown-port files and checks that server.xml is rewritten.
 */
package com.adobe.coldfusion.lockdown.apache.linux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.Runner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Stack;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RollbackLinuxApacheTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The states LockDownApache pushes, in its order. */
	private static final State[] PUSH_ORDER = { State.createUser, State.createUserForApache,
			State.changeCFAdminSettings, State.setupFileSystemPermissionForCF, State.changeRuntimeUser,
			State.addApacheToGroup, State.changeApacheFileSystemPermissions, State.addConnector,
			State.changeCFSCriptsAliasServerXML, State.changeCFSCriptsAliasAdmin, State.enableAuditing,
			State.addUmask, State.changeShutdownPort };

	/**
	 * The installer proxy is static and shared, so each test installs its own Runner pointing at
	 * its temporary folder.
	 */
	@Before
	public void setUp() {
		Runner host = new Runner();
		host.setVariable("$APP_SERVER_INSTANCE$", "cfusion");
		host.setVariable("$USER_MAGIC_FOLDER_2$", tmp.getRoot().getPath());
		IALog.installerProxy = host;
	}

	/**
	 * Every state but the last can be the last one pushed when a later step fails; the rollback
	 * then reports it passed and the step after it failed. The home is empty, so nothing is undone.
	 */
	@Test
	public void rollbackMarksTheStepAfterTheLastPushedOneFailed() throws Exception {
		String home = tmp.newFolder("home").getPath();
		// The loop stops one short of the end because the last state has no step after it to mark
		// failed; the second test covers that case.
		for (int i = 0; i < PUSH_ORDER.length - 1; i++) {
			Stack<State> state = new Stack<State>();
			// For i > 0, createUser sits underneath state i. For example, i = 3 gives [createUser,
			// setupFileSystemPermissionForCF], and the test expects setupFileSystemPermissionForCF
			// to be "true" and changeRuntimeUser to be "false".
			if (i > 0)
				state.push(PUSH_ORDER[0]);
			state.push(PUSH_ORDER[i]);
			// The test does not clear the static summaryReportMap between rounds, so each round's
			// assertions read entries that the same key may also have received earlier.
			new RollbackLinuxApache(home).rollBackChanges(state, new HashMap<String, String>());

			assertEquals(PUSH_ORDER[i].name(), "true", StaticVars.summaryReportMap.get(PUSH_ORDER[i]).get("status"));
			HashMap<String, String> next = StaticVars.summaryReportMap.get(PUSH_ORDER[i + 1]);
			assertEquals(PUSH_ORDER[i].name(), "false", next.get("status"));
			// Only the presence of a message is checked, not its wording.
			assertNotNull(next.get("message"));
		}
	}

	/**
	 * The shutdown port is the last step: when CF does not come back on the new port, the rollback
	 * marks that step itself failed and writes the old port back into server.xml.
	 */
	@Test
	public void aFailedShutdownPortStepPutsTheOldPortBack() throws Exception {
		// Both saved files are key=value text: config_coldfusion.xml holds the old shutdown port
		// 8007, and oldconfig.xml points cfpath at a fake install whose server.xml carries 8017.
		Path home = tmp.newFolder("home").toPath();
		Path cfPath = tmp.newFolder("cfusion").toPath();
		Path serverXml = Files.createDirectories(cfPath.resolve("runtime").resolve("conf")).resolve("server.xml");
		Files.write(serverXml, "<Server port=\"8017\"/>".getBytes("UTF-8"));
		Files.write(home.resolve("config_coldfusion.xml"), "shutdownport=8007\n".getBytes("UTF-8"));
		Files.write(home.resolve("oldconfig.xml"), ("cfpath=" + cfPath + "\n").getBytes("UTF-8"));
		Stack<State> state = new Stack<State>();
		// With changeShutdownPort alone on top, no step follows it, so the step itself is expected
		// to be reported as failed.
		state.push(State.changeShutdownPort);

		new RollbackLinuxApache(home.toString()).rollBackChanges(state, new HashMap<String, String>());
		assertEquals("false", StaticVars.summaryReportMap.get(State.changeShutdownPort).get("status"));
		// Only the port attribute is checked, so the assertion does not depend on how the rest of
		// server.xml is written back.
		assertTrue(new String(Files.readAllBytes(serverXml), "UTF-8").contains("port=\"8007\""));
	}
}
