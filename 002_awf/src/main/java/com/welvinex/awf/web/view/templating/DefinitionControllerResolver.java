package com.welvinex.awf.web.view.templating;

import org.springframework.web.servlet.mvc.Controller;

/**
 * Turns the controller name of a definition into a controller.
 */
public interface DefinitionControllerResolver {

	/**
	 * @param controllerName controller name as the definition gives it
	 * @param processingCtx current {@link ProcessingContext}
	 * @return the controller
	 */
	Controller resolveController(String controllerName, ProcessingContext processingCtx);
}
