/*
 * Holds a definition's name, template path and parent name, which are fixed at construction, plus
 * a controller name, attributes and attribute containers that can be set later. Both lists start
 * empty, so a definition built without setters yields empty lists rather than null.
 * resolveTemplatePath first expands ${} placeholders and then asks the context for the locale
 * variant.
 */
package com.welvinex.awf.web.view.templating;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain {@link Definition}.
 */
public class BasicDefinition implements Definition {

	private final String name;

	private final String path;

	private final String parent;

	private String controller;

	private List<Attribute> attributes = new ArrayList<Attribute>(0);

	private List<AttributeContainer> attributeContainers = new ArrayList<AttributeContainer>(0);

	/**
	 * @param name definition name
	 * @param path template path, may be null
	 * @param parent parent definition name, may be null
	 */
	public BasicDefinition(String name, String path, String parent) {
		this.name = name;
		this.path = path;
		this.parent = parent;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getParent() {
		return parent;
	}

	@Override
	public String getController() {
		return controller;
	}

	public void setController(String controller) {
		this.controller = controller;
	}

	@Override
	public List<Attribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}

	@Override
	public List<AttributeContainer> getAttributeContainers() {
		return attributeContainers;
	}

	public void setAttributeContainers(List<AttributeContainer> attributeContainers) {
		this.attributeContainers = attributeContainers;
	}

	@Override
	public String resolveTemplatePath(ProcessingContext processingCtx) {
		// A definition without a path, such as one that only supplies attributes, fails here
		// instead of passing null to evaluateString.
		if (path == null) {
			throw new ProcessingException("Definition '" + name + "' has no template path.");
		}
		// Placeholders are expanded before localizing, so the localizer works on the final path.
		// For example, "${skin}/home.jsp" with skin=/blue becomes /blue/home.jsp, and then
		// /blue/home_de.jsp if that file exists for a German request.
		return processingCtx.localizeTemplatePath(processingCtx.evaluateString(path));
	}

	@Override
	public String toString() {
		return "Definition(name=" + name + ", path=" + path + ", parent=" + parent + ")";
	}
}
