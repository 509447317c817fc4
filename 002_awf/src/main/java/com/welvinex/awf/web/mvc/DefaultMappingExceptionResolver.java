package com.welvinex.awf.web.mvc;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.SimpleMappingExceptionResolver;

/**
 * An <tt>ExceptionResolver</tt> that supports custom views for different exception names and
 * additionally exposes the exception stack trace as a model attribute.
 * <p>
 * To facilitate AJAX requests, this class will also detect the x-jaxflag header. That flag is
 * put into a <tt>ModelAndView</tt> attribute.
 *
 */
public class DefaultMappingExceptionResolver extends SimpleMappingExceptionResolver {

	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	private static final String DEFAULT_EXCEPTION_STACK_ATTRIBUTE = "exceptionStack";

	public static final String JAX_FLAG_NAME = "jaxFlag";

	private String exceptionStackAttribute = DEFAULT_EXCEPTION_STACK_ATTRIBUTE;

	/*
	 * (non-Javadoc)
	 *
	 * @see org.springframework.web.servlet.HandlerExceptionResolver#resolveException(jakarta.servlet.http.
	 * HttpServletRequest, jakarta.servlet.http.HttpServletResponse, java.lang.Object,
	 * java.lang.Exception)
	 */
	@Override
	public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response,
			Object handler, Exception ex) {
		ModelAndView mv = super.resolveException(request, response, handler, ex);

		if (mv != null) {
			// expose the stack trace as text under the configured attribute name
			StringWriter out = new StringWriter();
			ex.printStackTrace(new PrintWriter(out));
			mv.addObject(exceptionStackAttribute, out.getBuffer().toString());

			// if we have an ajax request flag the model and view appropriately
			String jaxFlag = request.getHeader("x-jaxflag");
			if (StringUtils.hasText(jaxFlag)) {
				mv.addObject(JAX_FLAG_NAME, Boolean.TRUE);
			}
		}

		return mv;
	}

	@Override
	protected void logException(Exception ex, HttpServletRequest request) {
		logger.error("Error processing the request.", ex);
	}

	/**
	 * Set name of the model attribute as which the exception stack should be available, in case of
	 * an error view.
	 * <p>
	 * Default value is <tt>exceptionStack</tt>.
	 *
	 * @param attributeName
	 */
	public void setExceptionStackAttribute(String attributeName) {
		this.exceptionStackAttribute = attributeName;
	}
}
