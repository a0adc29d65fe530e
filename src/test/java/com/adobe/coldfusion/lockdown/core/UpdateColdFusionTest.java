/*
 * Drives UpdateColdFusion from start to finish on a copied CF home, once for a manual update the
 * installer cannot apply and once for an automatic download from a local update server. The
 * automatic test starts the server script and keeps its process id so tearDown can kill it. It
 * then launches this class's main in a fresh JVM, passing the server's hosts file and trust store
 * as system properties, and reads the printed status from that child's output. cfinfo.sh in the
 * copied home confirms the version before and after.
 */
package com.adobe.coldfusion.lockdown.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.Runner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Scanner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The automatic path of the lockdown's update step against the stand-in update server
 * (stubs/cfupdate/serve.sh, on port 443) on a copy of stubs/cfhome. The step runs in a child JVM
 * (main below) that takes the server's hosts file and trust store, as a JVM reads them only once.
 */
public class UpdateColdFusionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Process id printed by the server script; it stays null unless the automatic test started a
	 * server, so tearDown kills only a server that exists.
	 */
	private String serverPid;

	/** Runs the update step as the Linux lockdown calls it, update chosen and automatic; args[0] is the CF root. */
	public static void main(String[] args) {
		Runner host = new Runner();
		host.setVariable("$APP_SERVER_INSTANCE$", "cfusion");
		host.setVariable("$USER_MAGIC_FOLDER_2$", args[0] + "/lockdown/cfusion");
		IALog.installerProxy = host;
		// Creates the lockdown home that both the runner's second magic folder and the
		// UpdateColdFusion instance point at.
		new File(args[0], "lockdown/cfusion").mkdirs();
		HashMap<String, String> answers = new HashMap<String, String>();
		answers.put("updateCForNot", "yes");
		answers.put("updateType", "auto");
		// The parent test requires the child's output to end with "status true" and a newline, so
		// this print must be the last thing written.
		System.out.println("status " + new UpdateColdFusion(args[0] + "/lockdown/cfusion").updateColdFusion(args[0] + "/cfusion", answers, "Linux"));
	}

	/**
	 * Runs a command with stderr merged into stdout and returns all of its output. The \A
	 * delimiter makes Scanner read the whole stream as one token, and empty output gives "". The
	 * output is read before waitFor, so a full pipe cannot stall the child.
	 */
	private static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		Scanner scanner = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A");
		String output = scanner.hasNext() ? scanner.next() : "";
		process.waitFor();
		return output;
	}

	/**
	 * Reports whether the loopback port can be bound at this moment; the socket is closed again at
	 * once.
	 */
	private static boolean free(int port) {
		try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@After
	public void tearDown() throws Exception {
		if (serverPid != null)
			run("kill", serverPid);
	}

	/** An update the installer fails (here it finds no instance to raise) is left to do by hand, not reported installed. */
	@Test
	public void aManualUpdateTheInstallerFailsIsNotReportedInstalled() throws Exception {
		File cf = new File(tmp.getRoot(), "cf");
		run("cp", "-a", "stubs/cfhome", cf.getPath());
		// With version.properties gone the update cannot be applied, and updateColdFusion must
		// return "manual" rather than "true".
		assertTrue(new File(cf, "cfusion/lib/version.properties").delete());
		Runner host = new Runner();
		host.setVariable("$APP_SERVER_INSTANCE$", "cfusion");
		host.setVariable("$USER_MAGIC_FOLDER_2$", cf + "/lockdown/cfusion");
		IALog.installerProxy = host;
		new File(cf, "lockdown/cfusion").mkdirs();
		HashMap<String, String> answers = new HashMap<String, String>();
		answers.put("updateCForNot", "yes");
		answers.put("updateType", "manual");
		answers.put("updateJarLocation", new File("stubs/cfupdate/cf-update.jar").getAbsolutePath());
		assertEquals("manual", new UpdateColdFusion(cf + "/lockdown/cfusion").updateColdFusion(cf + "/cfusion", answers, "Linux"));
	}

	@Test
	public void automaticUpdateDownloadsInstallsAndDeletesTheNewerUpdate() throws Exception {
		// The test is skipped unless it runs as root and port 443 is free, because binding a port
		// below 1024 needs root and the server listens on 443.
		assumeTrue("root".equals(System.getProperty("user.name")) && free(443));
		File cf = new File(tmp.getRoot(), "cf"), work = tmp.newFolder("server");
		run("cp", "-a", "stubs/cfhome", cf.getPath());
		// The copied home starts at 2023,0,5, so the later 2023,0,6 check can only pass if the
		// update was really installed.
		assertTrue(run(cf + "/cfusion/bin/cfinfo.sh", "-version").startsWith("2023,0,5,"));
		// The script should print only a process id; any other text fails the match and is shown
		// as the assertion message.
		String started = run("stubs/cfupdate/serve.sh", work.getPath()).trim();
		assertTrue(started, started.matches("\\d+"));
		serverPid = started;

		// The child gets the same class path and the CF root as its argument, and runs main with
		// its own hosts file and trust store settings.
		String output = run(System.getProperty("java.home") + "/bin/java", "-Djdk.net.hosts.file=" + work + "/hosts",
				"-Djavax.net.ssl.trustStore=" + work + "/trust.p12", "-Djavax.net.ssl.trustStorePassword=changeit", "-cp",
				System.getProperty("java.class.path"), UpdateColdFusionTest.class.getName(), cf.getPath());
		assertTrue(output, output.endsWith("status true\n"));
		assertTrue(run(cf + "/cfusion/bin/cfinfo.sh", "-version").startsWith("2023,0,6,"));
		// After a successful install the downloaded jar must be gone from the lockdown folder.
		assertFalse(new File(cf, "lockdown/cf-update.jar").exists());
	}
}
