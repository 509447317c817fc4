/*
 * Starts the real configuration in a Spring web test context, with properties built in-process,
 * and drives it through MockMvc. The tests cover anonymous access, login through a generated
 * AuthnRequest and a signed SAML response, rejection of tampered or insufficiently signed
 * responses, logout, and the served service provider metadata. A static RSA key pair with its
 * self-signed certificate plays the identity provider: its certificate is embedded in the metadata
 * the properties return, and its private key signs each response built by response(). Static flags
 * and the failure list are shared by the callback, the properties and the tests, and setUp resets
 * them before each test.
 */
package com.lordeTia.auth.provider.saml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.lordeTia.auth.provider.saml.impl.NoopLoginLogoutCallback;
import com.lordeTia.auth.provider.saml.impl.NoopSamlProperties;
import com.lordeTia.auth.provider.saml.impl.keystore.KeyStoreUtils;
import com.lordeTia.auth.provider.saml.impl.keystore.SelfSignature;
import com.lordeTia.auth.provider.saml.spi.IdentityProvider;
import com.lordeTia.auth.provider.saml.spi.IdentityProviderMetadata;
import com.lordeTia.auth.provider.saml.spi.KeystoreProperties;
import com.lordeTia.auth.provider.saml.spi.Logging;
import com.lordeTia.auth.provider.saml.spi.LoginLogoutHandler;
import com.lordeTia.auth.provider.saml.spi.RelyingPartyMetadata;
import com.lordeTia.auth.provider.saml.spi.SamlProperties;
import com.lordeTia.auth.provider.saml.spi.SamlUrls;
import com.lordeTia.auth.provider.saml.spi.SignatureAlgorithm;

import jakarta.servlet.Filter;
import jakarta.servlet.http.HttpServletRequest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;

import net.shibboleth.utilities.java.support.xml.SerializeSupport;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.Status;
import org.opensaml.saml.saml2.core.StatusCode;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.core.SubjectConfirmationData;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.support.SignatureConstants;
import org.opensaml.xmlsec.signature.support.Signer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.saml2.core.OpenSamlInitializationService;
import org.springframework.security.saml2.provider.service.authentication.AbstractSaml2AuthenticationRequest;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The configuration in a test context over the metadata of a test identity provider key.
 */
@SpringJUnitWebConfig(SamlAuthProviderConfigurationTest.TestConfig.class)
class SamlAuthProviderConfigurationTest {

   /**
    * The identity provider's entity id. Responses name it as issuer, and it must match the entity
    * id in the metadata below.
    */
   static final String IDP = "http://idp.test/idp";
   /**
    * The service provider's entity id. The properties pass it as ENTITY_ID, responses use it as
    * the audience, and the metadata test looks for it.
    */
   static final String SP = "http://localhost/sp";
   /**
    * Responses use it as destination and recipient. It must equal the registration's ACS location,
    * because the recipient check compares the two.
    */
   static final String ACS = "http://localhost/saml/SSO";
   static final KeyPair IDP_KEYS;
   static final X509Certificate IDP_CERT;
   /**
    * Filled by the login failure callback and cleared in setUp, so an index counts failures within
    * one test.
    */
   static final List<Exception> loginFailures = Collections.synchronizedList(new ArrayList<>());
   /**
    * Read by identityProviderMetaData on every call, so changing it switches SIGN_ASSERTIONS for
    * the next request without rebuilding the context.
    */
   static volatile boolean wantAssertionSigned;
   /**
    * Set by the logout success callback, so a test can check which authentication was logged out.
    */
   static volatile Authentication loggedOut;

   static {
      // The key pair and certificate are made once per class load; any failure aborts class
      // initialisation.
      try {
         KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
         generator.initialize(2048);
         IDP_KEYS = generator.generateKeyPair();
         IDP_CERT = new SelfSignature().selfSign(IDP_KEYS, 1, "CN=idp");
      } catch (Exception e) {
         throw new ExceptionInInitializerError(e);
      }
   }

   /**
    * The imported configuration's beans sit next to the props bean below, whose method name gives
    * the bean name the configuration's qualifier asks for.
    */
   @Configuration
   @Import(SamlAuthProviderConfiguration.class)
   static class TestConfig {

      @Bean
      SamlProperties props() throws Exception {
         // A fresh temp directory means the keystore file does not exist yet, so the configuration
         // creates it and generates both key pairs.
         String keystore = Files.createTempDirectory("saml").resolve("sp.jks").toString();
         // Minimal metadata: the identity provider's entity id, one signing certificate and a
         // redirect-binding SSO endpoint, which startLogin expects the login redirect to target.
         String metadata = "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\" entityID=\"" + IDP + "\">"
            + "<md:IDPSSODescriptor protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">"
            + "<md:KeyDescriptor use=\"signing\"><ds:KeyInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><ds:X509Data>"
            + "<ds:X509Certificate>" + Base64.getEncoder().encodeToString(IDP_CERT.getEncoded()) + "</ds:X509Certificate>"
            + "</ds:X509Data></ds:KeyInfo></md:KeyDescriptor>"
            + "<md:SingleSignOnService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\"http://idp.test/sso\"/>"
            + "</md:IDPSSODescriptor></md:EntityDescriptor>";
         // The failure URL carries a query so the tests can see it kept in the redirect but
         // stripped by openPages, which leaves "/loginFailed" open.
         LoginLogoutHandler handler = new LoginLogoutHandler.Builder().setLoginSuccessUrl("/home")
            .setLoginFailureUrl("/loginFailed?saml").setLogoutSuccessUrl("/loggedOut").setLogoutFailureUrl("/logoutFailed")
            .setLoginLogoutCallback(new NoopLoginLogoutCallback() {
               @Override
               public void afterLoginFailure(HttpServletRequest request, Exception exc) {
                  loginFailures.add(exc);
               }

               @Override
               public void afterLogoutSuccess(Authentication authentication) {
                  loggedOut = authentication;
               }
            }).build();

         return new NoopSamlProperties() {
            public IdentityProvider getIdentityProvider() {
               return new IdentityProvider(metadata, 60);
            }

            public IdentityProviderMetadata identityProviderMetaData() {
               // ENTITY_ID here is the service provider's own entity id. SIGN_ASSERTIONS follows
               // the volatile flag on each call.
               return new IdentityProviderMetadata(Map.of(IdentityProviderMetadata.Keys.ENTITY_ID, SP,
                  IdentityProviderMetadata.Keys.SIGN_ASSERTIONS, wantAssertionSigned));
            }

            public RelyingPartyMetadata relyingPartyMetaData() {
               // true turns on metadata signing; the two aliases name the keystore entries
               // generated at startup.
               return new RelyingPartyMetadata(true, "signing", "encryption");
            }

            public KeystoreProperties getKeystore() {
               // The map gives the encryption alias a key password different from the store
               // password, so per-alias password lookup is exercised.
               return new KeystoreProperties(keystore, "secret".toCharArray(),
                  Map.of("encryption", "other".toCharArray()), "signing");
            }

            public SamlUrls getSamlUrls() {
               return new SamlUrls("http://localhost", "/saml/login", "/saml/logout", "/saml/SingleLogout",
                  "/saml/metadata", "/saml/SSO");
            }

            public RoleAttributes getRoleAttributes() {
               return RoleAttributes.create(null, true);
            }

            public LoginLogoutHandler getLoginLogoutHandler() {
               return handler;
            }

            public Logging getLogging() {
               // Logging all messages puts the logging converter into the chain during every test.
               return new Logging(Logging.SamlMessagesLogging.ALL);
            }

            public SignatureAlgorithm getSignatureAlgorithm() {
               return SignatureAlgorithm.getSha256();
            }
         };
      }
   }

   @Autowired
   WebApplicationContext context;
   MockMvc mvc;

   @BeforeEach
   void setUp() {
      // OpenSAML must be initialised before response() builds XML objects.
      OpenSamlInitializationService.initialize();
      // The security filter chain is added explicitly; MockMvc does not apply filters from the
      // context by itself.
      mvc = MockMvcBuilders.webAppContextSetup(context)
         .addFilters(context.getBean("springSecurityFilterChain", Filter.class)).build();
      loginFailures.clear();
      wantAssertionSigned = false;
      loggedOut = null;
   }

   @Test
   void signedResponseLogsInTheSamlUser() throws Exception {
      // An anonymous request to a protected page is redirected to the login path, where the
      // AuthnRequest starts.
      mvc.perform(get("/page")).andExpect(redirectedUrl("http://localhost/saml/login"));

      MockHttpSession session = new MockHttpSession();
      // The response answers the AuthnRequest saved in this session, so the InResponseTo check
      // passes.
      String requestId = startLogin(session);
      mvc.perform(post("/saml/SSO").session(session).param("SAMLResponse", response(requestId, false)))
         .andExpect(redirectedUrl("/home"));

      // After a successful login, Spring stores the security context in the session, so the
      // authentication is read from there.
      Authentication authentication = ((SecurityContext) session.getAttribute(
         HttpSessionSecurityContextRepository.SPRING_SECURITY_CONTEXT_KEY)).getAuthentication();
      SamlUserDetails user = assertInstanceOf(SamlUserDetails.class, authentication.getPrincipal());
      assertEquals("alice", user.getUsername());
      // Sorting makes the comparison independent of the set's iteration order.
      assertEquals(List.of("admins", "users"), AuthorityUtils.authorityListToSet(authentication.getAuthorities()).stream().sorted().toList());
      assertTrue(loginFailures.isEmpty());
   }

   @Test
   void rejectedResponsesGoToTheFailureUrl() throws Exception {
      MockHttpSession session = new MockHttpSession();
      // The tampered response fails signature verification, because its user name was changed
      // after signing.
      mvc.perform(post("/saml/SSO").session(session).param("SAMLResponse", response(startLogin(session), true)))
         .andExpect(redirectedUrl("/loginFailed?saml"));
      assertEquals(1, loginFailures.size());
      // The failure page is open to users who are not logged in: no handler, but no login either.
      mvc.perform(get("/loginFailed")).andExpect(status().isNotFound());

      // Only the response is signed, but the assertion must be.
      wantAssertionSigned = true;
      session = new MockHttpSession();
      mvc.perform(post("/saml/SSO").session(session).param("SAMLResponse", response(startLogin(session), false)))
         .andExpect(redirectedUrl("/loginFailed?saml"));
      // The second failure is index 1, since the tampered response added the first. Its message is
      // the library's text, passed on through invalidAssertion.
      assertTrue(loginFailures.get(1).getMessage().contains("required to be signed"), loginFailures.get(1).getMessage());
      // A failed login stores no security context in the session.
      assertEquals(null, session.getAttribute(HttpSessionSecurityContextRepository.SPRING_SECURITY_CONTEXT_KEY));
   }

   @Test
   void logoutEndsTheSessionAndCallsTheCallback() throws Exception {
      // The CSRF token is the one a page after login would put in its logout form.
      MockHttpSession session = new MockHttpSession();
      // The request attribute holds the token Spring's CSRF filter set for this session, which the
      // logout POST must send back.
      CsrfToken csrf = (CsrfToken) mvc.perform(post("/saml/SSO").session(session).param("SAMLResponse", response(startLogin(session), false)))
         .andExpect(redirectedUrl("/home")).andReturn().getRequest().getAttribute(CsrfToken.class.getName());

      // The asserts expect the session to be invalidated, the callback to run with the logged-out
      // authentication, and a redirect to the logout success URL.
      mvc.perform(post("/saml/logout").session(session).param(csrf.getParameterName(), csrf.getToken()))
         .andExpect(redirectedUrl("/loggedOut"));
      assertTrue(session.isInvalid());
      // getName returns the user name of the SamlUserDetails principal.
      assertEquals("alice", loggedOut.getName());
   }

   @Test
   void metadataUrlServesSignedSpMetadata() throws Exception {
      wantAssertionSigned = true;
      String metadata = mvc.perform(get("/saml/metadata")).andExpect(status().isOk())
         .andReturn().getResponse().getContentAsString();

      // The entity id comes from ENTITY_ID and the ACS location from SamlUrls.
      assertTrue(metadata.contains("entityID=\"" + SP + "\""), metadata);
      assertTrue(metadata.contains("Location=\"" + ACS + "\""), metadata);
      // SignatureValue appears only because isSignMetadata is true.
      assertTrue(metadata.contains("SignatureValue"), metadata);
      assertTrue(metadata.contains("WantAssertionsSigned=\"true\""), metadata);
      wantAssertionSigned = false;
      // With the flag false, the customizer leaves the attribute out entirely.
      assertFalse(mvc.perform(get("/saml/metadata")).andReturn().getResponse().getContentAsString().contains("WantAssertionsSigned"));
      KeyStoreUtils keystore = context.getBean(KeyStoreUtils.class);
      assertTrue(keystore.containsAlias("signing") && keystore.containsAlias("encryption"));
      // The certificate from the metadata is found under the alias idp-public-key-0 in the same
      // keystore bean.
      assertEquals(IDP_CERT, keystore.getX509Certificate("idp-public-key-0"));
   }

   /**
    * Starts the SAML login and returns the id of the AuthnRequest sent to the identity provider.
    */
   private String startLogin(MockHttpSession session) throws Exception {
      // The login path answers with a 302 to the identity provider's redirect SSO endpoint, with
      // the AuthnRequest in the query.
      String location = mvc.perform(get("/saml/login").session(session)).andExpect(status().isFound())
         .andReturn().getResponse().getRedirectedUrl();
      assertTrue(location.startsWith("http://idp.test/sso?SAMLRequest="), location);

      // Spring keeps the AuthnRequest in the session under its own attribute name, so the
      // attributes are scanned by type rather than read by key.
      for (String name : Collections.list(session.getAttributeNames())) {
         if (session.getAttribute(name) instanceof AbstractSaml2AuthenticationRequest request) {
            return request.getId();
         }
      }
      throw new AssertionError("no AuthnRequest saved");
   }

   /**
    * A response for alice in the groups admins and users, signed by the identity provider; a
    * tampered one names another user after signing.
    */
   private static String response(String inResponseTo, boolean tampered) throws Exception {
      Instant now = Instant.now();
      // The Response carries the issuer, destination and InResponseTo that the checks compare
      // against.
      Response response = build(Response.DEFAULT_ELEMENT_NAME);
      response.setID("_" + UUID.randomUUID());
      response.setIssueInstant(now);
      response.setDestination(ACS);
      response.setInResponseTo(inResponseTo);
      response.setIssuer(issuer());
      StatusCode code = build(StatusCode.DEFAULT_ELEMENT_NAME);
      code.setValue(StatusCode.SUCCESS);
      response.setStatus(build(Status.DEFAULT_ELEMENT_NAME));
      response.getStatus().setStatusCode(code);

      // The assertion's IssueInstant is now, so it passes the age check. NotBefore one minute back
      // and the five-minute expiries keep it inside its validity window.
      Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
      assertion.setID("_" + UUID.randomUUID());
      assertion.setIssueInstant(now);
      assertion.setIssuer(issuer());
      NameID nameId = build(NameID.DEFAULT_ELEMENT_NAME);
      nameId.setValue("alice");
      SubjectConfirmationData data = build(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
      // The bearer validator matches the recipient against the ACS location and InResponseTo
      // against the stored request's id.
      data.setRecipient(ACS);
      data.setNotOnOrAfter(now.plusSeconds(300));
      data.setInResponseTo(inResponseTo);
      SubjectConfirmation confirmation = build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
      confirmation.setMethod(SubjectConfirmation.METHOD_BEARER);
      confirmation.setSubjectConfirmationData(data);
      assertion.setSubject(build(Subject.DEFAULT_ELEMENT_NAME));
      assertion.getSubject().setNameID(nameId);
      assertion.getSubject().getSubjectConfirmations().add(confirmation);
      Audience audience = build(Audience.DEFAULT_ELEMENT_NAME);
      // The audience must be the service provider's entity id, the value the audience check
      // receives.
      audience.setURI(SP);
      AudienceRestriction restriction = build(AudienceRestriction.DEFAULT_ELEMENT_NAME);
      restriction.getAudiences().add(audience);
      assertion.setConditions(build(Conditions.DEFAULT_ELEMENT_NAME));
      assertion.getConditions().setNotBefore(now.minusSeconds(60));
      assertion.getConditions().setNotOnOrAfter(now.plusSeconds(300));
      assertion.getConditions().getAudienceRestrictions().add(restriction);
      // Attribute "groups" has two string values; the first test expects them as the user's
      // authorities.
      Attribute groups = build(Attribute.DEFAULT_ELEMENT_NAME);
      groups.setName("groups");
      for (String group : List.of("users", "admins")) {
         XSString value = (XSString) XMLObjectSupport.getBuilder(XSString.TYPE_NAME)
            .buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
         value.setValue(group);
         groups.getAttributeValues().add(value);
      }
      AttributeStatement statement = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
      statement.getAttributes().add(groups);
      assertion.getAttributeStatements().add(statement);
      response.getAssertions().add(assertion);

      // Only the Response is signed and the Assertion carries no signature of its own, which is
      // the case the required-signature step depends on.
      Signature signature = build(Signature.DEFAULT_ELEMENT_NAME);
      signature.setSigningCredential(new BasicX509Credential(IDP_CERT, IDP_KEYS.getPrivate()));
      signature.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
      signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
      response.setSignature(signature);
      // Marshalling must come before signObject, since signing works on the DOM that marshalling
      // creates.
      XMLObjectSupport.marshall(response);
      Signer.signObject(signature);

      // The signed DOM is serialised as is, so the embedded signature covers the exact content
      // before any tampering.
      String xml = SerializeSupport.nodeToString(response.getDOM());
      if (tampered) {
         // Replacing the NameID text changes signed content, so the digest no longer matches.
         xml = xml.replace(">alice<", ">mallory<");
      }
      return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
   }

   private static Issuer issuer() {
      Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
      issuer.setValue(IDP);
      return issuer;
   }

   /**
    * Unchecked cast: the caller's type must match the element name, as in assigning
    * build(Issuer.DEFAULT_ELEMENT_NAME) to an Issuer.
    */
   @SuppressWarnings("unchecked")
   private static <T extends XMLObject> T build(QName name) {
      return (T) XMLObjectSupport.buildXMLObject(name);
   }
}
