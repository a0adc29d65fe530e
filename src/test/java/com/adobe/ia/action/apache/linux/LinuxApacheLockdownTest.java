/*
 * Runs the Linux Apache lockdown in this JVM against the machine's own /etc/apache2 and a copy of
 * the CF home, checking a failing run's rollback, a full lockdown and its uninstall. setUp backs
 * /etc/apache2 and the webroot up into saved, copies the CF home and starts CF and Apache;
 * tearDown stops them, deletes the test accounts, puts the backups back and restarts Apache only
 * if it ran before. host builds a Runner from the sample variables pointed at the copy, run
 * executes the steps in order with output silenced, and listing snapshots owners and modes for
 * before and after comparisons.
 */
package com.adobe.ia.action.apache.linux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.Runner;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Linux Apache lockdown of stubs/vars/linux-lockdown.properties, run as the installer runs it,
 * on this machine's Apache (Debian's apache2) and a copy of the stand-in CF home: first failing
 * (the Apache binary is not Apache) and rolled back, then locked down and uninstalled. Root only;
 * /etc/apache2, the webroot and whether Apache runs are put back afterwards.
 */
public class LinuxApacheLockdownTest {

	private static final String ACTION = "com.adobe.ia.action.";

	/**
	 * The lockdown step is last so the Solaris run can swap only that element.
	 */
	private static final List<String> LOCKDOWN = Arrays.asList(ACTION + "coldfusion.ColdFusionInstances",
			ACTION + "InstallDirs", ACTION + "prerequisites.ColdFusionVersion", ACTION + "prerequisites.DefaultValues",
			ACTION + "apache.linux.WebserverValidator", ACTION + "apache.linux.ApacheBinValidator",
			ACTION + "apache.linux.ApacheWebrootValidator", ACTION + "apache.linux.Hostname",
			ACTION + "apache.ApacheRuntimeUserValidator", ACTION + "coldfusion.ColdFusionRuntimeUserValidator",
			ACTION + "UpdateInput", ACTION + "apache.linux.ApacheLinuxInput", ACTION + "apache.linux.LockdownApache");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * cf is the CF home copy and saved the backup folder, both under the temporary folder.
	 */
	private String cf, saved;

	/**
	 * prepared turns true only after the backup, so tearDown never deletes /etc/apache2 without a
	 * copy to restore; apacheRan decides whether Apache is restarted.
	 */
	private boolean prepared, apacheRan;

	/**
	 * Runs through bash -c with stderr merged and drains output before waiting; the exit status is
	 * ignored, so callers judge by the returned text.
	 */
	private static String sh(String command) throws Exception {
		Process p = new ProcessBuilder("/bin/bash", "-c", command).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		p.waitFor();
		return out.toString("UTF-8");
	}

	private static boolean free(int port) {
		try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static int get(String path) throws Exception {
		// getResponseCode returns error statuses such as 404 as plain numbers instead of throwing.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
		return connection.getResponseCode();
	}

	/** A runner holding the sample variables, pointed at the CF home copy. */
	private Runner host(String... overrides) throws Exception {
		Properties vars = new Properties();
		try (InputStream in = new FileInputStream("stubs/vars/linux-lockdown.properties")) {
			vars.load(in);
		}
		vars.setProperty("USER_MAGIC_FOLDER_1", cf);
		vars.setProperty("USER_MAGIC_FOLDER_2", cf + "/lockdown/cfusion");
		// Overrides come as key/value pairs: host("A", "1", "B", "2") sets A=1 and B=2 after the
		// sample values, so they win; an odd count throws.
		for (int i = 0; i < overrides.length; i += 2)
			vars.setProperty(overrides[i], overrides[i + 1]);
		Runner host = new Runner();
		for (String key : vars.stringPropertyNames())
			host.setVariable(key, vars.getProperty(key));
		return host;
	}

	private static void run(Runner host, List<String> classes, boolean uninstall) throws Exception {
		PrintStream out = System.out;
		System.setOut(new PrintStream(new ByteArrayOutputStream()));
		try {
			host.run(classes, uninstall, true);
		} finally {
			System.setOut(out);
		}
	}

	/** Owners and modes; plain files without their mode, which the restore takes from their folder; not the server's own settings backup. */
	private String listing() throws Exception {
		// Prints user, group, mode and path, sorted for a stable order; the second find prunes the
		// lockdown folder, CF logs and neo-runtime.bak, and prints modes only for folders.
		return sh("find /etc/apache2 -printf '%u %g %m %p\\n' | sort; find " + cf + " -path " + cf + "/lockdown -prune -o -path "
				+ cf + "/cfusion/logs -prune -o -name neo-runtime.bak -prune -o -type d -printf '%u %g %m %p\\n' -o -printf '%u %g %p\\n' | sort");
	}

	@Before
	public void setUp() throws Exception {
		// ls reports "No such" for any missing path, so the test skips unless it is root on a
		// machine with these Apache paths.
		assumeTrue("root".equals(System.getProperty("user.name")) && sh("ls /etc/apache2/apache2.conf /usr/sbin/apache2 /var/www/html").indexOf("No such") < 0);
		// cfrun and cfweb must not exist yet, since the lockdown creates them and tearDown deletes
		// them unconditionally.
		assumeTrue(sh("getent passwd cfrun cfweb; getent group cfrun cfweb").isEmpty() && free(8500) && free(8007));
		cf = tmp.newFolder("cf").getPath();
		saved = tmp.newFolder("saved").getPath();
		// pidof prints nothing when Apache is not running.
		apacheRan = !sh("pidof apache2").trim().isEmpty();
		// the runtime user must reach the copy
		sh("chmod 755 " + tmp.getRoot() + " && cp -a /etc/apache2 /var/www/html " + saved + " && cp -a stubs/cfhome/. " + cf);
		prepared = true;
		// Both services must be running before the lockdown steps check them.
		sh(cf + "/cfusion/bin/coldfusion start; apachectl start");
		IALog.installerProxy = null;
	}

	@After
	public void tearDown() throws Exception {
		// Resets IALog's static state set by the uninstall run so the next test starts clean.
		IALog.uninstall = false;
		IALog.installerProxy = IALog.unInstallerProxy = null;
		if (!prepared)
			return;
		// The pause lets the processes exit, as userdel refuses a user that still has running
		// processes.
		sh(cf + "/cfusion/bin/coldfusion stop; apachectl stop; sleep 2; userdel cfrun; userdel cfweb; groupdel cfrun; groupdel cfweb");
		sh("rm -rf /etc/apache2 /var/www/html && cp -a " + saved + "/apache2 /etc/ && cp -a " + saved + "/html /var/www/"
				+ (apacheRan ? " && apachectl start" : ""));
	}

	@Test
	public void lockdownRollsBackOnFailureAndUninstallRestores() throws Exception {
		// an admin setting already on must come back on
		sh("sed -i \"s|'secureSessionCookie'><boolean value='false'|'secureSessionCookie'><boolean value='true'|\" " + cf + "/cfusion/lib/neo-runtime.xml");
		// Both files are compared as one string after every run.
		String settings = sh("cat " + cf + "/cfusion/lib/neo-runtime.xml " + cf + "/cfusion/bin/coldfusion");
		String apacheGroups = sh("id www-data");
		String listing = listing();

		// Apache's own user stays: only the CF user is created, and the rollback removes it
		Runner failing = host("APACHE_BIN_FILE_PATH", "/bin/true", "APACHE_DEFAULT_USER_TRUE", "1",
				"APACHE_DEFAULT_USERNAME", "www-data", "APACHE_DEFAULT_GROUP", "www-data");
		run(failing, LOCKDOWN, false);
		assertEquals("0", failing.getVariable("LOCKDOWN_SUCCESSFUL"));
		assertEquals("false", StaticVars.summaryReportMap.get(State.addApacheToGroup).get("status"));
		assertEquals("true", StaticVars.summaryReportMap.get(State.changeRuntimeUser).get("status"));
		assertEquals(settings, sh("cat " + cf + "/cfusion/lib/neo-runtime.xml " + cf + "/cfusion/bin/coldfusion"));
		assertEquals(apacheGroups, sh("id www-data"));
		assertEquals("", sh("getent passwd cfrun; getent group cfrun"));
		// Removes the lockdown folder so the next run treats the instance as not yet locked down.
		sh("rm -rf " + cf + "/lockdown");

		// the Solaris lockdown creates no users; with them made first, it rolls back the same way
		sh("useradd -U -M cfrun; useradd -U -M cfweb");
		// Same steps with the Linux lockdown replaced by the Solaris one.
		List<String> solaris = new ArrayList<String>(LOCKDOWN.subList(0, LOCKDOWN.size() - 1));
		solaris.add(ACTION + "apache.solaris.LockdownApache");
		run(host("APACHE_BIN_FILE_PATH", "/bin/true"), solaris, false);
		assertEquals(settings, sh("cat " + cf + "/cfusion/lib/neo-runtime.xml " + cf + "/cfusion/bin/coldfusion"));
		sh("userdel cfrun; userdel cfweb; rm -rf " + cf + "/lockdown");

		Runner host = host();
		List<String> lockdown = new ArrayList<String>(LOCKDOWN);
		lockdown.add(ACTION + "iis.LockdownXmlPostInstall");
		lockdown.add(ACTION + "PostInstallAction");
		run(host, lockdown, false);
		// A successful lockdown leaves LOCKDOWN_SUCCESSFUL unset.
		assertNull(host.getVariable("LOCKDOWN_SUCCESSFUL"));
		assertTrue(sh("ps -o user= -C apache2"), sh("ps -o user= -C apache2").contains("cfweb"));
		assertEquals(200, get("/"));
		assertEquals(404, get("/CFIDE/administrator/"));
		assertEquals(404, get("/WEB-INF/web.xml"));

		// The same Runner keeps the lockdown's variables for the uninstall.
		run(host, Arrays.asList(ACTION + "apache.linux.UninstallInput", ACTION + "apache.linux.Uninstaller"), true);
		assertEquals("", sh("diff -r " + saved + "/apache2 /etc/apache2"));
		assertEquals(listing, listing());
		assertEquals(settings, sh("cat " + cf + "/cfusion/lib/neo-runtime.xml " + cf + "/cfusion/bin/coldfusion"));
		String serverXml = sh("cat " + cf + "/cfusion/runtime/conf/server.xml");
		// The shutdown port is back at the copy's 8007 and no Context element remains.
		assertTrue(serverXml, serverXml.contains("<Server port=\"8007\"") && !serverXml.contains("<Context"));
		assertEquals(apacheGroups, sh("id www-data"));
		assertEquals("", sh("getent passwd cfrun cfweb; getent group cfrun cfweb"));
		assertFalse(sh("ps -o user= -C apache2").contains("cfweb"));
		assertEquals(200, get("/"));
		// cfusion being listed again shows the uninstall dropped it from the locked-down record.
		run(host, Arrays.asList(ACTION + "coldfusion.ColdFusionInstances"), false);
		assertEquals("[cfusion]", host.getVariable("CF_INSTANCES"));
	}
}
