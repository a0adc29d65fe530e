package com.adobe.ia.action.prerequisites;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.adobe.ia.action.iis.WebserverValidator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Windows prerequisites, run by the runner on a copy of the stand-in Windows machine (netsh
 * and reg through cmd, found on PATH): the firewall check lets the install go on only while a
 * profile is on; the IIS check finds IIS by its registry key.
 */
public class FirewallTest {

	/**
	 * JUnit gives each test a new temporary folder and deletes it afterwards, so one test's edits
	 * never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Both are set in setUp before every test, and run depends on both.
	 */
	private File machine, vars;

	/**
	 * Uses the test's own java and class path, so the child JVM finds Runner and the check
	 * classes.
	 */
	private String run(String check) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "com.zerog.ia.api.pub.Runner", "-f", vars.getPath(),
				check).redirectErrorStream(true);
		builder.environment().put("PATH", machine + "/WINDOWS/system32:" + System.getenv("PATH"));
		Process process = builder.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = process.getInputStream()) {
			byte[] buffer = new byte[4096];
			// The output is read to the end before waitFor, so a child that prints more than the
			// pipe holds cannot block forever.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		}
		// The exit status is not checked.
		process.waitFor();
		return out.toString("UTF-8");
	}

	@Before
	public void setUp() throws Exception {
		// When /usr/bin/python3 cannot be run, JUnit marks the test skipped, not failed.
		assumeTrue(new File("/usr/bin/python3").canExecute());
		machine = new File(tmp.getRoot(), "machine");
		// "cp -a" keeps file modes, so the copied programs stay executable. The relative path
		// needs the project root as the working directory, and a failed copy fails setUp.
		assertTrue(new ProcessBuilder("cp", "-a", "stubs/windows", machine.getPath()).start().waitFor() == 0);
		Properties properties = new Properties();
		properties.setProperty("APP_SERVER_INSTANCE", "cfusion");
		properties.setProperty("USER_MAGIC_FOLDER_2", tmp.newFolder("lockdown").getPath());
		vars = tmp.newFile("vars.properties");
		try (OutputStream s = new FileOutputStream(vars)) {
			// Properties.store escapes backslashes and Runner reads the file back with
			// Properties.load, so paths round-trip unchanged.
			properties.store(s, null);
		}
	}

	/** Changes the stand-in machine's state file. */
	private void edit(String from, String to) throws Exception {
		Path state = machine.toPath().resolve("WINDOWS/system32/config/windows.json");
		// This is a plain text replace of every match, not a JSON edit. If "from" is absent the
		// file stays the same, and the following assertion fails.
		Files.write(state, new String(Files.readAllBytes(state), "UTF-8").replace(from, to).getBytes("UTF-8"));
		Thread.sleep(1000); // a new log file: IALog names it by the second
	}

	@Test
	public void quitsOnlyWhenTheFirewallIsOff() throws Exception {
		String on = run(Firewall.class.getName());
		assertTrue(on, on.contains("QUIT_INSTALLER_PRE_FAIL=0"));
		// Every quoted "ON" in the state becomes "OFF", so no profile is left on for the second
		// run.
		edit("\"ON\"", "\"OFF\"");
		String off = run(Firewall.class.getName());
		assertTrue(off, off.contains("QUIT_INSTALLER_PRE_FAIL=1"));
	}

	/** reg answers a missing key on its standard error, which the check must see. */
	@Test
	public void iisIsNotInstalledWithoutItsRegistryKey() throws Exception {
		String present = run(WebserverValidator.class.getName());
		assertTrue(present, present.contains("IIS_INSTALLED=true"));
		// Each Java "\\\\" is two backslashes in the file, which is how JSON writes one backslash
		// in the key name.
		edit("HKEY_LOCAL_MACHINE\\\\SOFTWARE\\\\Microsoft\\\\InetStp", "HKEY_LOCAL_MACHINE\\\\SOFTWARE\\\\Other");
		String absent = run(WebserverValidator.class.getName());
		assertTrue(absent, absent.contains("IIS_INSTALLED=false"));
	}
}
