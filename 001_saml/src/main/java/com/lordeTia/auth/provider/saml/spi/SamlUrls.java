package com.lordeTia.auth.provider.saml.spi;

import org.springframework.util.Assert;

/**
 * This class models a list of SAML url locations.
 */
public class SamlUrls {

    private final String login;
    private final String logout;
    private final String singleLogout;
    private final String singleLogoutUrl;
    private final String metadata;
    private final String sso;
    private final String ssoUrl;

    /**
     * Constructor.
     *
     * @param baseUrl the base url of the current lordeTia application. e.g.
     *                'https://workstation.example:8080/lordeTia'.
     * @param login   the login url of the Idp.
     * @param logout  the Idp logout url.
     * @param singleLogout the lordeTia single logout url.
     * @param metadata the lordeTia metadata url.
     * @param sso      the lordeTia sso url.
     */
    public SamlUrls(String baseUrl,
                    String login,
                    String logout,
                    String singleLogout,
                    String metadata,
                    String sso) {

        // Each of these values must be non-null and non-empty. Assert.hasLength throws
        // IllegalArgumentException otherwise, before any field is assigned. baseUrl itself is not
        // asserted.
        Assert.hasLength(login, "SamlUrls: login must not be empty.");
        Assert.hasLength(logout, "SamlUrls: logout must not be empty.");
        Assert.hasLength(singleLogout, "SamlUrls: singleLogout must not be empty.");
        Assert.hasLength(metadata, "SamlUrls: metadata must not be empty.");
        Assert.hasLength(sso, "SamlUrls: sso must not be empty.");

        this.login = login;
        this.logout = logout;
        this.singleLogout = singleLogout;
        this.singleLogoutUrl = baseUrl + singleLogout;
        this.metadata = metadata;
        this.sso = sso;
        // Built the same way as singleLogoutUrl, so the same leading-slash rule applies.
        this.ssoUrl = baseUrl + sso;
    }

    public String getLogin() {
        return login;
    }

    public String getLogout() {
        return logout;
    }

    public String getSingleLogout() {
        return singleLogout;
    }

    public String getSingleLogoutUrl() {
        return singleLogoutUrl;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getSso() {
        return sso;
    }

    public String getSsoUrl() {
        return ssoUrl;
    }
}
