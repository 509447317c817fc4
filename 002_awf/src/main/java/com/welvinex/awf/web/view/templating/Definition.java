package com.welvinex.awf.web.view.templating;

import java.util.List;

/**
 * Page definition: a template and the attributes it inserts.
 */
public interface Definition {

	String getName();

	/**
	 * @return template path, may contain ${} properties
	 */
	String getPath();

	/**
	 * @return name of the parent definition, or null
	 */
	String getParent();

	/**
	 * @return controller name, or null
	 */
	String getController();

	List<Attribute> getAttributes();

	/**
	 * @return containers processed after the attributes, whose attributes
	 *         override those of the same name
	 */
	List<AttributeContainer> getAttributeContainers();

	/**
	 * Evaluates the template path and picks its variant for the request's locale.
	 * 
	 * @param processingCtx current {@link ProcessingContext}
	 * @return path of the template to include
	 */
	String resolveTemplatePath(ProcessingContext processingCtx);
}
