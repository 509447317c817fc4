/*
 * Exercises two filters with mock requests and chains. VisualComponentsIntegrationFilter turns a
 * POST that carries a button parameter into either a redirect or a rewritten request. A search
 * button yields a redirect, while a submit button whose name encodes parameters has them merged
 * into the request passed down the chain. MdcIntegrationFilter puts a short session id into the
 * slf4j MDC while the chain runs, and the value is gone once doFilter returns.
 */
package com.welvinex.awf.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class FiltersTest {

	@Test
	void searchPostIsRedirectedToGetWithoutTheButton() throws Exception {
		// btn.search marks a search submit; the filter answers with a redirect to the same URI,
		// carrying the other parameters as a query string.
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/list");
		request.addParameter("q", "x y");
		request.addParameter("btn.search", "Search");
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();

		new VisualComponentsIntegrationFilter().doFilter(request, response, chain);

		// The space in q is form-encoded as a plus, and btn.search is left out of the query.
		assertEquals("/app/list?q=x+y", response.getRedirectedUrl());
		// The chain is never invoked, so the mock has recorded no request.
		assertNull(chain.getRequest());
	}

	@Test
	void submitButtonNameIsExpandedIntoParameters() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/edit");
		request.addParameter("id", "1");
		request.addParameter("name", "n");
		// The text after the btn.submit. prefix is read as a query string: action=save is added,
		// and id=7 overrides the posted id 1.
		request.addParameter("btn.submit.action=save&id=7", "Save");
		MockFilterChain chain = new MockFilterChain();

		new VisualComponentsIntegrationFilter().doFilter(request, new MockHttpServletResponse(), chain);

		HttpServletRequest passed = (HttpServletRequest) chain.getRequest();
		assertEquals("save", passed.getParameter("action"));
		assertEquals("7", passed.getParameter("id"));
		assertEquals("n", passed.getParameter("name"));
		// Only id, name and action remain; the button parameter itself is dropped.
		assertEquals(3, passed.getParameterMap().size());

		// a button named by the prefix alone adds no parameters
		MockHttpServletRequest bare = new MockHttpServletRequest("POST", "/app/edit");
		bare.addParameter("id", "1");
		bare.addParameter("btn.submit", "Save");
		chain = new MockFilterChain();
		new VisualComponentsIntegrationFilter().doFilter(bare, new MockHttpServletResponse(), chain);
		passed = (HttpServletRequest) chain.getRequest();
		assertEquals("1", passed.getParameter("id"));
		assertEquals(1, passed.getParameterMap().size());

		// a GET, or a POST without a button, goes on unchanged
		MockHttpServletRequest get = new MockHttpServletRequest("GET", "/app/edit");
		get.addParameter("btn.submit.action=save", "Save");
		chain = new MockFilterChain();
		new VisualComponentsIntegrationFilter().doFilter(get, new MockHttpServletResponse(), chain);
		// The very same object goes on, so no wrapper is made for a GET even when a button name is
		// present.
		assertSame(get, chain.getRequest());
	}

	@Test
	void shortSessionIdIsInMdcDuringTheChainOnly() throws Exception {
		MdcIntegrationFilter filter = new MdcIntegrationFilter();
		MockFilterConfig config = new MockFilterConfig();
		// With idLength 4 the test expects four digits in the MDC.
		config.addInitParameter("idLength", "4");
		filter.init(config);
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(new MockHttpSession(null, "F00DBABE1234"));
		List<String> seen = new ArrayList<>();

		// The chain lambda reads the MDC during the call, the only time the value is present.
		filter.doFilter(request, new MockHttpServletResponse(), (req, res) -> seen.add(MDC.get("sessionId")));
		filter.doFilter(request, new MockHttpServletResponse(), (req, res) -> seen.add(MDC.get("sessionId")));

		assertTrue(seen.get(0).matches("\\d{4}"), seen.get(0));
		// The same session gives the same value on both requests, so the short id is stable per
		// session.
		assertEquals(seen.get(0), seen.get(1));
		assertNull(MDC.get("sessionId"));

		// no session: none is created and nothing is put
		MockHttpServletRequest noSession = new MockHttpServletRequest();
		filter.doFilter(noSession, new MockHttpServletResponse(), (req, res) -> seen.add(MDC.get("sessionId")));
		assertNull(seen.get(2));
		// getSession(false) still returns null, which shows the filter looked for a session
		// without creating one.
		assertNull(noSession.getSession(false));
	}
}
