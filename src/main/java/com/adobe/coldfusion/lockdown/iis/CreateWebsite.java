package com.adobe.coldfusion.lockdown.iis;

public class CreateWebsite {

    /**
     * Website creation is not implemented.
     *
     * @param websiteName Friendly Name of the website.
     * @param websitePort Port number to be assigned to the website.
     * @param websitePath Root location where this site should be created.
     * @param websiteProtocol http or https.
     * @param certificatePath Complete path of certificate path.
     * @param websiteHeader Website Header/Title.
     * @param certificateName Friendly Name of the Certificate.
     * @return Always false.
     */
    public static boolean createWebsiteForUser(String websiteName, String websitePort, String websitePath,
            String websiteProtocol, String certificatePath, String websiteHeader, String certificateName, final String cn) {
        // Every argument, cn included, is ignored and nothing is created. A false result therefore
        // says nothing about whether the arguments were valid.
        return false;
    }
}
