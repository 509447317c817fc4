package com.lordeTia.auth.provider.saml;

/**
 * Unchecked failure of the SAML authentication provider.
 */
public class SamlAuthProviderException extends RuntimeException {

   public SamlAuthProviderException(String message) {
      super(message);
   }
}
