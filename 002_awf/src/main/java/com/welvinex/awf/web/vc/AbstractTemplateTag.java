package com.welvinex.awf.web.vc;

import com.welvinex.awf.web.vc.templates.TagTemplate;
import com.welvinex.awf.web.vc.templates.TemplateContext;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.PageContext;
import jakarta.servlet.jsp.tagext.BodyTagSupport;
import jakarta.servlet.jsp.tagext.Tag;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.springframework.util.StringUtils;

/**
 * Base of the tags that render the fragments of a named template, looked up through the
 * {@link com.welvinex.awf.web.vc.templates.TagTemplateFactory} of the application scope.
 */
public abstract class AbstractTemplateTag extends BodyTagSupport {

	private static final String PAGE_IDS_ATTRIBUTE_NAME = "com.welvinex.awf.web.vc.pageIdsAttribute";

	private String templateName;

	private String key;

	private TagTemplate template;

	private TemplateContext templateContext;

	private String tagId;

	private boolean outputAllowed;

	private StringBuilder output;

	/**
	 * The container hands the page context over before it sets the attributes, so each use of the
	 * tag starts from a fresh state.
	 */
	@Override
	public void setPageContext(PageContext pageContext) {
		super.setPageContext(pageContext);
		doInit();
	}

	/**
	 * Resets the state of the tag before it is used.
	 */
	protected void doInit() {
		template = null;
		templateContext = null;
		tagId = null;
		outputAllowed = true;
		output = new StringBuilder();
	}

	/**
	 * Looks the template up, fills the template context and renders the start.
	 */
	@Override
	public int doStartTag() throws JspException {
		template = TagUtils.getTemplateFactory(pageContext).getTemplateByName(templateName);
		if (template == null) {
			throw new TagException("Tag template '" + templateName + "' not found.");
		}
		templateContext = new TemplateContext(pageContext);
		initTemplateContext(templateContext);
		renderStart();
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		renderEnd();
		return EVAL_PAGE;
	}

	/**
	 * Adds the page-scope attributes and the tag id (as <code>id</code>) to the context.
	 */
	protected void initTemplateContext(TemplateContext ctx) throws JspTagException {
		ctx.addPageScopeAttributes();
		ctx.addAttribute("id", getTagId());
	}

	/**
	 * Renders what precedes the body; nothing by default.
	 */
	protected void renderStart() throws JspTagException {
	}

	/**
	 * Renders what follows the body; nothing by default.
	 */
	protected void renderEnd() throws JspTagException {
	}

	/**
	 * Writes the text to the page, or holds it back while output is not allowed.
	 */
	protected void write(String text) {
		if (!outputAllowed) {
			output.append(text);
			return;
		}
		try {
			pageContext.getOut().write(text);
		} catch (IOException e) {
			throw new TagException("Unable to write tag output. Details: " + e.getMessage(), e);
		}
	}

	protected void writeFragment(String fragmentKey) {
		write(getFragment(fragmentKey));
	}

	protected String getFragment(String fragmentKey) {
		return getFragment(fragmentKey, templateContext);
	}

	protected String getFragment(String fragmentKey, TemplateContext ctx) {
		return template.getFragment(fragmentKey, ctx);
	}

	/**
	 * @param outputAllowed false holds the written text back, see {@link #getOutput()}
	 */
	protected void setOutputAllowed(boolean outputAllowed) {
		this.outputAllowed = outputAllowed;
	}

	/**
	 * @return the text held back while output was not allowed
	 */
	protected String getOutput() {
		return output.toString();
	}

	/**
	 * @return the text, or when it has none the message of the key, or "" when there is none
	 */
	protected String getTextOrMessage(String text, String messageKey) {
		if (StringUtils.hasText(text)) {
			return text;
		}
		String message = TagUtils.findLocalizedMessage(pageContext, messageKey);
		return message != null ? message : "";
	}

	/**
	 * @return the message of the key, or the text when there is none
	 */
	protected String getMessageOrText(String messageKey, String text) {
		String message = TagUtils.findLocalizedMessage(pageContext, messageKey);
		return message != null ? message : text;
	}

	protected String getMessage(String messageKey) {
		return TagUtils.getMessage(pageContext, messageKey);
	}

	/**
	 * @return the id, with a "_2", "_3" ... suffix when it is already used on the page
	 */
	@SuppressWarnings("unchecked")
	protected String ensureUniqueIdOnPage(String id) {
		Set<String> ids = (Set<String>) pageContext.getAttribute(PAGE_IDS_ATTRIBUTE_NAME);
		if (ids == null) {
			ids = new HashSet<String>();
			pageContext.setAttribute(PAGE_IDS_ATTRIBUTE_NAME, ids);
		}
		String result = id;
		for (int i = 2; !ids.add(result); i++) {
			result = id + "_" + i;
		}
		return result;
	}

	/**
	 * @return the nearest enclosing tag of the class
	 * @throws JspTagException when there is none
	 */
	protected Tag findParentTag(Class<?> parentClass) throws JspTagException {
		Tag parent = findAncestorWithClass(this, parentClass);
		if (parent == null) {
			throw new JspTagException("Tag must be nested in a " + parentClass.getSimpleName() + ".");
		}
		return parent;
	}

	public PageTag getPageTag() throws JspTagException {
		return (PageTag) findParentTag(PageTag.class);
	}

	protected String getBodyContentString() {
		return bodyContent != null ? bodyContent.getString() : "";
	}

	/**
	 * @return the id attribute, or an id unique on the page when it is not set
	 */
	public String getTagId() {
		if (tagId == null) {
			tagId = StringUtils.hasText(getId()) ? getId() : TagUtils.getPageUid(pageContext);
		}
		return tagId;
	}

	protected TagTemplate getTemplate() {
		return template;
	}

	protected TemplateContext getTemplateContext() {
		return templateContext;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
