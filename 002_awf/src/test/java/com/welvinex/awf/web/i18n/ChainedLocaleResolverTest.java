/*
 * Builds a ChainedLocaleResolver that supports de and en_GB and has one fixed-locale strategy,
 * then checks how it resolves, stores and sets locales. The resolved locale is kept in a request
 * attribute. A value already in that attribute is returned ahead of the strategies.
 */
package com.welvinex.awf.web.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class ChainedLocaleResolverTest {

	private static final String ATTR = ChainedLocaleResolver.LOCALE_REQUEST_ATTRIBUTE_NAME;

	private static final Locale DE_AT = Locale.forLanguageTag("de-AT");

	@Test
	void fixedStrategyResolvesCachesAndRefusesUnsupportedLocale() throws Exception {
		ChainedLocaleResolver resolver = resolver(DE_AT);
		MockHttpServletRequest request = new MockHttpServletRequest();
		MockHttpServletResponse response = new MockHttpServletResponse();

		// de-AT is returned unchanged and accepted against the supported language de.
		assertEquals(DE_AT, resolver.resolveLocale(request));
		assertEquals(DE_AT, request.getAttribute(ATTR));

		request.setAttribute(ATTR, Locale.UK);
		assertEquals(Locale.UK, resolver.resolveLocale(request));

		// unsupported: refused; supported: kept in the request, the fixed strategy is not asked
		resolver.setLocale(request, response, Locale.FRENCH);
		// French is not in the supported list, so the attribute keeps UK.
		assertEquals(Locale.UK, request.getAttribute(ATTR));
		resolver.setLocale(request, response, Locale.GERMAN);
		// German replaces UK in the attribute and is returned from there.
		assertEquals(Locale.GERMAN, resolver.resolveLocale(request));
	}

	@Test
	void unsupportedFixedLocaleCannotBeResolved() throws Exception {
		ChainedLocaleResolver resolver = resolver(Locale.FRANCE);
		// fr-FR matches neither supported entry, so resolving throws IllegalStateException rather
		// than falling back.
		assertThrows(IllegalStateException.class, () -> resolver.resolveLocale(new MockHttpServletRequest()));
	}

	private static ChainedLocaleResolver resolver(Locale fixed) throws Exception {
		ChainedLocaleResolver resolver = new ChainedLocaleResolver();
		resolver.setSupportedLocalesCsv("de,en_GB");
		resolver.setStrategies(new LocaleResolvingStrategy[] { new FixedLocaleResolvingStrategy(fixed) });
		// afterPropertiesSet is called last, after both setters, as a Spring container would.
		resolver.afterPropertiesSet();
		return resolver;
	}
}
