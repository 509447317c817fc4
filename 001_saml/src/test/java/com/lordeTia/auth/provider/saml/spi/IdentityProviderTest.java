/*
 * Checks how IdentityProvider reads its metadata text. It covers the bodies of X509Certificate
 * elements with or without a namespace prefix, the entity ID, whether the IdP counts as Microsoft
 * ADFS or Azure, and whether the text is a URL to refresh from.
 */
package com.lordeTia.auth.provider.saml.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordeTia.auth.provider.saml.TestMetadata;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

class IdentityProviderTest {

    @Test
    void readsPublicKeysAndEntityId() {
        // The first body trims to "AAA\nBBB", which equals the third, so only two keys remain; a
        // set is compared because the order is not asserted.
        IdentityProvider idp = new IdentityProvider(TestMetadata.xml("https://idp.example/", "\n AAA\nBBB \n", "CCC", "AAA\nBBB"), 1);
        // Trimmed, multi-line bodies kept, repeats dropped.
        assertEquals(Set.of("AAA\nBBB", "CCC"), Set.copyOf(IdentityProvider.getPublicKeys(idp.getXmlMetadata())));
        assertEquals(Optional.of("https://idp.example/"), idp.getEntityId());
        assertTrue(idp.supportsScoping());

        String unprefixed = "<EntityDescriptor entityID=\"x\"><X509Certificate>K1</X509Certificate></EntityDescriptor>";
        assertEquals(List.of("K1"), IdentityProvider.getPublicKeys(unprefixed));
        assertEquals(Optional.of("x"), new IdentityProvider(unprefixed, 1).getEntityId());
        // Metadata without certificates or an entity ID yields an empty list and an empty Optional
        // rather than an error.
        assertEquals(List.of(), IdentityProvider.getPublicKeys("<EntityDescriptor/>"));
        assertEquals(Optional.empty(), new IdentityProvider("<EntityDescriptor/>", 1).getEntityId());
    }

    @Test
    void detectsAdfsAndAzure() {
        IdentityProvider adfs = new IdentityProvider(TestMetadata.xml("http://fs.example/adfs/services/trust"), 1);
        assertTrue(adfs.isMicrosoft());
        // ADFS is expected not to support scoping, unlike the generic IdP above.
        assertFalse(adfs.supportsScoping());
        assertTrue(new IdentityProvider(TestMetadata.xml("https://sts.windows.net/tenant/"), 1).isMicrosoft());

        // Neither a different ADFS path over https nor Azure over http is recognised.
        assertFalse(adfs.isAdfs("https://fs.example/adfs"));
        assertFalse(adfs.isAzure("http://sts.windows.net/tenant/"));
    }

    @Test
    void detectsUrl() {
        assertTrue(new IdentityProvider("http://idp.example/metadata", 1).isUrl());
        assertTrue(new IdentityProvider("https://idp.example/metadata", 1).isRefreshMetadataRequired());
        assertFalse(new IdentityProvider(TestMetadata.xml("https://idp.example/"), 1).isUrl());
        // Null metadata must need no refresh and must not fail.
        assertFalse(new IdentityProvider(null, 1).isRefreshMetadataRequired());
    }
}
