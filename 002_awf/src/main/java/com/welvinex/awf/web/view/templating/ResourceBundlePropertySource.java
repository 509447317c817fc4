package com.welvinex.awf.web.view.templating;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.springframework.util.ClassUtils;

/**
 * {@link PropertySource} reading resource bundles; the first basename holding a
 * key wins.
 */
public class ResourceBundlePropertySource implements PropertySource {

	private String[] basenames = { "templating" };

	public void setBasenames(String[] basenames) {
		this.basenames = basenames;
	}

	@Override
	public String getProperty(String key, Locale locale) {
		for (String basename : basenames) {
			try {
				ResourceBundle bundle = ResourceBundle.getBundle(basename, locale, ClassUtils.getDefaultClassLoader());
				if (bundle.containsKey(key)) {
					return bundle.getString(key);
				}
			} catch (MissingResourceException e) {
				// no bundle of this basename, try the next one
			}
		}
		return null;
	}
}
