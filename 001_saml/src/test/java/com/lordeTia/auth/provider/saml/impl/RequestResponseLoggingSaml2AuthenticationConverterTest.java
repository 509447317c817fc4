/*
 * Checks that the logging converter passes a SAML POST login through Spring's
 * Saml2AuthenticationTokenConverter and returns its token. It also checks that
 * Saml2Utils.samlRequestAsXml recovers the original AuthnRequest XML from the token. Under the
 * redirect binding that request is stored raw-deflated and base64-encoded in the session. Under
 * the POST binding it is only base64-encoded. With no request the result is an empty string.
 */
package com.lordeTia.auth.provider.saml.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lordeTia.auth.provider.saml.TestMetadata;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.saml2.provider.service.authentication.Saml2AuthenticationToken;
import org.springframework.security.saml2.provider.service.authentication.Saml2PostAuthenticationRequest;
import org.springframework.security.saml2.provider.service.authentication.Saml2RedirectAuthenticationRequest;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistration;
import org.springframework.security.saml2.provider.service.web.HttpSessionSaml2AuthenticationRequestRepository;
import org.springframework.security.saml2.provider.service.web.Saml2AuthenticationTokenConverter;

class RequestResponseLoggingSaml2AuthenticationConverterTest {

   private static final String AUTHN_REQUEST = "<samlp:AuthnRequest ID=\"r1\"/>";
   private final RelyingPartyRegistration registration = TestMetadata.registration(
      TestMetadata.xml("https://idp.example/", TestMetadata.certificate("idp")));
   /**
    * The resolver ignores the request and the id and always returns the one test registration.
    */
   private final RequestResponseLoggingSaml2AuthenticationConverter converter = new RequestResponseLoggingSaml2AuthenticationConverter(
      new Saml2AuthenticationTokenConverter((request, id) -> registration));
   private final MockHttpServletRequest request = new MockHttpServletRequest("POST", "/login/saml2/sso/idp");

   private static String base64(byte[] bytes) {
      return Base64.getEncoder().encodeToString(bytes);
   }

   @Test
   void convertsPostedSamlResponse() throws Exception {
      ByteArrayOutputStream deflated = new ByteArrayOutputStream();
      // The true flag produces raw DEFLATE without the zlib header and trailer, the form the
      // redirect binding uses for SAMLRequest.
      try (var out = new DeflaterOutputStream(deflated, new Deflater(Deflater.DEFLATED, true))) {
         out.write(AUTHN_REQUEST.getBytes());
      }
      // The request is saved in the mock request's session, where the converter finds the
      // outstanding authentication request to attach to the token.
      new HttpSessionSaml2AuthenticationRequestRepository().saveAuthenticationRequest(Saml2RedirectAuthenticationRequest
         .withRelyingPartyRegistration(registration).samlRequest(base64(deflated.toByteArray())).build(), request, null);
      // A POST response is only base64-encoded, not deflated, so the token is expected to hold the
      // XML exactly as sent.
      request.setParameter("SAMLResponse", base64("<samlp:Response/>".getBytes()));

      Saml2AuthenticationToken token = (Saml2AuthenticationToken) converter.convert(request);

      assertEquals("<samlp:Response/>", token.getSaml2Response());
      assertEquals(AUTHN_REQUEST, Saml2Utils.samlRequestAsXml(token, request));
   }

   @Test
   void noTokenWithoutSamlResponse() {
      // Without a SAMLResponse parameter there is nothing to convert, so null is expected.
      assertNull(converter.convert(request));
   }

   @Test
   void requestXmlOfPostBindingOrNone() {
      var post = Saml2PostAuthenticationRequest.withRelyingPartyRegistration(registration).samlRequest(base64(AUTHN_REQUEST.getBytes())).build();
      assertEquals(AUTHN_REQUEST, Saml2Utils.samlRequestAsXml(new Saml2AuthenticationToken(registration, "r", post), request));
      // A token without an authentication request and a null token both give an empty string
      // rather than null.
      assertEquals("", Saml2Utils.samlRequestAsXml(new Saml2AuthenticationToken(registration, "r"), request));
      assertEquals("", Saml2Utils.samlRequestAsXml(null, request));
   }
}
