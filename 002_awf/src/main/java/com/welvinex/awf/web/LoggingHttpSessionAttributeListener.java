package com.welvinex.awf.web;

import jakarta.servlet.http.HttpSessionAttributeListener;
import jakarta.servlet.http.HttpSessionBindingEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener that logs all additions, removals and value replacements of objects stored in HttpSession.
 * 
 */
public class LoggingHttpSessionAttributeListener implements HttpSessionAttributeListener {

    /** Private logger. */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /** Spring Security context key. */
    private static final String SPRING_SECURITY_CTX_KEY = "SPRING_SECURITY_CONTEXT";

    /** {@inheritDoc} */
    public void attributeAdded(HttpSessionBindingEvent event) {

        // don't log Spring Security context
        if (!SPRING_SECURITY_CTX_KEY.equals(event.getName())) {
            // The guard avoids building the message, and calling toString on the value, when info
            // logging is off.
            if (logger.isInfoEnabled()) {
                logger.info("HttpSession attribute added: name='" + event.getName() + "' value='" + event.getValue()
                        + "' source='" + event.getSource() + "'.");
            }
        }
    }

    /** {@inheritDoc} */
    public void attributeRemoved(HttpSessionBindingEvent event) {

        // don't log Spring Security context
        if (!SPRING_SECURITY_CTX_KEY.equals(event.getName())) {
            // Same guard as in attributeAdded, and the security context is skipped here too.
            if (logger.isInfoEnabled()) {
                logger.info("HttpSession attribute removed: name='" + event.getName() + "' value='" + event.getValue()
                        + "' source='" + event.getSource() + "'.");
            }
        }
    }

    /** {@inheritDoc} */
    public void attributeReplaced(HttpSessionBindingEvent event) {

        // don't log Spring Security context
        if (!SPRING_SECURITY_CTX_KEY.equals(event.getName())) {
            // The value logged here is the old value that is being replaced.
            if (logger.isInfoEnabled()) {
                logger.info("HttpSession attribute replaced: name='" + event.getName() + "' value='" + event.getValue()
                        + "' source='" + event.getSource() + "'.");
            }
        }
    }
}
