/*
 * Builds the IdP inputs that other tests share. It makes a minimal metadata document with one key
 * descriptor per given certificate and a redirect single sign-on endpoint, a fresh self-signed
 * certificate in MIME base64, and a relying-party registration parsed from such a document.
 * Certificates from certificate() are passed to xml(), and its output is passed to registration().
 */
package com.lordeTia.auth.provider.saml;

import com.lordeTia.auth.provider.saml.impl.keystore.SelfSignature;

import java.io.ByteArrayInputStream;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistration;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrations;

/**
 * IdP metadata for the tests.
 */
public final class TestMetadata {

   public static String xml(String entityId, String... certificates) {
      StringBuilder keys = new StringBuilder();
      // With no certificates the descriptor holds no KeyDescriptor at all.
      for (String certificate : certificates) {
         keys.append("<md:KeyDescriptor><ds:KeyInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><ds:X509Data><ds:X509Certificate>")
            .append(certificate).append("</ds:X509Certificate></ds:X509Data></ds:KeyInfo></md:KeyDescriptor>");
      }
      return "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\" entityID=\"" + entityId + "\">"
         + "<md:IDPSSODescriptor protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">" + keys
         + "<md:SingleSignOnService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\"https://idp.example/sso\"/>"
         + "</md:IDPSSODescriptor></md:EntityDescriptor>";
   }

   /** A new self-signed certificate in base64 lines of 76 characters. */
   public static String certificate(String commonName) {
      try {
         KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
         generator.initialize(1024);
         // The MIME encoder breaks lines with CRLF, so callers that compare the result with plain
         // base64 strip whitespace first.
         return Base64.getMimeEncoder().encodeToString(
            new SelfSignature().selfSign(generator.generateKeyPair(), 1, "CN=" + commonName).getEncoded());
      } catch (Exception e) {
         // The checked exceptions are wrapped unchecked so the helper can be used in field
         // initializers and lambdas.
         throw new IllegalStateException(e);
      }
   }

   /** The registration "idp" built from the metadata. */
   public static RelyingPartyRegistration registration(String xml) {
      // "idp" is the id the tests look up. getBytes uses the platform charset, which is enough for
      // the ASCII documents built above.
      return RelyingPartyRegistrations.fromMetadata(new ByteArrayInputStream(xml.getBytes())).registrationId("idp").build();
   }
}
