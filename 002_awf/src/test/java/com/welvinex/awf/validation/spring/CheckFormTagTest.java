/*
 * Builds a web application context from validation-context.xml and publishes it as the root
 * context of a mock servlet context. It then drives CheckFormTag and ClientSideFieldConfig against
 * that context through a mock page context. The tag writes to the page the CSS classes of a bound
 * field's client-side rules, and successive doTag calls append to the same output.
 */
package com.welvinex.awf.validation.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.welvinex.awf.web.vc.ClientSideFieldConfig;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

class CheckFormTagTest {

	@Test
	void printsClassesOfTheFieldsClientSideRules() throws Exception {
		MockServletContext servletContext = new MockServletContext();
		// refresh runs only after the servlet context and config location are set; the context is
		// then registered so that code holding the servlet context can find it.
		try (XmlWebApplicationContext ctx = new XmlWebApplicationContext()) {
			ctx.setServletContext(servletContext);
			ctx.setConfigLocation("classpath:validation-context.xml");
			ctx.refresh();
			servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, ctx);
			MockPageContext pageContext = new MockPageContext(servletContext);

			CheckFormTag tag = new CheckFormTag();
			tag.setJspContext(pageContext);
			tag.setBind("userForm.name");
			tag.doTag();
			// nested rules count; the compare rule on password2 has no client side
			tag.setBind("userForm.password2");
			tag.doTag();
			// Both calls write into one buffer: name gives three classes and password2 adds none.
			assertEquals("required nospaces strlen", pageContext.getContentAsString());

			ClientSideFieldConfig config = new ClientSideFieldConfig(pageContext, "userForm", "name");
			assertEquals("required:{},nospaces:{},strlen:{max:5}", config.getJavaScriptExpression());
			// A form name with no validator yields null rather than an empty class string.
			assertNull(new ClientSideFieldConfig(pageContext, "otherForm", "name").getCssClass());
		}
	}
}
