/*
 * Checks that UninstallApacheDocumentRoot undoes what ApacheBlockURIs adds to httpd.conf. Blocking
 * /CFIDE writes a reference to cf_lockdown.conf into the conf file, and removeBlockURICode must
 * then leave the file exactly as it was before.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.win;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adobe.coldfusion.lockdown.apache.core.ApacheBlockURIs;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.Runner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UninstallApacheDocumentRootTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void uninstallTakesTheLockdownIncludeOutOfTheConfFile() throws Exception {
		Runner host = new Runner();
		host.setVariable("$APP_SERVER_INSTANCE$", "cfusion");
		host.setVariable("$USER_MAGIC_FOLDER_2$", tmp.getRoot().getPath());
		IALog.installerProxy = host;
		String home = tmp.newFolder("home").getPath();
		Path confDir = tmp.newFolder("conf").toPath();
		Path confFile = confDir.resolve("httpd.conf");
		// Two plain directives, each ending in a newline, so exact equality after removal also
		// catches extra or missing line breaks.
		String conf = "ServerRoot \"/apache\"\nListen 80\n";
		Files.write(confFile, conf.getBytes(StandardCharsets.UTF_8));

		// The conf directory and the conf file are passed separately, and the block list holds
		// only /CFIDE.
		assertTrue(new ApacheBlockURIs(home).blockURI(confDir.toString(), confFile.toString(),
				new ArrayList<String>(Arrays.asList("/CFIDE"))));
		assertTrue(new String(Files.readAllBytes(confFile), StandardCharsets.UTF_8).contains("cf_lockdown.conf"));

		assertTrue(new UninstallApacheDocumentRoot(home).removeBlockURICode(confFile.toString()));
		assertEquals(conf, new String(Files.readAllBytes(confFile), StandardCharsets.UTF_8));
	}
}
