/*
 * Decides whether the certificate choices made in the installer are complete, writing "0" to
 * $MISSING_VAR$ when they are and "1" when something is missing. Four yes/no selections are turned
 * into booleans through Common.iAInputToBoolean, while the certificate path and keystore password
 * are read as raw strings.
 */
package com.adobe.ia.action.coldfusion;

import com.adobe.utils.Common;
import com.adobe.utils.IALog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CertificateInputValidator extends CustomCodeAction
{

    @Override
    public String getInstallStatusMessage()
    {
        return null;
    }

    @Override
    public String getUninstallStatusMessage()
    {
        return null;
    }

    @Override
    public void install(InstallerProxy ip) throws InstallException
    {
        IALog.installerProxy = installerProxy;
        Common common = new Common();
        boolean isExistingCertTrue = common.iAInputToBoolean(installerProxy.substitute("$EXISTING_CERT_TRUE$"));
        boolean isExistingCertFalse = common.iAInputToBoolean(installerProxy.substitute("$EXISTING_CERT_FALSE$"));
        boolean createCert = common.iAInputToBoolean(installerProxy.substitute("$CREATE_CERT_TRUE$"));
        boolean createCertFalse = common.iAInputToBoolean(installerProxy.substitute("$CREATE_CERT_FALSE$"));
        String certPath = installerProxy.substitute("$CERT_PATH$");
        String keystorePwd = installerProxy.substitute("$CERT_KEYSTORE_PWD$");
        
        // Using an existing certificate needs both a path and a keystore password; if either is
        // empty, this branch fails and the next condition decides.
        if(isExistingCertTrue && !certPath.isEmpty() && !keystorePwd.isEmpty()) {
            installerProxy.setVariable("$MISSING_VAR$", "0");
        } else if (isExistingCertFalse && (createCert || createCertFalse))
        {
            installerProxy.setVariable("$MISSING_VAR$", "0");
        } else {
            installerProxy.setVariable("$MISSING_VAR$", "1");
        }
    }

    @Override
    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
    {
    }
}
