package com.lordeTia.auth.provider.saml;

import java.util.Collection;
import java.util.List;

import com.welvinex.awf.security.policy.spring.FrameworkUserDetails;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;

/**
 * The user logged in through SAML: its NameId and the roles found in the SAML attributes, which
 * are its authorities as given.
 */
public class SamlUserDetails implements FrameworkUserDetails {

   private final String userName;
   private final List<GrantedAuthority> authorities;

   public SamlUserDetails(String userName, List<String> roles) {
      this.userName = userName;
      this.authorities = AuthorityUtils.createAuthorityList(roles);
   }

   @Override
   public Collection<? extends GrantedAuthority> getAuthorities() {
      return authorities;
   }

   /**
    * @return null: the password stays with the identity provider
    */
   @Override
   public String getPassword() {
      return null;
   }

   @Override
   public String getUsername() {
      return userName;
   }
}
