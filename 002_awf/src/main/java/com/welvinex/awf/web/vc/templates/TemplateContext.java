package com.welvinex.awf.web.vc.templates;

import com.welvinex.awf.util.EscapeUtils;

import jakarta.servlet.jsp.PageContext;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.Assert;

/**
 * This is a convenience class that is used to hold the context (model and locale) for a template. It has a very limited
 * API.
 * 
 * The model may additionally contain:
 * <ul>
 * <li>tagUID: A unique ID that will increase for several calls to {@link #getModel(boolean)} within the same instance.
 * This will come handy to generate unique ID's within the same tag.</li>
 * </ul>
 * Attributes are HTML escaped when added, unless added as raw attributes.
 * 
 */
public class TemplateContext
{
	private static final String TAG_UID_PARAM = "tagUID";

	private static final int TAG_UID_START_VALUE = 1;

	private Map<String, String> model = new HashMap<String, String>();

	private Locale locale;

	private PageContext pageContext;

	public TemplateContext(PageContext pageContext)
	{
		Assert.notNull(pageContext, "'pageContext' must not be null");

		this.pageContext = pageContext;
		// The locale is taken once from the current thread, so later locale changes are not seen.
		this.locale = LocaleContextHolder.getLocale();
	}

	private void increaseAndAddTagUid()
	{
		// The first generating call stores "1", later calls "2", "3", and so on. If a non-numeric
		// tagUID was added as an attribute, parseInt throws NumberFormatException.
		String tagUid = model.get(TAG_UID_PARAM);
		int value = TAG_UID_START_VALUE;
		if (tagUid != null)
		{
			value = Integer.parseInt(tagUid);
			value++;
		}
		model.put(TAG_UID_PARAM, String.valueOf(value));
	}

	public Map<String, String> getModel()
	{
		return getModel(false);
	}

	public Map<String, String> getModel(boolean generateUid)
	{
		if (generateUid)
		{
			increaseAndAddTagUid();
		}
		// This is a read-only view, not a copy, so later additions show through to callers.
		return Collections.unmodifiableMap(model);
	}

	/**
	 * Adds all given attributes HTML escaped into the values map.
	 */
	public void addToModel(Map<String, String> attributes)
	{
		for (Map.Entry<String, String> entry : attributes.entrySet())
		{
			addAttribute(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Adds an HTML escaped attribute into the values map.
	 * 
	 * @param name
	 * @param value
	 */
	public void addAttribute(String name, String value)
	{
		addAttribute(name, value, true);
	}

	/**
	 * Adds an attribute into the values map, WITHOUT html escaping it.
	 * 
	 * @param name
	 * @param value
	 */
	public void addRawAttribute(String name, String value)
	{
		addAttribute(name, value, false);
	}

	protected void addAttribute(String name, String value, boolean htmlEscape)
	{
		String escapedValue = value;

		if (htmlEscape)
		{
			escapedValue = EscapeUtils.htmlEscape(value);
		}

		// A later value for the same name replaces the earlier one. Escaped values are stored, so
		// readers get HTML-safe text.
		model.put(name, escapedValue);
	}

	public Locale getLocale()
	{
		return locale;
	}

	public void addPageScopeAttributes()
	{
		Enumeration<String> names = pageContext.getAttributeNamesInScope(PageContext.PAGE_SCOPE);

		while (names.hasMoreElements())
		{
			String name = names.nextElement();
			Object attribute = pageContext.getAttribute(name);
			// Only String page attributes are taken, HTML-escaped; others are ignored. They
			// overwrite model entries with the same name.
			if (attribute instanceof String)
			{
				addAttribute(name, (String) attribute);
			}
		}
	}
}
