/*
 * Renders a file-upload input, building on the inherited input context. It adds a multiple flag, a
 * drag-and-drop label text and an optional accept filter, and selects the "file" template.
 */
package com.welvinex.awf.web.vc.form.input;

import com.welvinex.awf.web.vc.templates.TemplateContext;

import jakarta.servlet.jsp.JspTagException;

import org.apache.commons.text.StringEscapeUtils;

public class FileTag extends InputTag {

	private static final String TEMPLATE_NAME = "file";

	private static final String MULTIPLE_PARAM = "multiple";

	private static final String DRAGN_DROP_LABEL_TEXT_PARAM = "dragnDropLabelText";
	
	private static final String ACCEPT_PARAM = "accept";

	private String multiple = null;
	private String dragnDropLabelText = null;
	private String accept = null;

	// Setter
	public void setMultiple(String multiple) {
		this.multiple = multiple;
	}

	// Getter
	public String getMultiple() {
		return this.multiple;
	}
	
	public String getDragnDropLabelText() {
		return dragnDropLabelText;
	}

	public void setDragnDropLabelText(String dragnDropLabel) {
		this.dragnDropLabelText = dragnDropLabel;
	}
	
	public String getAccept() {
		return accept;
	}

	public void setAccept(String accept) {
		this.accept = accept;
	}
	
	public FileTag() {
		setTemplateName(TEMPLATE_NAME);
	}

	@Override
	protected void initTemplateContext(TemplateContext ctx) throws JspTagException {
		super.initTemplateContext(ctx);

		// escapeHtml4 returns null for null input, so this only tests whether multiple was set.
		// Any non-null value, even "false", produces the fixed raw markup multiple="multiple".
		String multipleString = StringEscapeUtils.escapeHtml4(getMultiple());
		if (multipleString != null) {
			ctx.addRawAttribute(MULTIPLE_PARAM, MULTIPLE_PARAM + "=\"" + "multiple" + "\"");
		} else {
			// The empty value lets the template reference the parameter without emitting an
			// attribute.
			ctx.addAttribute(MULTIPLE_PARAM, "");
		}
		
		String dragnDropLabelTextString = getDragnDropLabelText();
		// A missing label becomes an empty string, so the attribute is always present in the
		// context.
		if(dragnDropLabelTextString == null) {
			dragnDropLabelTextString = "";
		}
		ctx.addAttribute(DRAGN_DROP_LABEL_TEXT_PARAM, dragnDropLabelTextString);
		
		String acceptString = getAccept();
		// Accept is put into the context only when it is non-null and non-empty; otherwise the
		// parameter is left out entirely.
		if(acceptString != null && acceptString.isEmpty() == false) {
			ctx.addAttribute(ACCEPT_PARAM, acceptString);
		}
	}
}
