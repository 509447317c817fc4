/*
 * Checks how SamlUserDetailsServiceImpl turns a SAML principal into SamlUserDetails. The user name
 * comes from the principal's name, which must not be null. Authorities come from the role
 * attributes that RoleAttributes selects.
 */
package com.lordeTia.auth.provider.saml.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lordeTia.auth.provider.saml.SamlUserDetails;
import com.lordeTia.auth.provider.saml.spi.SamlProperties.RoleAttributes;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.saml2.provider.service.authentication.DefaultSaml2AuthenticatedPrincipal;
import org.springframework.security.saml2.provider.service.authentication.Saml2AuthenticatedPrincipal;

class SamlUserDetailsServiceImplTest {

   private static List<String> roles(String attributeName, boolean loadFromIdp) {
      // A LinkedHashMap keeps insertion order, so the expected role lists have a fixed order.
      Map<String, List<Object>> attributes = new LinkedHashMap<>();
      attributes.put("memberOf", List.of("admins"));
      // Arrays.asList permits the null value that List.of rejects, which shows that null values
      // are dropped.
      attributes.put("groups", Arrays.asList("users", null));
      attributes.put("role", List.of("auditor"));
      SamlUserDetails user = new SamlUserDetailsServiceImpl(new SamlAttributesFilter(), RoleAttributes.create(attributeName, loadFromIdp))
         .loadUserBySAML(new DefaultSaml2AuthenticatedPrincipal("joe", attributes));
      assertEquals("joe", user.getUsername());
      return user.getAuthorities().stream().map(GrantedAuthority::getAuthority).toList();
   }

   @Test
   void rolesFromConfiguredAttributeAreAuthoritiesAsGiven() {
      // The authority strings are the attribute values unchanged, with no prefix added.
      assertEquals(List.of("admins"), roles("memberOf", true));
   }

   @Test
   void rolesFromCandidatesWhenNoneConfigured() {
      // With no attribute configured, the roles are expected from "groups" and "role" but not
      // "memberOf", and the null value is dropped.
      assertEquals(List.of("users", "auditor"), roles(null, true));
   }

   @Test
   void noRolesWhenNotLoadedFromIdp() {
      assertEquals(List.of(), roles("memberOf", false));
   }

   @Test
   void nameIdIsRequired() {
      // getName is the single abstract method of Saml2AuthenticatedPrincipal, so this lambda is a
      // principal with a null name.
      Saml2AuthenticatedPrincipal noName = () -> null;
      assertThrows(IllegalArgumentException.class, () -> new SamlUserDetailsServiceImpl(new SamlAttributesFilter(),
         RoleAttributes.create(null, true)).loadUserBySAML(noName));
   }
}
