/*
 * Keeps the relying-party registration built from the identity provider's metadata and serves
 * lookups from it. refresh asks a StringMetadataProvider for the metadata XML and rebuilds the
 * registration through the supplied function only when the XML differs from the last XML used. The
 * first refresh runs inside the constructor. A Timer then repeats it at the configured interval,
 * but only for URL metadata. The registration list is swapped as a whole between the timer thread
 * and callers, and cleanupTimer stops the timer when the bean is destroyed.
 */
package com.lordeTia.auth.provider.saml.impl;

import com.lordeTia.auth.provider.saml.spi.SamlProperties;

import jakarta.annotation.PreDestroy;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistration;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrationRepository;

/**
 * Maintains newest metadata of the SSO provider by watching the metadata source for changes
 * and reloading its 'in-memory' configuration.
 */
public class MetadataRefreshingRelyingPartyRepository implements RelyingPartyRegistrationRepository, Iterable<RelyingPartyRegistration> {

   private final Logger logger = LoggerFactory.getLogger(this.getClass());
   private final Function<String, RelyingPartyRegistration> registrationSupplier;
   private final SamlProperties samlProperties;
   private final StringMetadataProvider metadataProvider;
   /**
    * Replaced as a whole, never modified in place, and holds zero or one registration. volatile
    * makes a swap done on the timer thread visible to request threads.
    */
   private volatile List<RelyingPartyRegistration> relyingPartyRegistrations;
   /**
    * The last XML used to build a registration. It is null until the first refresh, which forces
    * that first build.
    */
   private String xmlMetadata = null;
   private final Timer timer;

   public MetadataRefreshingRelyingPartyRepository(SamlProperties samlProperties,
                                            Function<String, RelyingPartyRegistration> registrationSupplier) {
      this.registrationSupplier = registrationSupplier;
      this.samlProperties = samlProperties;
      this.metadataProvider = new StringMetadataProvider(samlProperties);

      // Runs synchronously so that the list is set before any lookup and before the timer starts.
      // An exception from the supplier fails construction.
      refresh();

      timer = initTimer();
   }

   @Override
   public Iterator<RelyingPartyRegistration> iterator() {
      return this.relyingPartyRegistrations.iterator();
   }

   @Override
   public RelyingPartyRegistration findByRegistrationId(String registrationId) {
      // Only the first registration can match. For example, if it has ID "x", then "x" returns it
      // and "y" returns null. An empty list always gives null.
      return this.relyingPartyRegistrations.size() > 0
         && Objects.equals(registrationId, getNullSafeRegistrationId()) ? this.relyingPartyRegistrations.get(0) : null;
   }

   private String getNullSafeRegistrationId() {
      return this.relyingPartyRegistrations.size() > 0
         ? getNullSafeRegistrationId(this.relyingPartyRegistrations.get(0)) : null;
   }

   private String getNullSafeRegistrationId(RelyingPartyRegistration registration) {
      return registration != null ? registration.getRegistrationId() : null;
   }

   /**
    * Refresh the loaded XML metadata
    */
   private void refresh() {

      metadataProvider.run();

      String newXmlMetadata = metadataProvider.getXmlMetadata();

      boolean metadataUnchanged = Objects.equals(xmlMetadata, newXmlMetadata);

      // On the first run xmlMetadata is null, so the registration is always built. After that it
      // is rebuilt only when the text differs.
      if (xmlMetadata != null && metadataUnchanged) {
         logger.info("SAML2: Metadata did not change.");

      } else {
         RelyingPartyRegistration newRelyingPartyRegistration = this.registrationSupplier.apply(metadataProvider.getXmlMetadata());

         logger.info("SAML2: Started using new SSO metadata.");

         this.xmlMetadata = newXmlMetadata;
         // A null result from the supplier becomes an empty list, so lookups return null and
         // iteration yields nothing.
         this.relyingPartyRegistrations = newRelyingPartyRegistration != null ? List.of(newRelyingPartyRegistration) : List.of();
      }
   }

   /**
    * Initialize timer for refresh if it is a remote file
    */
   private Timer initTimer() {

      // Metadata not marked as a URL is loaded once by the constructor and never reloaded.
      if (!samlProperties.getIdentityProvider().isUrl()) {
         return null;
      }

      // The first refresh runs one interval from now and then repeats every interval. For example,
      // an interval of 60000 ms means one refresh a minute.
      Date firstExecution = new Date(new Date().getTime() + samlProperties.getIdentityProvider().getRefreshIntervalInMillis());
      Timer timer = new Timer("SSO-Metadata-Refresh");

      timer.schedule(new TimerTask() {

         @Override
         public void run() {
            refresh();
         }

      }, firstExecution, samlProperties.getIdentityProvider().getRefreshIntervalInMillis());

      return timer;
   }

   /**
    * Cancel scheduled job to download the metadata
    */
   @PreDestroy
   public void cleanupTimer() {
      // Called by the container on destroy. Any failure is logged rather than thrown, so shutdown
      // continues.
      try {
         if (timer != null) {
            timer.cancel();
            timer.purge();
         }

      } catch (Exception e) {
         logger.warn("Failed to cancel SSO Metadata refresh task.", e);
      }
   }
}
