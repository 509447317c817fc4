package com.lordeTia.auth.provider.saml.impl;

import com.lordeTia.auth.provider.saml.SamlUserDetails;

import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.saml2.provider.service.authentication.Saml2AuthenticatedPrincipal;

/**
 * Returns the user details given on the SAML principal
 */
public interface SamlUserDetailsService {

   /**
    * Returns the loaded user
    *
    * @param principal The SAML principal
    * @return The user of the SAML principal
    * @throws UsernameNotFoundException If user of the SAML principal is not found
    */
   SamlUserDetails loadUserBySAML(Saml2AuthenticatedPrincipal principal) throws UsernameNotFoundException;
}
