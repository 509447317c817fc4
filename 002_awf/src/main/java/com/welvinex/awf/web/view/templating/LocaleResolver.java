package com.welvinex.awf.web.view.templating;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;

/**
 * Finds the locale pages are rendered for.
 */
public interface LocaleResolver {

	Locale resolveLocale(HttpServletRequest request);
}
