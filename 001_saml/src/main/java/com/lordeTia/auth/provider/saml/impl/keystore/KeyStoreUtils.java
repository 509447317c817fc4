/*
 * Manages one JKS keystore file, found at a fixed path and opened with a single store password.
 * Each public operation loads the whole file fresh, changes it in memory, and writes the whole
 * file back through storeKeystore, so nothing is cached between calls. Public keys taken from IdP
 * metadata are certificate body text, with or without PEM markers; they are wrapped into PEM form,
 * parsed as X.509 certificates and saved as trusted-certificate entries. generateCertificate
 * instead stores an RSA private key with a self-signed certificate as a key entry. Failures are
 * wrapped in KeystoreManipulationException, except in importPublicKeysFromXmlMetadata, which only
 * logs them.
 */
package com.lordeTia.auth.provider.saml.impl.keystore;

import com.lordeTia.auth.provider.saml.spi.IdentityProvider;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStoreUtils {
    /**
     * Every load asks for this store type, whatever format the file holds.
     */
    public static final String KEYSTORE_TYPE_JKS = KeyStoreType.JKS.name();
    /**
     * PEM boundary lines that convertPublicKeyToX509 adds when the given text lacks them.
     */
    public static final String X509_START = "-----BEGIN CERTIFICATE-----";
    public static final String X509_END = "-----END CERTIFICATE-----";
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * importPublicKeysFromXmlMetadata names entries with this prefix plus "-" plus an index, e.g.
     * idp-public-key-0. Before importing, it removes every alias that starts with this prefix.
     */
    private static final String PUBLIC_KEY_ALIAS_PREFIX = "idp-public-key";

    private final Path keyStorePath;
    /**
     * Used both to open and to save the store; held as given, not copied.
     */
    private final char[] keyStorePassword;

    public KeyStoreUtils(Path keyStorePath, char[] keyStorePassword) {
        this.keyStorePath = keyStorePath;
        this.keyStorePassword = keyStorePassword;
    }

    public Path keyStorePath() {
        return keyStorePath;
    }

    /**
     * Wraps the text into PEM form, parses it as an X.509 certificate and saves it under alias as
     * a trusted-certificate entry. Any parse or store failure becomes a
     * KeystoreManipulationException.
     */
    public void importPublicKey(String alias, String publicKey) {
        try {
            String x509ToImport = convertPublicKeyToX509(publicKey);

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate cert = cf.generateCertificate(new ByteArrayInputStream(x509ToImport.getBytes(StandardCharsets.UTF_8)));
            importCertificate(alias, cert);
        } catch (Exception e) {
            throw new KeystoreManipulationException("Failed to import public key.", e);
        }
    }

    /**
     * Loads the file fresh, so the answer reflects writes made by earlier calls on any instance
     * that uses the same path.
     */
    public boolean containsAlias(String alias) {
        try {
            KeyStore keyStore = loadKeystore();
            return containsAlias(keyStore, alias);
        } catch (Exception e) {
            throw new KeystoreManipulationException("Failed to check if a keystore contains alias.", e);
        }
    }

    /**
     * Creates a 2048-bit RSA key pair and has SelfSignature sign it for validityInYears with
     * subjectDN. The private key and a one-element chain are stored under alias, protected by
     * keyPassword rather than by the store password.
     */
    public void generateCertificate(String alias, String subjectDN, int validityInYears, char[] keyPassword) {
        try {
            KeyPairGenerator generator  = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            X509Certificate certificate = new SelfSignature().selfSign(keyPair, validityInYears, subjectDN);

            KeyStore keyStore = loadKeystore();

            // An existing entry under the same alias is removed first, so regenerating replaces
            // the old key pair.
            if (containsAlias(keyStore, alias)) {
                keyStore.deleteEntry(alias);
            }

            Certificate[] certChain = { certificate };
            keyStore.setKeyEntry(alias, keyPair.getPrivate(), keyPassword, certChain);

            storeKeystore(keyStore);
        } catch (Exception e) {
            throw new KeystoreManipulationException("Failed to generate key-pair.", e);
        }
    }

    /**
     * Delete all aliases starting with a given prefix in the keystore.
     * @param aliasPrefix prefix
     */
    public void deleteAliasesStartingWith(String aliasPrefix) {
        try {
            KeyStore keyStore = loadKeystore();
            Enumeration<String> aliases = keyStore.aliases();
            // Aliases are gathered first and deleted afterwards, so the alias enumeration is never
            // walked while entries are being removed.
            List<String> aliasesToDelete = new ArrayList<>();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                // A null prefix makes startsWith throw, and the catch below wraps that in
                // KeystoreManipulationException.
                if (alias != null && alias.startsWith(aliasPrefix)) {
                    aliasesToDelete.add(alias);
                }
            }

            for (String alias : aliasesToDelete) {
                keyStore.deleteEntry(alias);
            }

            // The file is rewritten even when no alias matched.
            storeKeystore(keyStore);

            if (aliasesToDelete.size() > 0) {
                logger.info("Deleted aliases from {}: {}", keyStorePath, String.join(", ", aliasesToDelete));
            }
        } catch (Exception e) {
            throw new KeystoreManipulationException("Failed to delete aliases by prefix: " + aliasPrefix, e);
        }
    }

    /**
     * KeyStore.setCertificateEntry overwrites an existing trusted-certificate entry that has the
     * same alias.
     */
    private void importCertificate(String alias, Certificate certificate) throws KeyStoreException {
        KeyStore keyStore = loadKeystore();
        keyStore.setCertificateEntry(alias, certificate);
        storeKeystore(keyStore);
    }

    public X509Certificate getX509Certificate(String alias) {
        KeyStore keyStore = loadKeystore();
        try {
            Certificate certificate = keyStore.getCertificate(alias);
            // Re-parses the stored certificate's encoded bytes through an X.509 CertificateFactory
            // to get an X509Certificate instance.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate.getEncoded()));
        } catch (KeyStoreException | CertificateException e) {
            throw new KeystoreManipulationException("Failed to find a public key. Alias: " + alias, e);
        }
    }

    /**
     * Returns what KeyStore.getKey yields for the alias and entry password, cast to RSAPrivateKey;
     * that is null when the alias names no key entry. The password must match the one given to
     * generateCertificate.
     */
    public RSAPrivateKey getPrivateKey(String alias, char[] password) {
        KeyStore keyStore = loadKeystore();
        try {
            return (RSAPrivateKey) keyStore.getKey(alias, password);
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
            throw new KeystoreManipulationException("Failed to find a private key. Alias: " + alias, e);
        }
    }

    /**
     * Replaces all previously imported IdP keys. Old prefixed aliases are deleted, then each
     * distinct certificate in the metadata is imported as idp-public-key-0, idp-public-key-1 and
     * so on. Errors are logged as warnings and not rethrown.
     */
    public void importPublicKeysFromXmlMetadata(String xmlMetaData) {
        try {
            deleteAliasesStartingWith(PUBLIC_KEY_ALIAS_PREFIX);
            List<String> publicKeys = IdentityProvider.getPublicKeys(xmlMetaData);
            // getPublicKeys returns its keys in HashSet iteration order, so the index a
            // certificate gets is not tied to its position in the XML.
            for (int i = 0; i < publicKeys.size(); i++) {
                String publicKey = publicKeys.get(i);
                String alias = PUBLIC_KEY_ALIAS_PREFIX + "-" + i;
                importPublicKey(alias, publicKey);
                logger.info("Imported public key to '{}' with alias '{}'", keyStorePath(), alias);
            }
        } catch (Exception e) {
            logger.warn("Failed to import public keys from XML metadata.", e);
        }
    }

    /**
     * Reads the whole file on each call. A missing or unreadable file, or a wrong password,
     * surfaces as KeystoreManipulationException.
     */
    private KeyStore loadKeystore() {
        try {
            KeyStore ks = KeyStore.getInstance(KEYSTORE_TYPE_JKS);
            try (FileInputStream fis = new FileInputStream(keyStorePath.toFile())) {
                ks.load(fis, keyStorePassword);
            }
            return ks;
        } catch (Exception e) {
            throw new KeystoreManipulationException("Failed to load a keystore: " + keyStorePath, e);
        }
    }

    private void storeKeystore(KeyStore keyStore) {
        try {
            // Truncates the file and rewrites it in full from the in-memory store.
            try (FileOutputStream fos = new FileOutputStream(keyStorePath.toFile())) {
                keyStore.store(fos, keyStorePassword);
            }
        } catch (Exception e) {
            throw new KeystoreManipulationException("Failed to store keystore: " + keyStorePath, e);
        }
    }

    /**
     * Scans every alias with Objects.equals, so a null alias is compared without throwing and
     * yields false.
     */
    private boolean containsAlias(KeyStore keyStore, String alias) throws KeyStoreException {
        Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            String currentAlias = aliases.nextElement();
            if (Objects.equals(currentAlias, alias)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a missing BEGIN line and a missing END line independently. For example, "abc" becomes
     * the BEGIN line, a newline, abc, a newline and the END line; text that already starts with
     * the BEGIN marker gets only the END part, if that is missing.
     */
    private String convertPublicKeyToX509(String publicKey) {
        String x509ToImport = "";
        if (!publicKey.startsWith(X509_START)) {
            x509ToImport = X509_START + "\n";
        }

        x509ToImport += publicKey;

        if (!publicKey.endsWith(X509_END)) {
            x509ToImport += "\n" + X509_END;
        }

        return x509ToImport;
    }
}
