package com.tortetix.http.security;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests for the X-Auth-Token header: HMAC-SHA256 with the app secret over
 * {@code METHOD\npath\nquery\ncontent}, in URL-safe Base64.
 */
public class Signature {

  private static final String ALGORITHM = "HmacSHA256";
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  /**
   * Signature of a GET request; {@code param} is the query as {@code k1=v1&k2=v2}.
   */
  public static String getSign(String path, String secret, String param, String content) {
    return sign("GET", path, secret, param, content);
  }

  /**
   * Signature of a POST request; {@code content} is the body sent.
   */
  public static String postSign(String path, String secret, String param, String content) {
    return sign("POST", path, secret, param, content);
  }

  /**
   * Null parts count as "". An empty or null secret is allowed (config.json may leave it
   * blank): HMAC pads a short key with zero bytes, so the one-zero-byte key used for it gives
   * the same result as an empty key, which SecretKeySpec itself refuses.
   */
  private static String sign(String method, String path, String secret, String param,
      String content) {
    String text = method + "\n" + nonNull(path) + "\n" + nonNull(param) + "\n" + nonNull(content);
    byte[] key = nonNull(secret).getBytes(UTF_8);
    if (key.length == 0) {
      key = new byte[1];
    }
    try {
      Mac mac = Mac.getInstance(ALGORITHM);
      mac.init(new SecretKeySpec(key, ALGORITHM));
      return Base64.encodeBase64URLSafeString(mac.doFinal(text.getBytes(UTF_8)));
    } catch (GeneralSecurityException e) {
      // Every Java and Android runtime provides HmacSHA256.
      throw new IllegalStateException(e);
    }
  }

  private static String nonNull(String s) {
    return s == null ? "" : s;
  }
}
