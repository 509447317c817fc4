/*
 * Checks how the project's HttpClientBuilder.setProxy turns a Proxy setting into a proxy host on
 * an Apache client builder and into entries in a credentials provider. JUnit creates a new
 * instance for each test, so each test starts with an empty provider. Lookups use the Basic and
 * NTLM scopes for host "proxy" on port 3128.
 */
package com.lordeTia.auth.provider.saml.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lordeTia.auth.provider.saml.spi.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class HttpClientBuilderTest {

   private static final AuthScope BASIC = new AuthScope("proxy", 3128, AuthScope.ANY_REALM, "Basic");
   private static final AuthScope NTLM = new AuthScope("proxy", 3128, AuthScope.ANY_REALM, "NTLM");
   private final BasicCredentialsProvider credentials = new BasicCredentialsProvider();

   private HttpHost setProxy(Proxy proxy) {
      // var avoids naming Apache's builder type, whose simple name clashes with the class under
      // test.
      var client = HttpClients.custom();
      new HttpClientBuilder().setProxy(proxy, client, credentials);
      // Apache's builder has no getter for the proxy it holds, so the private field is read by
      // reflection.
      return (HttpHost) ReflectionTestUtils.getField(client, "proxy");
   }

   @Test
   void disabledAndAnonymousProxies() {
      assertNull(setProxy(null));
      assertNull(setProxy(Proxy.getDisabled()));
      assertEquals(new HttpHost("proxy", 3128), setProxy(Proxy.getAnonymousProxy("proxy", 3128)));
      // The ANY scope matches any stored entry, so null means that none of the three calls stored
      // credentials.
      assertNull(credentials.getCredentials(AuthScope.ANY));
   }

   @Test
   void basicProxyTakesTheWholeUserName() {
      setProxy(Proxy.getAuthenticatedProxy("proxy", 3128, null, "CORP\\joe", "pw"));
      assertEquals("CORP\\joe", credentials.getCredentials(BASIC).getUserPrincipal().getName());
      // When no scheme is given, the same password is also offered under the NTLM scope.
      assertEquals("pw", credentials.getCredentials(NTLM).getPassword());
   }

   @Test
   void ntlmProxySplitsDomainAndOffersOnlyNtlm() {
      // The scheme is given as "Ntlm" in mixed case. "CORP\\joe" is expected to split at the
      // backslash into a domain and a user.
      setProxy(Proxy.getAuthenticatedProxy("proxy", 3128, "Ntlm", "CORP\\joe", "pw"));
      NTCredentials ntlm = (NTCredentials) credentials.getCredentials(NTLM);
      assertEquals("joe", ntlm.getUserName());
      assertEquals("CORP", ntlm.getDomain());
      assertEquals("pw", ntlm.getPassword());
      assertNull(credentials.getCredentials(BASIC));
   }
}
