package com.welvinex.awf.web.view.templating;

import java.util.Map;

/**
 * Something that yields attributes while a definition is processed.
 */
public interface AttributeContainer {

	/**
	 * @param processingCtx current {@link ProcessingContext}
	 * @return attributes by name
	 */
	Map<String, Attribute> processAttributes(ProcessingContext processingCtx);
}
