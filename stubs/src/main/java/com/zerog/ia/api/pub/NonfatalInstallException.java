/*
 * Stand-in for the installer framework: an error that is reported while the install goes on.
 */
package com.zerog.ia.api.pub;

public class NonfatalInstallException extends InstallException {

	private static final long serialVersionUID = 1L;

	public NonfatalInstallException() {
		super();
	}

	public NonfatalInstallException(String message) {
		super(message);
	}
}
