/*
 * Wraps Spring's Saml2AuthenticationTokenConverter and logs the SAML request and response at info
 * level. The token is passed back exactly as the delegate returned it.
 */
package com.lordeTia.auth.provider.saml.impl;

import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.saml2.provider.service.authentication.Saml2AuthenticationToken;
import org.springframework.security.saml2.provider.service.web.Saml2AuthenticationTokenConverter;
import org.springframework.security.web.authentication.AuthenticationConverter;

/**
 * Logs SAML Request and Response and delegates to Spring Saml2AuthenticationTokenConverter
 */
public class RequestResponseLoggingSaml2AuthenticationConverter implements AuthenticationConverter {

   private final Saml2AuthenticationTokenConverter authenticationConverter;
   private final Logger logger = LoggerFactory.getLogger(this.getClass());

   public RequestResponseLoggingSaml2AuthenticationConverter(Saml2AuthenticationTokenConverter authenticationConverter) {

      this.authenticationConverter = authenticationConverter;
   }

   @Override
   public Authentication convert(HttpServletRequest httpServletRequest) {

      // The delegate does the actual conversion, and its result, including null, is returned
      // unchanged below.
      Saml2AuthenticationToken token = authenticationConverter.convert(httpServletRequest);

      // An empty string from this helper is logged as "not available".
      String requestAsXml = Saml2Utils.samlRequestAsXml(token, httpServletRequest);

      logger.info("SAML Request:  {}", !"".equals(requestAsXml) ? requestAsXml : "not available");
      // Logs the full SAML response text whenever a token exists.
      logger.info("SAML Response: {}", (token != null ? token.getSaml2Response() : "not available"));

      return token;
   }
}
