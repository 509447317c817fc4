/*
 * Covers pieces that choose or adjust templates per request: the localizer that picks a
 * locale-specific JSP, SetParameter writing into request, session, application and model scopes,
 * and the locale and user-role conditional rules. All tests share one mock servlet context, a
 * request bound to it and a ProcessingContext that wraps both, with no response. Logging in stores
 * an authentication in the thread-bound security context, so each test clears it afterwards to
 * keep later tests anonymous. The static login helper is also used by the servlet tests.
 */
package com.welvinex.awf.web.view.templating;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvinex.awf.security.policy.spring.FrameworkUserDetails;
import com.welvinex.awf.web.view.templating.rules.LocaleConditionalRule;
import com.welvinex.awf.web.view.templating.rules.UserRoleConditionalRule;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

class TemplatingRulesTest {

	private final MockServletContext servletContext = new MockServletContext();

	private final MockHttpServletRequest request = new MockHttpServletRequest(servletContext);

	private final ProcessingContext ctx = new ProcessingContext(request, null, servletContext);

	@AfterEach
	void logout() {
		SecurityContextHolder.clearContext();
	}

	@Test
	void localizerPicksMostSpecificExistingTemplateAndCachesUnlessOff(@TempDir Path dir) throws Exception {
		// Only home.jsp and home_de.jsp exist at first: for de_AT the most specific existing file
		// is home_de.jsp, and for French no variant exists, so the base path comes back unchanged.
		Files.createFile(dir.resolve("home.jsp"));
		Files.createFile(dir.resolve("home_de.jsp"));
		MockServletContext templates = new MockServletContext("file:" + dir);
		Locale austria = new Locale("de", "AT");
		TemplateLocalizer cached = new TemplateLocalizer();
		TemplateLocalizer uncached = new TemplateLocalizer();
		uncached.setCache(false);
		assertEquals("/home_de.jsp", cached.localize("/home.jsp", austria, templates));
		assertEquals("/home.jsp", cached.localize("/home.jsp", Locale.FRENCH, templates));
		assertEquals("/home_de.jsp", uncached.localize("/home.jsp", austria, templates));

		// Once home_de_AT.jsp appears, the caching localizer still returns its remembered
		// home_de.jsp, while the one with caching off finds the new file.
		Files.createFile(dir.resolve("home_de_AT.jsp"));
		assertEquals("/home_de.jsp", cached.localize("/home.jsp", austria, templates));
		assertEquals("/home_de_AT.jsp", uncached.localize("/home.jsp", austria, templates));
	}

	@Test
	void setParameterExposesValueInEachScopeHonouringOverwrite() {
		// The model scope is read back from request attributes, through the default branch of the
		// switch below.
		for (String scope : List.of("request", "session", "application", "model")) {
			Supplier<Object> read = switch (scope) {
				case "session" -> () -> request.getSession().getAttribute(scope);
				case "application" -> () -> servletContext.getAttribute(scope);
				default -> () -> request.getAttribute(scope);
			};
			SetParameter parameter = new SetParameter();
			parameter.setScope(scope);
			parameter.setName(scope);
			parameter.setValue("v");
			// The first write succeeds with an empty result. Overwrite 'false' then keeps the
			// existing v, and 'true' replaces it with w.
			assertTrue(parameter.processAttributes(ctx).isEmpty());
			assertEquals("v", read.get(), scope);
			parameter.setValue("w");
			parameter.setOverwrite("false");
			parameter.processAttributes(ctx);
			assertEquals("v", read.get(), scope);
			parameter.setOverwrite("true");
			parameter.processAttributes(ctx);
			assertEquals("w", read.get(), scope);
		}
		// A SetParameter with no scope, name or value set fails with ProcessingException.
		assertThrows(ProcessingException.class, () -> new SetParameter().processAttributes(ctx));
	}

	@Test
	void localeRuleAcceptsListedLocalesAndTheirVariants() {
		LocaleConditionalRule rule = new LocaleConditionalRule();
		// The list ' de; en_US ' has padding and a ';' separator, yet still matches de and en_US
		// below; an empty map makes init throw.
		rule.init(Map.of("locales", " de; en_US "));
		// addPreferredLocale puts each new locale first, so the request locale is always the
		// latest one. de_AT matches as a variant of de, en_US matches exactly, and en_GB matches
		// neither.
		request.addPreferredLocale(new Locale("de", "AT"));
		assertTrue(rule.evaluate(ctx));
		request.addPreferredLocale(Locale.US);
		assertTrue(rule.evaluate(ctx));
		request.addPreferredLocale(Locale.UK);
		assertFalse(rule.evaluate(ctx));
		assertThrows(IllegalArgumentException.class, () -> rule.init(Map.of()));
	}

	@Test
	void userRoleRuleAcceptsLoggedInUserWithListedRole() {
		UserRoleConditionalRule rule = new UserRoleConditionalRule();
		// Roles are given comma-separated with a space. With no one logged in the rule is false,
		// EDITOR passes and USER fails.
		rule.init(Map.of("roles", "ADMIN, EDITOR"));
		assertFalse(rule.evaluate(ctx));
		login("EDITOR");
		assertTrue(rule.evaluate(ctx));
		login("USER");
		assertFalse(rule.evaluate(ctx));
	}

	/**
	 * Installs a token whose principal is a FrameworkUserDetails granting just the given role;
	 * building the token with authorities marks it as authenticated.
	 */
	static void login(String role) {
		FrameworkUserDetails user = new FrameworkUserDetails() {
			@Override
			public Collection<? extends GrantedAuthority> getAuthorities() {
				return List.of(new SimpleGrantedAuthority(role));
			}

			@Override
			public String getPassword() {
				return null;
			}

			@Override
			public String getUsername() {
				return "user";
			}
		};
		SecurityContextHolder.getContext()
				.setAuthentication(new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
	}
}
