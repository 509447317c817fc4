/*
 * Holds IdP metadata settings as a string-keyed map. The map is copied on construction, so later
 * changes to the caller's map are not seen; Keys names the expected entries.
 */
package com.lordeTia.auth.provider.saml.spi;

import com.lordeTia.auth.provider.saml.impl.MapUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IdentityProviderMetadata {
    public static final class Keys {
        public static final String ENTITY_ID = "entityId";
        public static final String METADATA_ENTITY_BASE_URL = "entityBaseURL";
        public static final String SIGN_ASSERTIONS = "wantAssertionSigned";
    }

    private final Map<String, Object> metadata;

    public IdentityProviderMetadata(Map<String, Object> metadata) {
        this.metadata = new HashMap<>(metadata);
    }

    public Set<Map.Entry<String, Object>> entrySet() {
        return metadata.entrySet();
    }

    /**
     * A missing key falls back to the empty string passed as the default.
     */
    public String getAsString(String key) {
        return MapUtils.getString(metadata, key, "");
    }

}
