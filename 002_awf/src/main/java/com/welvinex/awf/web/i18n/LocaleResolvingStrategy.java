package com.welvinex.awf.web.i18n;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Locale;

/**
 * One way of resolving the locale, chained by {@link ChainedLocaleResolver}.
 */
public interface LocaleResolvingStrategy {

	/**
	 * Resolves the locale of the request.
	 * 
	 * @param request the request
	 * @param supportedLocales the locales the application supports
	 * @return the locale, or {@code null} when this strategy cannot tell
	 */
	Locale resolveLocale(HttpServletRequest request, Locale[] supportedLocales);

	/**
	 * @return whether {@link #setLocale} may be called
	 */
	boolean supportsLocaleChange();

	/**
	 * Remembers a changed locale.
	 * 
	 * @param request the request
	 * @param response the response
	 * @param locale the new locale
	 */
	void setLocale(HttpServletRequest request, HttpServletResponse response, Locale locale);
}
