package com.welvinex.awf.web.i18n;

import com.welvinex.awf.util.LocaleComparator;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.LocaleResolver;

/**
 * {@code LocaleResolver} resolving locale by chaining resolving strategies.
 *
 */
public class ChainedLocaleResolver implements LocaleResolver, InitializingBean {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	public static final String LOCALE_REQUEST_ATTRIBUTE_NAME = ChainedLocaleResolver.class.getName()
			+ ".LOCALE";

	private Locale[] supportedLocales = { Locale.getDefault() };

	private LocaleResolvingStrategy[] strategies;

	private boolean cacheInRequest = true;

	/**
	 * Sets the supported locales.
	 * <p>
	 * The default value contains only default locale set in JVM.
	 * 
	 * @param locales
	 */
	public void setSupportedLocales(Locale[] locales) {
		this.supportedLocales = locales;
	}

	/**
	 * Sets the supported locales from a comma separated list.
	 * <p>
	 * The default value contains only default locale set in JVM.
	 * <p>
	 * Locale format to be accepted is: {@code xx_XX} or {@code xx_XX_variants}
	 * 
	 * @param csvLocales
	 */
	public void setSupportedLocalesCsv(String csvLocales) {
		String[] localeStrings = StringUtils.commaDelimitedListToStringArray(csvLocales);
		supportedLocales = new Locale[localeStrings.length];
		for (int i = 0; i < localeStrings.length; i++) {
			supportedLocales[i] = StringUtils.parseLocaleString(localeStrings[i]);
		}
	}

	/**
	 * Sets the locale resolving strategies.
	 * 
	 * @param strategies
	 */
	public void setStrategies(LocaleResolvingStrategy[] strategies) {
		this.strategies = strategies;
	}

	protected LocaleResolvingStrategy[] getStrategies() {
		return strategies;
	}

	protected Locale[] getSupportedLocales() {
		return supportedLocales;
	}

	/**
	 * Controls if locale is cached in request attributes for future usage.
	 * <p>
	 * Caching is enabled by default.
	 * 
	 * @param cacheInRequest
	 */
	public void setCacheInRequest(boolean cacheInRequest) {
		this.cacheInRequest = cacheInRequest;
	}

	protected boolean isCacheInRequest() {
		return cacheInRequest;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(strategies, "Locale resolving strategies has to be set.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.web.servlet.LocaleResolver#resolveLocale(jakarta.servlet.http.HttpServletRequest
	 * )
	 */
	@Override
	public Locale resolveLocale(HttpServletRequest request) {
		Locale locale = (Locale) request.getAttribute(LOCALE_REQUEST_ATTRIBUTE_NAME);

		// already set and is supported?
		if (cacheInRequest && locale != null && LocaleComparator.isSupported(supportedLocales, locale)) {
			logger.debug("Locale resolved from request attribute to {}.", locale);
			return locale;
		}

		// keep in mind that this way only supported locale can be resolved
		for (LocaleResolvingStrategy strategy : strategies) {
			locale = strategy.resolveLocale(request, supportedLocales);
			if (locale != null && LocaleComparator.isSupported(supportedLocales, locale)) {
				if (cacheInRequest) {
					request.setAttribute(LOCALE_REQUEST_ATTRIBUTE_NAME, locale);
				}
				return locale;
			}
		}
		throw new IllegalStateException(
				"Unable to resolve locale. This should never happen. Set up a fixed resolving "
						+ "strategy or complete supported locales.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.web.servlet.LocaleResolver#setLocale(jakarta.servlet.http.HttpServletRequest
	 * , jakarta.servlet.http.HttpServletResponse, java.util.Locale)
	 */
	@Override
	public void setLocale(HttpServletRequest request, HttpServletResponse response, Locale locale) {

		if (!LocaleComparator.isSupported(supportedLocales, locale)) {
			logger.warn("Trying to set unsupported locale '{}'. Not proceeding.", locale);
			return;
		}

		for (LocaleResolvingStrategy strategy : strategies) {
			if (strategy.supportsLocaleChange()) {
				strategy.setLocale(request, response, locale);
			}
		}
		// always set in request for current request
		request.setAttribute(LOCALE_REQUEST_ATTRIBUTE_NAME, locale);
	}
}
