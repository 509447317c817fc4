/*
 * Pulls string values out of SAML attribute maps. findValuesOf keeps the values of the requested
 * attribute names, and findAttributeNames lists every attribute name present.
 */
package com.lordeTia.auth.provider.saml.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.opensaml.core.xml.schema.XSAny;
import org.opensaml.core.xml.schema.XSString;
import org.springframework.stereotype.Component;

/**
 * Filters SAML Attributes
 */
@Component
public class SamlAttributesFilter {

   /**
    * Walks the map in its iteration order, and each list in its own order, keeping duplicates.
    * XSString yields getValue, XSAny yields getTextContent, and any other object yields toString;
    * null results are skipped. For example, {"role": [XSString "admin", null], "mail": ["a"]} with
    * names {"role"} gives ["admin"]. A null map throws NullPointerException.
    */
   public ImmutableList<String> findValuesOf(Map<String, List<Object>> attributes, Set<String> attributeNames) {
      var listBuilder = ImmutableList.<String>builder();

      for (Map.Entry<String, List<Object>> e : attributes.entrySet()) {
         String name = e.getKey();
         List<Object> values = e.getValue();
         if (attributeNames.contains(name)) {
            if (values.size() >= 1) {
               for (Object value : values) {
                  // XML string representation of the attribute value
                  if (value instanceof XSString) {
                     String extractedValue = ((XSString) value).getValue();
                     if (extractedValue != null) {
                        listBuilder.add(extractedValue);
                     }
                     // Arbitrary XML content representation of the attribute value
                  } else if (value instanceof XSAny) {
                     String extractedValue = ((XSAny) value).getTextContent();
                     if (extractedValue != null) {
                        listBuilder.add(extractedValue);
                     }
                  } else {
                     if (value != null) {
                        listBuilder.add(value.toString());
                     }
                  }
               }
            }
         }
      }

      return listBuilder.build();
   }

   /**
    * A null map gives an empty set. Otherwise the current keys are copied into an immutable set.
    */
   public ImmutableSet<String> findAttributeNames(Map<String, List<Object>> attributes) {
      if (attributes == null) {
         return ImmutableSet.of();
      }

      return ImmutableSet.copyOf(attributes.keySet());
   }
}
