/*
 * Bundles the three values an XML signature needs: a method name, a signature method URI and a
 * reference digest URI. The constructor is private, so instances come only from the static
 * factories. The SHA1, SHA256 and SHA512 factories fix the method name to RSA and supply the
 * matching W3C XML Signature URIs, while getCustom and get with CUSTOM pass caller values through.
 * All fields are final and checked non-null at construction, so an instance never changes.
 */
package com.lordeTia.auth.provider.saml.spi;

import com.lordeTia.auth.provider.saml.SamlAuthProviderException;

import org.springframework.util.Assert;

/**
 * This class models the signature algorithm that is used in the context of
 * the saml protocol.
 */
public class SignatureAlgorithm {

    /**
     * CUSTOM is the only constant for which get reads its three string arguments; the others
     * ignore them.
     */
    public enum AlgorithmName {
        SHA1, SHA256, SHA512, CUSTOM
    }

    private final String signatureMethodName;
    private final String signatureMethodUri;
    private final String signatureReferenceDigestUri;

    /**
     * Constructor.
     *
     * @param signatureMethodName the name of the signature method.
     * @param signatureMethodUri the uri of the signature method.
     * @param signatureReferenceDigestUri the signature reference digest uri.
     */
    private SignatureAlgorithm(String signatureMethodName,
                               String signatureMethodUri,
                               String signatureReferenceDigestUri) {

        // A null value fails here with IllegalArgumentException from Spring's Assert, but empty
        // strings are accepted.
        Assert.notNull(signatureMethodName, "signatureMethodName must not be null");
        Assert.notNull(signatureMethodUri, "signatureMethodUri must not be null");
        Assert.notNull(signatureReferenceDigestUri, "signatureReferenceDigestUri must not be null");

        this.signatureMethodName = signatureMethodName;
        this.signatureMethodUri = signatureMethodUri;
        this.signatureReferenceDigestUri = signatureReferenceDigestUri;
    }

    public static SignatureAlgorithm getSha1() {
        // Each call builds a new instance rather than returning a shared one.
        return new SignatureAlgorithm("RSA",
                                      "http://www.w3.org/2000/09/xmldsig#rsa-sha1",
                                      "http://www.w3.org/2000/09/xmldsig#sha1");
    }

    public static SignatureAlgorithm getSha256() {
        return new SignatureAlgorithm("RSA",
                "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256",
                "http://www.w3.org/2001/04/xmlenc#sha256");
    }

    public static SignatureAlgorithm getSha512() {
        return new SignatureAlgorithm("RSA",
                "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512",
                "http://www.w3.org/2001/04/xmlenc#sha512");
    }

    /**
     * Same result as get with CUSTOM, without going through the enum.
     */
    public static SignatureAlgorithm getCustom(String signatureMethodName,
                            String signatureMethodUri,
                            String signatureReferenceDigestUri) {
        return new SignatureAlgorithm(signatureMethodName, signatureMethodUri, signatureReferenceDigestUri);
    }

    public static SignatureAlgorithm get(AlgorithmName algorithmName,
                                         String signatureMethodName,
                                         String signatureMethodUri,
                                         String signatureReferenceDigestUri) {

        // A null algorithmName makes the switch throw NullPointerException before any case is
        // tried.
        switch (algorithmName) {
            case SHA1:
                return getSha1();
            case SHA256:
                return getSha256();
            case SHA512:
                return getSha512();
            case CUSTOM:
                return new SignatureAlgorithm(signatureMethodName, signatureMethodUri, signatureReferenceDigestUri);
        }

        // Reached only if AlgorithmName gains a constant not handled above, since each current
        // constant returns.
        throw new SamlAuthProviderException("Unknown signature algorithm: " + algorithmName);
    }

    public String getSignatureMethodName() {
        return signatureMethodName;
    }

    public String getSignatureMethodUri() {
        return signatureMethodUri;
    }

    public String getSignatureReferenceDigestUri() {
        return signatureReferenceDigestUri;
    }
}
