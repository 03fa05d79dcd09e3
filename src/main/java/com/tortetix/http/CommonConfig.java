/*
 * Loads the app's key pair and configuration host from res/raw/config.json once, in a static
 * initializer, and serves them from a three-slot array. The initializer reads Config.sContext, so
 * Config.init stores the context first and then calls the getters, which triggers loading. Any
 * failure becomes an IllegalArgumentException thrown during class initialization.
 */
package com.tortetix.http;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonConfig {

  private static final String APP_PUBLIC_KEY = "gomo_app_public_key";
  private static final String APP_SECRET_KEY = "gomo_app_secret";
  // Base URL of the configuration server; blank means ConfigurationApi's own host.
  private static final String CONF_HOST_KEY = "conf_api_host";

  /**
   * Slot 0 holds the public key, slot 1 the secret and slot 2 the host. A key missing from the
   * JSON leaves "" in its slot, because optString returns an empty string.
   */
  private static String[] sCommonConfig;

  static {
    sCommonConfig = new String[3];
    initConfig();
  }

  public static String getAppPublicKeyKey() {
    return sCommonConfig[0];
  }

  public static String getAppSecretKey() {
    return sCommonConfig[1];
  }

  public static String getConfHost() {
    return sCommonConfig[2];
  }

  private static void initConfig() {
    Context context = Config.sContext;
    if (context == null) {
      throw new IllegalArgumentException("the context have not init");
    }

    try {
      // getIdentifier returns 0 when no raw resource named config exists, and openRawResource(0)
      // then throws the Resources.NotFoundException caught below.
      int rawId =
          context.getResources().getIdentifier("config", "raw", context.getPackageName());
      InputStream is = context.getResources().openRawResource(rawId);
      String config = getString(is);

      JSONObject object = new JSONObject(config);
      sCommonConfig[0] = object.optString(APP_PUBLIC_KEY);
      sCommonConfig[1] = object.optString(APP_SECRET_KEY);
      sCommonConfig[2] = object.optString(CONF_HOST_KEY);
    } catch (Resources.NotFoundException e) {
      throw new IllegalArgumentException("Need to add config.json in res/raw");
    } catch (JSONException e) {
      throw new IllegalArgumentException(e.getMessage() + " check your res/raw/config.json ");
    }
  }

  /**
   * Reads the whole stream in 1024-byte chunks and decodes it with the platform default charset.
   * An IOException yields "", which makes the JSONObject constructor in initConfig fail with a
   * JSONException.
   */
  private static String getString(InputStream is) {
    String result = null;

    byte[] buffer = new byte[1024];

    ByteArrayOutputStream baos = null;

    try {
      int len = -1;
      baos = new ByteArrayOutputStream();
      while ((len = is.read(buffer)) != -1) {

        baos.write(buffer, 0, len);
      }
      baos.flush();

      result = baos.toString();
    } catch (IOException e) {
      result = "";
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
        }
      }

      if (baos != null) {
        try {
          baos.close();
        } catch (IOException e) {
        }
      }
    }

    return result;
  }
}
