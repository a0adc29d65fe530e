/*
 * Stand-in for the installer framework: the proxy handed to a custom panel.
 */
package com.zerog.ia.api.pub;

public interface CustomCodePanelProxy extends IAProxy {

	/** The installer's text for a resource key; null when it has none. */
	String getValue(String key);

	/** A service of the install window; only GUIAccess is asked for. */
	Object getService(Class<?> service);
}
