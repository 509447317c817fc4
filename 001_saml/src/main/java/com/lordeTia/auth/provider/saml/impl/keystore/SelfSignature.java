package com.lordeTia.auth.provider.saml.impl.keystore;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.time.ZonedDateTime;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Makes self-signed X.509 certificates.
 */
public class SelfSignature {

    /**
     * Signs a certificate for the key pair's public key with its own private key.
     *
     * @param keyPair the key pair
     * @param validityInYears how long the certificate is valid from now
     * @param subjectDN the subject and issuer, such as "CN=sp"
     * @return the certificate
     */
    public X509Certificate selfSign(KeyPair keyPair, int validityInYears, String subjectDN) throws Exception {
        ZonedDateTime now = ZonedDateTime.now();
        X500Principal name = new X500Principal(subjectDN);

        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
                BigInteger.valueOf(now.toInstant().toEpochMilli()), Date.from(now.toInstant()),
                Date.from(now.plusYears(validityInYears).toInstant()), name, keyPair.getPublic());
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate());

        return new JcaX509CertificateConverter().getCertificate(builder.build(signer));
    }
}
