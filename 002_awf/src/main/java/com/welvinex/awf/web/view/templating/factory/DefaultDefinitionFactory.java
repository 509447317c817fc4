package com.welvinex.awf.web.view.templating.factory;

import com.welvinex.awf.web.view.templating.Attribute;
import com.welvinex.awf.web.view.templating.AttributeContainer;
import com.welvinex.awf.web.view.templating.BasicDefinition;
import com.welvinex.awf.web.view.templating.Definition;
import com.welvinex.awf.web.view.templating.ProcessingContext;

import jakarta.servlet.ServletContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.io.Resource;
import org.springframework.web.context.support.ServletContextResource;

/**
 * Reads definitions from resources of the servlet context with a
 * {@link DefinitionReader} and merges parents into their children: a child's own
 * path, controller and attributes win over its parent's, and its attribute
 * containers follow its parent's. With caching off, a
 * change of any resource's modification time reloads all of them.
 */
public class DefaultDefinitionFactory extends AbstractReloadableFactory {

	private String[] resources = new String[0];

	private DefinitionReader definitionReader;

	/**
	 * Modification times of the resources at the last load, by path.
	 */
	private Map<String, Long> lastModified = new HashMap<String, Long>();

	/**
	 * @param resources paths of the definition resources in the servlet context;
	 *            a later resource's definition replaces an earlier one of the
	 *            same name
	 */
	public void setResources(String[] resources) {
		this.resources = resources;
	}

	public void setDefinitionReader(DefinitionReader definitionReader) {
		this.definitionReader = definitionReader;
	}

	@Override
	protected Map<Object, Definition> loadDefinitions(ServletContext servletContext) {
		Map<String, Long> modified = new HashMap<String, Long>();
		Map<String, Definition> read = new LinkedHashMap<String, Definition>();
		for (String path : resources) {
			Resource resource = new ServletContextResource(servletContext, path);
			for (Definition definition : definitionReader.readDefinitions(new DefinitionsResource(path, resource))) {
				read.put(definition.getName(), definition);
			}
			modified.put(path, lastModified(resource, path));
		}

		Map<Object, Definition> definitions = new HashMap<Object, Definition>();
		for (String name : read.keySet()) {
			merge(name, read, definitions);
		}
		this.lastModified = modified;
		return definitions;
	}

	/**
	 * Puts the named definition, merged with its ancestors, into merged.
	 */
	private Definition merge(String name, Map<String, Definition> read, Map<Object, Definition> merged) {
		Definition definition = merged.get(name);
		if (definition != null) {
			return definition;
		}
		definition = read.get(name);
		if (definition.getParent() != null) {
			if (!read.containsKey(definition.getParent())) {
				throw new DefinitionFactoryException("Parent definition '" + definition.getParent()
						+ "' of definition '" + name + "' not found.");
			}
			Definition parent = merge(definition.getParent(), read, merged);

			String path = definition.getPath() != null ? definition.getPath() : parent.getPath();
			BasicDefinition child = new BasicDefinition(name, path, definition.getParent());
			child.setController(definition.getController() != null ? definition.getController()
					: parent.getController());
			Map<String, Attribute> attributes = new LinkedHashMap<String, Attribute>();
			for (Attribute attribute : parent.getAttributes()) {
				attributes.put(attribute.getName(), attribute);
			}
			for (Attribute attribute : definition.getAttributes()) {
				attributes.put(attribute.getName(), attribute);
			}
			child.setAttributes(new ArrayList<Attribute>(attributes.values()));
			List<AttributeContainer> containers = new ArrayList<AttributeContainer>(parent.getAttributeContainers());
			containers.addAll(definition.getAttributeContainers());
			child.setAttributeContainers(containers);
			definition = child;
		}
		merged.put(name, definition);
		return definition;
	}

	@Override
	protected boolean definitionChanged(String name, ProcessingContext ctx) {
		for (String path : resources) {
			Long loaded = lastModified.get(path);
			if (loaded == null || loaded != lastModified(new ServletContextResource(ctx.getServletContext(), path), path)) {
				return true;
			}
		}
		return false;
	}

	private long lastModified(Resource resource, String path) {
		try {
			return resource.lastModified();
		} catch (IOException e) {
			throw new DefinitionFactoryException("Unable to read modification time of '" + path + "'.", e);
		}
	}
}
