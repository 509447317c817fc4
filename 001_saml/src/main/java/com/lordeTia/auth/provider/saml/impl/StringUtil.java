package com.lordeTia.auth.provider.saml.impl;

public class StringUtil {

   /**
    * Null-safe {@link String#startsWith(String)}: false when either argument is null.
    */
   public static boolean strStartsWith(String str, String prefix) {
      return str != null && prefix != null && str.startsWith(prefix);
   }
}
