/*
 * Service-provider metadata options: whether to sign the metadata, and which keystore aliases hold
 * the signing and encryption keys.
 */
package com.lordeTia.auth.provider.saml.spi;

public class RelyingPartyMetadata {
    private final boolean signMetadata;
    private final String signingKeyAlias;
    private final String encryptionKeyAlias;

    public RelyingPartyMetadata(boolean signMetadata, String signingKeyAlias, String encryptionKeyAlias) {
        this.signMetadata = signMetadata;
        this.signingKeyAlias = signingKeyAlias;
        this.encryptionKeyAlias = encryptionKeyAlias;
    }

    public String signingKeyAlias() {
        return signingKeyAlias;
    }

    public String encryptionKeyAlias() {
        return encryptionKeyAlias;
    }

    public boolean isSignMetadata() {
        return signMetadata;
    }
}
