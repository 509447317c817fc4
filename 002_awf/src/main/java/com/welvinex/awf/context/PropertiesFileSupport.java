/*
 * Merges every properties file of a basename and locale into one Properties and fills ${...}
 * placeholders from a model. getFormattedMessage asks getMessageProcessor for a parsed template.
 * On a cache miss, that method reads the merged properties and parses the value once. Once cached,
 * a processor keeps the text it was built from.
 */
package com.welvinex.awf.context;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.springframework.context.support.ReloadableResourceBundleMessageSource;

public class PropertiesFileSupport extends WildcardMessageSource implements PropertiesSource {

	/**
	 * Nested cache: locale, then basename, then message key, each mapping to a parsed template.
	 */
	private Map<Locale, Map<String, Map<String, DynamicParametersProcessor>>> processorMap = new HashMap<>();
	
	/*
	 * Obtains the merged properties for the given basename.
	 */
	@Override
	public Properties getBasenameProperties(String basename, Locale locale) {
		Properties result = new Properties();

		// Spring lists file names most specific first, e.g. messages_en_US, messages_en, messages;
		// the loop below adds messages first, so messages_en then messages_en_US overwrite its
		// keys.
		List<String> filenames = calculateAllFilenames(basename, locale);
		// adding the last ( ~ less important) first, so more specific files override it
		for (int j = filenames.size() - 1; j >= 0; j--) {
			String filename = filenames.get(j);

			ReloadableResourceBundleMessageSource.PropertiesHolder propHolder = getProperties(filename);
			// A file that was not found has no properties and is skipped.
			if (propHolder.getProperties() != null) {
				result.putAll(propHolder.getProperties());
			}
		}
		return result;
	}
	
	/*
	 * Utility method replaces parameterized keys (e.g.: Hello ${name},
	 * something went wrong at ${time}) with the corresponding values
	 */
	protected String getFormattedMessage(String key, String basename, Locale locale, Map<String, String> model) {
		DynamicParametersProcessor processor = getMessageProcessor(key, basename, locale);
		return processor.formatMessage(model);
	}

	protected DynamicParametersProcessor getMessageProcessor(String key, String basename,
			Locale locale) {
		Map<String, Map<String, DynamicParametersProcessor>> localeProcessorMap = this.processorMap.get(locale);
		if (localeProcessorMap == null) {
			localeProcessorMap = new HashMap<>();
			this.processorMap.put(locale, localeProcessorMap);
		}
		Map<String, DynamicParametersProcessor> basenameProcessorMap = localeProcessorMap.get(basename);
		if (basenameProcessorMap == null) {
			basenameProcessorMap = new HashMap<>();
			localeProcessorMap.put(basename, basenameProcessorMap);
		}
		DynamicParametersProcessor processor = basenameProcessorMap.get(key);
		if (processor == null) {
			Properties basenameProperties = getBasenameProperties(basename, locale);
			String value = basenameProperties.getProperty(key);
			// Nothing is cached for a missing key, so each later call reads the files again and
			// throws again.
			if (value == null) {
				throw new IllegalArgumentException("No such message '" + key + "' in resource bundle '" + basename + "' for locale '" + locale + "'.");
			}
			processor = new DynamicParametersProcessor(value);
			basenameProcessorMap.put(key, processor);
		}
		return processor;
	}

}
