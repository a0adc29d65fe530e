/*
 * Looks up texts by key in a bundle that getBundle loads at class initialization, failing the
 * class if the bundle is absent; unknown keys come back framed as !key! instead of throwing.
 */
package com.adobe.coldfusion.lockdown.uninstall.apache.win;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads the texts of this package's Constants from messages.properties.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.adobe.coldfusion.lockdown.uninstall.apache.win.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
