/*
 * Outbound proxy settings, created only through three factories: disabled, anonymous, or
 * authenticated with a scheme, user and password. The constructor splits a domain-qualified login
 * into a domain and a bare user name once, so the getters only return stored values.
 */
package com.lordeTia.auth.provider.saml.spi;

/**
 * Proxy properties.
 */
public class Proxy {
    private final boolean enabled;
    private final String host;
    private final Integer port;
    private final String user;
    private final String userWithoutDomain;
    private final String domain;
    private final String password;
    private final String authScheme;

    private Proxy(boolean enabled, String host, Integer port, String authScheme, String user, String password) {
        this.enabled = enabled;
        this.host = host;
        this.port = port;
        this.authScheme = authScheme;
        this.user = user;
        // Splits at the first backslash: corp\alice gives domain corp and user alice, and a\b\c
        // gives domain a and user b\c. Without a backslash the domain is empty and the user is
        // kept whole.
        if (this.user != null && this.user.contains("\\")) {
            int indexOfBackslash = this.user.indexOf("\\");
            domain = this.user.substring(0, indexOfBackslash);
            userWithoutDomain = this.user.substring(indexOfBackslash + 1);
        } else {
            domain = "";
            userWithoutDomain = this.user;
        }
        this.password = password;
    }

    private Proxy(boolean enabled, String host, Integer port) {
        this(enabled, host, port, null, null, null);
    }

    public static Proxy getDisabled() {
        return new Proxy(false, null, null);
    }

    public static Proxy getAnonymousProxy(String host, Integer port) {
        return new Proxy(true, host, port);
    }

    public static Proxy getAuthenticatedProxy(String host, Integer port, String authScheme, String user, String password) {
        return new Proxy(true, host, port, authScheme, user, password);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * True when the user or the password is non-empty. It ignores enabled, and it is false for
     * proxies from getDisabled and getAnonymousProxy.
     */
    public boolean isAuthEnabled() {
        return (user != null && user.length() > 0) || (password != null && password.length() > 0);
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getUserWithoutDomain() {
        return userWithoutDomain;
    }

    public String getDomain() {
        return domain;
    }

    public String getPassword() {
        return password;
    }

    public String getAuthScheme() {
        return authScheme;
    }
}
