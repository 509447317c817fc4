package com.lordeTia.auth.provider.saml.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordeTia.auth.provider.saml.impl.NoopLoginLogoutCallback;
import com.lordeTia.auth.provider.saml.spi.SignatureAlgorithm.AlgorithmName;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;

class SettingsRulesTest {

    private static LoginLogoutHandler build(String loginOk, String loginFailed, String logoutOk, String logoutFailed) {
        return new LoginLogoutHandler.Builder().setLoginSuccessUrl(loginOk).setLoginFailureUrl(loginFailed)
                .setLogoutSuccessUrl(logoutOk).setLogoutFailureUrl(logoutFailed).build();
    }

    @Test
    void loginLogoutHandlerNeedsEveryUrlAndFillsDefaults() {
        assertThrows(IllegalArgumentException.class, () -> build(null, "/f", "/o", "/of"));
        assertThrows(IllegalArgumentException.class, () -> build("/s", "", "/o", "/of"));
        assertThrows(IllegalArgumentException.class, () -> build("/s", "/f", null, "/of"));
        assertThrows(IllegalArgumentException.class, () -> build("/s", "/f", "/o", ""));

        LoginLogoutHandler handler = build("/s", "/f", "/o", "/of");
        assertInstanceOf(HttpSessionRequestCache.class, handler.getRequestCache());
        assertInstanceOf(NoopLoginLogoutCallback.class, handler.getLoginLogoutCallback());
    }

    @Test
    void proxyUserWithoutDomain() {
        Proxy proxy = Proxy.getAuthenticatedProxy("p", 1, null, "joe", null);
        assertEquals("", proxy.getDomain());
        assertEquals("joe", proxy.getUserWithoutDomain());
        assertTrue(proxy.isAuthEnabled());
        assertTrue(Proxy.getAuthenticatedProxy("p", 1, null, "", "pw").isAuthEnabled());
        assertFalse(Proxy.getAuthenticatedProxy("p", 1, null, "", "").isAuthEnabled());
    }

    @Test
    void onlyTheAllModeLogsEveryMessage() {
        assertTrue(new Logging(Logging.SamlMessagesLogging.ALL).isLogAllMessages());
        assertFalse(new Logging(Logging.SamlMessagesLogging.ON_EXCEPTION).isLogAllMessages());
    }

    @Test
    void roleAttributesFallBackToCandidates() {
        List<String> candidates = List.of("http://schemas.microsoft.com/ws/2008/06/identity/claims/groups",
                "http://schemas.microsoft.com/ws/2008/06/identity/claims/role", "Groups", "groups", "Role", "role");
        assertEquals(candidates, List.copyOf(SamlProperties.RoleAttributes.prepareAttributeNames(null)));
        assertEquals(candidates, List.copyOf(SamlProperties.RoleAttributes.prepareAttributeNames("")));
        assertEquals(Set.of(" "), SamlProperties.RoleAttributes.prepareAttributeNames(" "));
    }

    @Test
    void signatureAlgorithmByName() {
        assertEquals(List.of("http://www.w3.org/2000/09/xmldsig#sha1", "http://www.w3.org/2001/04/xmlenc#sha256",
                "http://www.w3.org/2001/04/xmlenc#sha512"), Stream.of(AlgorithmName.SHA1, AlgorithmName.SHA256, AlgorithmName.SHA512)
                .map(name -> SignatureAlgorithm.get(name, "x", "x", "x").getSignatureReferenceDigestUri()).toList());
        assertEquals("urn:m", SignatureAlgorithm.get(AlgorithmName.CUSTOM, "EC", "urn:m", "urn:d").getSignatureMethodUri());
        assertThrows(IllegalArgumentException.class, () -> SignatureAlgorithm.get(AlgorithmName.CUSTOM, "EC", null, "urn:d"));
        assertThrows(NullPointerException.class, () -> SignatureAlgorithm.get(null, "EC", "urn:m", "urn:d"));
    }
}
