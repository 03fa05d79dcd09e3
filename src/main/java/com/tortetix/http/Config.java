/*
 * Holds process-wide settings: init keeps the application context and copies the three config.json
 * values that CommonConfig loads into public static fields.
 */
package com.tortetix.http;

import android.content.Context;
import android.support.annotation.NonNull;

public class Config {

  public static String sAppPublicKey;
  public static String sAppSecret;
  /** config.json's conf_api_host: where ConfigurationApi asks, when not blank. */
  public static String sConfHost;

  public static Context sContext;

  public static void init(@NonNull Context context) {
    // Only the first call does any work, and the fields stay null until it runs.
    if (sContext == null) {
      sContext = context.getApplicationContext();

      sAppSecret = CommonConfig.getAppSecretKey();
      sAppPublicKey = CommonConfig.getAppPublicKeyKey();
      sConfHost = CommonConfig.getConfHost();
    }
  }

  public static final String USER_AGENT = "User-Agent";
  public static final String USER_SIGN = "X-Auth-Token";
}
