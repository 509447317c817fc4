package com.welvinex.awf.web.vc.templates;

import com.welvinex.awf.context.PropertiesFileSupport;
import com.welvinex.awf.web.vc.TagUtils;

import jakarta.servlet.ServletContext;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.context.ServletContextAware;

/**
 * The ResourceBundleTagTemplateFactory reads template Strings from resource bundles (one per basename).
 * 
 */
public class ResourceBundleTagTemplateFactory extends PropertiesFileSupport implements TagTemplateFactory, ServletContextAware
{
	/**
	 * Map storing the following mapping: (template-name, properties-file-basename)
	 */
	private Map<String,String> basenameMap = new HashMap<String,String>();

	/**
	 * Shares the attribute name with the other factories, so the last one set wins.
	 */
	@Override
	public void setServletContext(ServletContext servletContext)
	{
		//publish this TagTemplateFactory in the ServletContext
		servletContext.setAttribute(TagUtils.TAG_TEMPLATE_FACTORY_ATTR, this);
	}

	@Override
	public void setBasenames(String[] basenames)
	{
		// PropertiesFileSupport receives the full basenames before the name map is built.
		super.setBasenames(basenames);

		//remember which basename belongs to which template name (the part after the last slash)
		for (String basename : basenames)
		{
			// The template name is the part after the last slash: "templates/table" maps to
			// "table". Without a slash the whole basename is the name.
			String templateName = basename;

			int lastSlash = basename.lastIndexOf("/");
			if (lastSlash != -1)
			{
				templateName = basename.substring(lastSlash + 1);
			}

			// If two basenames end in the same name, the later one replaces the earlier.
			basenameMap.put(templateName, basename);
		}

		logger.info("Supported tag templates are {}", basenameMap.keySet());
	}

	@Override
	public TagTemplate getTemplateByName(String name)
	{
		String basename = basenameMap.get(name);

		if (basename == null)
		{
			return null;
		}

		// A new template is made for each lookup; it holds only the basename.
		return new ResourceBundleTemplate(basename);
	}

	public class ResourceBundleTemplate implements TagTemplate
	{
		private String basename;
	
		public ResourceBundleTemplate(String basename)
		{
			this.basename = basename;
		}

		private String getMessage(String key, TemplateContext ctx)
		{
			// The fragment key is looked up in this template's bundle, with the context's locale
			// and model passed for formatting.
			return getFormattedMessage(key, basename, ctx.getLocale(), ctx.getModel());
		}

		@Override
		public String getFragment(String fragmentKey, TemplateContext ctx)
		{
			return getMessage(fragmentKey, ctx);
		}
	}

}
