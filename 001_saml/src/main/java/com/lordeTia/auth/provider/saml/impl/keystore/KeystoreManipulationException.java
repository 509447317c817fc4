/*
 * Unchecked exception thrown by keystore operations; it keeps the original failure as its cause.
 */
package com.lordeTia.auth.provider.saml.impl.keystore;

public class KeystoreManipulationException extends RuntimeException {
    public KeystoreManipulationException(String message, Throwable cause) {
        super(message, cause);
    }
}
