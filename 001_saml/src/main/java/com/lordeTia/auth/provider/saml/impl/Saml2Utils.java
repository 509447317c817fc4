/*
 * Recovers the XML of the AuthnRequest stored with a SAML response token: the stored request is
 * Base64-decoded, inflated when it was sent with the redirect binding, and read as UTF-8.
 */
package com.lordeTia.auth.provider.saml.impl;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.security.saml2.provider.service.authentication.AbstractSaml2AuthenticationRequest;
import org.springframework.security.saml2.provider.service.authentication.Saml2AuthenticationToken;
import org.springframework.security.saml2.provider.service.registration.Saml2MessageBinding;

public class Saml2Utils {

   /**
    * Returns the XML of the AuthnRequest that the token's SAML response answers.
    *
    * @return the request's XML, or "" when the token holds no stored request
    */
   public static String samlRequestAsXml(Saml2AuthenticationToken token, HttpServletRequest request) {
      AbstractSaml2AuthenticationRequest authnRequest = token != null ? token.getAuthenticationRequest() : null;

      if (authnRequest == null || authnRequest.getSamlRequest() == null) {
         return "";
      }

      // The MIME decoder tolerates line breaks inside the Base64 text.
      byte[] decoded = Base64.getMimeDecoder().decode(authnRequest.getSamlRequest());

      // Redirect-binding requests are deflated before encoding; POST-binding ones are plain XML.
      if (authnRequest.getBinding() == Saml2MessageBinding.REDIRECT) {
         decoded = inflate(decoded);
      }

      return new String(decoded, StandardCharsets.UTF_8);
   }

   private static byte[] inflate(byte[] deflated) {
      // true selects raw DEFLATE without the zlib header, the form the redirect binding uses.
      Inflater inflater = new Inflater(true);
      inflater.setInput(deflated);

      try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
         byte[] buffer = new byte[1024];

         while (!inflater.finished()) {
            int count = inflater.inflate(buffer);

            // Stops on truncated input, which would otherwise loop forever producing zero bytes.
            if (count == 0 && inflater.needsInput()) {
               break;
            }

            out.write(buffer, 0, count);
         }

         return out.toByteArray();
      } catch (DataFormatException | java.io.IOException e) {
         throw new IllegalArgumentException("Unable to inflate the SAML request.", e);
      } finally {
         inflater.end();
      }
   }
}
