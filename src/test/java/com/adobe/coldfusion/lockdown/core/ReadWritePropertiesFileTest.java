/*
 * Exercises ReadWritePropertiesFile, which loads a properties file into a Properties object and
 * writes one back. setUp gives the installer proxy a runner whose second magic folder is the
 * temporary root. The first test shares one oldconfig.xml between writes made here and
 * ApacheBlockURIs' own block and unblock steps, then rereads the file with a plain
 * Properties.load. The second test covers exact-key lookup and the "NA" fallback.
 */
package com.adobe.coldfusion.lockdown.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.coldfusion.lockdown.apache.core.ApacheBlockURIs;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.Runner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadWritePropertiesFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ReadWritePropertiesFile rw = new ReadWritePropertiesFile();

	@Before
	public void setUp() {
		Runner host = new Runner();
		host.setVariable("$APP_SERVER_INSTANCE$", "cfusion");
		host.setVariable("$USER_MAGIC_FOLDER_2$", tmp.getRoot().getPath());
		IALog.installerProxy = host;
	}

	/**
	 * oldconfig.xml as the Apache lockdown shares it: written here, then loaded and stored by
	 * ApacheBlockURIs itself, then rewritten here; the Include line it saved still undoes its change.
	 */
	@Test
	public void oldconfigRoundTripsWithApacheBlockURIs() throws Exception {
		String home = tmp.newFolder("home").getPath();
		String conf = tmp.newFolder("conf").getPath();
		File httpdConf = new File(conf, "httpd.conf");
		Files.write(httpdConf.toPath(), "Listen 80\n".getBytes("UTF-8"));
		String oldconfig = home + File.separator + "oldconfig.xml";

		// A file that does not exist yet gives an empty Properties object rather than an error, so
		// the first write creates the file.
		Properties props = rw.createPropertiesObject(oldconfig);
		assertTrue(props.isEmpty());
		props.put("cfpath", "C:\\ColdFusion2023\\cfusion");
		props.put("newuser", "cf\u00e9user");
		rw.writePropertiesFile(props, oldconfig);

		assertTrue(new ApacheBlockURIs(home).blockURI(conf, httpdConf.getPath(), new ArrayList<String>()));
		assertTrue(new String(Files.readAllBytes(httpdConf.toPath()), "UTF-8").contains("Include"));

		// cfpath must survive the block step's own load and store of the same file, which shows
		// that step kept the keys written earlier.
		props = rw.createPropertiesObject(oldconfig);
		assertEquals("C:\\ColdFusion2023\\cfusion", props.getProperty("cfpath"));
		// The conf directory is added to the shared file before reenableBlockedUri runs.
		props.put("webserverconfdirectory", conf);
		rw.writePropertiesFile(props, oldconfig);

		assertTrue(new ApacheBlockURIs(home).reenableBlockedUri(conf));
		assertFalse(new String(Files.readAllBytes(httpdConf.toPath()), "UTF-8").contains("Include"));

		// Some classes load these files as ISO-8859-1 (Properties.load(InputStream)).
		Properties iso = new Properties();
		InputStream in = new FileInputStream(oldconfig);
		iso.load(in);
		in.close();
		assertEquals("cf\u00e9user", iso.getProperty("newuser"));
	}

	@Test
	public void readTakesTheExactKeyAndGivesNAOtherwise() throws Exception {
		String file = tmp.getRoot().getPath() + File.separator + "oldconfig.xml";
		Properties props = new Properties();
		props.put("cfscriptsaliasnames", "/cfs");
		rw.writePropertiesFile(props, file);

		assertEquals("/cfs", rw.readPropertiesFile("cfscriptsaliasnames", file));
		// A key that differs only by a missing trailing letter does not match, because lookup uses
		// the exact key and a miss returns "NA".
		assertEquals("NA", rw.readPropertiesFile("cfscriptsaliasname", file));
		// A file that does not exist also gives "NA" instead of throwing.
		assertEquals("NA", rw.readPropertiesFile("cfpath", tmp.getRoot().getPath() + File.separator + "missing.xml"));
	}
}
