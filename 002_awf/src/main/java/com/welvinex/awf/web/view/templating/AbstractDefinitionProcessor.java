package com.welvinex.awf.web.view.templating;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

/**
 * Prepares a definition for rendering: runs its controller, exposes the
 * attribute map and the processing context in request scope, then lets the
 * subclass render the template.
 */
public abstract class AbstractDefinitionProcessor implements DefinitionProcessor {

	/**
	 * Request attribute holding the attributes by full name.
	 */
	public static final String ATTRIBUTE_MAP_KEY = "com.welvinex.awf.web.view.templating.TEMPLATING_ATTRIBUTE_MAP";

	/**
	 * Request attribute holding the {@link ProcessingContext}.
	 */
	public static final String PROCESSING_CONTEXT_KEY = "com.welvinex.awf.web.view.templating.TEMPLATING_PROCESSING_CONTEXT";

	protected Logger logger = LoggerFactory.getLogger(getClass());

	private ServletContext servletContext;

	private DefinitionFactory definitionFactory;

	private PropertySource propertySource;

	private DefinitionControllerResolver controllerResolver;

	private LocaleResolver localeResolver;

	private final TemplateLocalizer localizer = new TemplateLocalizer();

	public void setPropertySource(PropertySource propertySource) {
		this.propertySource = propertySource;
	}

	public void setControllerResolver(DefinitionControllerResolver controllerResolver) {
		this.controllerResolver = controllerResolver;
	}

	public void setLocaleResolver(LocaleResolver localeResolver) {
		this.localeResolver = localeResolver;
	}

	public TemplateLocalizer getLocalizer() {
		return localizer;
	}

	protected ServletContext getServletContext() {
		return servletContext;
	}

	/**
	 * @param servletContext servlet context of the templates
	 * @param definitionFactory initialized factory of the definitions
	 */
	public void init(ServletContext servletContext, DefinitionFactory definitionFactory) {
		this.servletContext = servletContext;
		this.definitionFactory = definitionFactory;
	}

	@Override
	public void process(String definitionName, ProcessingContext processingCtx) throws ServletException, IOException {
		processingCtx.setDefinitionFactory(definitionFactory);
		processingCtx.setPropertySource(propertySource);
		processingCtx.setLocalizer(localizer);
		processingCtx.setLocale(localeResolver.resolveLocale(processingCtx.getRequest()));

		Definition definition = getDefinition(definitionName, processingCtx);

		if (definition.getController() != null) {
			Controller controller = controllerResolver.resolveController(definition.getController(), processingCtx);
			ModelAndView modelAndView;
			try {
				modelAndView = controller.handleRequest(processingCtx.getRequest(), processingCtx.getResponse());
			} catch (ServletException | IOException | RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new ProcessingException("Controller of definition '" + definitionName + "' failed.", e);
			}
			if (modelAndView != null) {
				processingCtx.addToModel(modelAndView.getModel(), true);
			}
		}

		Map<String, Attribute> attributeMap = new LinkedHashMap<String, Attribute>();
		collectAttributes(definition, "", attributeMap, processingCtx);
		processingCtx.getRequest().setAttribute(ATTRIBUTE_MAP_KEY, attributeMap);
		processingCtx.getRequest().setAttribute(PROCESSING_CONTEXT_KEY, processingCtx);

		String path = definition.resolveTemplatePath(processingCtx);
		logger.debug("Rendering definition '{}' with template '{}'.", definitionName, path);
		renderTemplate(path, processingCtx);
	}

	/**
	 * Puts the attributes of the definition, then those its containers yield,
	 * under prefix + name, and those of referenced definitions under the
	 * reference's full name, a dot and their name.
	 */
	private void collectAttributes(Definition definition, String prefix, Map<String, Attribute> attributeMap,
			ProcessingContext processingCtx) {
		Map<String, Attribute> attributes = new LinkedHashMap<String, Attribute>();
		for (Attribute attribute : definition.getAttributes()) {
			attributes.put(attribute.getName(), attribute);
		}
		for (AttributeContainer container : definition.getAttributeContainers()) {
			attributes.putAll(container.processAttributes(processingCtx));
		}
		for (Attribute attribute : attributes.values()) {
			String fullName = prefix + attribute.getName();
			attributeMap.put(fullName, attribute);
			if (attribute.isReference()) {
				String reference = processingCtx.evaluateString(attribute.getReferenceValue());
				collectAttributes(getDefinition(reference, processingCtx), fullName + ".", attributeMap, processingCtx);
			}
		}
	}

	private Definition getDefinition(String name, ProcessingContext processingCtx) {
		Definition definition = definitionFactory.getDefinition(name, processingCtx);
		if (definition == null) {
			throw new DefinitionNotFoundException("Unable to find definition '" + name + "'.");
		}
		return definition;
	}

	/**
	 * Renders the template.
	 * 
	 * @param path template path
	 * @param processingCtx context of the request
	 * @throws ServletException if the template fails
	 * @throws IOException if writing the response fails
	 */
	protected abstract void renderTemplate(String path, ProcessingContext processingCtx) throws ServletException,
			IOException;
}
