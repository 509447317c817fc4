package com.lordeTia.auth.provider.saml.spi;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Configuration of the SAML authentication provider.
 */
public interface SamlProperties {
    /**
     * Get Identity Provider (IdP) properties.
     * @return IdP properties
     */
    IdentityProvider getIdentityProvider();

    /**
     * Get Identity Provider (IdP) metadata properties.
     * @return IdP metadata properties
     */
    IdentityProviderMetadata identityProviderMetaData();

    /**
     * Relying party metadata settings: the signing flag and key aliases.
     */
    RelyingPartyMetadata relyingPartyMetaData();

    /**
     * Service Provider (SP) keystore properties.
     * @return keystore properties
     */
    KeystoreProperties getKeystore();

    /**
     * SAML related URLs.
     * @return SAML related URLs
     */
    SamlUrls getSamlUrls();

    /**
     * Role attributes.
     * @return role attributes
     */
    RoleAttributes getRoleAttributes();

    /**
     * Additional configuration for login and logout.
     * @return login and logout configuration
     */
    LoginLogoutHandler getLoginLogoutHandler();

    /**
     * SAML messages logging configuration.
     * @return SAML messages logging configuration
     */
    Logging getLogging();

    /**
     * Advanced configuration of the Web SSO profile.
     * @return advanced configuration of the Web SSO profile
     */
    WebSSOProfileOptions getWebSSOProfileOptions();

    /**
     * Proxy configuration.
     * @return proxy configuration
     */
    Proxy getProxy();

    /**
     * Signature algorithm.
     */
    SignatureAlgorithm getSignatureAlgorithm();


    /**
     * Configuration of the role related attributes.
     */
    class RoleAttributes {
        /**
         * Used when no attribute name is configured. LinkedHashSet keeps this order, and the set
         * cannot be modified.
         */
        private static final Set<String> CANDIDATES = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
                "http://schemas.microsoft.com/ws/2008/06/identity/claims/groups",
                "http://schemas.microsoft.com/ws/2008/06/identity/claims/role",
                "Groups",
                "groups",
                "Role",
                "role"
        )));

        private final Set<String> attributeNames;
        private final boolean loadFromIdp;

        private RoleAttributes(Set<String> attributeNames, boolean loadFromIdp) {
            this.attributeNames = attributeNames;
            this.loadFromIdp = loadFromIdp;
        }

        public static RoleAttributes create(String attributeName, boolean loadFromIdp) {
            return new RoleAttributes(prepareAttributeNames(attributeName), loadFromIdp);
        }

        public static Set<String> prepareAttributeNames(String attributeName) {
            // Null or empty selects all candidates. Any other value, whitespace included, becomes
            // the only name.
            if (attributeName == null || attributeName.length() <= 0) {
                return CANDIDATES;
            }
            // The singleton set cannot be modified either.
            return Collections.singleton(attributeName);
        }

        public Set<String> getAttributeNames() {
            return attributeNames;
        }

        public boolean isLoadFromIdp() {
            return loadFromIdp;
        }
    }

    /**
     * Advanced configuration of the Web SSO profile.
     */
    class WebSSOProfileOptions {
        private static final int DEFAULT_RESPONSE_SKEW = 300;
        private static final int DEFAULT_RESPONSE_MAX_ASSERTION_TIME = 3000;
        private static final boolean DEFAULT_FORCE_AUTHN = false;

        private final int responseSkew;
        private final boolean forceAuthn;
        private final int maxAssertionTime;

        /**
         * All three options take their defaults.
         */
        public WebSSOProfileOptions() {
            this(DEFAULT_RESPONSE_SKEW, DEFAULT_RESPONSE_MAX_ASSERTION_TIME, DEFAULT_FORCE_AUTHN);
        }

        public WebSSOProfileOptions(Integer responseSkew, Integer maxAssertionTime, Boolean forceAuthn) {
            // Each null argument falls back to its own default, so callers can override a single
            // option.
            this.responseSkew = responseSkew == null ? DEFAULT_RESPONSE_SKEW : responseSkew;
            this.maxAssertionTime = maxAssertionTime == null ? DEFAULT_RESPONSE_MAX_ASSERTION_TIME : maxAssertionTime;
            this.forceAuthn = forceAuthn == null ? DEFAULT_FORCE_AUTHN : forceAuthn;
        }

        public int getResponseSkew() {
            return responseSkew;
        }

        public int getMaxAssertionTime() {
            return maxAssertionTime;
        }

        public boolean isForceAuthn() {
            return forceAuthn;
        }
    }
}
