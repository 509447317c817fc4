package com.lordeTia.auth.provider.saml.spi;

import org.springframework.security.authentication.AuthenticationProvider;

/**
 * Interface that must be implemented in order to have a possibility to customize
 * saml provider
 */
public interface CustomizedSamlAuthenticationProvider extends AuthenticationProvider {
}
