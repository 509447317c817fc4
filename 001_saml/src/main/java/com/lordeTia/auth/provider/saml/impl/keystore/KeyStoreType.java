/*
 * Names the keystore file formats; KeyStoreUtils uses the JKS name.
 */
package com.lordeTia.auth.provider.saml.impl.keystore;

public enum KeyStoreType {
    JKS, PKCS12
}
