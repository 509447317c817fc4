package com.welvinex.awf.web.view.templating;

import jakarta.servlet.ServletContext;

import java.net.MalformedURLException;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Picks the most specific existing variant of a template path for a locale:
 * /home_de_AT.jsp, /home_de.jsp, then /home.jsp.
 */
public class TemplateLocalizer {

	private static final ResourceBundle.Control CONTROL = ResourceBundle.Control
			.getControl(ResourceBundle.Control.FORMAT_DEFAULT);

	private final Map<String, String> cachedPaths = new ConcurrentHashMap<String, String>();

	private boolean cache = true;

	/**
	 * @param cache true to remember the answers, false to look for the
	 *            variants on every call
	 */
	public void setCache(boolean cache) {
		this.cache = cache;
	}

	/**
	 * @param path template path
	 * @param locale request locale
	 * @param servletContext servlet context holding the templates
	 * @return path of the most specific variant that exists, or path itself
	 */
	public String localize(String path, Locale locale, ServletContext servletContext) {
		String key = path + '|' + locale;
		String localized = cache ? cachedPaths.get(key) : null;
		if (localized == null) {
			localized = findVariant(path, locale, servletContext);
			if (cache) {
				cachedPaths.put(key, localized);
			}
		}
		return localized;
	}

	private String findVariant(String path, Locale locale, ServletContext servletContext) {
		int dot = path.lastIndexOf('.');
		if (dot <= path.lastIndexOf('/')) {
			dot = path.length();
		}
		String base = path.substring(0, dot);
		String extension = path.substring(dot);
		for (Locale candidate : CONTROL.getCandidateLocales(base, locale)) {
			String variant = CONTROL.toBundleName(base, candidate) + extension;
			try {
				if (servletContext.getResource(variant) != null) {
					return variant;
				}
			} catch (MalformedURLException e) {
				throw new ProcessingException("Invalid template path '" + variant + "'.", e);
			}
		}
		return path;
	}
}
