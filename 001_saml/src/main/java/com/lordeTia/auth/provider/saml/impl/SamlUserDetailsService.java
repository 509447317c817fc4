package com.lordeTia.auth.provider.saml.impl;

import com.lordeTia.auth.provider.saml.SamlUserDetails;

import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.saml2.provider.service.authentication.Saml2AuthenticatedPrincipal;

/**
 * Returns the user details given on the SAML Credential
 */
public interface SamlUserDetailsService {

   /**
    * Returns the loaded user
    *
    * @param credential The SAML Credential
    * @return The user of the SAML credential
    * @throws UsernameNotFoundException If user of the SAML credential is not found
    */
   SamlUserDetails loadUserBySAML(Saml2AuthenticatedPrincipal credential) throws UsernameNotFoundException;
}
