/*
 * Registers a fallback SamlProperties bean named "props". Getters with no sensible default throw
 * IllegalStateException: identity provider, both metadata getters, keystore, URLs, role attributes
 * and login/logout handler. The remaining getters return fixed defaults.
 * SamlUserDetailsServiceImpl resolves "#{props.roleAttributes}" when it is constructed, so if this
 * bean is the one named "props", that constructor fails with this exception.
 */
package com.lordeTia.auth.provider.saml.impl;

import com.lordeTia.auth.provider.saml.spi.IdentityProvider;
import com.lordeTia.auth.provider.saml.spi.IdentityProviderMetadata;
import com.lordeTia.auth.provider.saml.spi.KeystoreProperties;
import com.lordeTia.auth.provider.saml.spi.Logging;
import com.lordeTia.auth.provider.saml.spi.LoginLogoutHandler;
import com.lordeTia.auth.provider.saml.spi.Proxy;
import com.lordeTia.auth.provider.saml.spi.RelyingPartyMetadata;
import com.lordeTia.auth.provider.saml.spi.SamlProperties;
import com.lordeTia.auth.provider.saml.spi.SamlUrls;
import com.lordeTia.auth.provider.saml.spi.SignatureAlgorithm;

import org.springframework.stereotype.Component;

/**
 * Default properties implementation which throws {@code IllegalStateException} for properties
 * without a default value
 */
@Component("props")
public class NoopSamlProperties implements SamlProperties {

   /**
    * Shared by every throwing getter and names the bean that must be supplied.
    */
   private static final String NOT_IMPLEMENTED_EXCEPTION_MESSAGE = "Using default Noop SamlProperties. " +
      "Please define a bean implementin SamlProperties and name it 'props'";

   @Override
   public IdentityProvider getIdentityProvider() {

      throw new IllegalStateException(NOT_IMPLEMENTED_EXCEPTION_MESSAGE);
   }

   @Override
   public IdentityProviderMetadata identityProviderMetaData() {

      throw new IllegalStateException(NOT_IMPLEMENTED_EXCEPTION_MESSAGE);
   }

   @Override
   public RelyingPartyMetadata relyingPartyMetaData() {

      throw new IllegalStateException(NOT_IMPLEMENTED_EXCEPTION_MESSAGE);
   }

   @Override
   public KeystoreProperties getKeystore() {

      throw new IllegalStateException(NOT_IMPLEMENTED_EXCEPTION_MESSAGE);
   }

   @Override
   public SamlUrls getSamlUrls() {

      throw new IllegalStateException(NOT_IMPLEMENTED_EXCEPTION_MESSAGE);
   }

   @Override
   public RoleAttributes getRoleAttributes() {

      throw new IllegalStateException(NOT_IMPLEMENTED_EXCEPTION_MESSAGE);
   }

   @Override
   public LoginLogoutHandler getLoginLogoutHandler() {

      throw new IllegalStateException(NOT_IMPLEMENTED_EXCEPTION_MESSAGE);
   }

   @Override
   public Logging getLogging() {

      // Returns new Logging(SamlMessagesLogging.NONE) instead of throwing.
      return new Logging(Logging.SamlMessagesLogging.NONE);
   }

   @Override
   public WebSSOProfileOptions getWebSSOProfileOptions() {

      // Returns a freshly constructed WebSSOProfileOptions on each call.
      return new WebSSOProfileOptions();
   }

   @Override
   public Proxy getProxy() {

      // Returns a non-null object, so HttpClientBuilder.setProxy gets past its null check and then
      // tests isEnabled.
      return Proxy.getDisabled();
   }

   @Override
   public SignatureAlgorithm getSignatureAlgorithm() {

      // Returns SignatureAlgorithm.getSha1() as the default rather than throwing.
      return SignatureAlgorithm.getSha1();
   }
}
