/*
 * Implements SamlProperties by forwarding every getter to a wrapped SamlProperties and returning
 * its result unchanged. Nothing is cached, so each call reflects what the delegate reports at that
 * moment. Because the class is not final, a subclass can override selected getters and inherit the
 * forwarding for the rest.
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

public class DelegatingSamlProperties implements SamlProperties {

   /**
    * Source for every getter below; it is read on each call rather than copied.
    */
   private final SamlProperties samlProperties;

   /**
    * No null check is made here; a null delegate makes each getter throw NullPointerException on
    * its first call.
    */
   public DelegatingSamlProperties(SamlProperties samlProperties) {

      this.samlProperties = samlProperties;
   }

   @Override
   public IdentityProvider getIdentityProvider() {

      return samlProperties.getIdentityProvider();
   }

   @Override
   public IdentityProviderMetadata identityProviderMetaData() {

      return samlProperties.identityProviderMetaData();
   }

   @Override
   public RelyingPartyMetadata relyingPartyMetaData() {

      return samlProperties.relyingPartyMetaData();
   }

   @Override
   public KeystoreProperties getKeystore() {

      return samlProperties.getKeystore();
   }

   @Override
   public SamlUrls getSamlUrls() {

      return samlProperties.getSamlUrls();
   }

   @Override
   public RoleAttributes getRoleAttributes() {

      return samlProperties.getRoleAttributes();
   }

   @Override
   public LoginLogoutHandler getLoginLogoutHandler() {

      return samlProperties.getLoginLogoutHandler();
   }

   @Override
   public Logging getLogging() {

      return samlProperties.getLogging();
   }

   @Override
   public WebSSOProfileOptions getWebSSOProfileOptions() {

      return samlProperties.getWebSSOProfileOptions();
   }

   @Override
   public Proxy getProxy() {

      return samlProperties.getProxy();
   }

   @Override
   public SignatureAlgorithm getSignatureAlgorithm() {

      return samlProperties.getSignatureAlgorithm();
   }

}
