package com.tortetix.http.security;

/**
 * Base64 for request parameters and signatures.
 */
public class Base64 {

  /**
   * The URL-safe alphabet ('-' and '_' for '+' and '/'), without '=' padding or line breaks, so
   * the result can go into a query string or header as it is.
   */
  public static String encodeBase64URLSafeString(byte[] binaryData) {
    return android.util.Base64.encodeToString(binaryData,
        android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING
            | android.util.Base64.NO_WRAP);
  }
}
