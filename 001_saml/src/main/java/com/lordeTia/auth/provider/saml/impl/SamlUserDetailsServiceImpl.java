/*
 * Turns an authenticated SAML principal into SamlUserDetails holding the principal's name and a
 * list of roles. Roles come from the configured attribute names through SamlAttributesFilter, and
 * only when loading from the IdP is enabled. Each login also logs the roles found and all
 * attribute names received.
 */
package com.lordeTia.auth.provider.saml.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.lordeTia.auth.provider.saml.SamlUserDetails;
import com.lordeTia.auth.provider.saml.spi.SamlProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.saml2.provider.service.authentication.Saml2AuthenticatedPrincipal;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * Creates application's UserDetail from SAML message
 */
@Component
public class SamlUserDetailsServiceImpl implements SamlUserDetailsService {

   private final Logger logger = LoggerFactory.getLogger(this.getClass());
   private final SamlAttributesFilter samlAttributesFilter;
   /**
    * Resolved from the "props" bean once, at construction. Later calls never ask that bean again.
    */
   private final SamlProperties.RoleAttributes roleAttributes;

   @Autowired
   public SamlUserDetailsServiceImpl(SamlAttributesFilter samlAttributesFilter,
                                     @Value("#{props.roleAttributes}") SamlProperties.RoleAttributes roleAttributes) {
      this.samlAttributesFilter = samlAttributesFilter;
      this.roleAttributes = roleAttributes;
   }

   @Override
   public SamlUserDetails loadUserBySAML(Saml2AuthenticatedPrincipal principal) throws UsernameNotFoundException {
      // Checked first, so a null name fails before any roles are read.
      String userName = getUserName(principal);

      ImmutableList<String> roles = loadRoles(principal);

      // With no roles the joined text is empty.
      logger.info("Found {} roles in SAML response: {}", roles.size(), String.join(",", roles));

      return new SamlUserDetails(userName, roles);
   }

   private ImmutableList<String> loadRoles(Saml2AuthenticatedPrincipal principal) {
      var roles = ImmutableList.<String>of();

      // When loading is disabled the empty list is returned and no attribute names are logged.
      if (roleAttributes.isLoadFromIdp()) {
         roles = samlAttributesFilter
            .findValuesOf(principal.getAttributes(), roleAttributes.getAttributeNames());

         if (roles.size() == 0) {
            logger.info("Did not find any roles in SAML attributes.");
         }

         // Runs whether or not roles were found, which shows the attribute names actually
         // received.
         logAttributeNames(principal);
      }

      return roles;
   }

   private void logAttributeNames(Saml2AuthenticatedPrincipal principal) {
      logger.info("Follows a list of attributes we found in SAML response:");

      ImmutableSet<String> attributeNames = samlAttributesFilter
         .findAttributeNames(principal.getAttributes());

      logger.info("Attribute names: {}", String.join(", ", attributeNames));
   }

   private String getUserName(Saml2AuthenticatedPrincipal principal) {
      String userName = principal.getName();

      // Spring's Assert throws IllegalArgumentException here, not UsernameNotFoundException.
      Assert.notNull(userName, "NameId must not be null.");

      return userName;
   }
}
