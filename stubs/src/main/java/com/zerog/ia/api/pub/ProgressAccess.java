/*
 * Stand-in for the installer framework: the progress bar of the install window.
 */
package com.zerog.ia.api.pub;

public interface ProgressAccess {

	void setProgressPercentage(float percentage);

	void setProgressStatusText(String text);
}
