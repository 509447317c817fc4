package com.welvinex.awf.web.view.templating;

import jakarta.servlet.ServletException;

import java.io.IOException;

/**
 * Renders definitions.
 */
public interface DefinitionProcessor {

	/**
	 * Renders the named definition for the request of the context.
	 * 
	 * @param definitionName name of the definition
	 * @param processingCtx context of the request
	 * @throws ServletException if the template fails
	 * @throws IOException if writing the response fails
	 */
	void process(String definitionName, ProcessingContext processingCtx) throws ServletException, IOException;
}
