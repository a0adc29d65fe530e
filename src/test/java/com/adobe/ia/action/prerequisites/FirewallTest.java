package com.adobe.ia.action.prerequisites;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Windows firewall prerequisite, run by the runner on a copy of the stand-in Windows machine
 * (netsh through cmd, found on PATH): it lets the install go on only while a profile is on.
 */
public class FirewallTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String firewall(File machine, File vars) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "com.zerog.ia.api.pub.Runner", "-f", vars.getPath(),
				Firewall.class.getName()).redirectErrorStream(true);
		builder.environment().put("PATH", machine + "/WINDOWS/system32:" + System.getenv("PATH"));
		Process process = builder.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = process.getInputStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		}
		process.waitFor();
		return out.toString("UTF-8");
	}

	@Test
	public void quitsOnlyWhenTheFirewallIsOff() throws Exception {
		assumeTrue(new File("/usr/bin/python3").canExecute());
		File machine = new File(tmp.getRoot(), "machine");
		assertTrue(new ProcessBuilder("cp", "-a", "stubs/windows", machine.getPath()).start().waitFor() == 0);
		Properties vars = new Properties();
		vars.setProperty("APP_SERVER_INSTANCE", "cfusion");
		vars.setProperty("USER_MAGIC_FOLDER_2", tmp.newFolder("lockdown").getPath());
		File in = tmp.newFile("vars.properties");
		try (OutputStream s = new FileOutputStream(in)) {
			vars.store(s, null);
		}
		String on = firewall(machine, in);
		assertTrue(on, on.contains("QUIT_INSTALLER_PRE_FAIL=0"));
		Path state = machine.toPath().resolve("WINDOWS/system32/config/windows.json");
		Files.write(state, new String(Files.readAllBytes(state), "UTF-8").replace("\"ON\"", "\"OFF\"").getBytes("UTF-8"));
		Thread.sleep(1000); // a new log file: IALog names it by the second
		String off = firewall(machine, in);
		assertTrue(off, off.contains("QUIT_INSTALLER_PRE_FAIL=1"));
	}
}
