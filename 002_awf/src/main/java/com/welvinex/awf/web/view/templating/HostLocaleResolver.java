package com.welvinex.awf.web.view.templating;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;

import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * Takes the locale that the hosting Spring MVC application resolves for the
 * request, or the request's own locale.
 */
public class HostLocaleResolver implements LocaleResolver {

	@Override
	public Locale resolveLocale(HttpServletRequest request) {
		return RequestContextUtils.getLocale(request);
	}
}
