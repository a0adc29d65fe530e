/*
 * check sets variable pairs on a single Runner, runs the validator class, and returns either a
 * named result variable or the last printed line. The runner lives for the whole test, so
 * variables set by an earlier check stay set and each later call overrides only the names it
 * passes. UpdateInput results are read from StaticVars.updateProperties, copied into a TreeMap so
 * the printed key order is fixed.
 */
package com.adobe.ia.action;

import static org.junit.Assert.assertEquals;

import com.adobe.ia.action.coldfusion.CFIPValidate;
import com.adobe.ia.action.coldfusion.CertificateInputValidator;
import com.adobe.ia.action.coldfusion.RemoteIpValidate;
import com.adobe.ia.action.coldfusion.UserNameAlphaNumValidator;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.Runner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The answer checks of the install panels, each run through the runner on a good and a wrong
 * answer, as the installer runs them.
 */
public class InstallerInputsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Runner host = new Runner();

	@Before
	public void setUp() {
		// The proxy is cleared so these checks do not log through a runner left behind by another
		// test.
		IALog.installerProxy = null;
		host.setVariable("$APP_SERVER_INSTANCE$", "cfusion");
		host.setVariable("$USER_MAGIC_FOLDER_2$", tmp.getRoot().getPath());
	}

	/** Sets the name, value pairs, runs the class and returns the variable asked for, or else its last printed line. */
	private String check(Class<?> step, String result, String... values) throws Exception {
		// values alternate name and value, so an odd count would read past the end of the array.
		for (int i = 0; i < values.length; i += 2)
			host.setVariable(values[i], values[i + 1]);
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			host.run(Arrays.asList(step.getName()), false, true);
		} finally {
			System.setOut(out);
		}
		String[] lines = buffer.toString().split("\n");
		// Without a result name the last printed line is returned, and String.valueOf turns an
		// unset variable into "null".
		return result == null ? lines[lines.length - 1] : String.valueOf(host.getVariable(result));
	}

	@Test
	public void userNameMustBeAlphanumericUnlessItIsASystemAccount() throws Exception {
		assertEquals("true", check(UserNameAlphaNumValidator.class, "IS_USERNAME_ALPHA_NUM", "USERNAME_TO_CHECK", "cf_runtime", "IS_SYSTEM_USER", "false"));
		assertEquals("false", check(UserNameAlphaNumValidator.class, "IS_USERNAME_ALPHA_NUM", "USERNAME_TO_CHECK", "cf user!"));
		// A domain-qualified name also fails, because the backslash is not alphanumeric.
		assertEquals("false", check(UserNameAlphaNumValidator.class, "IS_USERNAME_ALPHA_NUM", "USERNAME_TO_CHECK", "CORP\\svc_cf"));
		// IS_SYSTEM_USER as uppercase TRUE bypasses the check, even though USERNAME_TO_CHECK still
		// holds CORP\svc_cf from the call before.
		assertEquals("true", check(UserNameAlphaNumValidator.class, "IS_USERNAME_ALPHA_NUM", "IS_SYSTEM_USER", "TRUE"));
	}

	@Test
	public void anIpListIsInvalidFromItsFirstBadEntry() throws Exception {
		assertEquals("0", check(CFIPValidate.class, "INVALID_IP", "LOCKDOWN_IP_ADDRESS", "127.0.0.1,192.168.10.5"));
		assertEquals("1", check(CFIPValidate.class, "INVALID_IP", "LOCKDOWN_IP_ADDRESS", "127.0.0.1,10.0.0.300,192.168.10.5"));
		assertEquals("0", check(RemoteIpValidate.class, "INVALID_IP", "REMOTE_IP", "127.0.0.1"));
		// A wildcard octet followed by a letter is rejected.
		assertEquals("1", check(RemoteIpValidate.class, "INVALID_IP", "REMOTE_IP", "10.0.0.*x"));
	}

	@Test
	public void aCertificateAnswerNeedsAPathAndPasswordOrACreateChoice() throws Exception {
		assertEquals("0", check(CertificateInputValidator.class, "MISSING_VAR", "EXISTING_CERT_TRUE", "1", "CERT_PATH", "/c.pfx", "CERT_KEYSTORE_PWD", "pw"));
		// EXISTING_CERT_TRUE is still 1 from the call before, and the empty path makes the answer
		// incomplete.
		assertEquals("1", check(CertificateInputValidator.class, "MISSING_VAR", "CERT_PATH", ""));
		// Choosing not to use an existing certificate, with no CREATE_CERT_FALSE set yet, is still
		// reported as missing.
		assertEquals("1", check(CertificateInputValidator.class, "MISSING_VAR", "EXISTING_CERT_TRUE", "0", "EXISTING_CERT_FALSE", "1"));
		// Adding CREATE_CERT_FALSE on top of the earlier answers completes it.
		assertEquals("0", check(CertificateInputValidator.class, "MISSING_VAR", "CREATE_CERT_FALSE", "1"));
	}

	@Test
	public void thePasswordRuleIsTrueForAWeakPassword() throws Exception {
		assertEquals("false", check(ValidatePassword.class, null, "PASSWORD", "Lockd0wn!pw"));
		// The only difference from the accepted password is the missing !, and the rule prints
		// true for this one.
		assertEquals("true", check(ValidatePassword.class, null, "PASSWORD", "Lockd0wnpw1"));
	}

	@Test
	public void updateInputRecordsTheUpdateAnswer() throws Exception {
		check(UpdateInput.class, null, "UPDATE_CF_TRUE", "1", "AUTO_UPDATE_CF_TRUE", "0", "HF_UPDATE_JAR_PATH", "/u/cf-update.jar");
		// The manual choice stores the jar path together with updateType=manual.
		assertEquals("{updateCForNot=yes, updateJarLocation=/u/cf-update.jar, updateType=manual}", new TreeMap<String, String>(StaticVars.updateProperties).toString());
		check(UpdateInput.class, null, "AUTO_UPDATE_CF_TRUE", "1");
		// UPDATE_CF_TRUE and the jar path are still set from the first call, but the automatic
		// choice records no jar location.
		assertEquals("{updateCForNot=yes, updateType=auto}", new TreeMap<String, String>(StaticVars.updateProperties).toString());
		check(UpdateInput.class, null, "UPDATE_CF_TRUE", "0");
		// Declining the update leaves only updateCForNot=no, so the map is rebuilt on each run
		// rather than merged with the earlier keys.
		assertEquals("{updateCForNot=no}", new TreeMap<String, String>(StaticVars.updateProperties).toString());
	}
}
