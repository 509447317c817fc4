package com.welvinex.awf.web.vc.form;

import com.welvinex.awf.web.vc.AbstractTemplateTag;
import com.welvinex.awf.web.vc.ClientSideFieldConfig;
import com.welvinex.awf.web.vc.TagException;
import com.welvinex.awf.web.vc.TagUtils;
import com.welvinex.awf.web.vc.templates.TemplateContext;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;

import org.springframework.util.StringUtils;
import org.springframework.web.servlet.support.BindStatus;

/**
 * Base of the form field tags. A field is bound to the property <code>path</code> of the command
 * object of its {@link FormTag}; label and placeholder texts fall back to messages whose keys
 * {@link #calculatePropertyKey(String)} gives. Renders the <code>field</code> fragment, or the
 * <code>hidden</code> fragment when the field is hidden.
 */
public abstract class AbstractFieldTag extends AbstractTemplateTag {

	/** The maximum length of a text field's value. */
	protected static final Integer MAX_LENGTH = 255;

	private String path;

	private String label;

	private String cssClass;

	private boolean disabled;

	private boolean readOnly;

	private boolean hidden;

	private BindStatus bindStatus;

	@Override
	protected void doInit() {
		super.doInit();
		bindStatus = null;
	}

	@Override
	protected void initTemplateContext(TemplateContext ctx) throws JspTagException {
		super.initTemplateContext(ctx);
		ctx.addAttribute("name", getName());
		ctx.addAttribute("label", getTextOrMessage(getLabel(), calculatePropertyKey("label")));
		ctx.addRawAttribute("disabled", isDisabled() ? "disabled=\"disabled\"" : "");
		ctx.addRawAttribute("readOnly", isReadOnly() ? "readonly=\"readonly\"" : "");

		// the client-side rules of a bound field add their CSS classes and expressions
		String fieldCssClass = getCssClass();
		String fieldChecker = null;
		boolean bound = isBound();
		if (bound) {
			ClientSideFieldConfig fieldConfig = new ClientSideFieldConfig(pageContext, getCommandName(), getPath());
			try {
				fieldCssClass = TagUtils.mergeCssClass(getCssClass(), fieldConfig);
			} catch (JspException e) {
				throw new TagException("Unable to merge CSS classes. Details: " + e.getMessage(), e);
			}
			fieldChecker = fieldConfig.getJavaScriptExpression();
		}
		ctx.addAttribute("cssClass", fieldCssClass);
		ctx.addAttribute(TagUtils.FIELD_CHECKER_ATTR_NAME, fieldChecker);

		// The errors fragment is rendered with the messages and handed in raw, so a field without
		// errors renders no error markup at all.
		if (bound && getBindStatus().isError() && getFormTag().isDisplayErrorsInline()) {
			ctx.addAttribute("errorMessages", StringUtils.arrayToDelimitedString(getBindStatus().getErrorMessages(), " "));
			ctx.addRawAttribute("errors", getFragment("errors"));
		} else {
			ctx.addAttribute("errors", "");
		}
	}

	@Override
	protected void renderEnd() throws JspTagException {
		writeFragment(isHidden() ? "hidden" : "field");
	}

	/**
	 * @return the key of a property of this field: the key, or else
	 *         <code>commandName.path</code>, then "." and the property, e.g.
	 *         "user.name.placeholder"
	 */
	protected String calculatePropertyKey(String property) throws JspTagException {
		String prefix = getKey();
		if (prefix == null) {
			prefix = getCommandName() + "." + getPath();
		}
		return prefix + "." + property;
	}

	public FormTag getFormTag() throws JspTagException {
		return (FormTag) findParentTag(FormTag.class);
	}

	public String getCommandName() throws JspTagException {
		return getFormTag().getCommandName();
	}

	/**
	 * @return whether the field has a path and its form a command
	 */
	public boolean isBound() throws JspTagException {
		return StringUtils.hasText(getPath()) && StringUtils.hasText(getCommandName());
	}

	/**
	 * @return the bind status of the field, looked up once per use of the tag
	 */
	protected BindStatus getBindStatus() throws JspTagException {
		if (bindStatus == null) {
			bindStatus = BindingHelper.getBindStatus(getPath(), getCommandName(), pageContext);
		}
		return bindStatus;
	}

	/**
	 * @return the name of the request parameter: the bound expression, or else the path
	 */
	public String getName() throws JspTagException {
		return isBound() ? getBindStatus().getExpression() : getPath();
	}

	/**
	 * @return the bound value, or null when the field is not bound
	 */
	public Object getValue() throws JspTagException {
		return isBound() ? getBindStatus().getValue() : null;
	}

	/**
	 * @return the bound value as text (formatted by the property editor), not yet HTML-escaped
	 */
	public String getValueHtml() throws JspTagException {
		return getBindStatus().getDisplayValue();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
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

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * @return whether the user can change the field: neither disabled, read-only nor hidden
	 */
	public boolean isEnabled() {
		return !isDisabled() && !isReadOnly() && !isHidden();
	}
}
