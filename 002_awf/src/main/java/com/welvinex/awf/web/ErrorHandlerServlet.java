package com.welvinex.awf.web;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom page error handler. Renders a custom error page.
 * 
 */
public class ErrorHandlerServlet extends HttpServlet {

    /** Private logger. */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /** The error view initialization parameter. */
    public static final String ERROR_VIEW_INIT_PARAM = "errorView";

    /** Default name of the exception stack attribute. */
    public static final String DEFAULT_EXCEPTION_STACK_ATTRIBUTE = "exceptionStack";

    /** The name of the initialization parameter for the exception stack request attribute name. */
    public static final String EXCEPTION_STACK_ATTR_PARAM = "exceptionStackAttr";

    /** The error view. */
    private String errorView;

    /** The name of the attribute where the exception stack is stored. */
    private String exceptionStackAttribute = DEFAULT_EXCEPTION_STACK_ATTRIBUTE;

    /** {@inheritDoc} */
    @Override
    public void init() throws ServletException {

        try {
            ServletConfig config = getServletConfig();
            errorView = config.getInitParameter(ERROR_VIEW_INIT_PARAM);
            // The servlet cannot run without a view to forward to, so startup fails here instead
            // of on the first error.
            if (errorView == null) {
                throw new IllegalArgumentException("Missing '" + ERROR_VIEW_INIT_PARAM + "' init parameter.");
            }

            String exceptionStackAttrValue = config.getInitParameter(EXCEPTION_STACK_ATTR_PARAM);
            if (exceptionStackAttrValue != null) {
                exceptionStackAttribute = exceptionStackAttrValue;
            }

        } catch (RuntimeException e) {
            logger.error("Unable to initialize error handler servlet.", e);
            throw new ServletException("Unable to initialize error handler servlet.", e);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

        try {
            Throwable ex = (Throwable) request.getAttribute(RequestDispatcher.ERROR_EXCEPTION);
            logger.error("Error caught by error page.", ex);

            // The error page is served with status 200 instead of the original error code.
            response.setStatus(HttpServletResponse.SC_OK);
            StringWriter out = new StringWriter();
            // Without an exception (an error code, or a direct request) the stack is empty.
            if (ex != null) {
                ex.printStackTrace(new PrintWriter(out));
            }
            // The stack trace text is stored under the configured attribute name for the error
            // view to render.
            request.setAttribute(exceptionStackAttribute, out.getBuffer().toString());
            request.getRequestDispatcher(errorView).forward(request, response);
        } catch (Throwable t) {
            logger.error("Unable to render the error page.", t);
        }
    }
}
