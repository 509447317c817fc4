/*
 * Renders a generic input field. It adds the value, the placeholder and the maximum length to the
 * template context on top of the attributes set by the field superclass, and subclasses such as
 * the file tag extend this with their own template.
 */
package com.welvinex.awf.web.vc.form.input;

import com.welvinex.awf.web.vc.DataInputVisualComponent;
import com.welvinex.awf.web.vc.form.AbstractFieldTag;
import com.welvinex.awf.web.vc.templates.TemplateContext;

import jakarta.servlet.jsp.JspTagException;

import org.apache.commons.lang3.StringEscapeUtils;

public class InputTag extends AbstractFieldTag implements DataInputVisualComponent {

	private static final String DEFAULT_TEMPLATE_NAME = "input";

	private static final String PLACEHOLDER_PARAM = "placeholder";

	private String placeholder;

	// getter
	public String getPlaceholder() {
		return placeholder;
	}

	// setter
	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public InputTag() {
		setTemplateName(DEFAULT_TEMPLATE_NAME);
	}

	@Override
	protected void initTemplateContext(TemplateContext ctx) throws JspTagException {
		super.initTemplateContext(ctx);

		Object value = getValue();
		// A null value is shown as an empty string; any other value is taken from getValueHtml.
		if (value == null) {
			ctx.addAttribute("value", "");
		} else {
			ctx.addAttribute("value", getValueHtml());
		}

		// The escaped placeholder text and a key derived from the "placeholder" suffix are both
		// handed to getTextOrMessage, which picks the text to show.
		String placeholderString = StringEscapeUtils.escapeHtml4(getPlaceholder());
		String placeholderKey = calculatePropertyKey(PLACEHOLDER_PARAM);
		String placeholderValue = getTextOrMessage(placeholderString, placeholderKey);
		// Any result other than the empty-string literal is written as a complete raw
		// placeholder="..." attribute; otherwise the parameter is set to empty.
		if (placeholderValue != "") {
			ctx.addRawAttribute(PLACEHOLDER_PARAM, PLACEHOLDER_PARAM + "=\"" + placeholderValue + "\"");
		} else {
			ctx.addAttribute(PLACEHOLDER_PARAM, "");
		}

		// MAX_LENGTH is passed to the template as a string.
		ctx.addAttribute("maxLength", MAX_LENGTH.toString());
	}
}
