/*
 * Supplies fixed SAML service-provider settings built from three constructor values: the
 * application's base URL, the identity provider's metadata and the keystore path. Most getters
 * construct their value on each call. The entity ID and URLs join the base URL with fixed paths,
 * and one pair of key aliases links the relying-party metadata to the keystore entries.
 */
package com.welvinex.example;

import java.util.Map;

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

/**
 * The example's SAML settings, the bean 'props' that the provider's configuration reads.
 */
public class ExampleSamlProperties implements SamlProperties {

	/**
	 * Key aliases used by both relyingPartyMetaData and getKeystore, so each name must match
	 * between the two.
	 */
	private static final String SIGNING_KEY = "example-signing";

	private static final String ENCRYPTION_KEY = "example-encryption";

	/**
	 * Passed with the metadata to IdentityProvider; 300 seconds is five minutes.
	 */
	private static final int METADATA_REFRESH_SECONDS = 300;

	private final String baseUrl;

	private final String idpMetadata;

	private final String keystorePath;

	/**
	 * @param baseUrl the example's URL, such as http://localhost:8080
	 * @param idpMetadata the identity provider's metadata: a URL or the XML itself
	 * @param keystorePath the service provider's keystore file, created when missing
	 */
	public ExampleSamlProperties(String baseUrl, String idpMetadata, String keystorePath) {
		this.baseUrl = baseUrl;
		this.idpMetadata = idpMetadata;
		this.keystorePath = keystorePath;
	}

	@Override
	public IdentityProvider getIdentityProvider() {
		return new IdentityProvider(idpMetadata, METADATA_REFRESH_SECONDS);
	}

	@Override
	public IdentityProviderMetadata identityProviderMetaData() {
		return new IdentityProviderMetadata(Map.of(
				IdentityProviderMetadata.Keys.ENTITY_ID, baseUrl + "/saml/metadata",
				IdentityProviderMetadata.Keys.METADATA_ENTITY_BASE_URL, baseUrl,
				IdentityProviderMetadata.Keys.SIGN_ASSERTIONS, "true"));
	}

	@Override
	public RelyingPartyMetadata relyingPartyMetaData() {
		return new RelyingPartyMetadata(false, SIGNING_KEY, ENCRYPTION_KEY);
	}

	@Override
	public KeystoreProperties getKeystore() {
		// One array serves as both the keystore password and the encryption key's password.
		char[] password = "example".toCharArray();
		return new KeystoreProperties(keystorePath, password, Map.of(ENCRYPTION_KEY, password), SIGNING_KEY);
	}

	@Override
	public SamlUrls getSamlUrls() {
		// The metadata path matches the suffix used for the entity ID above.
		return new SamlUrls(baseUrl, "/saml/login", "/logout", "/saml/SingleLogout", "/saml/metadata", "/saml/SSO");
	}

	@Override
	public RoleAttributes getRoleAttributes() {
		return RoleAttributes.create("groups", true);
	}

	@Override
	public LoginLogoutHandler getLoginLogoutHandler() {
		// Login and logout failures both go to /loginFailed.jsp.
		return new LoginLogoutHandler.Builder()
				.setLoginSuccessUrl("/home.html")
				.setLoginFailureUrl("/loginFailed.jsp")
				.setLogoutSuccessUrl("/loggedOut.jsp")
				.setLogoutFailureUrl("/loginFailed.jsp")
				.build();
	}

	@Override
	public Logging getLogging() {
		return new Logging(Logging.SamlMessagesLogging.ALL);
	}

	@Override
	public WebSSOProfileOptions getWebSSOProfileOptions() {
		return new WebSSOProfileOptions();
	}

	@Override
	public Proxy getProxy() {
		return Proxy.getDisabled();
	}

	@Override
	public SignatureAlgorithm getSignatureAlgorithm() {
		return SignatureAlgorithm.getSha256();
	}
}
