/*
 * Loads each listed package's Constants class by reflection and requires every public static
 * String field on it to hold a non-null text that does not begin with the missing-key marker.
 */
package com.adobe.coldfusion.lockdown;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

/**
 * Every Constants class reads its texts from its package's messages.properties; a missing key
 * comes back as "!key!".
 */
public class ConstantsBundleTest {

	/**
	 * Each package named here must hold a class named Constants, or Class.forName throws and the
	 * test fails; a package left off this list is not checked.
	 */
	private static final String[] PACKAGES = { "com.adobe.ia.action", "com.adobe.coldfusion.lockdown.apache.core",
			"com.adobe.coldfusion.lockdown.apache.solaris", "com.adobe.coldfusion.lockdown.apache.windows",
			"com.adobe.coldfusion.lockdown.core", "com.adobe.coldfusion.lockdown.core.linux",
			"com.adobe.coldfusion.lockdown.core.win", "com.adobe.coldfusion.lockdown.iis",
			"com.adobe.coldfusion.lockdown.prerequisites", "com.adobe.coldfusion.lockdown.uninstall.apache.linux",
			"com.adobe.coldfusion.lockdown.uninstall.apache.osx", "com.adobe.coldfusion.lockdown.uninstall.apache.solaris",
			"com.adobe.coldfusion.lockdown.uninstall.apache.win", "com.adobe.coldfusion.lockdown.uninstall.windows" };

	@Test
	public void everyConstantHasItsText() throws Exception {
		for (String pkg : PACKAGES) {
			// getFields returns public fields only, inherited ones included, and Class.forName
			// initializes the class first, so the fields already hold their values when they are
			// read.
			for (Field field : Class.forName(pkg + ".Constants").getFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
					// Passing null as the instance works because the filter above keeps only
					// static fields.
					String text = (String) field.get(null);
					String name = pkg + ".Constants." + field.getName();
					assertNotNull(name, text);
					// The failure message carries the full field name and its text, so a failure
					// points at the key to add.
					assertFalse(name + " = " + text, text.startsWith("!"));
				}
			}
		}
	}
}
