/*
 * Resolves an exception with DefaultMappingExceptionResolver and checks the model it returns. The
 * model holds the default error view, the exception's stack trace as text, and a flag that marks
 * requests carrying the x-jaxflag header.
 */
package com.welvinex.awf.web.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;

class DefaultMappingExceptionResolverTest {

	@Test
	void exposesStackAndAjaxFlag() {
		DefaultMappingExceptionResolver resolver = new DefaultMappingExceptionResolver();
		resolver.setDefaultErrorView("error");
		MockHttpServletRequest request = new MockHttpServletRequest();
		// With this header present, the model gets JAX_FLAG_NAME set to TRUE.
		request.addHeader("x-jaxflag", "1");

		ModelAndView mv = resolver.resolveException(request, new MockHttpServletResponse(), null,
				new IllegalStateException("boom"));

		assertEquals("error", mv.getViewName());
		assertTrue(((String) mv.getModel().get("exceptionStack")).startsWith(
				"java.lang.IllegalStateException: boom"));
		assertEquals(Boolean.TRUE, mv.getModel().get(DefaultMappingExceptionResolver.JAX_FLAG_NAME));

		mv = resolver.resolveException(new MockHttpServletRequest(), new MockHttpServletResponse(), null,
				new IllegalStateException("boom"));
		// Without the header the key is absent from the model, not set to false.
		assertFalse(mv.getModel().containsKey(DefaultMappingExceptionResolver.JAX_FLAG_NAME));
	}
}
