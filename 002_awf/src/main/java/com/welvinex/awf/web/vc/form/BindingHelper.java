package com.welvinex.awf.web.vc.form;

import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.PageContext;

import org.springframework.web.servlet.support.BindStatus;
import org.springframework.web.servlet.support.JspAwareRequestContext;
import org.springframework.web.servlet.support.RequestContext;
import org.springframework.web.servlet.tags.RequestContextAwareTag;

/**
 * Binds field tags to the command object through Spring's {@link BindStatus}.
 */
public final class BindingHelper {

	private BindingHelper() {
	}

	/**
	 * @return the bind status of <code>commandName.path</code>, not HTML-escaped; the page's
	 *         request context is shared with Spring's tags
	 * @throws JspTagException when neither the command nor its binding result is found
	 */
	public static BindStatus getBindStatus(String path, String commandName, PageContext pageContext)
			throws JspTagException {
		RequestContext requestContext = (RequestContext) pageContext
				.getAttribute(RequestContextAwareTag.REQUEST_CONTEXT_PAGE_ATTRIBUTE);
		try {
			if (requestContext == null) {
				requestContext = new JspAwareRequestContext(pageContext);
				pageContext.setAttribute(RequestContextAwareTag.REQUEST_CONTEXT_PAGE_ATTRIBUTE, requestContext);
			}
			return new BindStatus(requestContext, commandName + "." + path, false);
		} catch (IllegalStateException e) {
			throw new JspTagException(e.getMessage(), e);
		}
	}
}
