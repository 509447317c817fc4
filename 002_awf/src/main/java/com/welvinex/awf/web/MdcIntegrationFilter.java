package com.welvinex.awf.web;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Integrates HTTP session information into SLF4J MDC.
 * <p>
 * It sets the following values:
 * <ul>
 * <li>MDC key "sessionId" - the current HTTP session short ID.</li>
 * </ul>
 * 
 */
public class MdcIntegrationFilter implements Filter {

    /** Private logger. */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /** Name of the current HTTP session short ID MDC key. */
    private static final String MDC_SESSION_ID_ATTR = "sessionId";

    /** The name of the respective session context attribute. */
    private static final String SESSION_ID_ATTR = MdcIntegrationFilter.class + "." + MDC_SESSION_ID_ATTR;

    /** The name of the MDC ID length initialization parameter. */
    private static final String ID_LENGTH_PARAM = "idLength";

    /** Default ID length. */
    private static final int DEFAULT_ID_LENGTH = 6;

    /** The session ID truncation length (default = 6). */
    private int idLength = DEFAULT_ID_LENGTH;

    /** The ID formatting string. */
    private String idFormat = "%0" + idLength + "d";

    /**
     * Sets the ID length.
     *
     * @param idLength the initialization parameter
     */
    public void setIdLength(int idLength) {
        // The format must be rebuilt with the length because the field initializer captured the
        // default length.
        this.idLength = idLength;
        this.idFormat = "%0" + idLength + "d";
    }

    /** {@inheritDoc} */
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException,
            ServletException {

        // handle session ID
        HttpServletRequest httpRequest = (HttpServletRequest) req;
        // Passing false never creates a session, so requests without one get no sessionId in the
        // MDC.
        HttpSession session = httpRequest.getSession(false);
        if (session != null) {
            String sessionId = (String) session.getAttribute(SESSION_ID_ATTR);
            // The short ID is computed once per session and cached as a session attribute.
            if (sessionId == null) {
                String fullSessionId = session.getId();
                sessionId = formatSessionId(fullSessionId);
                session.setAttribute(SESSION_ID_ATTR, sessionId);
                logger.info("Creating a short session ID '{}' for HTTP session '{}'.", sessionId, fullSessionId);
            }
            MDC.put(MDC_SESSION_ID_ATTR, sessionId);
        }

        try {
            chain.doFilter(req, resp);
        } finally {
            // Removed in finally so a pooled thread does not carry this session's ID into the next
            // request.
            MDC.remove(MDC_SESSION_ID_ATTR);
        }
    }

    /**
     * Formats a session ID to make it shorter.
     *
     * @param sessionId the session id
     * @return the truncated id
     */
    protected String formatSessionId(String sessionId) {
        int hash = Math.abs(sessionId.hashCode());
        // The format pads to at least idLength digits, and the substring keeps the leading ones.
        // With length 6, hash 123 gives "000123" and hash 1234567890 gives "123456".
        return String.format(idFormat, hash).substring(0, idLength);
    }

    /** {@inheritDoc} */
    public void init(FilterConfig filterConfig) throws ServletException {

        String idLengthValue = filterConfig.getInitParameter(ID_LENGTH_PARAM);
        if (idLengthValue != null) {
            idLength = Integer.valueOf(idLengthValue);
        }
        // Rebuilt even without the parameter so the format always matches idLength.
        idFormat = "%0" + idLength + "d";
    }

    /** {@inheritDoc} */
    public void destroy() {
    }
}
