/*
 * Drives the templating servlet end to end with Spring mocks. It is initialised from two
 * definition files plus a rule map, serves a request whose URI names a definition, and leaves the
 * processing context and attribute map in request attributes. The before-each step renders
 * /app/home.html once and builds a page context over that same request, so InsertTag calls in the
 * tests read the state that rendering stored. HomeController is the controller the home definition
 * refers to.
 */
package com.welvinex.awf.web.view.templating;

import static com.welvinex.awf.web.view.templating.AbstractDefinitionProcessor.ATTRIBUTE_MAP_KEY;
import static com.welvinex.awf.web.view.templating.AbstractDefinitionProcessor.PROCESSING_CONTEXT_KEY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welvinex.awf.web.view.templating.servlet.InsertTag;
import com.welvinex.awf.web.view.templating.servlet.TemplatingServlet;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

class TemplatingServletTest {

	/**
	 * Returns view home with model entry greeting=hi, which the servlet then exposes as a request
	 * attribute.
	 */
	public static class HomeController implements Controller {
		@Override
		public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) {
			return new ModelAndView("home", "greeting", "hi");
		}
	}

	private final MockServletContext servletContext = new MockServletContext("templating");

	private final TemplatingServlet servlet = new TemplatingServlet();

	private MockHttpServletRequest request;

	/**
	 * Shared by the page context, so each insert's text and included URLs accumulate here across
	 * the calls of one test.
	 */
	private MockHttpServletResponse response = new MockHttpServletResponse();

	private MockPageContext pageContext;

	@BeforeEach
	void render() throws Exception {
		MockServletConfig config = rules();
		// Maps the rule name role to the user-role rule class; without this entry init fails, as
		// the conditional test shows.
		config.addInitParameter(TemplatingServlet.RULE_MAP_PROPERTY,
				"role=com.welvinex.awf.web.view.templating.rules.UserRoleConditionalRule");
		servlet.init(config);
		request = get("/app/home.html");
		// Its output is discarded; only the request attributes it leaves behind are used by the
		// insert tests.
		servlet.service(request, new MockHttpServletResponse());
		pageContext = new MockPageContext(servletContext, request, response);
	}

	private MockServletConfig rules() {
		MockServletConfig config = new MockServletConfig(servletContext);
		// Both files are loaded, and declarations in them use a rule named role, so this config
		// needs the rule map added to it.
		config.addInitParameter(TemplatingServlet.CONFIG_LOCATION_PROPERTY, "/WEB-INF/templating.xml /WEB-INF/rules.xml");
		return config;
	}

	private MockHttpServletRequest get(String uri) {
		MockHttpServletRequest get = new MockHttpServletRequest(servletContext, "GET", uri);
		get.setContextPath("/app");
		return get;
	}

	private ProcessingContext context() {
		return (ProcessingContext) request.getAttribute(PROCESSING_CONTEXT_KEY);
	}

	/**
	 * Builds a fresh InsertTag over the shared page context. A non-null id becomes dynamic
	 * attribute id, which a page attribute appends as a query parameter and a direct value or
	 * reference rejects.
	 */
	private void insert(String attribute, Object id) throws Exception {
		InsertTag tag = new InsertTag();
		tag.setJspContext(pageContext);
		tag.setAttribute(attribute);
		if (id != null) {
			tag.setDynamicAttribute(null, "id", id);
		}
		tag.doTag();
	}

	@Test
	void rendersDefinitionNamedByRequestUri() throws Exception {
		MockHttpServletResponse rendered = new MockHttpServletResponse();
		servlet.service(request, rendered);

		assertEquals("/WEB-INF/jsp/layout.jsp", rendered.getIncludedUrl());
		Map<?, ?> attributes = (Map<?, ?>) request.getAttribute(ATTRIBUTE_MAP_KEY);
		// Keys come in this order, with the menu reference's own item stored as menu.item.
		assertEquals(List.of("title", "menu", "menu.item", "body"), List.copyOf(attributes.keySet()));
		assertSame(request, context().getRequest());
		// The controller's model entry is copied to the request.
		assertEquals("hi", request.getAttribute("greeting"));

		ServletException e = assertThrows(ServletException.class, () -> servlet.service(get("/app/none.html"),
				new MockHttpServletResponse()));
		// An unknown definition surfaces as a ServletException whose cause is
		// DefinitionNotFoundException.
		assertInstanceOf(DefinitionNotFoundException.class, e.getCause());
	}

	@Test
	void conditionalAttributesAndSetParametersOfDefinitionsTakeEffect() throws Exception {
		Map<String, String> titles = new LinkedHashMap<String, String>();
		// As admin the title is Admin and an extra tools attribute appears; as users the title
		// stays ${app.title} with no tools. SetParameter puts motto=Set on the request in both
		// cases.
		for (String role : List.of("admin", "users")) {
			TemplatingRulesTest.login(role);
			request = get("/app/securedPage.html");
			servlet.service(request, new MockHttpServletResponse());
			Map<?, ?> attributes = (Map<?, ?>) request.getAttribute(ATTRIBUTE_MAP_KEY);
			titles.put(attributes.keySet().toString(), ((Attribute) attributes.get("title")).getDirectValue());
			assertEquals("Set", request.getAttribute("motto"));
		}
		// Cleared here because this class has no after-each hook for the login.
		SecurityContextHolder.clearContext();
		assertEquals(Map.of("[title, menu, menu.item, tools]", "Admin", "[title, menu, menu.item]", "${app.title}"), titles);

		// Without the rule map init fails, and the unknown-rule message sits two causes deep.
		ServletException e = assertThrows(ServletException.class, () -> new TemplatingServlet().init(rules()));
		assertEquals("Unknown rule 'role' in attribute declaration 'title'.", e.getCause().getCause().getMessage());
	}

	@Test
	void insertsDirectValueWithProperty() throws Exception {
		// The home definition's title renders as the text Demo; adding an id makes the tag throw
		// JspTagException.
		insert("title", null);
		assertEquals("Demo", response.getContentAsString());
		assertThrows(JspTagException.class, () -> insert("title", 7));
	}

	@Test
	void insertsPageWithDynamicAttributesAsParameters() throws Exception {
		insert("body", null);
		insert("body", 7);
		// The same page is included twice, the second time with id=7 appended as a query string.
		assertEquals(List.of("/WEB-INF/jsp/home.jsp", "/WEB-INF/jsp/home.jsp?id=7"), response.getIncludedUrls());
	}

	@Test
	void insertsReferenceAndFindsItsAttributesByFullName() throws Exception {
		insert("menu", null);
		assertEquals("/WEB-INF/jsp/menu.jsp", response.getIncludedUrl());
		// Before any reference is pushed, a name is used as it stands.
		assertEquals("item", context().getFullAttributeName("item"));
		assertThrows(JspTagException.class, () -> insert("menu", 7));

		// Pushing menu makes item resolve to the menu's own item, which renders Home.
		context().pushReference("menu");
		insert("item", null);
		assertEquals("Home", response.getContentAsString());
	}

	@Test
	void failsOnMissingAttributeOrRequestState() throws Exception {
		JspException e = assertThrows(JspException.class, () -> insert("none", null));
		assertInstanceOf(ProcessingException.class, e.getCause());

		// A request without the servlet's processing context makes insert fail too, with
		// ProcessingException as cause.
		pageContext = new MockPageContext(servletContext, new MockHttpServletRequest(), response);
		e = assertThrows(JspException.class, () -> insert("title", null));
		assertInstanceOf(ProcessingException.class, e.getCause());
	}
}
