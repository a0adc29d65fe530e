/*
 * Stand-in for the installer framework (the host program that loads the lockdown's actions,
 * rules and panels): only the members the lockdown code calls.
 */
package com.zerog.ia.api.pub;

public interface IAProxy {

	/** Replaces every $NAME$ token with the variable's value, "" when unset; never null. */
	String substitute(String text);

	Object getVariable(String name);

	void setVariable(String name, Object value);
}
