/*
 * Stand-in for the installer framework: the base of a rule the installer evaluates.
 */
package com.zerog.ia.api.pub;

public abstract class CustomCodeRule {

	protected IAProxy ruleProxy;

	public abstract boolean evaluateRule();
}
