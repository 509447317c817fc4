package com.welvinex.awf.web;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.RedirectView;

/**
 * Bridges the gap between the standard HTML forms and the application's visual components architecture.
 * POSTed search requests are redirected to GET, and submit buttons carrying parameters in their names
 * are expanded into request parameters.
 * 
 */
public class VisualComponentsIntegrationFilter implements Filter {

    /** Private logger. */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /** The splitting pattern. */
    private static final Pattern SPLITTER = Pattern.compile("&");

    /** Submit button name prefix. */
    private static final String SUBMIT_BUTTON_PREFIX = "btn.submit";

    /** Search button parameter name. */
    private static final String SEARCH_BUTTON_PARAM = "btn.search";

    /** Final implementation for HTTP only requests. */
    @Override
    public final void doFilter(ServletRequest srequest, ServletResponse sresponse, FilterChain chain)
            throws IOException, ServletException {

        HttpServletRequest request = (HttpServletRequest) srequest;
        HttpServletResponse response = (HttpServletResponse) sresponse;

        // Search is checked before wrapping, so a POST with the search button is always redirected
        // and never reaches the chain.
        if (isSearchRequest(request)) {
            redirectToGetRequest(request, response);
            return;
        }

        ServletRequest wrappedRequest = wrapRequest(srequest);
        // A null or unchanged request means no submit button was found, so the original request
        // continues down the chain.
        if (wrappedRequest != null && wrappedRequest != srequest) {
            handleWrappedRequest(wrappedRequest, sresponse, chain);
            return;
        }

        chain.doFilter(srequest, sresponse);
    }

    /**
     * Redirects to the same URL, but using GET, without the search button parameter.
     *
     * @param request the request
     * @param response the response
     * @throws ServletException
     * 		on error
     */
    protected void redirectToGetRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException {
        // The request URI already contains the context path, so it is used as is rather than made
        // context-relative.
        View redirect = new RedirectView(request.getRequestURI(), false);
        Map<String, String[]> model = new HashMap<>();
        // All POSTed parameters except the search button are carried into the redirect model,
        // which becomes the GET query.
        model.putAll(request.getParameterMap());
        model.remove(SEARCH_BUTTON_PARAM);
        try {
            redirect.render(model, request, response);
        } catch (Exception e) {
            throw new ServletException("Redirect failed.", e);
        }
    }

    /**
     * Checks whether a given request is a search request.
     *
     * @param request the request
     * @return {@code true} if it is, {@code false} otherwise
     */
    protected boolean isSearchRequest(HttpServletRequest request) {
        return isSubmit(request) &&
                request.getParameter(SEARCH_BUTTON_PARAM) != null;
    }
    
    /**
     * Handles a wrapped request.
     *
     * @param request the wrapped request
     * @param response the response
     * @param chain the chain
     * @throws IOException
     * 		on I/O error
     * @throws ServletException
     * 		on error
     */
    protected void handleWrappedRequest(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        chain.doFilter(request, response);
    }

    /**
     * HTTP-specific request wrapping.
     *
     * @param srequest the request
     * @return the request
     * @throws IOException
     * 		on error
     */
    private ServletRequest wrapRequest(ServletRequest srequest) throws IOException {

        HttpServletRequest request = (HttpServletRequest) srequest;

        // Only POST requests are examined for submit buttons.
        if (!isSubmit(request)) {
            return null;
        }

        return wrapRequestIfNecessary(request);
    }

    /**
     * Tests whether the request is HTTP POST.
     *
     * @param request the request
     * @return true - if it is, false - otherwise
     */
    protected boolean isSubmit(HttpServletRequest request) {
        return "POST".equals(request.getMethod());
    }

    /**
     * Returns the parameter map for a given request.
     *
     * @param srequest
     *            the request
     * @return the parameter map
     */
    protected Map<String, String[]> getParameterMap(ServletRequest srequest) {
        return srequest.getParameterMap();
    }

    /**
     * Wraps the request if necessary inside a {@code ParamsWrapperRequest}.
     *
     * @param request
     *            the HTTP request
     * @return the wrapped if necessary, {@code null} otherwise
     * @throws IOException
     *             on I/O error
     */
    protected HttpServletRequest wrapRequestIfNecessary(HttpServletRequest request) throws IOException {

        // resolve button and parameters
        String btnKey = null;
        Map<String, String[]> params = new HashMap<String, String[]>();
        // If several keys start with the prefix, the last one iterated is used and all of them are
        // left out of the map.
        for (Map.Entry<String, String[]> entry : getParameterMap(request).entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(SUBMIT_BUTTON_PREFIX)) {
                btnKey = key;
            } else {
                // keep all other
                params.put(key, entry.getValue());
            }
        }

        if (btnKey == null) {
            return null;
        }

        // add button parameters; a name that is the prefix alone carries none
        if (btnKey.length() > SUBMIT_BUTTON_PREFIX.length()) {
            String btnParams = btnKey.substring(SUBMIT_BUTTON_PREFIX.length() + 1, btnKey.length());
            // Button parameters are added last, so they overwrite form fields with the same name.
            addParams(params, btnParams);
        }

        return new ParamsWrapperRequest(request, params);
    }

    /**
     * Adds parameters to the parameter map.
     *
     * @param map
     *            to the parameter map
     * @param query
     *            the query string
     */
    private void addParams(Map<String, String[]> map, String query) {

        for (String pair : SPLITTER.split(query)) {
            String key = pair;
            String val = "";

            int pos = pair.indexOf('=');
            // A pair with no '=', or with '=' at position 0, is used whole as the key with an
            // empty value. For example "=x" becomes key "=x" with value "".
            if (pos > 0) {
                key = pair.substring(0, pos);
                val = pair.substring(pos + 1);
            }
            // Each button parameter is set to a single-value array, replacing any earlier values
            // for that name.
            map.put(key, new String[] { val });
        }
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
        // empty
    }

    /** {@inheritDoc} */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // empty
    }
}
