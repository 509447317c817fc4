package com.welvinex.awf.web.view.templating;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.springframework.util.PropertyPlaceholderHelper;

/**
 * State of rendering one request: the request, the collaborators of the
 * processor and the names of the referenced definitions being inserted.
 */
public class ProcessingContext {

	private static final PropertyPlaceholderHelper PLACEHOLDER_HELPER = new PropertyPlaceholderHelper("${", "}");

	private final HttpServletRequest request;

	private final HttpServletResponse response;

	private final ServletContext servletContext;

	private DefinitionFactory definitionFactory;

	private PropertySource propertySource;

	private TemplateLocalizer localizer;

	private Locale locale;

	/**
	 * Names of the reference attributes being inserted, outermost first.
	 */
	private final Deque<String> references = new ArrayDeque<String>();

	public ProcessingContext(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) {
		this.request = request;
		this.response = response;
		this.servletContext = servletContext;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	public DefinitionFactory getDefinitionFactory() {
		return definitionFactory;
	}

	public void setDefinitionFactory(DefinitionFactory definitionFactory) {
		this.definitionFactory = definitionFactory;
	}

	public void setPropertySource(PropertySource propertySource) {
		this.propertySource = propertySource;
	}

	public void setLocalizer(TemplateLocalizer localizer) {
		this.localizer = localizer;
	}

	/**
	 * @param locale locale the request is rendered for
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * Exposes the model as request attributes.
	 * 
	 * @param model values by name
	 * @param overwrite false to keep request attributes that are already set
	 */
	public void addToModel(Map<String, ?> model, boolean overwrite) {
		for (Map.Entry<String, ?> entry : model.entrySet()) {
			if (overwrite || request.getAttribute(entry.getKey()) == null) {
				request.setAttribute(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * @param name attribute name as a template gives it
	 * @return the names of the references being inserted and the name, joined
	 *         by dots
	 */
	public String getFullAttributeName(String name) {
		StringBuilder fullName = new StringBuilder();
		for (Iterator<String> it = references.descendingIterator(); it.hasNext();) {
			fullName.append(it.next()).append('.');
		}
		return fullName.append(name).toString();
	}

	/**
	 * @param name name of the reference attribute whose definition is inserted
	 */
	public void pushReference(String name) {
		references.push(name);
	}

	public void popReference() {
		references.pop();
	}

	/**
	 * Replaces each ${key} by the property for the request's locale; unknown keys
	 * stay as they are.
	 * 
	 * @param value text to evaluate
	 * @return the evaluated text
	 */
	public String evaluateString(String value) {
		return PLACEHOLDER_HELPER.replacePlaceholders(value, key -> propertySource.getProperty(key, locale));
	}

	/**
	 * @param path template path
	 * @return the variant of the template for the request's locale
	 */
	public String localizeTemplatePath(String path) {
		return localizer.localize(path, locale, servletContext);
	}
}
