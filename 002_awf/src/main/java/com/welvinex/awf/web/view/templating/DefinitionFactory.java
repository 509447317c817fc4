package com.welvinex.awf.web.view.templating;

import jakarta.servlet.ServletContext;

/**
 * Source of {@link Definition}s by name.
 */
public interface DefinitionFactory {

	/**
	 * Loads the definitions.
	 * 
	 * @param servletContext servlet context holding the definition resources
	 */
	void init(ServletContext servletContext);

	/**
	 * @param name definition name
	 * @param processingCtx current {@link ProcessingContext}
	 * @return the definition, or null if there is none of that name
	 */
	Definition getDefinition(String name, ProcessingContext processingCtx);
}
