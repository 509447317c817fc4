package com.welvinex.awf.web.vc.form.select;

import com.welvinex.awf.web.vc.templates.TemplateContext;

import jakarta.servlet.jsp.JspTagException;

import java.util.Collection;

/**
 * A select whose options are the objects of a collection; the properties named by
 * <code>itemValue</code> and <code>itemLabel</code> give each option's value and label.
 */
public class SelectTag extends AbstractSelectTag {

	private static final String DEFAULT_TEMPLATE_NAME = "select";

	private Collection<?> items;

	private String itemValue;

	private String itemLabel;

	public SelectTag() {
		setTemplateName(DEFAULT_TEMPLATE_NAME);
	}

	@Override
	protected void initTemplateContext(TemplateContext ctx) throws JspTagException {
		super.initTemplateContext(ctx);
		// the bound value, for the hidden fragment
		ctx.addAttribute("value", isBound() ? getValueHtml() : "");
		if (items != null) {
			PropertiesExtractor extractor = new PropertiesExtractor(itemValue, itemLabel);
			for (Object item : items) {
				addOption(extractor.extract(item));
			}
		}
	}

	public Collection<?> getItems() {
		return items;
	}

	public void setItems(Collection<?> items) {
		this.items = items;
	}

	public String getItemValue() {
		return itemValue;
	}

	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}

	public String getItemLabel() {
		return itemLabel;
	}

	public void setItemLabel(String itemLabel) {
		this.itemLabel = itemLabel;
	}
}
