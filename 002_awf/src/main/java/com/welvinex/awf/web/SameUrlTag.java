package com.welvinex.awf.web;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.PageContext;
import jakarta.servlet.jsp.tagext.SimpleTagSupport;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates the same URL as the request URL but with given parameter values added in the query string.
 * <p>
 * By default the new values overwrite the old values.
 * 
 */
public class SameUrlTag extends SimpleTagSupport implements ParametrizableTag {

    /** Private logger. */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /** The new param values. */
    private Map<String, Object> parameters = new LinkedHashMap<>();

    /** Replace the existing request parameters flag. */
    private boolean replace = true;
    
    /** Sets the replace flag.
     * 
     * if true, explicitly set parameters take precedence over the request parameters.
     * 
     * @param replace the flag
     */
    public void setReplace(boolean replace) {
        this.replace = replace;
    }

    /** {@inheritDoc} */
    @Override
    public void addParameter(String name, Object value) {
        logger.debug("Added parameter {}({})", name, value);
        // A repeated name overwrites the earlier value, so the last nested param wins.
        parameters.put(name, value);
    }

    /** {@inheritDoc} */
    @Override
    public void doTag() throws JspException, IOException {

        logger.debug("Processing same URL tag. Params={}", parameters);

        PageContext pageContext = (PageContext) getJspContext();

        // The body runs first so that nested param tags call addParameter before the URL is built.
        if (getJspBody() != null) {
            getJspBody().invoke(getJspContext().getOut());
        }

        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
        
        // getRequestURL excludes the query string. encodeURL may add the session ID for URL
        // rewriting.
        String selfUrl = response.encodeURL(request.getRequestURL().toString());
        StringBuffer buffer = new StringBuffer(selfUrl);

        Map<String, Object> parameterMap;
        // Whichever map is applied second wins on a shared name. Request values are String arrays,
        // while explicit values are any objects.
        if (replace) {
            parameterMap = new LinkedHashMap<String, Object>(request.getParameterMap());
            parameterMap.putAll(parameters);
        } else {
            parameterMap = new LinkedHashMap<String, Object>(parameters);
            parameterMap.putAll(request.getParameterMap());
        }
        StringBuilder paramBuf = new StringBuilder("?");
        for (Map.Entry<String, Object> entry : parameterMap.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            WebUtils.encodeParameter(paramBuf, name, value);
            paramBuf.append("&");
        }
        // This drops the trailing '&'. With no parameters only "?" is present, and it is left out
        // entirely.
        if (paramBuf.length() > 1) {
            buffer.append(paramBuf.substring(0, paramBuf.length() - 1));
        }

        getJspContext().getOut().print(buffer.toString());
    }
}
