package com.adobe.coldfusion.lockdown.apache.linux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.Runner;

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
		for (int i = 0; i < PUSH_ORDER.length - 1; i++) {
			Stack<State> state = new Stack<State>();
			if (i > 0)
				state.push(PUSH_ORDER[0]);
			state.push(PUSH_ORDER[i]);
			new RollbackLinuxApache(home).rollBackChanges(state, new HashMap<String, String>());

			assertEquals(PUSH_ORDER[i].name(), "true", StaticVars.summaryReportMap.get(PUSH_ORDER[i]).get("status"));
			HashMap<String, String> next = StaticVars.summaryReportMap.get(PUSH_ORDER[i + 1]);
			assertEquals(PUSH_ORDER[i].name(), "false", next.get("status"));
			assertNotNull(next.get("message"));
		}
	}
}
