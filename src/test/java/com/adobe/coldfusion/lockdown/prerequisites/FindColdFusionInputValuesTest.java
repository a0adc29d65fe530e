/*
 * Checks that FindColdFusionInputValues reads the HTTP connector port from runtime/conf/server.xml
 * even when the file declares a DOCTYPE with an external entity, and that parsing succeeds without
 * loading that entity.
 */
package com.adobe.coldfusion.lockdown.prerequisites;

import static org.junit.Assert.assertEquals;

import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.Runner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FindColdFusionInputValuesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A server.xml with a DOCTYPE still parses, and its external entity is not fetched (the file it
	 * names does not exist, so fetching it would fail the parse).
	 */
	@Test
	public void adminPortIsReadFromServerXmlWithDoctypeWithoutFetchingEntities() throws Exception {
		Runner host = new Runner();
		host.setVariable("$APP_SERVER_INSTANCE$", "cfusion");
		host.setVariable("$USER_MAGIC_FOLDER_2$", tmp.getRoot().getPath());
		IALog.installerProxy = host;
		File cfPath = tmp.newFolder("cfusion");
		File conf = new File(cfPath, "runtime" + File.separator + "conf");
		conf.mkdirs();
		// A file URI under the temporary root that is never created, so any attempt to resolve the
		// entity would hit a missing file.
		String missing = new File(tmp.getRoot(), "missing.txt").toURI().toString();
		// The entity reference sits inside Service, before the Connector. The expected answer is
		// the Connector's port, 8500, not the Server port 8007 or the redirect port 8451.
		String xml = "<?xml version=\"1.0\"?>\n<!DOCTYPE Server [<!ENTITY ext SYSTEM \"" + missing + "\">]>\n"
				+ "<Server port=\"8007\"><Service name=\"Catalina\">&ext;"
				+ "<Connector protocol=\"HTTP/1.1\" port=\"8500\" connectionTimeout=\"20000\" redirectPort=\"8451\"/>"
				+ "</Service></Server>";
		Files.write(new File(conf, "server.xml").toPath(), xml.getBytes("UTF-8"));

		assertEquals("8500", new FindColdFusionInputValues().findColdFusionAdminPort(cfPath.getPath()));
	}
}
