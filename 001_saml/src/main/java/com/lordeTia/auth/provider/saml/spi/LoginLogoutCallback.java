/*
 * Receives notifications after a login succeeds or fails and after a logout succeeds.
 */
package com.lordeTia.auth.provider.saml.spi;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.security.core.Authentication;

public interface LoginLogoutCallback {
    void afterLoginSuccess();
    void afterLoginFailure(HttpServletRequest request, Exception exc);
    void afterLogoutSuccess(Authentication authentication);
}
