package com.welvinex.awf.web.i18n;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Locale;

/**
 * Strategy that always resolves one configured locale; the locale cannot be changed. Put last in
 * the chain, it makes resolution always succeed.
 */
public class FixedLocaleResolvingStrategy implements LocaleResolvingStrategy {

	private final Locale locale;

	/**
	 * @param locale the locale to resolve
	 */
	public FixedLocaleResolvingStrategy(Locale locale) {
		this.locale = locale;
	}

	@Override
	public Locale resolveLocale(HttpServletRequest request, Locale[] supportedLocales) {
		return locale;
	}

	@Override
	public boolean supportsLocaleChange() {
		return false;
	}

	@Override
	public void setLocale(HttpServletRequest request, HttpServletResponse response, Locale locale) {
		throw new UnsupportedOperationException("Fixed locale cannot be changed.");
	}
}
