/*
 * Creates a Velocity-backed template for any requested name and publishes itself in the servlet
 * context as the template factory.
 */
package com.welvinex.awf.web.vc.templates;

import com.welvinex.awf.web.vc.TagUtils;

import jakarta.servlet.ServletContext;

import org.apache.velocity.app.VelocityEngine;
import org.springframework.web.context.ServletContextAware;

public class VelocityTagTemplateFactory implements TagTemplateFactory, ServletContextAware
{
	private VelocityEngine velocityEngine;

	public void setVelocityEngine(VelocityEngine velocityEngine)
	{
		this.velocityEngine = velocityEngine;
	}
	
	@Override
	public void setServletContext(ServletContext servletContext)
	{
		servletContext.setAttribute(TagUtils.TAG_TEMPLATE_FACTORY_ATTR, this);
	}

	@Override
	public TagTemplate getTemplateByName(String name)
	{
		// Never returns null, so later factories in a delegating chain are never reached; an
		// unknown name only yields empty fragments.
		return new VelocityTagTemplate(name, velocityEngine);
	}
}
