package com.welvinex.awf.web.view.templating.factory;

import com.welvinex.awf.web.view.templating.Definition;

import java.util.List;

/**
 * Reads definitions from a resource.
 */
public interface DefinitionReader {

	/**
	 * @param resource resource to read
	 * @return the definitions in the order the resource declares them
	 * @throws DefinitionFactoryException if the resource cannot be read
	 */
	List<Definition> readDefinitions(DefinitionsResource resource);
}
