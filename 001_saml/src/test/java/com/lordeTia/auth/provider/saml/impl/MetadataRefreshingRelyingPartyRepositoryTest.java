/*
 * Tests the repository that holds the single registration "idp", built from the configured IdP
 * metadata given either inline as XML or as a URL it downloads again and again. The helper
 * supplies that metadata through properties and through a converter that returns null for text
 * without '<'. The refresh test runs a local HTTP server whose answer changes over time. It checks
 * that an unchanged document keeps the same registration object, a changed one replaces it, and a
 * failed download keeps the last one.
 */
package com.lordeTia.auth.provider.saml.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordeTia.auth.provider.saml.TestMetadata;
import com.lordeTia.auth.provider.saml.spi.IdentityProvider;
import com.lordeTia.auth.provider.saml.spi.SamlProperties;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistration;

class MetadataRefreshingRelyingPartyRepositoryTest {

   private static MetadataRefreshingRelyingPartyRepository repository(String metadata) {
      // Only the IdP is overridden; everything else is left to the wrapped no-op properties.
      SamlProperties props = new DelegatingSamlProperties(new NoopSamlProperties()) {
         @Override
         public IdentityProvider getIdentityProvider() {
            return new IdentityProvider(metadata, 1);
         }
      };
      // Text without '<', such as "no registration", converts to null, which the repository must
      // turn into having no registration.
      return new MetadataRefreshingRelyingPartyRepository(props, xml -> xml.contains("<") ? TestMetadata.registration(xml) : null);
   }

   private static String idpOf(MetadataRefreshingRelyingPartyRepository repository) {
      return repository.findByRegistrationId("idp").getAssertingPartyMetadata().getEntityId();
   }

   @Test
   void registersXmlMetadata() {
      var repository = repository(TestMetadata.xml("https://idp.example/", TestMetadata.certificate("idp")));
      assertEquals("https://idp.example/", idpOf(repository));
      assertSame(repository.findByRegistrationId("idp"), repository.iterator().next());
      assertNull(repository.findByRegistrationId("other"));

      var empty = repository("no registration");
      // A null id must not fail; it simply finds nothing.
      assertNull(empty.findByRegistrationId(null));
      assertFalse(empty.iterator().hasNext());
   }

   @Test
   void refreshesMetadataFromUrl() throws Exception {
      AtomicInteger requests = new AtomicInteger();
      // A one-element array acts as a mutable holder that the handler lambda reads on each
      // request.
      String[] served = { TestMetadata.xml("https://idp1.example/", TestMetadata.certificate("idp")) };
      // Port 0 asks for any free port, which is read back below to build the URL.
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/metadata", exchange -> {
         requests.incrementAndGet();
         if (served[0] == null) {
            // closed without an answer: the client fails with an I/O error
            exchange.close();
            return;
         }
         byte[] body = served[0].getBytes();
         exchange.sendResponseHeaders(200, body.length);
         exchange.getResponseBody().write(body);
         exchange.close();
      });
      server.start();
      var repository = repository("http://127.0.0.1:" + server.getAddress().getPort() + "/metadata");
      try {
         RelyingPartyRegistration first = repository.findByRegistrationId("idp");
         assertEquals("https://idp1.example/", idpOf(repository));

         // Unchanged metadata keeps the registration.
         waitFor(() -> requests.get() >= 3);
         // Three requests give time for repeated downloads of the same document before the
         // identity check.
         assertSame(first, repository.findByRegistrationId("idp"));

         served[0] = TestMetadata.xml("https://idp2.example/", TestMetadata.certificate("idp"));
         waitFor(() -> "https://idp2.example/".equals(idpOf(repository)));

         // A failed download keeps the last metadata.
         served[0] = null;
         int before = requests.get();
         // Wait for three further requests, all failing, before checking the entity ID.
         waitFor(() -> requests.get() >= before + 3);
         assertEquals("https://idp2.example/", idpOf(repository));
      } finally {
         // This runs even when an assertion fails, so the repository's timer and the server are
         // always shut down.
         repository.cleanupTimer();
         server.stop(0);
      }
   }

   private static void waitFor(BooleanSupplier condition) throws InterruptedException {
      // Polls every 100 ms up to 100 times, about ten seconds, then asserts once more so that a
      // condition never met fails the test.
      for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
         Thread.sleep(100);
      }
      assertTrue(condition.getAsBoolean());
   }
}
