/*
 * Exercises KeyStoreUtils on a JKS file in a temporary directory. It covers generating a
 * self-signed RSA key pair, importing the certificates of IdP metadata under numbered aliases, and
 * deleting aliases by prefix. Before each test an empty keystore with password "store" is written
 * and a fresh KeyStoreUtils is opened on it, so tests never share entries.
 */
package com.lordeTia.auth.provider.saml.impl.keystore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordeTia.auth.provider.saml.TestMetadata;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStoreUtilsTest {

    private static final char[] PASSWORD = "store".toCharArray();

    @TempDir
    Path dir;
    private KeyStoreUtils keyStore;

    @BeforeEach
    void createKeystore() throws Exception {
        KeyStore empty = KeyStore.getInstance("JKS");
        // Loading from a null stream initializes an empty keystore, which is needed before it can
        // be stored.
        empty.load(null, null);
        try (OutputStream out = Files.newOutputStream(dir.resolve("sp.jks"))) {
            empty.store(out, PASSWORD);
        }
        keyStore = new KeyStoreUtils(dir.resolve("sp.jks"), PASSWORD);
    }

    @Test
    void generatesSelfSignedKeyPair() throws Exception {
        keyStore.generateCertificate("sp", "CN=sp, O=Example", 2, "key".toCharArray());

        X509Certificate certificate = keyStore.getX509Certificate("sp");
        // The RFC1779 format keeps the comma-and-space separators of the requested name.
        assertEquals("CN=sp, O=Example", certificate.getSubjectX500Principal().getName("RFC1779"));
        // Verifying with its own public key proves the certificate is self-signed, and
        // checkValidity proves it is valid now.
        certificate.verify(certificate.getPublicKey());
        certificate.checkValidity();
        // Equal moduli show that the stored private key belongs to the certificate's public key.
        assertEquals(((RSAPublicKey) certificate.getPublicKey()).getModulus(),
            keyStore.getPrivateKey("sp", "key".toCharArray()).getModulus());
        // The key entry is protected by its own password, so the store password is rejected.
        assertThrows(KeystoreManipulationException.class, () -> keyStore.getPrivateKey("sp", PASSWORD));
    }

    @Test
    void importsPublicKeysOfMetadata() throws Exception {
        String a = TestMetadata.certificate("a");
        String b = TestMetadata.certificate("b");
        keyStore.importPublicKeysFromXmlMetadata(TestMetadata.xml("https://idp.example/", a, b));
        // Aliases are numbered from 0, so two certificates give "idp-public-key-0" and
        // "idp-public-key-1".
        assertTrue(keyStore.containsAlias("idp-public-key-1"));

        // A new document replaces the keys of the former one.
        keyStore.importPublicKeysFromXmlMetadata(TestMetadata.xml("https://idp.example/", b));
        assertFalse(keyStore.containsAlias("idp-public-key-1"));
        // Whitespace is stripped because the test certificate is MIME-encoded with line breaks.
        assertEquals(b.replaceAll("\\s", ""),
            Base64.getEncoder().encodeToString(keyStore.getX509Certificate("idp-public-key-0").getEncoded()));

        assertThrows(KeystoreManipulationException.class, () -> keyStore.importPublicKey("bad", "AAAA"));
    }

    @Test
    void deletesAliasesByPrefix() {
        String certificate = TestMetadata.certificate("a");
        keyStore.importPublicKey("idp-1", certificate);
        // The same certificate wrapped in PEM begin and end markers is accepted as well.
        keyStore.importPublicKey("idp-2", KeyStoreUtils.X509_START + "\n" + certificate + "\n" + KeyStoreUtils.X509_END);
        keyStore.importPublicKey("sp", certificate);

        keyStore.deleteAliasesStartingWith("idp-");

        assertFalse(keyStore.containsAlias("idp-1"));
        assertFalse(keyStore.containsAlias("idp-2"));
        assertTrue(keyStore.containsAlias("sp"));
        // A keystore file that does not exist surfaces as KeystoreManipulationException once it is
        // accessed.
        assertThrows(KeystoreManipulationException.class,
            () -> new KeyStoreUtils(dir.resolve("none.jks"), PASSWORD).containsAlias("sp"));
    }
}
