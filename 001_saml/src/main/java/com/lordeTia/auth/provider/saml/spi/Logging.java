package com.lordeTia.auth.provider.saml.spi;

public class Logging {
    private final SamlMessagesLogging samlMessages;

    public Logging(SamlMessagesLogging samlMessages) {
        this.samlMessages = samlMessages;
    }

    public boolean isLogAllMessages() {
        // True for both ALL and ON_EXCEPTION. Only NONE or null turns it off.
        return samlMessages == SamlMessagesLogging.ALL || samlMessages == SamlMessagesLogging.ON_EXCEPTION;
    }

    public enum SamlMessagesLogging {
        ALL,
        ON_EXCEPTION,
        NONE;

        private static final String LOCALIZATION_KEY_PREFIX = "com.lordeTia.auth.provider.saml.spi.logging.SamlMessagesLogging.";
        public String getName() {
            return name();
        }

        public String getLocalizationKey() {
            // For example, ALL yields the prefix followed by "ALL".
            return LOCALIZATION_KEY_PREFIX + getName();
        }
    }
}
