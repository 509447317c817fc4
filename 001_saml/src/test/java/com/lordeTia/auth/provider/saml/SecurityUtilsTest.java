/*
 * Checks that the framework's SecurityUtils treats a SamlUserDetails principal as the logged-in
 * user, reading it from the thread-bound Spring Security context that each step replaces. An
 * authenticated token yields that very object and its authorities, while an unauthenticated token
 * or an anonymous token counts as logged out.
 */
package com.lordeTia.auth.provider.saml;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.welvinex.awf.security.policy.spring.SecurityUtils;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

class SecurityUtilsTest {

   @AfterEach
   void clear() {
      // The context is bound to the thread and outlives a test, so clearing it keeps one test's
      // authentication from leaking into the next.
      SecurityContextHolder.clearContext();
   }

   @Test
   void samlUserIsTheFrameworkUser() {
      assertFalse(SecurityUtils.isUserLoggedIn());

      SamlUserDetails user = new SamlUserDetails("ann", List.of("ROLE_EDITOR"));
      SecurityContextHolder.getContext().setAuthentication(
            UsernamePasswordAuthenticationToken.authenticated(user, null, user.getAuthorities()));
      assertTrue(SecurityUtils.isUserLoggedIn());
      assertSame(user, SecurityUtils.getUserDetails());
      assertEquals("ROLE_EDITOR", SecurityUtils.getUserDetails().getAuthorities().iterator().next().getAuthority());

      // The principal is the same, but the token is not marked authenticated, so the expected
      // false shows that being logged in depends on the token's flag and not on the principal's
      // type.
      SecurityContextHolder.getContext().setAuthentication(
            UsernamePasswordAuthenticationToken.unauthenticated(user, null));
      assertFalse(SecurityUtils.isUserLoggedIn());

      SecurityContextHolder.getContext().setAuthentication(new AnonymousAuthenticationToken("key", "anonymousUser",
            AuthorityUtils.createAuthorityList("ROLE_ANONYMOUS")));
      assertFalse(SecurityUtils.isUserLoggedIn());
      // The anonymous token's principal is a plain string, so no user details are expected.
      assertNull(SecurityUtils.getUserDetails());
   }
}
