/*
 * Turns wildcard bundle locations into message source basenames when the application context is
 * handed in. Each location gets ".properties" appended and is expanded through the context. Each
 * matching resource is mapped to a path string, checked for existence and cut down to a basename.
 * The result replaces the basenames through setBasenames. Locations must be set before the context
 * callback runs; without them the callback does nothing.
 */
package com.welvinex.awf.context;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.ContextResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;

public class WildcardMessageSource extends
		ReloadableResourceBundleMessageSource implements ApplicationContextAware {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	private static final String PROPERTIES_SUFFIX = ".properties";

	/**
	 * Locations are given without the file extension, e.g. "classpath*:i18n/messages*".
	 */
	private String[] bundleLocations;

	public void setBundleLocation(String bundleLocation) {
		this.bundleLocations = new String[] { bundleLocation };
	}

	public void setBundleLocations(String[] bundleLocations) {
		this.bundleLocations = bundleLocations;
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		if (this.bundleLocations == null) {
			return;
		}
		List<String> nameList = new ArrayList<>();
		try {
			for (String location : this.bundleLocations) {
				// "classpath*:i18n/messages*" becomes "classpath*:i18n/messages*.properties"
				// before it is expanded.
				location = location + PROPERTIES_SUFFIX;
				Resource[] resourcesForLocation = applicationContext
						.getResources(location);
				// Duplicates are removed within one location only; two overlapping locations can
				// add the same basename twice.
				Collection<String> names = resolveBasenames(location,
						resourcesForLocation, applicationContext);
				nameList.addAll(names);
			}
		} catch (IOException e) {
			// Any resolution failure stops context startup rather than leaving the source half
			// configured.
			throw new BeanInitializationException(
					"Error resolving bundle basenames.", e);
		}
		int i = 0;
		String[] basenames = new String[nameList.size()];
		for (String name : nameList) {
			basenames[i++] = name;
		}
		logger.info("Configuring basenames '{}'.", nameList);
		// This overwrites any basenames configured before the context callback.
		setBasenames(basenames);
	}

	protected Collection<String> resolveBasenames(String location,
			Resource[] resources, ApplicationContext applicationContext)
			throws IOException {
		Set<String> nameSet = new HashSet<>();
		for (Resource resource : resources) {

			String path;
			if (resource instanceof ContextResource) {
				ContextResource ctxResource = (ContextResource) resource;
				// This path has no scheme, so getResource below resolves it relative to the same
				// context.
				path = ctxResource.getPathWithinContext();
			} else if (resource instanceof ClassPathResource) {
				ClassPathResource cpResource = (ClassPathResource) resource;
				path = cpResource.getPath();
			} else if (resource instanceof UrlResource) {
				URL resourceUrl = resource.getURL();
				path = resourceUrl.getPath();
				// Jar URLs contain "!/". The entry path after "!" becomes a class path location,
				// e.g. "classpath:/i18n/messages_en.properties"; any other URL is a file.
				if (path.contains("!/")) {
					path = "classpath:" + path.substring(path.indexOf("!/") + 1);
				} else {
					path = "file:" + path;
				}
			} else {
				// otherwise fall back to a "file:" path
				URL resourceUrl = resource.getURL();
				path = "file:" + resourceUrl.getPath();
			}
			// The path is resolved again to check that the message source could load it. Resources
			// that fail this check are logged and left out.
			Resource attempt = applicationContext.getResource(path);

			if (!attempt.exists()) {
				// something went wrong...
				logger.warn(
						"Resource cannot be transformed to resource bundle basename. Resource: {}",
						resource);
			} else {
				// for instance properties/messages_en.properties
				// becomes properties/messages
				int lastSlash = path.lastIndexOf('/');
				int firstUnderscore;
				if (lastSlash != -1) {
					// The search starts after the last slash so underscores in directory names are
					// ignored. For example, "i18n/app_core/messages_en.properties" gives
					// "i18n/app_core/messages". The first underscore in the file name is always
					// taken as the start of the locale part.
					firstUnderscore = path.indexOf('_', lastSlash);
				} else {
					firstUnderscore = path.indexOf('_');
				}
				int lastDot = path.lastIndexOf('.', path.length() - 1);
				String basename;
				if (firstUnderscore != -1) {
					basename = path.substring(0, firstUnderscore);
				} else {
					// A file name without an underscore loses only its extension, e.g.
					// "i18n/messages.properties" becomes "i18n/messages".
					basename = path.substring(0, lastDot);
				}
				logger.debug("Adding base name '{}'", basename);
				nameSet.add(basename);
			}
		}
		return nameSet;
	}
}
