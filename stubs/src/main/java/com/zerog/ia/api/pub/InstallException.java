/*
 * Stand-in for the installer framework: an error that ends the install.
 */
package com.zerog.ia.api.pub;

public class InstallException extends Exception {

	private static final long serialVersionUID = 1L;

	public InstallException() {
		super();
	}

	public InstallException(String message) {
		super(message);
	}
}
