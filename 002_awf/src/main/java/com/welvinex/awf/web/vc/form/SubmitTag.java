/*
 * Renders a submit button whose name attribute encodes a target action and an optional parameter
 * pair. getName builds that string, and initTemplateContext places it in the template context
 * together with a button id derived from the tag id. doInit clears the action before the
 * superclass initialisation runs.
 */
package com.welvinex.awf.web.vc.form;

import com.welvinex.awf.web.vc.AbstractButtonTag;
import com.welvinex.awf.web.vc.templates.TemplateContext;

import jakarta.servlet.jsp.JspTagException;

public class SubmitTag extends AbstractButtonTag  {
	private static final String DEFAULT_TEMPLATE_NAME = "submit";
	protected static final String BUTTON_ID_PARAM = "buttonId";

	private String action;
	private String paramName;
	private String paramValue;

	public SubmitTag() {
		setTemplateName(DEFAULT_TEMPLATE_NAME);
	}

	@Override
	protected void doInit() {
		action = null;
		super.doInit();
	}

	@Override
	protected void initTemplateContext(TemplateContext ctx) throws JspTagException {
		super.initTemplateContext(ctx);
		ctx.addAttribute("name", getName());

		// The button id is the tag id with "_button" appended; a tag id of "f1" gives "f1_button".
		ctx.addAttribute(BUTTON_ID_PARAM, getTagId().concat("_button"));
	}

	// -------------------
	// Getter + Setter
	// -------------------

	public String getName() {

		// With action "save", paramName "id" and paramValue "7" the result is
		// "btn.submit=action=save&id=7". Without an action it is "btn.submit=id=7". The pair is
		// used only when both name and value are non-null, and with neither action nor pair the
		// name is an empty string.
		StringBuilder actionName = new StringBuilder();
		if (this.getAction() != null) {
			actionName.append("btn.submit=action=" + this.getAction());
			if (this.getParamValue() != null && this.getParamName() != null)
				actionName.append("&" + this.getParamName() + "=" + this.getParamValue());
		} else if (this.getParamValue() != null && this.getParamName() != null)
			actionName.append("btn.submit=" + this.getParamName() + "=" + this.getParamValue());

		return actionName.toString();
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
}
