/*
 * Resolves tag templates by asking a list of factories in turn, and publishes itself in the
 * servlet context as the template factory.
 */
package com.welvinex.awf.web.vc.templates;

import com.welvinex.awf.web.vc.TagUtils;

import jakarta.servlet.ServletContext;

import java.util.List;

import org.springframework.web.context.ServletContextAware;

/**
 * This is a TagTemplateFactory that chains off to other factories.
 */
public class DelegatingTagTemplateFactory implements TagTemplateFactory, ServletContextAware
{
	private List<TagTemplateFactory> factories;
	
	public void setFactories(List<TagTemplateFactory> factories)
	{
		this.factories = factories;
	}
	
	@Override
	public void setServletContext(ServletContext servletContext)
	{
		servletContext.setAttribute(TagUtils.TAG_TEMPLATE_FACTORY_ATTR, this);
	}

	@Override
	public TagTemplate getTemplateByName(String name)
	{
		// List order sets precedence: the first non-null template wins, and null means none
		// matched; the factories must be set first.
		for (TagTemplateFactory factory : factories)
		{
			TagTemplate template = factory.getTemplateByName(name);
			if (template != null)
			{
				return template;
			}
		}
		return null;
	}
}
