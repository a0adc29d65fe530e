/*
 * Feeds each platform's rollback class a stack of states and checks which summary entries come out
 * passed and which failed. The Apache and Windows core rollbacks use StaticVars.summaryReportMap;
 * RollbackIIS uses summaryReportMapIIS. The unqualified RollbackLinuxApache is the macOS class in
 * this package, and the Solaris class of the same name is referenced by its full name.
 */
package com.adobe.coldfusion.lockdown.apache.osx;

import static org.junit.Assert.assertEquals;

import com.adobe.coldfusion.lockdown.apache.windows.RollbackWindowsApache;
import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.coldfusion.lockdown.core.win.RollbackWindowsIIS;
import com.adobe.coldfusion.lockdown.iis.RollbackIIS;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.Runner;

import java.util.HashMap;
import java.util.Stack;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The macOS and Solaris rollbacks report the step after the last one that passed as failed, not the
 * step after the first. The home is empty, so nothing is undone.
 */
public class RollbackSummaryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String home;

	/**
	 * Each test gets its own Runner proxy and a fresh home folder under the temporary root.
	 */
	@Before
	public void setUp() throws Exception {
		Runner host = new Runner();
		host.setVariable("$APP_SERVER_INSTANCE$", "cfusion");
		host.setVariable("$USER_MAGIC_FOLDER_2$", tmp.getRoot().getPath());
		IALog.installerProxy = host;
		home = tmp.newFolder("home").getPath();
	}

	/**
	 * Pushes the states in argument order, so the last argument ends up on top as the most
	 * recently completed step.
	 */
	private static Stack<State> passed(State... states) {
		Stack<State> stack = new Stack<State>();
		for (State state : states)
			stack.push(state);
		return stack;
	}

	@Test
	public void theStepAfterTheLastPassedOneIsMarkedFailed() {
		// enableAuditing is on top, so addUmask, the step after it in this ordering, is expected
		// to fail, while createUserForApache, lower down, reads as passed.
		new RollbackLinuxApache(home).rollBackChanges(passed(State.createUser, State.createUserForApache,
				State.changeCFAdminSettings, State.enableAuditing), new HashMap<String, String>());
		assertEquals("true", StaticVars.summaryReportMap.get(State.createUserForApache).get("status"));
		assertEquals("false", StaticVars.summaryReportMap.get(State.addUmask).get("status"));

		// This stack lacks the earliest steps but has the same top, so the same next step,
		// addUmask, is expected to fail.
		new com.adobe.coldfusion.lockdown.apache.solaris.RollbackLinuxApache(home).rollBackChanges(
				passed(State.changeCFAdminSettings, State.enableAuditing), new HashMap<String, String>());
		// Both rollbacks write to the same static map, and the test does not clear it between the
		// two calls.
		assertEquals("true", StaticVars.summaryReportMap.get(State.changeCFAdminSettings).get("status"));
		assertEquals("false", StaticVars.summaryReportMap.get(State.addUmask).get("status"));
	}

	/** The Windows rollbacks mark the same step; their undo commands find no Windows here. */
	@Test
	public void theWindowsRollbacksMarkTheStepAfterTheLastPassedOne() {
		// The same empty map is passed for every map parameter, so the rollbacks get no extra
		// data.
		HashMap<String, String> none = new HashMap<String, String>();
		// In the Windows Apache ordering, changeCFAdminSettings is followed by addConnector.
		new RollbackWindowsApache(home).rollBackChanges(passed(State.createUser, State.createUserForApache,
				State.changeCFAdminSettings), none);
		assertEquals("true", StaticVars.summaryReportMap.get(State.createUserForApache).get("status"));
		assertEquals("false", StaticVars.summaryReportMap.get(State.addConnector).get("status"));

		// RollbackWindowsIIS has its own ordering, in which setupFileSystemPermissionForCF is
		// followed by changeRegistryPermissions.
		new RollbackWindowsIIS(home).rollBackChanges(passed(State.createUser, State.configureWebsiteIIS,
				State.setupFileSystemPermissionForCF), none, none, none);
		assertEquals("true", StaticVars.summaryReportMap.get(State.configureWebsiteIIS).get("status"));
		assertEquals("false", StaticVars.summaryReportMap.get(State.changeRegistryPermissions).get("status"));

		// RollbackIIS reports into summaryReportMapIIS; in its ordering,
		// configureAnonymousAuthentication is followed by removeISAPIFilters.
		new RollbackIIS(home).rollBackChanges(passed(State.getRequestFilteringData, State.configureApplicationPool,
				State.configureAnonymousAuthentication), none, none, none);
		assertEquals("true", StaticVars.summaryReportMapIIS.get(State.configureApplicationPool).get("status"));
		assertEquals("false", StaticVars.summaryReportMapIIS.get(State.removeISAPIFilters).get("status"));
	}

	/** When the last step of a Windows ordering is the one that failed, it is marked itself. */
	@Test
	public void theWindowsRollbacksMarkAFailedLastStepItself() {
		HashMap<String, String> none = new HashMap<String, String>();
		// changeShutdownPort on top is the last Windows step, so there is no next step and it is
		// marked failed itself.
		new RollbackWindowsApache(home).rollBackChanges(passed(State.createUser, State.changeShutdownPort), none);
		assertEquals("false", StaticVars.summaryReportMap.get(State.changeShutdownPort).get("status"));

		new RollbackWindowsIIS(home).rollBackChanges(passed(State.createUser, State.changeShutdownPort), none, none, none);
		assertEquals("false", StaticVars.summaryReportMap.get(State.changeShutdownPort).get("status"));
		// createUser, below the failed last step, still reads as passed.
		assertEquals("true", StaticVars.summaryReportMap.get(State.createUser).get("status"));

		// removeXPoweredByHeader plays the same last-step role in the IIS ordering, and its
		// failure lands in summaryReportMapIIS.
		new RollbackIIS(home).rollBackChanges(passed(State.getRequestFilteringData, State.removeXPoweredByHeader), none, none, none);
		assertEquals("false", StaticVars.summaryReportMapIIS.get(State.removeXPoweredByHeader).get("status"));
	}
}
