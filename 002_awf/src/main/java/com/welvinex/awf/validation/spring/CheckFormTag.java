/*
 * JSP tag that prints the CSS class of one bound form field so a page can mark that field. It
 * splits its bind path into command and field names, builds a ClientSideFieldConfig from the page
 * context and writes the class, or nothing when the class has no text.
 */
package com.welvinex.awf.validation.spring;

import com.welvinex.awf.web.vc.ClientSideFieldConfig;

import jakarta.servlet.jsp.JspContext;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.PageContext;
import jakarta.servlet.jsp.tagext.SimpleTagSupport;

import java.io.IOException;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class CheckFormTag extends SimpleTagSupport
{
	private ClientSideFieldConfig fieldConfig;
	private String bindPath;

	public void setBind(String bindPath)
	{
		this.bindPath = bindPath;
	}

	public void doTag() throws JspException, IOException
	{
		// Splits at the first dot: "userForm.start.time" gives command "userForm" and field
		// "start.time"; a path without a dot, or with an empty side, fails the assertions with
		// IllegalArgumentException.
		int index = bindPath.indexOf('.');
		Assert.isTrue(index > -1, "Wrong bind format " + bindPath);
		
		String commandName = bindPath.substring(0, index);
		Assert.hasText(commandName, "Failed to parse commandName from bindPath.");
		
		String fieldName = bindPath.substring(index + 1);
		Assert.hasText(fieldName, "Failed to parse fieldName from bindPath.");

		JspContext jspCtx = getJspContext();
		Assert.isInstanceOf(PageContext.class, jspCtx);
		PageContext pageCtx = (PageContext) jspCtx;
		
		fieldConfig = new ClientSideFieldConfig(pageCtx, commandName, fieldName);
		String cssClass = fieldConfig.getCssClass();
		
		if (!StringUtils.hasText(cssClass))
			cssClass = "";
		
		jspCtx.getOut().print(cssClass);
	}
}
