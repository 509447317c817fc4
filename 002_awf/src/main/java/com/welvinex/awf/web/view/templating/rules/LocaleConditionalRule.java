package com.welvinex.awf.web.view.templating.rules;

import com.welvinex.awf.util.LocaleComparator;
import com.welvinex.awf.web.view.templating.ConditionalRule;
import com.welvinex.awf.web.view.templating.ProcessingContext;
import com.welvinex.awf.web.view.templating.support.TemplatingUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;
import java.util.Map;

import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * Accepts locale if detected locale satisfies one of the accepted locales.
 * Java Locale matching rules are used. Accepted locales are specified in
 * "locales" parameter separated by """,; \n\t""" characters.
 * 
 */
public class LocaleConditionalRule implements ConditionalRule {

	/**
	 * Default locales parameter.
	 */
	public static final String DEFAULT_LOCALES_PARAMETER = "locales";

	/**
	 * Delimiters which can be used in locales specification to delimit individual
	 * locales from list of locales.
	 */
	public static final String LOCALE_DELIMITERS = ",; \n\t";

	/**
	 * "locales" parameter name.
	 */
	private String localesParameter = DEFAULT_LOCALES_PARAMETER;

	/**
	 * List of locales enclosed, one of which must be used in order to accept.
	 */
	private Locale[] acceptedLocales;

	/**
	 * Must be set before init, because init reads the parameter under the name in effect at that
	 * moment.
	 */
	public void setLocalesParameter(String localesParameter) {
		this.localesParameter = localesParameter;
	}

	/**
	 * Current parameter name in which we search for locales enclosed.
	 * 
	 * @return parameter name
	 */
	protected String getLocalesParameter() {
		return this.localesParameter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(Map<String, String> parameters) {
		// A missing parameter throws. An empty or blank value passes this check.
		String locales = parameters.get(getLocalesParameter());
		if (locales == null) {
			throw new IllegalArgumentException("Expected parameter '" + getLocalesParameter()
					+ "' to contain allowed locales.");
		}

		// trim locales list
		locales = locales.trim();
		// Any character in LOCALE_DELIMITERS separates entries, so "en_US, de;fr" lists three
		// locales.
		String[] localesArray = TemplatingUtils.tokenizeToStringArray(locales, LOCALE_DELIMITERS);
		// parse locales details from strings
		this.acceptedLocales = new Locale[localesArray.length];
		for (int i = 0; i < localesArray.length; i++) {
			this.acceptedLocales[i] = TemplatingUtils.parseLocaleString(localesArray[i]);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean evaluate(ProcessingContext processingCtx) {
		HttpServletRequest request = processingCtx.getRequest();
		// The locale comes from the locale resolver Spring registers for the request. If init
		// never ran, acceptedLocales is still null here.
		Locale locale = RequestContextUtils.getLocale(request);
		return LocaleComparator.isSupported(this.acceptedLocales, locale);
	}
}
