package com.welvinex.awf.security.policy.spring;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * The framework's logged-in user, as it stands in Spring Security's
 * SecurityContext.
 */
public interface FrameworkUserDetails extends UserDetails {
}
