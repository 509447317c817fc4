/*
 * Reads a map entry as text, returning the default when the map is null, the key is missing, or
 * the value is null.
 */
package com.lordeTia.auth.provider.saml.impl;

import java.util.Map;

public class MapUtils {

   public static <T,U> String getString(Map<T, U> map, T key, String defaultValue) {

      if (map != null && map.containsKey(key)) {
         var value = map.get(key);

         if (value != null) {
            return value.toString();
         }
      }


      return defaultValue;
   }
}
