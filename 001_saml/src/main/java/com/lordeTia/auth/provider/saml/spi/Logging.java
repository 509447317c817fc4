/*
 * Wraps the SAML message logging level; only ALL turns on logging of every message.
 */
package com.lordeTia.auth.provider.saml.spi;

public class Logging {
    private final SamlMessagesLogging samlMessages;

    public Logging(SamlMessagesLogging samlMessages) {
        this.samlMessages = samlMessages;
    }

    public boolean isLogAllMessages() {
        return samlMessages == SamlMessagesLogging.ALL;
    }

    public enum SamlMessagesLogging {
        ALL,
        ON_EXCEPTION,
        NONE;

        private static final String LOCALIZATION_KEY_PREFIX = "com.lordeTia.auth.provider.saml.spi.logging.SamlMessagesLogging.";
        public String getName() {
            return name();
        }

        /**
         * The key is the prefix followed by the constant name, e.g. the prefix plus NONE.
         */
        public String getLocalizationKey() {
            return LOCALIZATION_KEY_PREFIX + getName();
        }
    }
}
