/*
 * Holds the four login and logout redirect URLs, the request cache and the login/logout callback;
 * none of these change after building. Instances come only from Builder.build, which rejects empty
 * URLs and fills in defaults for the cache and the callback. As a result, no getter returns null.
 */
package com.lordeTia.auth.provider.saml.spi;

import com.lordeTia.auth.provider.saml.impl.NoopLoginLogoutCallback;

import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.util.Assert;

public class LoginLogoutHandler {
    private String loginFailureUrl;
    private String loginSuccessUrl;
    private String logoutFailureUrl;
    private String logoutSuccessUrl;
    private LoginLogoutCallback loginLogoutCallback;
    private RequestCache requestCache;

    /**
     * Private so that only the builder can create instances and enforce its checks.
     */
    private LoginLogoutHandler() {

    }

    public String getLoginSuccessUrl() {
        return loginSuccessUrl;
    }

    public String getLoginFailureUrl() {
        return loginFailureUrl;
    }

    public String getLogoutFailureUrl() {
        return logoutFailureUrl;
    }

    public String getLogoutSuccessUrl() {
        return logoutSuccessUrl;
    }

    public RequestCache getRequestCache() {
        return requestCache;
    }

    public LoginLogoutCallback getLoginLogoutCallback() {
        return loginLogoutCallback;
    }

    /**
     * Chained setters collect values; nothing is checked until build.
     */
    public static class Builder {
        private String loginFailureUrl;
        private String loginSuccessUrl;
        private String logoutFailureUrl;
        private String logoutSuccessUrl;
        private LoginLogoutCallback loginLogoutCallback;
        private RequestCache requestCache;

        public Builder setLoginFailureUrl(String loginFailureUrl) {
            this.loginFailureUrl = loginFailureUrl;
            return this;
        }

        public Builder setLoginSuccessUrl(String loginSuccessUrl) {
            this.loginSuccessUrl = loginSuccessUrl;
            return this;
        }

        public Builder setLogoutFailureUrl(String logoutFailureUrl) {
            this.logoutFailureUrl = logoutFailureUrl;
            return this;
        }

        public Builder setLogoutSuccessUrl(String logoutSuccessUrl) {
            this.logoutSuccessUrl = logoutSuccessUrl;
            return this;
        }

        public Builder setLoginLogoutCallback(LoginLogoutCallback loginLogoutCallback) {
            this.loginLogoutCallback = loginLogoutCallback;
            return this;
        }

        public Builder setRequestCache(RequestCache requestCache) {
            this.requestCache = requestCache;
            return this;
        }

        public LoginLogoutHandler build() {
            LoginLogoutHandler handler = new LoginLogoutHandler();
            // Assert.hasLength throws IllegalArgumentException when a URL is null or empty, so a
            // missing URL fails here and the half-built handler is discarded.
            Assert.hasLength(this.loginSuccessUrl, "Login success URL must be defined.");
            Assert.hasLength(this.loginFailureUrl, "Login failure URL must be defined.");
            Assert.hasLength(this.logoutSuccessUrl, "Logout success URL must be defined.");
            Assert.hasLength(this.logoutFailureUrl, "Logout failure URL must be defined.");

            handler.loginSuccessUrl = this.loginSuccessUrl;
            handler.loginFailureUrl = this.loginFailureUrl;
            handler.logoutSuccessUrl = this.logoutSuccessUrl;
            handler.logoutFailureUrl = this.logoutFailureUrl;

            // Without an explicit cache, the request is saved in the HTTP session.
            if (requestCache == null) {
                handler.requestCache = new HttpSessionRequestCache();
            } else {
                handler.requestCache = requestCache;
            }

            // A missing callback is replaced by NoopLoginLogoutCallback, so callers can invoke it
            // without null checks.
            if (loginLogoutCallback == null) {
                handler.loginLogoutCallback = new NoopLoginLogoutCallback();
            } else {
                handler.loginLogoutCallback = loginLogoutCallback;
            }
            return handler;
        }
    }
}
