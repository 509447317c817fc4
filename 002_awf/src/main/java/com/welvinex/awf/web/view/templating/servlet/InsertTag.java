package com.welvinex.awf.web.view.templating.servlet;

import com.welvinex.awf.web.view.templating.AbstractDefinitionProcessor;
import com.welvinex.awf.web.view.templating.Attribute;
import com.welvinex.awf.web.view.templating.Definition;
import com.welvinex.awf.web.view.templating.DefinitionFactory;
import com.welvinex.awf.web.view.templating.DefinitionNotFoundException;
import com.welvinex.awf.web.view.templating.ProcessingContext;
import com.welvinex.awf.web.view.templating.ProcessingException;

import jakarta.servlet.jsp.JspContext;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.PageContext;
import jakarta.servlet.jsp.tagext.DynamicAttributes;
import jakarta.servlet.jsp.tagext.SimpleTagSupport;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Support class for inserting attributes.
 * <p>
 * Supports also declaring dynamic attributes for an inserted page. Such
 * attributes are passed to the included page as URL parameters.
 * For example, a tag with dynamic attributes key1="value1" and key2="value2"
 * inserting page /include.jsp will produce following URL:
 * /include.jsp?key1=value1&key2=value2
 * <p>
 * If the page path already contains parameters, the dynamic attributes are
 * appended to them. Values are added using their string representation.
 * Dynamic attributes can not be used with direct or referenced attributes.
 * <p>
 * WARNING: Dynamic attributes are not validated in any way. User is responsible
 * for providing valid keys and values for URL parameters.
 */
public class InsertTag extends SimpleTagSupport implements DynamicAttributes {
	protected Logger logger = LoggerFactory.getLogger(getClass());

	private String attribute;
	/**
	 * Filled by the container through setDynamicAttribute before doTag runs. A non-empty map is
	 * accepted only when the resolved attribute is a page include.
	 */
	private Map<String, Object> dynamicAttributes = new HashMap<String, Object>();

	/**
	 * Set name of attribute to insert. Will be combined with processing
	 * context.
	 *
	 * @param attribute
	 *            name of attribute to insert.
	 */
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	/**
	 * Inserts the attribute, logging any error that occurs.
	 */
	public void doTag() throws JspException, IOException {
		// JspException and IOException are logged and rethrown unchanged. Any other exception,
		// unchecked ones included, is logged and wrapped in a JspException, so callers only ever
		// see the two declared types.
		try {
			doTagInternal();
		} catch (JspException e) {
			logger.error("Error inserting attribute '" + attribute + "'.", e);
			throw e;
		} catch (IOException e) {
			logger.error("Error inserting attribute '" + attribute + "'.", e);
			throw e;
		} catch (Exception e) {
			logger.error("Error inserting attribute '" + attribute + "'.", e);
			throw new JspException("Error inserting attribute '" + attribute + "'.", e);
		}
	}

	protected void doTagInternal() throws JspException, IOException {
		logger.debug("Inserting attribute '{}'.", attribute);

		JspContext jspContext = getJspContext();

		// First, retrieve calculated attribute map from request scope
		Map<String, Attribute> attributeMap = (Map<String, Attribute>) jspContext.getAttribute(
				AbstractDefinitionProcessor.ATTRIBUTE_MAP_KEY, PageContext.REQUEST_SCOPE);
		// Both request-scope entries are required. The tag fails at once rather than rendering
		// with partial state.
		if (attributeMap == null) {
			throw new ProcessingException("Unable to find attribute map in HTTP request.");
		}

		// retrieve processing ctx
		ProcessingContext processingCtx = (ProcessingContext) jspContext.getAttribute(
				AbstractDefinitionProcessor.PROCESSING_CONTEXT_KEY, PageContext.REQUEST_SCOPE);

		if (processingCtx == null) {
			throw new ProcessingException("Unable to find processing context in HTTP request.");
		}

		// The tag's attribute name is relative. The processing context turns it into the key under
		// which the attribute map stores it.
		String fullName = processingCtx.getFullAttributeName(attribute);
		Attribute attributeInstance = attributeMap.get(fullName);
		if (attributeInstance == null) {
			throw new ProcessingException("Cannot find attribute for attribute name '" + fullName + "'");
		}

		// Validation runs before dispatch, so dynamic attributes given with a direct or referenced
		// attribute raise an error instead of being dropped.
		checkAttributeValidity(attributeInstance);

		// Direct is tested before reference. Anything that is neither is treated as a page
		// include.
		if (attributeInstance.isDirect()) { // Insert direct
			insertDirect(attributeInstance, processingCtx);
		} else if (attributeInstance.isReference()) { // Insert referenced definition
			insertReference(attributeInstance, processingCtx);
		} else { // Insert using page dispatch
			insertPage(attributeInstance, processingCtx);
		}

	}

	/**
	 * Validates attribute. Checks if dynamic attributes are used. Dynamic
	 * attributes can be used only with included pages. Error can occur if
	 * dynamic attribute map was used with references or direct value
	 * attributes.
	 * 
	 * @param attr
	 *            attribute to validate
	 * @throws JspTagException
	 *             if dynamic attributes are used with a direct or referenced
	 *             attribute
	 */
	private void checkAttributeValidity(Attribute attr) throws JspTagException {
		if (!dynamicAttributes.isEmpty() && (attr.isDirect() || attr.isReference())) {
			throw new JspTagException(
					"Dynamic attributes can only be used when including page. Error while including attribute '"
							+ attr.getName() + "'");
		}
	}

	protected void insertPage(Attribute attributeInstance, ProcessingContext processingCtx) throws JspException {
		PageContext pageContext = (PageContext) getJspContext();
		String path = attributeInstance.getPathValue();
		if (path == null) {
			throw new ProcessingException("Path has to be set for attribute " + attributeInstance);
		}
		// The path is evaluated before parameters are appended, so dynamic attribute values never
		// pass through evaluateString.
		path = processingCtx.evaluateString(path);

		/*
		 * Dynamic attributes are added to URL as additional parameters, which
		 * makes them accessible to the included page.
		 */
		try {
			// Parameters follow HashMap iteration order, not the order they were declared on the
			// tag.
			String pathWithParameters = addDynamicAttributesAsParameters(path);

			logger.debug("Inserting page '{}'. Modified path with dynamic parameters is '{}'", path,
					pathWithParameters);
			pageContext.include(pathWithParameters, true);
		} catch (Exception e) {
			throw new ProcessingException("Error including definition attribute " + attributeInstance, e);
		}
	}

	/**
	 * Adds dynamic attributes as url parameters.
	 * 
	 * @param path
	 *            base url path
	 * @return Original url path with additional parameters added
	 */
	private String addDynamicAttributesAsParameters(String path) {
		if (dynamicAttributes.isEmpty()) {
			return path;
		}
		StringBuilder buffer = new StringBuilder(path);
		// The separator depends on whether the path already has a query: "/a.jsp" becomes
		// "/a.jsp?k=v", while "/a.jsp?x=1" becomes "/a.jsp?x=1&k=v".
		if (path.indexOf('?') == -1) {
			buffer.append("?");
		} else {
			buffer.append("&");
		}
		Iterator<Map.Entry<String, Object>> iter = dynamicAttributes.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			buffer.append(key).append("=");
			// The value is appended through its string form, so a null value appears as the text
			// "null".
			buffer.append(value);
			// "&" goes only between entries, so the result never ends with a separator.
			if (iter.hasNext()) {
				buffer.append("&");
			}
		}
		return buffer.toString();
	}

	protected void insertReference(Attribute attributeInstance, ProcessingContext processingCtx) throws JspException {
		PageContext pageContext = (PageContext) getJspContext();
		String defName = attributeInstance.getReferenceValue();
		if (defName == null) {
			throw new ProcessingException("Referenced definition has to be set for attribute " + attributeInstance);
		}
		defName = processingCtx.evaluateString(defName);

		DefinitionFactory definitionFactory = processingCtx.getDefinitionFactory();
		Definition definition = definitionFactory.getDefinition(defName, processingCtx);
		if (definition == null) {
			throw new DefinitionNotFoundException("Unable to find definition '" + defName
					+ "' while inserting attribute '" + attribute + "'");
		}

		String path = definition.resolveTemplatePath(processingCtx);
		logger.debug("Inserting referenced definition '{}'.", defName);
		try {
			// The attribute name is pushed for the duration of the include and popped after it
			// returns or fails. Every push needs its matching pop.
			processingCtx.pushReference(attributeInstance.getName());
			pageContext.include(path, true);
		} catch (Exception e) {
			throw new ProcessingException("Error including referenced definition " + attributeInstance, e);
		} finally {
			processingCtx.popReference();
		}
	}

	protected void insertDirect(Attribute attributeInstance, ProcessingContext processingCtx) throws IOException {
		String value = attributeInstance.getDirectValue();
		value = processingCtx.evaluateString(value);
		logger.debug("Inserting direct value '{}'.", value);
		getJspContext().getOut().print(value);
	}

	@Override
	public void setDynamicAttribute(String uri, String name, Object value) throws JspException {
		// The namespace uri is ignored. Repeating a name keeps only the last value.
		dynamicAttributes.put(name, value);
	}
}
