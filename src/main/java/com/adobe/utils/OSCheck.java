/*
 * Sorts the running operating system into one of five kinds by substring matches on the
 * lower-cased os.name property, and falls back to Other when nothing matches or the property is
 * unset.
 */
package com.adobe.utils;

import java.util.Locale;

/**
 * Tells which operating system the installer runs on, from the os.name system property.
 */
public class OSCheck {

	public enum OSType {
		Windows, MacOS, Linux, Solaris, Other
	};

	public static OSType getOperatingSystemType() {
		// Locale.ENGLISH keeps the lower-casing independent of the default locale, which could
		// otherwise change how letters such as 'I' are lowered.
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
		// "darwin" contains "win", so macOS is tested before Windows.
		if (os.contains("mac") || os.contains("darwin")) {
			return OSType.MacOS;
		} else if (os.contains("win")) {
			return OSType.Windows;
		} else if (os.contains("linux")) {
			return OSType.Linux;
		} else if (os.contains("sunos") || os.contains("solaris")) {
			return OSType.Solaris;
		}
		return OSType.Other;
	}
}
