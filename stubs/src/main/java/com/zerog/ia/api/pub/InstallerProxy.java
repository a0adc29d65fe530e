/*
 * Stand-in for the installer framework: the proxy handed to an action's install.
 */
package com.zerog.ia.api.pub;

public interface InstallerProxy extends IAProxy, ProgressAccess {
}
