package com.welvinex.awf.util;

import java.util.Locale;

/**
 * Decides whether a locale is among the supported ones.
 */
public final class LocaleComparator {

	private LocaleComparator() {
	}

	/**
	 * A locale satisfies a supported locale when every part that the supported
	 * locale has (language, country, variant) is equal: <code>de</code> accepts
	 * <code>de_AT</code>, <code>de_AT</code> does not accept <code>de</code>.
	 * 
	 * @param supportedLocales the supported locales
	 * @param locale the locale to check
	 * @return true when some supported locale accepts the locale
	 */
	public static boolean isSupported(Locale[] supportedLocales, Locale locale) {
		for (Locale supported : supportedLocales) {
			if (partMatches(supported.getLanguage(), locale.getLanguage())
					&& partMatches(supported.getCountry(), locale.getCountry())
					&& partMatches(supported.getVariant(), locale.getVariant())) {
				return true;
			}
		}
		return false;
	}

	private static boolean partMatches(String supportedPart, String part) {
		return supportedPart.isEmpty() || supportedPart.equals(part);
	}
}
