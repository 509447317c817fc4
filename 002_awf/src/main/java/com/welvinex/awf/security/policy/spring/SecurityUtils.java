package com.welvinex.awf.security.policy.spring;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Reads the logged-in framework user from Spring Security's SecurityContext.
 */
public final class SecurityUtils {

	private SecurityUtils() {
	}

	/**
	 * @return true when the current authentication holds a {@link FrameworkUserDetails};
	 *         anonymous or missing authentication is not logged in
	 */
	public static boolean isUserLoggedIn() {
		return getUserDetails() != null;
	}

	/**
	 * @return the logged-in user, or null when nobody is logged in
	 */
	public static FrameworkUserDetails getUserDetails() {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		if (auth == null || !auth.isAuthenticated() || !(auth.getPrincipal() instanceof FrameworkUserDetails)) {
			return null;
		}
		return (FrameworkUserDetails) auth.getPrincipal();
	}
}
