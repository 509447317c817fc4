package com.welvinex.awf.web.vc;

import com.welvinex.awf.web.vc.templates.TemplateContext;

import jakarta.servlet.jsp.JspTagException;

/**
 * Base of the button tags: renders the <code>start</code> fragment, the body and the
 * <code>end</code> fragment. The label is the text or the message of the key.
 */
public abstract class AbstractButtonTag extends AbstractTemplateTag {

	private String label;

	private String cssClass;

	@Override
	protected void initTemplateContext(TemplateContext ctx) throws JspTagException {
		super.initTemplateContext(ctx);
		ctx.addAttribute("label", getTextOrMessage(getLabel(), getKey()));
		ctx.addAttribute("cssClass", getCssClass());
	}

	@Override
	protected void renderStart() {
		writeFragment("start");
	}

	@Override
	protected void renderEnd() {
		writeFragment("end");
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getCssClass() {
		return cssClass;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}
}
