/*
 * Wires a SAML 2 service provider into Spring Security, driven by one SamlProperties bean. At
 * startup the keystore bean opens the JKS file, or creates it, and adds any missing signing or
 * encryption key pair. The repository bean then turns each identity provider metadata document
 * into a relying party registration through registration(), which also imports that document's
 * certificates into the same keystore. The filter chain bean reads URLs, handlers and options from
 * the same properties and sends login, SAML responses, logout, single logout and the metadata path
 * to Spring's SAML filters. Responses are authenticated by a CustomizedSamlAuthenticationProvider
 * bean if one exists, otherwise by an OpenSaml4AuthenticationProvider whose assertion checks run
 * in validateAssertion. The props object is queried on each use and not cached here, so metadata
 * settings such as SIGN_ASSERTIONS are read afresh on every request.
 */
package com.lordeTia.auth.provider.saml;

import com.lordeTia.auth.provider.saml.impl.MetadataRefreshingRelyingPartyRepository;
import com.lordeTia.auth.provider.saml.impl.RequestResponseLoggingSaml2AuthenticationConverter;
import com.lordeTia.auth.provider.saml.impl.SamlUserDetailsService;
import com.lordeTia.auth.provider.saml.impl.keystore.KeyStoreUtils;
import com.lordeTia.auth.provider.saml.spi.CustomizedSamlAuthenticationProvider;
import com.lordeTia.auth.provider.saml.spi.IdentityProviderMetadata;
import com.lordeTia.auth.provider.saml.spi.KeystoreProperties;
import com.lordeTia.auth.provider.saml.spi.LoginLogoutCallback;
import com.lordeTia.auth.provider.saml.spi.LoginLogoutHandler;
import com.lordeTia.auth.provider.saml.spi.RelyingPartyMetadata;
import com.lordeTia.auth.provider.saml.spi.SamlProperties;
import com.lordeTia.auth.provider.saml.spi.SamlUrls;

import jakarta.servlet.Filter;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpServletResponseWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.opensaml.saml.common.assertion.AssertionValidationException;
import org.opensaml.saml.common.assertion.ValidationContext;
import org.opensaml.saml.common.assertion.ValidationResult;
import org.opensaml.saml.common.xml.SAMLConstants;
import org.opensaml.saml.saml2.assertion.SAML20AssertionValidator;
import org.opensaml.saml.saml2.assertion.SAML2AssertionValidationParameters;
import org.opensaml.saml.saml2.assertion.impl.AudienceRestrictionConditionValidator;
import org.opensaml.saml.saml2.assertion.impl.BearerSubjectConfirmationValidator;
import org.opensaml.saml.saml2.core.Assertion;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.converter.Converter;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.saml2.core.Saml2Error;
import org.springframework.security.saml2.core.Saml2ErrorCodes;
import org.springframework.security.saml2.core.Saml2ResponseValidatorResult;
import org.springframework.security.saml2.core.Saml2X509Credential;
import org.springframework.security.saml2.provider.service.authentication.AbstractSaml2AuthenticationRequest;
import org.springframework.security.saml2.provider.service.authentication.OpenSaml4AuthenticationProvider;
import org.springframework.security.saml2.provider.service.authentication.Saml2AuthenticatedPrincipal;
import org.springframework.security.saml2.provider.service.authentication.Saml2Authentication;
import org.springframework.security.saml2.provider.service.metadata.OpenSaml4MetadataResolver;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistration;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrations;
import org.springframework.security.saml2.provider.service.web.DefaultRelyingPartyRegistrationResolver;
import org.springframework.security.saml2.provider.service.web.RelyingPartyRegistrationResolver;
import org.springframework.security.saml2.provider.service.web.Saml2AuthenticationTokenConverter;
import org.springframework.security.saml2.provider.service.web.Saml2MetadataFilter;
import org.springframework.security.saml2.provider.service.web.authentication.OpenSaml4AuthenticationRequestResolver;
import org.springframework.security.saml2.provider.service.web.authentication.Saml2WebSsoAuthenticationFilter;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.AuthenticationConverter;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.security.web.authentication.logout.SimpleUrlLogoutSuccessHandler;
import org.springframework.security.web.csrf.CsrfFilter;
import org.springframework.security.web.servlet.util.matcher.PathPatternRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * The provider's start. A host application imports this configuration next to its own
 * SamlProperties bean named 'props', which replaces NoopSamlProperties; the SAML 2 login, logout and
 * service provider metadata of Spring Security are set up from those properties.
 */
@Configuration
@EnableWebSecurity
@ComponentScan("com.lordeTia.auth.provider.saml.impl")
public class SamlAuthProviderConfiguration {

   /**
    * Validity of the key pairs generated for missing signing or encryption aliases.
    */
   private static final int GENERATED_KEY_VALIDITY_IN_YEARS = 10;

   /**
    * Checks audience, bearer confirmation (recipient, InResponseTo), issuer and time bounds with the
    * constructor OpenSAML 4.0.1 has. The signature itself was already verified by
    * OpenSaml4AuthenticationProvider, so only its presence is checked here.
    */
   private static final SAML20AssertionValidator ASSERTION_VALIDATOR = new SAML20AssertionValidator(
      List.of(new AudienceRestrictionConditionValidator()), List.of(new BearerSubjectConfirmationValidator()),
      List.of(), null, null) {

      // Returning VALID skips the library's own cryptographic check, so the null trust engine and
      // prevalidator given to the constructor are not used for a signed assertion. The presence
      // check still happens: the library's validate compares an unsigned assertion against
      // SIGNATURE_REQUIRED before it reaches this method, and that check produces the "required to
      // be signed" failure.
      @Override
      protected ValidationResult performSignatureValidation(Assertion assertion, ValidationContext context) {
         return ValidationResult.VALID;
      }
   };

   /**
    * Holds every setting read here: keystore paths and passwords, URLs, handlers, metadata
    * settings and assertion timing.
    */
   private final SamlProperties props;

   public SamlAuthProviderConfiguration(@Qualifier("props") SamlProperties props) {
      this.props = props;
   }

   /**
    * The service provider keystore. A missing file is created empty, and key pairs missing under
    * the signing or encryption alias are generated with the alias's password.
    */
   @Bean
   public KeyStoreUtils samlKeyStoreUtils() throws Exception {
      KeystoreProperties keystore = props.getKeystore();
      Path path = Paths.get(keystore.getPath());

      // The file is created first so that the path exists when KeyStoreUtils is constructed on the
      // next line; an existing file is left as it is.
      if (!Files.exists(path)) {
         KeyStore empty = KeyStore.getInstance(KeyStoreUtils.KEYSTORE_TYPE_JKS);
         // Loading a null stream initialises an empty keystore; store() on a keystore that was
         // never loaded throws KeyStoreException.
         empty.load(null, null);
         try (OutputStream out = Files.newOutputStream(path)) {
            empty.store(out, keystore.getPassword());
         }
      }

      KeyStoreUtils keyStoreUtils = new KeyStoreUtils(path, keystore.getPassword());
      RelyingPartyMetadata relyingParty = props.relyingPartyMetaData();

      // Each alias is checked on its own: if both aliases are the same string, the second pass
      // finds the pair the first pass generated and skips it.
      for (String alias : Arrays.asList(relyingParty.signingKeyAlias(), relyingParty.encryptionKeyAlias())) {
         if (!keyStoreUtils.containsAlias(alias)) {
            // For alias "signing" the subject becomes CN=signing, valid for ten years. The entry
            // is protected by the alias's own password from getPassword(alias), and privateKey()
            // reads it back with the same lookup.
            keyStoreUtils.generateCertificate(alias, "CN=" + alias, GENERATED_KEY_VALIDITY_IN_YEARS, keystore.getPassword(alias));
         }
      }
      return keyStoreUtils;
   }

   /**
    * The repository gets a factory rather than a finished registration. Each metadata XML it
    * obtains is turned into a registration by registration() with this same keystore bean, so
    * certificate imports and key lookups share one store.
    */
   @Bean
   public MetadataRefreshingRelyingPartyRepository samlRelyingPartyRegistrationRepository(KeyStoreUtils samlKeyStoreUtils) {
      return new MetadataRefreshingRelyingPartyRepository(props, xmlMetadata -> registration(xmlMetadata, samlKeyStoreUtils));
   }

   /**
    * Builds one chain for all requests: open pages are permitted, everything else needs a login.
    * The login, SSO, logout, single logout and metadata paths come from SamlUrls. ObjectProvider
    * lets a host supply a CustomizedSamlAuthenticationProvider without making one required.
    */
   @Bean
   public SecurityFilterChain samlSecurityFilterChain(HttpSecurity http,
                                                      MetadataRefreshingRelyingPartyRepository registrations,
                                                      SamlUserDetailsService userDetailsService,
                                                      ObjectProvider<CustomizedSamlAuthenticationProvider> customizedProvider) throws Exception {
      SamlUrls urls = props.getSamlUrls();
      LoginLogoutHandler handler = props.getLoginLogoutHandler();
      LoginLogoutCallback callback = handler.getLoginLogoutCallback();
      // One resolver is shared by the AuthnRequest resolver, the token converter and the metadata
      // filter, so all three resolve the single stored registration whatever the request path.
      RelyingPartyRegistrationResolver resolver = registrationResolver(registrations);

      OpenSaml4AuthenticationRequestResolver authnRequestResolver = new OpenSaml4AuthenticationRequestResolver(resolver);
      // Only the configured login path starts an AuthnRequest. Because loginPage below points to
      // the same path, an anonymous request to a protected page is redirected there and then on to
      // the identity provider.
      authnRequestResolver.setRequestMatcher(matcher(urls.getLogin()));
      // forceAuthn is read once, when the chain is built, and captured by the customizer; a later
      // change to the option does not reach this chain.
      boolean forceAuthn = props.getWebSSOProfileOptions().isForceAuthn();
      authnRequestResolver.setAuthnRequestCustomizer(context -> context.getAuthnRequest().setForceAuthn(forceAuthn));

      Saml2AuthenticationTokenConverter tokenConverter = new Saml2AuthenticationTokenConverter(resolver);
      // When all messages are to be logged, the token converter is wrapped; otherwise it is used
      // directly. Either way the posted SAMLResponse becomes a Saml2AuthenticationToken.
      AuthenticationConverter authenticationConverter = props.getLogging().isLogAllMessages()
         ? new RequestResponseLoggingSaml2AuthenticationConverter(tokenConverter) : tokenConverter;

      // getIfAvailable returns null when no such bean exists, and throws when several candidates
      // exist with none marked primary. A host provider replaces the built-in one entirely,
      // including validateAssertion and the user lookup.
      AuthenticationProvider customized = customizedProvider.getIfAvailable();
      AuthenticationProvider provider = customized != null ? customized : authenticationProvider(userDetailsService);

      // After login, the user goes back to the request saved before login in the handler's request
      // cache, or to the login success URL if none was saved. The chain below is given the same
      // cache, so saving and reading use one store.
      SavedRequestAwareAuthenticationSuccessHandler loginSuccess = new SavedRequestAwareAuthenticationSuccessHandler();
      loginSuccess.setDefaultTargetUrl(handler.getLoginSuccessUrl());
      loginSuccess.setRequestCache(handler.getRequestCache());
      // Redirects to the failure URL as configured, query included, so "/loginFailed?saml" keeps
      // its "?saml".
      SimpleUrlAuthenticationFailureHandler loginFailure = new SimpleUrlAuthenticationFailureHandler(handler.getLoginFailureUrl());
      SimpleUrlLogoutSuccessHandler logoutSuccess = new SimpleUrlLogoutSuccessHandler();
      logoutSuccess.setDefaultTargetUrl(handler.getLogoutSuccessUrl());

      // With isSignMetadata true, the served metadata is signed with the registration's signing
      // credential.
      OpenSaml4MetadataResolver metadataResolver = new OpenSaml4MetadataResolver();
      metadataResolver.setSignMetadata(props.relyingPartyMetaData().isSignMetadata());
      // The customizer runs on every metadata request, so WantAssertionsSigned follows the current
      // SIGN_ASSERTIONS value. When that value is false, the attribute is left out rather than
      // written as false.
      metadataResolver.setEntityDescriptorCustomizer(parameters -> {
         if (isSignAssertions()) {
            parameters.getEntityDescriptor().getSPSSODescriptor(SAMLConstants.SAML20P_NS).setWantAssertionsSigned(true);
         }
      });
      // Placed before the SSO filter below, so the metadata path is answered without a login.
      Saml2MetadataFilter metadataFilter = new Saml2MetadataFilter(resolver, metadataResolver);
      metadataFilter.setRequestMatcher(matcher(urls.getMetadata()));

      // The open pages are matched first, and anyRequest must stay last, because Spring rejects
      // request rules added after it. Single logout errors are turned into a redirect by a filter
      // placed ahead of CsrfFilter.
      http
         .authorizeHttpRequests(authorize -> authorize
            .requestMatchers(openPages(handler.getLoginFailureUrl(), handler.getLogoutSuccessUrl(),
               handler.getLogoutFailureUrl())).permitAll()
            .anyRequest().authenticated())
         .requestCache(cache -> cache.requestCache(handler.getRequestCache()))
         .saml2Login(login -> login
            .relyingPartyRegistrationRepository(registrations)
            .loginPage(urls.getLogin())
            .authenticationRequestResolver(authnRequestResolver)
            .loginProcessingUrl(urls.getSso())
            .authenticationConverter(authenticationConverter)
            .authenticationManager(new ProviderManager(provider))
            .successHandler((request, response, authentication) -> {
               // The callback runs before the redirect; if it throws, no redirect is sent.
               callback.afterLoginSuccess();
               loginSuccess.onAuthenticationSuccess(request, response, authentication);
            })
            .failureHandler((request, response, exception) -> {
               // The callback receives the AuthenticationException, whose message carries the text
               // from invalidAssertion or from Spring's own checks, such as a failed signature.
               callback.afterLoginFailure(request, exception);
               loginFailure.onAuthenticationFailure(request, response, exception);
            }))
         .logout(logout -> logout
            .logoutUrl(urls.getLogout())
            .logoutSuccessHandler((request, response, authentication) -> {
               // authentication is null when the logout request came from a user who was not
               // logged in.
               callback.afterLogoutSuccess(authentication);
               logoutSuccess.onLogoutSuccess(request, response, authentication);
            }))
         .saml2Logout(logout -> logout
            .relyingPartyRegistrationRepository(registrations)
            .logoutUrl(urls.getLogout())
            .logoutRequest(request -> request.logoutUrl(urls.getSingleLogout()))
            .logoutResponse(response -> response.logoutUrl(urls.getSingleLogout())))
         .addFilterBefore(metadataFilter, Saml2WebSsoAuthenticationFilter.class)
         .addFilterBefore(logoutErrorRedirect(matcher(urls.getSingleLogout()), handler.getLogoutFailureUrl()),
            CsrfFilter.class);

      return http.build();
   }

   /**
    * Builds the registration from the identity provider's current metadata, whose certificates are
    * also imported into the keystore.
    */
   private RelyingPartyRegistration registration(String xmlMetadata, KeyStoreUtils keyStoreUtils) {
      // Runs on every metadata document the repository hands over, before the registration is
      // built, so an exception from the import prevents the registration.
      keyStoreUtils.importPublicKeysFromXmlMetadata(xmlMetadata);

      IdentityProviderMetadata metadata = props.identityProviderMetaData();
      String entityId = metadata.getAsString(IdentityProviderMetadata.Keys.ENTITY_ID);
      String baseUrl = metadata.getAsString(IdentityProviderMetadata.Keys.METADATA_ENTITY_BASE_URL);
      SamlUrls urls = props.getSamlUrls();
      RelyingPartyMetadata relyingParty = props.relyingPartyMetaData();
      // Each credential's key is unlocked with its alias's own password. Spring signs outgoing
      // AuthnRequests, logout messages and metadata with the signing credential, and decrypts
      // encrypted assertions with the decryption one.
      Saml2X509Credential signing = Saml2X509Credential.signing(privateKey(keyStoreUtils, relyingParty.signingKeyAlias()),
         keyStoreUtils.getX509Certificate(relyingParty.signingKeyAlias()));
      Saml2X509Credential decryption = Saml2X509Credential.decryption(privateKey(keyStoreUtils, relyingParty.encryptionKeyAlias()),
         keyStoreUtils.getX509Certificate(relyingParty.encryptionKeyAlias()));
      String signatureMethod = props.getSignatureAlgorithm().getSignatureMethodUri();

      // fromMetadata takes the identity provider's entity id, endpoints and verification
      // certificates from the XML. The calls after it set the service provider side that Spring
      // would otherwise default.
      RelyingPartyRegistration.Builder builder = RelyingPartyRegistrations
         .fromMetadata(new ByteArrayInputStream(xmlMetadata.getBytes(StandardCharsets.UTF_8)))
         .assertionConsumerServiceLocation(withBaseUrl(urls.getSsoUrl(), baseUrl))
         .singleLogoutServiceLocation(withBaseUrl(urls.getSingleLogoutUrl(), baseUrl))
         .signingX509Credentials(credentials -> credentials.add(signing))
         .decryptionX509Credentials(credentials -> credentials.add(decryption))
         .assertingPartyMetadata(party -> party.signingAlgorithms(algorithms -> {
            // Clearing first leaves exactly one algorithm, the configured one, whatever the
            // metadata listed.
            algorithms.clear();
            algorithms.add(signatureMethod);
         }));

      // Without an entity id, Spring's default one is kept.
      if (!entityId.isEmpty()) {
         builder.entityId(withBaseUrl(entityId, baseUrl));
      }
      return builder.build();
   }

   private PrivateKey privateKey(KeyStoreUtils keyStoreUtils, String alias) {
      // The store password opens the keystore, while the per-alias password unlocks this one
      // entry.
      return keyStoreUtils.getPrivateKey(alias, props.getKeystore().getPassword(alias));
   }

   /**
    * Spring's {baseUrl} placeholder takes the configured entity base URL; without one, Spring
    * resolves it from the request.
    */
   private static String withBaseUrl(String location, String baseUrl) {
      // String.replace substitutes every occurrence literally: location "{baseUrl}/saml/SSO" with
      // base "B" gives "B/saml/SSO". Other placeholders stay for Spring to fill.
      return baseUrl.isEmpty() ? location : location.replace("{baseUrl}", baseUrl);
   }

   /**
    * The repository holds a single registration, whose id is the identity provider's entity id:
    * every SAML URL resolves it whatever its path says, with Spring's placeholders resolved.
    */
   private static RelyingPartyRegistrationResolver registrationResolver(MetadataRefreshingRelyingPartyRepository registrations) {
      // Kept for its placeholder expansion: given the request, it fills {baseUrl} and Spring's
      // other templates in the stored registration.
      DefaultRelyingPartyRegistrationResolver placeholders = new DefaultRelyingPartyRegistrationResolver(registrations);

      return (request, registrationId) -> {
         // The loop returns on its first element. With one registration stored, that is the one
         // used. With several, the first in iteration order wins. An empty repository yields null,
         // meaning no registration was found.
         for (RelyingPartyRegistration registration : registrations) {
            return placeholders.resolve(request, registration.getRegistrationId());
         }
         return null;
      };
   }

   /**
    * The provider's own authentication: the response is checked with the assertion validator below,
    * and the user is the SamlUserDetails that SamlUserDetailsService makes of the SAML principal.
    */
   private AuthenticationProvider authenticationProvider(SamlUserDetailsService userDetailsService) {
      // The default converter builds Spring's Saml2Authentication from the response's NameID and
      // attributes; only its principal is kept below.
      OpenSaml4AuthenticationProvider provider = new OpenSaml4AuthenticationProvider();
      Converter<OpenSaml4AuthenticationProvider.ResponseToken, Saml2Authentication> samlAuthentication =
         OpenSaml4AuthenticationProvider.createDefaultResponseAuthenticationConverter();

      // Setting an assertion validator replaces Spring's default assertion checks, so audience,
      // recipient, InResponseTo, issuer and time checks all come from validateAssertion.
      provider.setAssertionValidator(this::validateAssertion);
      provider.setResponseAuthenticationConverter(token -> {
         // The cast holds for the default converter, whose principal is a
         // Saml2AuthenticatedPrincipal.
         Saml2AuthenticatedPrincipal principal = (Saml2AuthenticatedPrincipal) samlAuthentication.convert(token).getPrincipal();
         SamlUserDetails user = userDetailsService.loadUserBySAML(principal);
         // The resulting token has no credentials; its principal is the SamlUserDetails and its
         // authorities are that user's roles, one authority per role.
         return UsernamePasswordAuthenticationToken.authenticated(user, null, user.getAuthorities());
      });
      return provider;
   }

   /**
    * Called by the provider for each assertion in a response. Each parameter below is an expected
    * value that OpenSAML's condition and confirmation validators compare against the assertion.
    */
   private Saml2ResponseValidatorResult validateAssertion(OpenSaml4AuthenticationProvider.AssertionToken token) {
      Assertion assertion = token.getAssertion();
      RelyingPartyRegistration registration = token.getToken().getRelyingPartyRegistration();
      AbstractSaml2AuthenticationRequest authnRequest = token.getToken().getAuthenticationRequest();
      SamlProperties.WebSSOProfileOptions options = props.getWebSSOProfileOptions();
      // responseSkew is in seconds; 60 allows one minute in both directions for NotBefore and
      // NotOnOrAfter and for the issue instant check below.
      Duration skew = Duration.ofSeconds(options.getResponseSkew());

      Map<String, Object> parameters = new HashMap<>();
      parameters.put(SAML2AssertionValidationParameters.CLOCK_SKEW, skew);
      // Each check gets a one-element set. The audience must equal the service provider's entity
      // id, the recipient its ACS location, and the issuer the identity provider's entity id.
      parameters.put(SAML2AssertionValidationParameters.COND_VALID_AUDIENCES, Set.of(registration.getEntityId()));
      parameters.put(SAML2AssertionValidationParameters.SC_VALID_RECIPIENTS, Set.of(registration.getAssertionConsumerServiceLocation()));
      parameters.put(SAML2AssertionValidationParameters.VALID_ISSUERS, Set.of(registration.getAssertingPartyMetadata().getEntityId()));
      // The client address in SubjectConfirmationData is not compared with the request.
      parameters.put(SAML2AssertionValidationParameters.SC_CHECK_ADDRESS, false);
      parameters.put(SAML2AssertionValidationParameters.SIGNATURE_REQUIRED, isSignAssertions());
      // Without a stored AuthnRequest, no expected InResponseTo is passed to the bearer validator.
      if (authnRequest != null) {
         parameters.put(SAML2AssertionValidationParameters.SC_VALID_IN_RESPONSE_TO, authnRequest.getId());
      }
      ValidationContext context = new ValidationContext(parameters);

      try {
         // Any result other than VALID, INDETERMINATE included, rejects the assertion with the
         // message the validators left in the context.
         if (ASSERTION_VALIDATOR.validate(assertion, context) != ValidationResult.VALID) {
            return invalidAssertion(context.getValidationFailureMessage());
         }
      } catch (AssertionValidationException e) {
         // A thrown exception becomes an ordinary invalid-assertion result, so the login ends in
         // the failure handler rather than propagating.
         return invalidAssertion(e.getMessage());
      }

      // The assertion may be at most the maximum assertion time old, give or take the clock skew.
      Instant now = Instant.now();
      // Accepts issue times from maxAssertionTime plus skew in the past up to skew in the future.
      // With skew 60 and maxAssertionTime 3000, an assertion issued 3050 s ago passes, one issued
      // 3070 s ago fails, and one issued 90 s ahead fails. A missing issue instant is rejected.
      Instant issued = assertion.getIssueInstant();
      if (issued == null || issued.isAfter(now.plus(skew))
         || issued.isBefore(now.minus(skew).minusSeconds(options.getMaxAssertionTime()))) {
         return invalidAssertion("Assertion " + assertion.getID() + " is too old or issued in the future");
      }
      return Saml2ResponseValidatorResult.success();
   }

   /**
    * Whether the identity provider's metadata settings ask for signed assertions.
    */
   private boolean isSignAssertions() {
      // parseBoolean is true only for "true", ignoring case; null, empty or any other text gives
      // false.
      return Boolean.parseBoolean(props.identityProviderMetaData().getAsString(IdentityProviderMetadata.Keys.SIGN_ASSERTIONS));
   }

   private static Saml2ResponseValidatorResult invalidAssertion(String message) {
      // Spring turns this failure into a Saml2AuthenticationException that carries the error code
      // and message.
      return Saml2ResponseValidatorResult.failure(new Saml2Error(Saml2ErrorCodes.INVALID_ASSERTION, message));
   }

   /**
    * Spring answers a SAML logout message it cannot process with an error status; on the single
    * logout URL the user is sent to the logout failure URL instead.
    */
   private static Filter logoutErrorRedirect(RequestMatcher singleLogout, String logoutFailureUrl) {
      DefaultRedirectStrategy redirect = new DefaultRedirectStrategy();

      return (servletRequest, servletResponse, chain) -> {
         HttpServletRequest request = (HttpServletRequest) servletRequest;
         HttpServletResponse response = (HttpServletResponse) servletResponse;

         // Other paths get the original response, unwrapped.
         if (!singleLogout.matches(request)) {
            chain.doFilter(request, response);
            return;
         }
         // The wrapper is passed down the chain, so a later sendError on the single logout path
         // becomes a redirect, and its status and message are dropped.
         chain.doFilter(request, new HttpServletResponseWrapper(response) {

            @Override
            public void sendError(int status) throws IOException {
               // The redirect uses the unwrapped response. DefaultRedirectStrategy prefixes the
               // context path to a relative target.
               redirect.sendRedirect(request, response, logoutFailureUrl);
            }

            @Override
            public void sendError(int status, String message) throws IOException {
               // Delegates to the one-argument form, so both overloads redirect the same way.
               sendError(status);
            }
         });
      };
   }

   /**
    * The pages shown to users who are not logged in, as far as they are paths of this application:
    * their query is ignored.
    */
   private static RequestMatcher[] openPages(String... urls) {
      // Only entries starting with "/" become matchers, so an absolute URL to another host is
      // skipped. Everything from the first "?" or "#" is cut: "/loginFailed?saml" becomes
      // "/loginFailed".
      return Arrays.stream(urls).filter(url -> url.startsWith("/"))
         .map(url -> matcher(url.replaceFirst("[?#].*", ""))).toArray(RequestMatcher[]::new);
   }

   private static RequestMatcher matcher(String path) {
      // A matcher built without an HTTP method matches the path pattern for every method.
      return PathPatternRequestMatcher.withDefaults().matcher(path);
   }
}
