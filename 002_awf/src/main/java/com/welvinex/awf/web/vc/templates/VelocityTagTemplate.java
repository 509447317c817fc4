/*
 * Renders one named fragment of a tag template with the Velocity engine, reading the template file
 * from the folder named after the template and merging it with the context's model. Missing files
 * give an empty string; other loading or rendering failures are raised as TagException.
 */
package com.welvinex.awf.web.vc.templates;

import com.welvinex.awf.web.vc.TagException;

import java.io.StringWriter;
import java.util.HashMap;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class VelocityTagTemplate implements TagTemplate
{
	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private final static String VM_FILE_EXTENSION = ".vm";

	private String templateName;

	private VelocityEngine velocityEngine;

	public VelocityTagTemplate(String templateName, VelocityEngine velocityEngine)
	{
		this.templateName = templateName;
		this.velocityEngine = velocityEngine;
	}

	@Override
	public String getFragment(String fragmentKey, TemplateContext ctx)
	{
		// The file name is the template name as folder, then the template name again plus the
		// capitalized fragment key and ".vm": template "table" with fragment "header" gives
		// "table/tableHeader.vm".
		StringBuilder velocityTemplateName = new StringBuilder();
		velocityTemplateName.append(templateName);//the name of the folder
		velocityTemplateName.append("/");
		velocityTemplateName.append(templateName);
		velocityTemplateName.append(StringUtils.capitalize(fragmentKey));
		velocityTemplateName.append(VM_FILE_EXTENSION);

		Template template = null;
		try
		{
			template = velocityEngine.getTemplate(velocityTemplateName.toString());
		}
		catch (ResourceNotFoundException e)
		{
			logger.warn("Unable to get template " + velocityTemplateName + ". Template not found? Using empty String instead");
			// A missing file is logged and treated as an empty fragment, so a template may leave
			// out fragments it does not need.
			return "";
		}
		catch (ParseErrorException e)
		{
			throw new TagException("Error while getting template " + velocityTemplateName + ". Parsing error?", e);
		}
		catch (Exception e)
		{
			throw new TagException("Error while getting template " + velocityTemplateName + ".", e);
		}

		// The model view from ctx cannot be modified, so it is copied into a HashMap that Velocity
		// can write into while merging; no tag UID is generated here.
		VelocityContext velocityContext = new VelocityContext(new HashMap<>(ctx.getModel()));

		StringWriter writer = new StringWriter();
		try
		{
			template.merge(velocityContext, writer);
		}
		catch (ResourceNotFoundException e)
		{
			throw new TagException("Error while rendering template " + velocityTemplateName + ". Template not found?", e);
		}
		catch (ParseErrorException e)
		{
			throw new TagException("Error while rendering template " + velocityTemplateName + ". Parsing error?", e);
		}
		catch (MethodInvocationException e)
		{
			throw new TagException("Error while rendering template " + velocityTemplateName + ".", e);
		}
		catch (Exception e)
		{
			throw new TagException("Error while rendering template " + velocityTemplateName + ".", e);
		}

		return writer.toString();
	}
}
