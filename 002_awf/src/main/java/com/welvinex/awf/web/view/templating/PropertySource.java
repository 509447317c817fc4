package com.welvinex.awf.web.view.templating;

import java.util.Locale;

/**
 * Source of the properties that ${key} placeholders name.
 */
public interface PropertySource {

	/**
	 * @param key property key
	 * @param locale locale of the request
	 * @return the property value, or null if there is none
	 */
	String getProperty(String key, Locale locale);
}
