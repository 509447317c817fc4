/*
 * Service-provider keystore location, with a store password and per-alias key passwords.
 */
package com.lordeTia.auth.provider.saml.spi;

import java.util.Map;
import java.util.Objects;

public class KeystoreProperties {
    private final String path;
    private final char[] password;
    private final Map<String, char[]> passwords;
    private final String defaultKey;

    public KeystoreProperties(String path, char[] password, Map<String, char[]> passwords, String defaultKey) {
        this.path = path;
        // A null store password becomes an empty array.
        this.password = password != null ? password : "".toCharArray();
        this.passwords = passwords;
        this.defaultKey = defaultKey;
    }

    public String getPath() {
        return path;
    }

    public char[] getPassword() {
        return password;
    }

    /**
     * The default alias gets the store password. Any other alias gets its mapped password, or an
     * empty array when it is not in the map.
     */
    public char[] getPassword(String alias) {
        if (Objects.equals(defaultKey, alias)) {
            return password;
        }
        return passwords.getOrDefault(alias, "".toCharArray());
    }

    public Map<String, char[]> getPasswords() {
        return passwords;
    }

    public String getDefaultKey() {
        return defaultKey;
    }
}
