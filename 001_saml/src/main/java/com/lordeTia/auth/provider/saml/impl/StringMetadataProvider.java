/*
 * Produces the identity provider's metadata XML as a string. Each run starts from the configured
 * value. When that value is marked as a URL, it is treated as an address instead: the XML is
 * fetched over HTTP with a new client built by HttpClientBuilder using the configured proxy, and
 * the client is closed afterwards. If the fetch fails with an IOException, the previously loaded
 * XML is kept. getXmlMetadata returns the result of the most recent run.
 */
package com.lordeTia.auth.provider.saml.impl;

import com.lordeTia.auth.provider.saml.spi.SamlProperties;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads metadata xml into String object
 */
public class StringMetadataProvider implements Runnable {

   private final Logger logger = LoggerFactory.getLogger(this.getClass());
   /**
    * The result of the last run, read by getXmlMetadata. It is null until run has been called.
    */
   private String xmlMetadata;
   private final SamlProperties samlProperties;

   public StringMetadataProvider(SamlProperties samlProperties) {
      this.samlProperties = samlProperties;
   }

   @Override
   public void run() {

      // For non-URL sources this configured value itself is the metadata.
      var newXmlMetadata = samlProperties.getIdentityProvider().getXmlMetadata();

      if (samlProperties.getIdentityProvider().isUrl()) {
         logger.info("SAML2: getting a fresh IdP metadata from: {}", samlProperties.getIdentityProvider().getXmlMetadata());

         // A new client is built for each run and closed in the finally block.
         CloseableHttpClient httpClient = new HttpClientBuilder().build(samlProperties.getProxy());

         HttpGet httpGet = new HttpGet(samlProperties.getIdentityProvider().getXmlMetadata());

         CloseableHttpResponse response = null;

         try {
            response = httpClient.execute(httpGet);
            // The whole body is read and decoded as UTF-8.
            newXmlMetadata = new String(response.getEntity().getContent().readAllBytes(), StandardCharsets.UTF_8);

            logger.info("SAML2: Got a fresh IdP metadata.");
            logger.trace("SAML2: Got a fresh IdP metadata: {}", newXmlMetadata);

         } catch (IOException e) {
            // Only IOException is caught here; other exceptions propagate to the caller of run().
            // The last metadata loaded stays in use.
            logger.warn("SSO metadata loader from URL: failed to load metadata.", e);
            newXmlMetadata = xmlMetadata;

         } finally {
            // Closes the response before the client. A failure in either close is only logged and
            // does not change the result.
            if (response != null) {
               try {
                  response.close();

               } catch (IOException e) {
                  logger.warn("SSO metadata loader from URL: failed to close response.", e);
               }
            }

            try {
               httpClient.close();

            } catch (IOException e) {
               logger.warn("SSO metadata loader from URL: failed to close HTTP client.", e);
            }
         }
      }

      // Overwritten on every run; getXmlMetadata() returns null until metadata has been loaded once.
      this.xmlMetadata = newXmlMetadata;
   }

   /**
    * Returns the XML metadata
    */
   public String getXmlMetadata() {

      return xmlMetadata;
   }
}
