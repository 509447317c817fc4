/*
 * Implements each login and logout callback with an empty body, so plugging it in adds no action
 * after login success, login failure or logout success.
 */
package com.lordeTia.auth.provider.saml.impl;

import com.lordeTia.auth.provider.saml.spi.LoginLogoutCallback;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.security.core.Authentication;

/**
 * Default callback implementation which does nothing.
 */
public class NoopLoginLogoutCallback implements LoginLogoutCallback {

   @Override
   public void afterLoginSuccess() {

   }

   @Override
   public void afterLoginFailure(HttpServletRequest request, Exception ex) {

   }

   @Override
   public void afterLogoutSuccess(Authentication authentication) {

   }

}
