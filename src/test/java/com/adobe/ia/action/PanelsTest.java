/*
 * Each test fills the StaticVars fields its panel reads, or runs ColdFusionInstances to fill them,
 * and then shows the panel in the Runner's window. next presses the dialog's default button to
 * commit the choice. The panel writes the result both to StaticVars and to runner variables, and
 * the tests check both. StaticVars fields are static and shared across tests, so each test sets
 * every field its panel uses.
 */
package com.adobe.ia.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JDialog;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.adobe.ia.action.coldfusion.ColdFusionInstances;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.Runner;

/** The panels built in the runner's window (needs a display: CI runs the build under xvfb-run). */
public class PanelsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Runner host;

	@Before
	public void setUp() {
		// Skips every test when no display is available, because the panels need a real window.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		host = new Runner();
		host.setVariable("$APP_SERVER_INSTANCE$", "cfusion");
		host.setVariable("$USER_MAGIC_FOLDER_2$", tmp.getRoot().getPath());
		IALog.installerProxy = host;
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Clicks the root pane's default button, the same as the user pressing Next, which makes the
	 * panel save its selection.
	 */
	private static void next(JDialog window) {
		window.getRootPane().getDefaultButton().doClick();
	}

	@Test
	public void serverConfigPanelOffersTheInstancesNotLockedDown() throws Exception {
		File root = tmp.newFolder("cf");
		// Three instances are configured and cf3 is recorded as locked down, so the list should
		// hold the other two in file order.
		write(new File(root, "config/instances.xml"), "<servers><server><name>cfusion</name></server>"
				+ "<server><name>cf2</name></server><server><name>cf3</name></server></servers>");
		write(new File(root, "lockdown/lockdownWebsites.xml"),
				"<lockdown><server><instancename>cf3</instancename></server></lockdown>");
		// The instance and lockdown files sit under the first magic folder, and
		// ColdFusionInstances runs against it before the panel is built.
		host.setVariable("$USER_MAGIC_FOLDER_1$", root.getPath());
		host.run(Arrays.asList(ColdFusionInstances.class.getName()), false, false);
		ServerConfigPanel panel = new ServerConfigPanel();
		JDialog window = host.window(panel);
		assertEquals(2, panel.appServerInstance.getItemCount());
		assertEquals("cfusion", panel.appServerInstance.getItem(0));
		panel.appServerInstance.select("cf2");
		next(window);
		// Choosing an instance rewrites $APP_SERVER_INSTANCE$, which setUp had set to cfusion.
		assertEquals("cf2", host.getVariable("$APP_SERVER_INSTANCE$"));
	}

	@Test(expected = IndexOutOfBoundsException.class)
	public void serverConfigPanelNeedsAnInstance() {
		// With an empty instance list, building the panel throws IndexOutOfBoundsException instead
		// of showing an empty choice.
		StaticVars.allColdFusionInstances = new ArrayList<>();
		host.window(new ServerConfigPanel());
	}

	@Test
	public void iisWebsitePanelPreselectsTheConnectedSiteAndKeepsTheChoice() {
		StaticVars.allWebsitesInIis = new ArrayList<>(Arrays.asList("Default Web Site", "site2", "site3"));
		StaticVars.allWebsitesInIisWithConnectorConfigured = new ArrayList<>(Arrays.asList("site3"));
		IISWebsitePanel panel = new IISWebsitePanel();
		JDialog window = host.window(panel);
		// Only site3, at index 2, has the connector, so it is the single preselected entry.
		assertArrayEquals(new int[] { 2 }, panel.iisWebsitesList.getSelectedIndices());
		panel.iisWebsitesList.setSelectedIndices(new int[] { 0, 2 });
		next(window);
		List<String> chosen = Arrays.asList("Default Web Site", "site3");
		assertEquals(chosen, StaticVars.IIS_WEBSITES_TO_LOCKDOWN);
		// The chosen sites are stored in StaticVars and in the runner variable as a list in
		// display order.
		assertEquals(chosen, host.getVariable("$WEBSITE_TO_LOCKDOWN$"));
	}

	/** A connected site that IIS no longer lists adds no selection: the first site is not chosen for the user. */
	@Test
	public void iisWebsitePanelPreselectsOnlyTheConnectedSitesIisLists() {
		StaticVars.allWebsitesInIis = new ArrayList<>(Arrays.asList("Default Web Site", "site2", "site3"));
		StaticVars.allWebsitesInIisWithConnectorConfigured = new ArrayList<>(Arrays.asList("site3", "Old Site"));
		IISWebsitePanel panel = new IISWebsitePanel();
		// The window is disposed without pressing Next, so only the initial selection is checked.
		host.window(panel).dispose();
		assertArrayEquals(new int[] { 2 }, panel.iisWebsitesList.getSelectedIndices());
	}

	@Test
	public void iisWebsitePanelWithNoWebsiteAsksToQuit() {
		StaticVars.allWebsitesInIis = new ArrayList<>();
		// The window is disposed at once; building the panel alone is enough to set the quit flag.
		host.window(new IISWebsitePanel()).dispose();
		assertEquals("true", host.getVariable("$QUIT_INSTALLER_NO_IIS_WEBSITES$"));
	}

	@Test
	public void appPoolPanelWritesBackThePoolOfEachChosenSite() {
		StaticVars.IIS_WEBSITES_TO_LOCKDOWN = new ArrayList<>(Arrays.asList("site2", "site3"));
		StaticVars.allApplicationPools = new HashMap<>();
		StaticVars.allApplicationPools.put("site2", "pool2");
		// Pool names are trimmed on write-back, so " pool3 " becomes "pool3".
		StaticVars.allApplicationPools.put("site3", " pool3 ");
		// site4 is not among the chosen sites, so the panel drops it from the map.
		StaticVars.allApplicationPools.put("site4", "pool4");
		next(host.window(new IISWebsiteAppPoolPanel()));
		HashMap<String, String> pools = new HashMap<>();
		pools.put("site2", "pool2");
		pools.put("site3", "pool3");
		assertEquals(pools, StaticVars.allApplicationPools);
		// $APP_POOL_NAME$ holds pool3, the pool of the last chosen site.
		assertEquals("pool3", host.getVariable("$APP_POOL_NAME$"));
	}

	@Test
	public void webrootPanelWritesBackTheWebrootOfEachChosenSite() {
		StaticVars.IIS_WEBSITES_TO_LOCKDOWN = new ArrayList<>(Arrays.asList("site2", "site3"));
		StaticVars.allWebroots = new HashMap<>();
		StaticVars.allWebroots.put("site2", "C:\\inetpub\\site2");
		StaticVars.allWebroots.put("site3", "C:\\inetpub\\site3");
		HashMap<String, String> webroots = new HashMap<>(StaticVars.allWebroots);
		// site4 is added after the copy is taken, so the expected map holds only the chosen sites.
		StaticVars.allWebroots.put("site4", "C:\\inetpub\\site4");
		next(host.window(new IISWebsiteWebrootPanel()));
		assertEquals(webroots, StaticVars.allWebroots);
		// $WEBROOT_NAME$ gets the webroot of the last chosen site.
		assertEquals("C:\\inetpub\\site3", host.getVariable("$WEBROOT_NAME$"));
	}
}
