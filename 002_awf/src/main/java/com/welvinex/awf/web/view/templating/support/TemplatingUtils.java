package com.welvinex.awf.web.view.templating.support;

import java.util.Locale;

import org.springframework.util.StringUtils;

/**
 * String helpers of the templating engine.
 */
public final class TemplatingUtils {

	private TemplatingUtils() {
	}

	/**
	 * Splits at any of the delimiter characters, trims the tokens and drops
	 * empty ones.
	 * 
	 * @see StringUtils#tokenizeToStringArray(String, String)
	 */
	public static String[] tokenizeToStringArray(String str, String delimiters) {
		return StringUtils.tokenizeToStringArray(str, delimiters);
	}

	/**
	 * @see StringUtils#tokenizeToStringArray(String, String, boolean, boolean)
	 */
	public static String[] tokenizeToStringArray(String str, String delimiters, boolean trimTokens,
			boolean ignoreEmptyTokens) {
		return StringUtils.tokenizeToStringArray(str, delimiters, trimTokens, ignoreEmptyTokens);
	}

	/**
	 * Parses "de", "de_AT" or "de_AT_variant".
	 * 
	 * @see StringUtils#parseLocaleString(String)
	 */
	public static Locale parseLocaleString(String localeString) {
		return StringUtils.parseLocaleString(localeString);
	}
}
