/*
 * Wraps an IdP's metadata string, which holds either XML or an http(s) URL, together with a
 * refresh interval. It answers questions about the metadata by regex matching rather than XML
 * parsing. getPublicKeys pulls the text of every X509Certificate element, and getEntityId pulls
 * the entityID attribute. isAdfs and isAzure classify the provider from that value, and
 * supportsScoping is derived from them. Each query re-scans the string; nothing is cached.
 */
package com.lordeTia.auth.provider.saml.spi;

import com.lordeTia.auth.provider.saml.impl.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdentityProvider {
    /**
     * Matches an X509Certificate element with or without a namespace prefix and captures its text.
     * For example, <ds:X509Certificate> abc </ds:X509Certificate> captures " abc ", which is
     * trimmed later.
     */
    private static final String PUBLIC_KEY_VALUE_REGEX = "[:]?X509Certificate>([^<]*)</[^:>]*[:]?X509Certificate>";
    /**
     * Starts at the first EntityDescriptor tag, prefixed or not, and captures an entityID
     * attribute value; <md:EntityDescriptor entityID="x"> captures x.
     */
    private static final Pattern ENTITY_ID_VALUE_PATTERN = Pattern.compile("<[^<]*[:]?EntityDescriptor.+[:]?entityID=\"([^\"]*)\"", Pattern.DOTALL);

    private static final Logger logger = LoggerFactory.getLogger(IdentityProvider.class);
    private final String xmlMetadata;
    private final int refreshIntervalInSeconds;

    /**
     * Unboxing a null refreshIntervalInSeconds throws NullPointerException.
     */
    public IdentityProvider(String xmlMetadata, Integer refreshIntervalInSeconds) {
        this.xmlMetadata = xmlMetadata;
        this.refreshIntervalInSeconds = refreshIntervalInSeconds;
    }

    public String getXmlMetadata() {
        return xmlMetadata;
    }

    public static List<String> getPublicKeys(String xmlMetadata) {
        try {
            Pattern pattern = Pattern.compile(PUBLIC_KEY_VALUE_REGEX, Pattern.DOTALL);
            Matcher matcher = pattern.matcher(xmlMetadata);

            // The set drops certificates that are repeated after trimming; its order is not
            // document order.
            Set<String> publicKeys = new HashSet<>();
            while (matcher.find()) {
                String publicKey = matcher.group(1);
                if (publicKey != null) {
                    publicKeys.add(publicKey.trim());
                }
            }
            return new ArrayList<>(publicKeys);
        } catch (Exception e) {
            logger.warn("Failed to retrieve public keys from XML metadata.", e);
            return Collections.emptyList();
        }
    }

    public boolean supportsScoping() {
        return !isMicrosoft();
    }

    public boolean isMicrosoft() {
        Optional<String> entityId = getEntityId();
        return entityId.isPresent() && (isAdfs(entityId.get()) || isAzure(entityId.get()));
    }

    public Optional<String> getEntityId() {
        try {
            Matcher matcher = ENTITY_ID_VALUE_PATTERN.matcher(xmlMetadata);
            while(matcher.find()) {
                String entityId = matcher.group(1);
                if (entityId != null) {
                    return Optional.of(entityId);
                }
            }
        } catch (Exception e) {
             logger.warn("Failed to retrieve public keys from XML metadata.", e);
        }
        return Optional.empty();
    }

    public boolean isAdfs(String entityId) {
        if (entityId == null) {
            return false;
        }
        return entityId.replace("http://", "")
                .replace("https://", "")
                .contains("/adfs/");
    }

    public boolean isAzure(String entityId) {
        if (entityId == null) {
            return false;
        }
        // An exact, case-sensitive prefix test; an http scheme does not match.
        return entityId.startsWith("https://sts.windows.net");
    }

    public boolean isUrl() {
        return StringUtil.strStartsWith(xmlMetadata, "http://") || StringUtil.strStartsWith(xmlMetadata, "https://");
    }

    /**
     * A refresh is needed exactly when the metadata is given as a URL rather than as inline XML.
     */
    public boolean isRefreshMetadataRequired() {
        return isUrl();
    }

    public int getRefreshIntervalInSeconds() {
        return refreshIntervalInSeconds;
    }

    public int getRefreshIntervalInMillis() {
        // Plain int multiplication: 3600 seconds gives 3600000. Values above 2147483 seconds
        // overflow and wrap.
        return refreshIntervalInSeconds * 1000;
    }
}
