/*
 * Builds an Apache HttpClient that connects either directly or through a configured proxy. build
 * creates one credentials provider, lets setProxy fill in the proxy host and credentials, and then
 * installs that provider as the client's default. The proxy is skipped when it is null or
 * disabled. When proxy authentication is on, the scheme selects either NTLM credentials, which
 * need the local machine name, or plain username and password credentials.
 */
package com.lordeTia.auth.provider.saml.impl;

import com.lordeTia.auth.provider.saml.spi.Proxy;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates HttpClient
 */
public class HttpClientBuilder {

   private final Logger logger = LoggerFactory.getLogger(this.getClass());

   /**
    * Create the HttpClient with optional proxy settings
    */
   public CloseableHttpClient build(Proxy proxy) {

      logger.info("SAML2: Creating HTTP Client.");

      // Created even when no proxy applies; in that case it stays empty and is still installed at
      // the next step.
      BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
      org.apache.http.impl.client.HttpClientBuilder httpClientBuilder = HttpClients.custom();
      setProxy(proxy, httpClientBuilder, credentialsProvider);

      httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);

      CloseableHttpClient closeableHttpClient = httpClientBuilder.build();

      logger.info("SAML2: Created HTTP Client.");

      return closeableHttpClient;
   }

   /**
    * Set up proxy to HttpClient (if Proxy is enabled)
    */
   public void setProxy(Proxy proxy,
                 org.apache.http.impl.client.HttpClientBuilder httpClientBuilder,
                 CredentialsProvider credentialsProvider) {

      // Returning early leaves the builder untouched, so the client connects directly.
      if (proxy == null) {
         logger.info("SAML2: Not setting up proxy. Proxy settings is not defined.");

         return;
      }

      if (!proxy.isEnabled()) {
         logger.info("SAML2: Not setting up proxy. Proxy is disabled.");

         return;
      }

      logger.trace("Setting up proxy to HttpClient: {}", proxy);

      // The proxy route is set before the auth check, so a proxy with authentication disabled is
      // still used, just without credentials.
      httpClientBuilder.setProxy(new HttpHost(proxy.getHost(), proxy.getPort()));

      if (proxy.isAuthEnabled()) {
         // The match ignores case, so "NTLM" and "ntlm" both select NTLM. Any other scheme,
         // including null, takes the username and password branch.
         if ("ntlm".equalsIgnoreCase(proxy.getAuthScheme())) {
            logger.info("SAML2: Using NTLM authentication scope.");

            // NTLM needs the bare user name and a separate domain, plus the workstation name
            // looked up below.
            Credentials ntCredentials = new NTCredentials(
               proxy.getUserWithoutDomain(),
               proxy.getPassword(),
               getWorkstationName(),
               proxy.getDomain()
            );
            // Limits these credentials to the NTLM scheme on this proxy host and port, in any
            // realm.
            AuthScope ntlmAuthScope = new AuthScope(
               proxy.getHost(),
               proxy.getPort(),
               AuthScope.ANY_REALM,
               "NTLM"
            );
            credentialsProvider.setCredentials(ntlmAuthScope, ntCredentials);

         } else {
            Credentials proxyCredentials = new UsernamePasswordCredentials(proxy.getUser(), proxy.getPassword());

            // This scope names only the host and port, so the credentials apply to any realm and
            // scheme on that proxy.
            credentialsProvider.setCredentials(new AuthScope(proxy.getHost(), proxy.getPort()), proxyCredentials);
         }

      }

   }

   /**
    * Returns machine name for NTLM authentication scope. This is just a best-effort heuristic
    *
    * @return Machine name (best effort)
    */
   private String getWorkstationName() {

      // Uses the local host name and falls back to the "computername" environment variable; the
      // result is null when that variable is not set.
      String workstation;

      try {
         InetAddress localMachine = InetAddress.getLocalHost();
         workstation = localMachine.getHostName();

      } catch (UnknownHostException e) {
         workstation = System.getenv("computername");
      }

      return workstation;
   }

}
