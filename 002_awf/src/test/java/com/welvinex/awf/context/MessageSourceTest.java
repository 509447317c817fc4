/*
 * Tests message lookup through several sources: PropertiesFileSupport finds bundles by a wildcard
 * location, DelegatingMessageSource asks its delegates in list order until one answers,
 * WildcardMessageSource takes a bundle named by a file URL, and formatted lookups fill ${...}
 * placeholders from a map.
 */
package com.welvinex.awf.context;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.core.io.ClassPathResource;

class MessageSourceTest {

	@Test
	void wildcardBundlesThroughDelegatingSource() throws Exception {
		PropertiesFileSupport bundles = new PropertiesFileSupport();
		// Without system-locale fallback, results do not depend on the machine's default locale,
		// so a FRENCH lookup falls through to the base file.
		bundles.setFallbackToSystemLocale(false);
		// classpath*: with msg* matches msg.properties and msg_de.properties, and the size check
		// below shows that both count as a single basename.
		bundles.setBundleLocation("classpath*:i18n/msg*");
		// The context is set before getBasenameSet is asked for the resolved bundles.
		bundles.setApplicationContext(new GenericApplicationContext());
		// msg and msg_de are one bundle
		assertEquals(1, bundles.getBasenameSet().size());

		StaticMessageSource first = new StaticMessageSource();
		first.addMessage("only", Locale.GERMAN, "static");
		DelegatingMessageSource messages = new DelegatingMessageSource();
		// The static source comes first, so for GERMAN "only" it answers "static" before the
		// bundles are asked.
		messages.setMessageSources(List.<MessageSource>of(first, bundles));

		assertEquals("static", messages.getMessage("only", null, Locale.GERMAN));
		// greeting is known only to the bundles, and plain getMessage returns the text with
		// ${name} left unfilled.
		assertEquals("Hallo ${name}", messages.getMessage("greeting", null, Locale.GERMAN));
		// The static source has "only" for GERMAN alone, so the French lookup falls through to the
		// bundle's base file.
		assertEquals("base", messages.getMessage("only", null, Locale.FRENCH));
		// The given default is used only after every delegate has failed; without one, the lookup
		// throws.
		assertEquals("dflt", messages.getMessage("missing", null, "dflt", Locale.GERMAN));
		assertThrows(NoSuchMessageException.class, () -> messages.getMessage("missing", null, Locale.GERMAN));
		// delegates do not answer with the default message, so the later ones are asked
		assertEquals("base", messages.getMessage(
				new DefaultMessageSourceResolvable(new String[] { "only" }, "dflt"), Locale.FRENCH));
		// A resolvable whose code no delegate knows yields its own default only after all
		// delegates have been tried.
		assertEquals("dflt", messages.getMessage(
				new DefaultMessageSourceResolvable(new String[] { "missing" }, "dflt"), Locale.GERMAN));
		// With an empty delegate list, even a code the static source knew throws.
		messages.setMessageSources(List.of());
		assertThrows(NoSuchMessageException.class, () -> messages.getMessage("only", null, Locale.GERMAN));

		// a bundle in a directory, named by a file URL
		WildcardMessageSource files = new WildcardMessageSource();
		files.setFallbackToSystemLocale(false);
		// Taking the URL of msg.properties without its extension names the bundle by file URL
		// instead of a classpath prefix.
		files.setBundleLocation(new ClassPathResource("i18n/msg.properties").getURL().toString().replace(".properties", ""));
		files.setApplicationContext(new GenericApplicationContext());
		assertEquals("base", files.getMessage("only", null, Locale.FRENCH));
	}

	@Test
	void formattedPropertiesPreferTheMoreSpecificFile() {
		PropertiesFileSupport bundles = new PropertiesFileSupport();
		bundles.setFallbackToSystemLocale(false);
		// The German file does not override "only", so the merged properties show the base file's
		// value.
		assertEquals("base", bundles.getBasenameProperties("classpath:i18n/msg", Locale.GERMAN).get("only"));
		// The German greeting is used, with ${name} filled from the map.
		assertEquals("Hallo Ann", bundles.getFormattedMessage("greeting", "classpath:i18n/msg", Locale.GERMAN,
				Map.of("name", "Ann")));
		// There is no French file, so the base file's greeting is formatted.
		assertEquals("Hello Ann, it is ", bundles.getFormattedMessage("greeting", "classpath:i18n/msg", Locale.FRENCH,
				Map.of("name", "Ann")));
		// A key found in no file raises IllegalArgumentException.
		assertThrows(IllegalArgumentException.class,
				() -> bundles.getFormattedMessage("missing", "classpath:i18n/msg", Locale.GERMAN, Map.of()));
	}
}
