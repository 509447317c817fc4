package com.welvinex.awf.web.view.templating.servlet;

import com.welvinex.awf.web.view.templating.AbstractDefinitionProcessor;
import com.welvinex.awf.web.view.templating.ClassnameControllerResolver;
import com.welvinex.awf.web.view.templating.DefinitionControllerResolver;
import com.welvinex.awf.web.view.templating.DefinitionFactory;
import com.welvinex.awf.web.view.templating.DefinitionProcessor;
import com.welvinex.awf.web.view.templating.HostLocaleResolver;
import com.welvinex.awf.web.view.templating.LocaleResolver;
import com.welvinex.awf.web.view.templating.ProcessingContext;
import com.welvinex.awf.web.view.templating.PropertySource;
import com.welvinex.awf.web.view.templating.ResourceBundlePropertySource;
import com.welvinex.awf.web.view.templating.TemplatingException;
import com.welvinex.awf.web.view.templating.factory.AbstractReloadableFactory;
import com.welvinex.awf.web.view.templating.factory.DefaultDefinitionFactory;
import com.welvinex.awf.web.view.templating.factory.DefinitionReader;
import com.welvinex.awf.web.view.templating.factory.SimpleXmlDefinitionReader;
import com.welvinex.awf.web.view.templating.support.TemplatingUtils;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet to init Templating engine. Also process incoming requests
 * <p>
 * Used init parameters are :
 * <ul>
 * <li>configLocation : comma deliminated list of xml files defining definition.
 * Default is /WEB-INF/templating.xml.
 * <li>propertiesBasename : comma deliminated list of resource bundle base
 * names. Default is "templating". resource bundles are used to resolve
 * properties used in XML, etc...
 * <li>cacheDefinitions: defines if definitions should be cached or not, default
 * is true
 * <li>ruleMap : list of name=class name entries, the conditional rules that
 * attributes in the XML name with rule="name"
 * </ul>
 * As servlet, it uses HttpServlet init-param and init method.
 * <p>
 * Servlet use a definition factory to load definitions
 */
public class TemplatingServlet extends HttpServlet {
	protected Logger logger = LoggerFactory.getLogger(getClass());

	public static final String CONFIG_LOCATION_PROPERTY = "configLocation";

	public static final String PROPERTIES_BASENAME_PROPERTY = "propertiesBasename";

	public static final String CACHE_DEFINITIONS_PROPERTY = "cacheDefinitions";

	public static final String RULE_MAP_PROPERTY = "ruleMap";

	public static final String DEFAULT_CONFIG_LOCATION = "/WEB-INF/templating.xml";

	public static final String DEFAULT_PROPERTIES_BASENAME = "templating";
	/**
	 * Any one of comma, semicolon, space, tab or newline separates entries. For example,
	 * "/WEB-INF/a.xml; /WEB-INF/b.xml" gives two locations.
	 */
	public static final String CONFIG_LOCATION_DELIMITERS = ",; \t\n";
	public static final String RULE_MAP_DELIMITERS = ",; \t\n";

	private DefinitionProcessor definitionProcessor;

	/**
	 * @see jakarta.servlet.GenericServlet#init(jakarta.servlet.ServletConfig)
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		// super.init must run first so that getServletConfig and getServletContext work in the
		// hooks called below.
		super.init(config);
		long startTime = System.currentTimeMillis();
		logger.info("TemplatingServlet '{}': initialization started", config.getServletName());

		// Every failure becomes a ServletException, which makes the container refuse to put this
		// servlet into service.
		try {
			definitionProcessor = initDefinitionProcessor(config);
		} catch (TemplatingException e) {
			logger.error("Error initializing Templating Servlet", e);
			throw new ServletException("Error initializing Templating Servlet : " + e.getMessage(), e);
		} catch (Exception e) {
			logger.error("Error initializing Templating Servlet", e);
			throw new ServletException("Error initializing Templating Servlet : " + e.getMessage(), e);
		}

		long elapsedTime = System.currentTimeMillis() - startTime;
		logger.info("TemplatingServlet '{}': initialization completed in {} ms", config.getServletName(), elapsedTime);
	}

	protected DefinitionProcessor getDefinitionProcessor() {
		return definitionProcessor;
	}

	/**
	 * Instantiate definition processor and context.
	 * 
	 * @param config
	 *            servlet config
	 * @return initialized definition processor
	 * @throws Exception
	 *             if initialization fails
	 */
	protected DefinitionProcessor initDefinitionProcessor(ServletConfig config) throws Exception {
		// The factory is fully initialized, and the property source and resolvers are set, before
		// processor.init receives them.
		AbstractDefinitionProcessor processor = createDefinitionProcessor(config);

		DefinitionFactory factory = initDefinitionFactory(config);

		PropertySource propertySource = createPropertySource(config);
		processor.setPropertySource(propertySource);

		DefinitionControllerResolver controllerResolver = createControllerResolver(config);
		processor.setControllerResolver(controllerResolver);

		LocaleResolver localeResolver = createLocaleResolver(config);
		processor.setLocaleResolver(localeResolver);

		processor.init(config.getServletContext(), factory);

		// Only reloadable factories pass their cache flag on to the localizer. With any other
		// factory, the localizer keeps its own setting.
		if (factory instanceof AbstractReloadableFactory) {
			boolean cache = ((AbstractReloadableFactory) factory).isCache();
			processor.getLocalizer().setCache(cache);
		}

		return processor;
	}

	protected DefinitionFactory initDefinitionFactory(ServletConfig config) {
		DefaultDefinitionFactory factory = createDefinitionFactory(config);

		String[] resources = getConfigLocations(config);
		factory.setResources(resources);

		DefinitionReader definitionReader = createDefinitionReader();
		factory.setDefinitionReader(definitionReader);

		// Only the exact string "false" turns caching off. A missing value, "False" or "no" all
		// leave the factory default in place.
		String cache = config.getInitParameter(CACHE_DEFINITIONS_PROPERTY);
		if ("false".equals(cache)) {
			factory.setCache(false);
		}

		// init must come after resources, reader and cache flag are set, since it works with that
		// configuration.
		factory.init(config.getServletContext());
		return factory;
	}

	/**
	 * Creates the definition reader with the rules of the RULE_MAP_PROPERTY
	 * init parameter: entries name=class name of a ConditionalRule.
	 */
	protected DefinitionReader createDefinitionReader() {
		SimpleXmlDefinitionReader reader = new SimpleXmlDefinitionReader();
		String rules = getServletConfig().getInitParameter(RULE_MAP_PROPERTY);
		if (rules != null) {
			Map<String, String> ruleMap = new HashMap<String, String>();
			for (String entry : TemplatingUtils.tokenizeToStringArray(rules, RULE_MAP_DELIMITERS)) {
				int separator = entry.indexOf('=');
				ruleMap.put(entry.substring(0, separator), entry.substring(separator + 1));
			}
			reader.setRuleMap(ruleMap);
		}
		return reader;
	}

	/**
	 * Create definition factory. Subclasses may override this method to return
	 * alternative factories.
	 * 
	 * @param config
	 *            servlet config
	 * @return newly created definition factory
	 */
	protected DefaultDefinitionFactory createDefinitionFactory(ServletConfig config) {
		return new DefaultDefinitionFactory();
	}

	/**
	 * Create definition processor. Default implementation creates internal
	 * processor.
	 * 
	 * @param config
	 *            servlet config
	 * @return newly created processor
	 */
	protected AbstractDefinitionProcessor createDefinitionProcessor(ServletConfig config) {
		return new InternalDefinitionProcessor();
	}

	/**
	 * Inspects ServletConfig init parameter for CONFIG_LOCATION_PROPERTY.
	 * Returns comma deliminated config locations or DEFAULT_CONFIG_LOCATION.
	 * 
	 * @param config
	 *            servlet config
	 * @return array of config locations
	 */
	protected String[] getConfigLocations(ServletConfig config) {
		String configLocations = config.getInitParameter(CONFIG_LOCATION_PROPERTY);
		// Only a missing parameter falls back to the default. A value that is present is always
		// tokenized, even if it is blank.
		if (configLocations == null) {
			return new String[] { DEFAULT_CONFIG_LOCATION };
		}

		return TemplatingUtils.tokenizeToStringArray(configLocations, CONFIG_LOCATION_DELIMITERS, true, true);
	}

	/**
	 * Create property source. Returns resource bundle property source.
	 * 
	 * @param config
	 *            servlet config
	 * @return newly created property source.
	 */
	protected PropertySource createPropertySource(ServletConfig config) {
		String basenamesStr = config.getInitParameter(PROPERTIES_BASENAME_PROPERTY);
		if (basenamesStr == null) {
			basenamesStr = DEFAULT_PROPERTIES_BASENAME;
		}
		// Basenames share the config-location delimiters but use the two-argument tokenizer.
		String[] basenames = TemplatingUtils.tokenizeToStringArray(basenamesStr, CONFIG_LOCATION_DELIMITERS);

		ResourceBundlePropertySource propertySource = new ResourceBundlePropertySource();
		propertySource.setBasenames(basenames);
		return propertySource;
	}

	/**
	 * Creates controller resolver. Default version returns class name based
	 * controller resolver.
	 * 
	 * @param config
	 *            servlet config
	 * @return newly created controller resolver.
	 */
	protected DefinitionControllerResolver createControllerResolver(ServletConfig config) {
		return new ClassnameControllerResolver();
	}

	/**
	 * Create locale resolver. Default version returns host-based locale
	 * resolver.
	 * 
	 * @param config
	 *            servlet config
	 * @return newly created locale resolver.
	 */
	protected LocaleResolver createLocaleResolver(ServletConfig config) {
		return new HostLocaleResolver();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String definitionName = resolveDefinitionName(request);
		// A URI that yields no definition name is reported to the container as a ServletException.
		if (definitionName == null) {
			logger.error("Error resolving definition name to render");
			throw new ServletException("Error resolving definition name to render");
		}

		// A new processing context is built for every request.
		ProcessingContext processingCtx = createProcessingContext(request, response);

		try {
			definitionProcessor.process(definitionName, processingCtx);
		} catch (TemplatingException e) {
			logger.error("Error rendering screen for definition '" + definitionName + "'", e);
			throw new ServletException("Error rendering screen for definition '" + definitionName + "'. Details: "
					+ e.getMessage(), e);
		} catch (Exception e) {
			logger.error("Error rendering screen for definition '" + definitionName + "'", e);
			throw new ServletException("Error rendering screen for definition '" + definitionName + "'. Details: "
					+ e.getMessage(), e);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		// POST is rendered exactly like GET.
		doGet(request, response);
	}

	protected ProcessingContext createProcessingContext(HttpServletRequest request, HttpServletResponse response) {
		return new ProcessingContext(request, response, getServletContext());
	}

	/**
	 * Method to extract definition name to render. Default version uses
	 * request-uri, without context path and extension as definition name.
	 * 
	 * @param request
	 *            http request containing definition name
	 * @return found definition name, or null
	 */
	protected String resolveDefinitionName(HttpServletRequest request) {
		String defName = null;
		String selectedUrl = request.getRequestURI();
		// For context "/app" and URI "/app/shop/cart.html", the name starts at 5, the last dot is
		// at 14, and the result is "shop/cart".
		int expectedNameStart = request.getContextPath().length() + 1;
		int lastDot = selectedUrl.lastIndexOf('.');
		if (expectedNameStart < selectedUrl.length()) {
			// The dot must lie strictly after the name start. "/app/x" and "/app/.html" yield
			// null. A dot inside a directory cuts there: "/app/v1.2/page" gives "v1".
			if (lastDot > expectedNameStart) {
				defName = selectedUrl.substring(expectedNameStart, lastDot);
			}
		}
		return defName;
	}
}
