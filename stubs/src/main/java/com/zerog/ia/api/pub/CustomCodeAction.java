/*
 * Stand-in for the installer framework: the base of an install/uninstall action. The host sets
 * the proxy field and passes the same proxy to install or uninstall.
 */
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {

	protected InstallerProxy installerProxy;

	protected UninstallerProxy uninstallerProxy;

	public abstract void install(InstallerProxy ip) throws InstallException;

	public abstract void uninstall(UninstallerProxy up) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();

	public long getEstimatedTimeToInstall(InstallerProxy ip) {
		return 0;
	}

	public long getEstimatedTimeToUninstall(UninstallerProxy up) {
		return 0;
	}
}
