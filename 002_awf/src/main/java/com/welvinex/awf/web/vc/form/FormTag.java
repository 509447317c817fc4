/*
 * Renders an HTML form from template fragments and gathers hidden fields that nested tags or the
 * form-protection step add while the form is being processed. doInit empties the hidden-field map
 * so a reused tag instance starts clean. initTemplateContext puts action and method into the
 * template context and, if an application-scoped protector exists, stores a fresh ticket as a
 * hidden field. doEndTag writes every collected hidden field before handing over to the superclass
 * end handling.
 */
package com.welvinex.awf.web.vc.form;

import com.welvinex.awf.security.ticket.FormProtector;
import com.welvinex.awf.web.WebUtils;
import com.welvinex.awf.web.vc.AbstractTemplateTag;
import com.welvinex.awf.web.vc.TagException;
import com.welvinex.awf.web.vc.templates.TemplateContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.PageContext;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.util.Assert;

/**
 * <p>
 * Renders a form. When no 'action' is given, the original request URI is used. The 'method' must be either 'post' or
 * 'get'.
 * </p>
 * 
 * <p>
 * This is how a simple form is rendered.
 * 
 * <pre>
 * &lt;@form action="${entryUrl}" commandName="myCommand" method="post" /&gt;
 * </pre>
 * </p>
 * 
 * <p>
 * Hidden fields added to the form, including a form protection ticket when a 'formProtector' is available in the
 * application scope, are rendered when the tag ends.
 * </p>
 */
public class FormTag extends AbstractTemplateTag {

	private static final String DEFAULT_TEMPLATE_NAME = "form";

	private String commandName;

	private String method = "post";

	private String action;

	private boolean displayErrorsInline = true;

	/**
	 * A LinkedHashMap renders hidden fields in the order they were added; adding the same name
	 * twice keeps the first position but the last value.
	 */
	private Map<String, String> hiddenFields = new LinkedHashMap<String, String>();

	public FormTag() {
		setTemplateName(DEFAULT_TEMPLATE_NAME);
	}

	@Override
	protected void doInit() {
		super.doInit();
		// JSP containers may pool and reuse tag handler instances, so fields left from an earlier
		// use would otherwise be rendered again.
		hiddenFields.clear();

	}

	@Override
	protected void initTemplateContext(TemplateContext ctx) throws JspTagException {
		super.initTemplateContext(ctx);
		ctx.addAttribute("action", getAction());
		ctx.addAttribute("method", getMethod());
		// A new ticket is requested each time the context is initialised, so every rendering of
		// the form carries its own ticket.
		addFormProtectionTicket();
	}

	@Override
	protected void renderStart() {
		write(getFragment("start"));
	}

	@Override
	public int doEndTag() throws JspException {
		// Nested field tags can add hidden fields while the body runs, for example a disabled
		// select, so they are only complete at this point and must be written before the
		// superclass end handling.
		renderHiddenFields();
		return super.doEndTag();
	}

	@Override
	protected void renderEnd() throws JspTagException {
		write(getFragment("end"));
	}

	private void renderHiddenFields() {
		// A separate context holds just the name/value pair; each pass overwrites both attributes
		// before the "hiddenField" fragment is rendered.
		TemplateContext localTemplateContext = new TemplateContext(pageContext);
		for (Map.Entry<String, String> entry : hiddenFields.entrySet()) {
			localTemplateContext.addAttribute("hiddenFieldName", entry.getKey());
			localTemplateContext.addAttribute("hiddenFieldValue", entry.getValue());
			write(getFragment("hiddenField", localTemplateContext));
		}
	}

	public String getCommandName() {
		return commandName;
	}

	public void setCommandName(String commandName) {
		// Assert.hasText throws IllegalArgumentException for null, empty or whitespace-only names.
		Assert.hasText(commandName, "'commandName' must not be null or empty");
		this.commandName = commandName;
	}

	public boolean isDisplayErrorsInline() {
		return displayErrorsInline;
	}

	public void setDisplayErrorsInline(boolean displayErrorsInline) {
		this.displayErrorsInline = displayErrorsInline;
	}

	public String getAction() {
		// A null or empty action falls back to the original request URI, so the form submits back
		// to the page that rendered it.
		if (action == null || action.length() == 0) {
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			return WebUtils.getOriginalRequestUri(request);
		}
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		// The check ignores case, so "POST" is accepted and stored exactly as given rather than
		// lower-cased.
		if (!"post".equalsIgnoreCase(method) && !"get".equalsIgnoreCase(method)) {
			throw new TagException("Method must be either 'post' or 'get'");
		}
		this.method = method;
	}

	public void addHiddenField(String fieldName, String fieldValue) {
		hiddenFields.put(fieldName, fieldValue);
	}

	private void addFormProtectionTicket() {
		// Only the application scope is searched; without a protector there, no ticket field is
		// added.
		FormProtector protector = (FormProtector) pageContext.getAttribute("formProtector",
				PageContext.APPLICATION_SCOPE);
		if (protector == null) {
			return;
		}
		String ticketValue = protector.issueFormTicket();
		// The hidden field's name is the protector's protection code and its value is the issued
		// ticket.
		addHiddenField(protector.getFormProtectionCode(), ticketValue);
	}

}
