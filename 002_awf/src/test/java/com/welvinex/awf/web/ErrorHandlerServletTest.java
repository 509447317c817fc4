/*
 * Initializes ErrorHandlerServlet with a mock config that names the error view, then serves
 * requests through it. The checks are that it forwards to that view, resets the status and exposes
 * the exception's stack trace as a request attribute. A second test shows that init fails when the
 * view parameter is absent.
 */
package com.welvinex.awf.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.servlet.ServletException;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

class ErrorHandlerServletTest {

	@Test
	void forwardsToErrorViewWithStack() throws Exception {
		MockServletConfig config = new MockServletConfig();
		config.addInitParameter(ErrorHandlerServlet.ERROR_VIEW_INIT_PARAM, "/WEB-INF/error.jsp");
		ErrorHandlerServlet servlet = new ErrorHandlerServlet();
		servlet.init(config);
		MockHttpServletRequest request = new MockHttpServletRequest();
		// This is the standard Jakarta attribute under which a container passes the thrown
		// exception to an error page.
		request.setAttribute("jakarta.servlet.error.exception", new IllegalStateException("boom"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setStatus(500);

		servlet.service(request, response);

		assertEquals("/WEB-INF/error.jsp", response.getForwardedUrl());
		// The 500 set before the call is replaced by 200.
		assertEquals(200, response.getStatus());
		assertTrue(((String) request.getAttribute("exceptionStack")).startsWith(
				"java.lang.IllegalStateException: boom"));

		// a direct request carries no exception
		MockHttpServletRequest direct = new MockHttpServletRequest();
		response = new MockHttpServletResponse();
		servlet.service(direct, response);
		assertEquals("/WEB-INF/error.jsp", response.getForwardedUrl());
		// Without an exception the attribute is set to an empty string rather than left absent.
		assertEquals("", direct.getAttribute("exceptionStack"));
	}

	@Test
	void missingErrorViewFailsInit() {
		assertThrows(ServletException.class, () -> new ErrorHandlerServlet().init(new MockServletConfig()));
	}
}
