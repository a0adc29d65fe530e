/*
 * Stand-in for the installer framework: the proxy handed to an action's uninstall.
 */
package com.zerog.ia.api.pub;

public interface UninstallerProxy extends IAProxy, ProgressAccess {
}
