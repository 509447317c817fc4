package com.welvinex.awf.web.vc.table.model;

import com.welvinex.awf.web.vc.HtmlAttributeMap;

import java.util.Map;

/**
 * Base for table parts: an id, extra HTML attributes and a space-separated list of CSS classes.
 */
public abstract class AbstractElement
{
	private String id;

	private HtmlAttributeMap htmlAttributes = new HtmlAttributeMap();
	
	private StringBuilder cssClass = new StringBuilder();

	public void setId(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public void addHtmlAttributes(Map<String, Object> newAttributes)
	{
		htmlAttributes.putAll(newAttributes);
	}

	/**
	 * Adds a single HTML attribute.
	 * 
	 * @param name
	 * @param value
	 */
	public void addHtmlAttribute(String name, Object value)
	{
		htmlAttributes.put(name, value);
	}

	public String getHtmlAttributesAsString()
	{
		return htmlAttributes.toString();
	}
	
	/**
	 * Adds the provided css class to the existing css class. Multiple classes
	 * may be added by calling this method several times.
	 * 
	 * @param newClass
	 */
	public void addCssClass(String newClass)
	{
		// The separator goes only between classes, so adding "a" and then "b" gives "a b", with no
		// leading space.
		if (cssClass.length() != 0)
		{
			cssClass.append(" ");
		}
		cssClass.append(newClass);
	}

	public String getCssClass()
	{
		return cssClass.toString();
	}
}
