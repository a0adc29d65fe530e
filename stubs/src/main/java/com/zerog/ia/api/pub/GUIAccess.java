/*
 * Stand-in for the installer framework: the buttons of the install window.
 */
package com.zerog.ia.api.pub;

public interface GUIAccess {

	void setNextButtonEnabled(boolean enabled);

	void setPreviousButtonEnabled(boolean enabled);
}
