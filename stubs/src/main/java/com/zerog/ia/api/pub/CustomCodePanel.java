/*
 * Stand-in for the installer framework: the base of a panel shown in the install window.
 */
package com.zerog.ia.api.pub;

import javax.swing.JPanel;

public class CustomCodePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	protected CustomCodePanelProxy customCodePanelProxy;

	public boolean setupUI(CustomCodePanelProxy proxy) {
		return true;
	}

	public boolean okToContinue() {
		return true;
	}

	public String getTitle() {
		return "";
	}

	public void panelIsDisplayed() {
	}
}
