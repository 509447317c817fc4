/*
 * Renders SameUrlTag over a GET request with the parameters a=1 and b=x,y. A hand-made body
 * fragment runs two nested ParamTags whose parent is that tag. The output is the request URL with
 * the nested parameters merged in, and the replace flag decides whether a nested name overrides
 * the request's value. A ParamTag under a parent that takes no parameters throws.
 */
package com.welvinex.awf.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jakarta.servlet.jsp.JspContext;
import jakarta.servlet.jsp.tagext.JspFragment;
import jakarta.servlet.jsp.tagext.SimpleTagSupport;

import java.io.Writer;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

class SameUrlTagTest {

	@Test
	void nestedParamsReplaceOrYieldToRequestParameters() throws Exception {
		// With replace on, a=2 takes the place of a=1 in its position. With it off, a stays 1 and
		// c lands before the b values. The ampersand in c's value is encoded as %26 and the spaces
		// as plus.
		assertEquals("http://localhost/app/list?a=2&b=x&b=y&c=d+%26+e", render(true));
		assertEquals("http://localhost/app/list?a=1&c=d+%26+e&b=x&b=y", render(false));
	}

	@Test
	void paramOutsideParametrizableTagFails() {
		ParamTag param = new ParamTag();
		param.setParent(new SimpleTagSupport());
		assertThrows(IllegalArgumentException.class, param::doTag);
	}

	private static String render(boolean replace) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/list");
		request.addParameter("a", "1");
		request.addParameter("b", "x", "y");
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockPageContext pageContext = new MockPageContext(new MockServletContext(), request, response);

		SameUrlTag tag = new SameUrlTag();
		tag.setJspContext(pageContext);
		tag.setReplace(replace);
		// The anonymous fragment plays the JSP body, creating the ParamTags as a page would, each
		// with the outer tag as its parent.
		tag.setJspBody(new JspFragment() {
			@Override
			public void invoke(Writer out) throws jakarta.servlet.jsp.JspException, java.io.IOException {
				for (String[] nv : new String[][] { { "a", "2" }, { "c", "d & e" } }) {
					ParamTag param = new ParamTag();
					param.setParent(tag);
					param.setJspContext(pageContext);
					param.setName(nv[0]);
					param.setValue(nv[1]);
					param.doTag();
				}
			}

			@Override
			public JspContext getJspContext() {
				return pageContext;
			}
		});
		tag.doTag();
		// Flushing moves the page writer's buffer into the response before it is read.
		pageContext.getOut().flush();
		return response.getContentAsString();
	}
}
