/*
 * Builds template factories and checks how they render fragments and escape model values. A
 * DelegatingTagTemplateFactory asks a resource-bundle factory first and a classpath Velocity
 * factory second, so form comes from a bundle and greeting from Velocity. TemplateContext gathers
 * attributes from the page scope and from explicit calls and HTML-escapes them unless they are
 * added as raw. It hands out the result as a model, optionally with a counting tag id.
 */
package com.welvinex.awf.web.vc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welvinex.awf.web.vc.templates.DelegatingTagTemplateFactory;
import com.welvinex.awf.web.vc.templates.ResourceBundleTagTemplateFactory;
import com.welvinex.awf.web.vc.templates.TemplateContext;
import com.welvinex.awf.web.vc.templates.VelocityTagTemplateFactory;

import java.util.List;
import java.util.Map;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockPageContext;

class TemplateFactoriesTest {

	/**
	 * JUnit creates a new test instance for each test by default, so each test gets its own page
	 * context.
	 */
	private MockPageContext pageContext = new MockPageContext();

	@Test
	void delegatingFactoryFallsThroughToVelocity() {
		ResourceBundleTagTemplateFactory bundles = new ResourceBundleTagTemplateFactory();
		bundles.setBasenames(new String[] {"classpath:com/welvinex/awf/web/vc/templates/form"});
		VelocityEngine engine = new VelocityEngine();
		engine.setProperty("resource.loaders", "class");
		// Velocity loads templates from the classpath through ClasspathResourceLoader, registered
		// under the loader name class.
		engine.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
		engine.init();
		VelocityTagTemplateFactory velocity = new VelocityTagTemplateFactory();
		velocity.setVelocityEngine(engine);
		DelegatingTagTemplateFactory factory = new DelegatingTagTemplateFactory();
		factory.setFactories(List.of(bundles, velocity));

		TemplateContext ctx = new TemplateContext(pageContext);
		ctx.addAttribute("name", "<Ann>");
		assertEquals("</form>", factory.getTemplateByName("form").getFragment("end", ctx));
		// The name attribute was added escaped, so its angle brackets reach the output as
		// entities.
		assertEquals("Hello &lt;Ann&gt;!", factory.getTemplateByName("greeting").getFragment("hello", ctx));
		// a missing velocity fragment renders empty, a missing bundle fragment fails
		assertEquals("", factory.getTemplateByName("greeting").getFragment("bye", ctx));
		assertThrows(IllegalArgumentException.class, () -> factory.getTemplateByName("form").getFragment("bye", ctx));
	}

	@Test
	void contextEscapesAllButRawAttributes() {
		pageContext.setAttribute("page", "<b>");
		pageContext.setAttribute("number", 5);
		TemplateContext ctx = new TemplateContext(pageContext);
		ctx.addPageScopeAttributes();
		ctx.addAttribute("text", "x<y");
		ctx.addRawAttribute("raw", "<i>");
		ctx.addToModel(Map.of("quoted", "\"q\""));
		Map<String, String> model = ctx.getModel();
		assertEquals("&lt;b&gt;", model.get("page"));
		// The Integer page attribute is left out of the model, while the String one is kept and
		// escaped.
		assertFalse(model.containsKey("number"));
		assertEquals("x&lt;y", model.get("text"));
		assertEquals("<i>", model.get("raw"));
		// Values passed through addToModel are escaped as well.
		assertEquals("&quot;q&quot;", model.get("quoted"));
		// Each getModel(true) call gives a new tagUID, counting from 1 within this context.
		assertEquals("1", ctx.getModel(true).get("tagUID"));
		assertEquals("2", ctx.getModel(true).get("tagUID"));
	}
}
