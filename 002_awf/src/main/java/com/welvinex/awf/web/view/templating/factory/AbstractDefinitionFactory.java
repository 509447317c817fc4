package com.welvinex.awf.web.view.templating.factory;

import com.welvinex.awf.web.view.templating.Definition;
import com.welvinex.awf.web.view.templating.DefinitionFactory;
import com.welvinex.awf.web.view.templating.ProcessingContext;

import jakarta.servlet.ServletContext;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract DefinitionFactory implementation. Maintains definitions in
 * java.util.Map using their names as key.
 * 
 */
public abstract class AbstractDefinitionFactory implements DefinitionFactory {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Map for storing definitions.
	 */
	private Map<Object, Definition> definitions;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(ServletContext servletContext) {
		// Replaces the whole map on every call, so a reload drops definitions that were loaded
		// earlier. Until init runs, the map is null and getDefinition throws NullPointerException.
		this.definitions = loadDefinitions(servletContext);
	}

	/**
	 * Concrete implementations should implement this method.
	 * 
	 * @return Map with loaded definitions, where definition names are keys and definitions
	 * themselves are values 
	 */
	protected abstract Map<Object, Definition> loadDefinitions(ServletContext servletContext);

	/**
	 * Searches map containing definitions for definition with specified key.
	 * 
	 * @param name definition name
	 * @param processingCtx current {@link ProcessingContext}
	 * @return Definition with specified name or null if such definition was not found 
	 */
	@Override
	public Definition getDefinition(String name, ProcessingContext processingCtx) {
		// Subclasses may override getDefinitionKey. The keys it returns must match the keys that
		// loadDefinitions puts into the map.
		Object key = getDefinitionKey(name, processingCtx);
		Definition definition = this.definitions.get(key);
		// An unknown name yields null and is logged as such. No exception is thrown.
		logger.debug("Definition named '{}' resolved to: {}", name, definition);

		return definition;
	}

	/**
	 * Returns key for definition map from specified name. Default implementation
	 * returns definition name as key.
	 * 
	 * @param name definition name
	 * @param ctx current {@link ProcessingContext}
	 * @return map key generated from definition name
	 */
	protected Object getDefinitionKey(String name, ProcessingContext ctx) {
		return name;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	protected Map<Object, Definition> getDefinitions() {
		return this.definitions;
	}

}
