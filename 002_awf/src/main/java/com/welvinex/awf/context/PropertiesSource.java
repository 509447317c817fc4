/*
 * Supplies the merged properties of a basename for a locale.
 */
package com.welvinex.awf.context;

import java.util.Locale;
import java.util.Properties;

public interface PropertiesSource {
	public Properties getBasenameProperties(String basename, Locale locale);
}
