package com.tortetix.http;

import android.util.Log;

/**
 * Log output of the services client, under the tag "ServicesLog" unless another is given.
 * Debug lines are written only while {@link #isEnable()} holds.
 */
public class ServicesLog {

  private static final String TAG = "ServicesLog";

  /**
   * True when debug logging is on for the "ServicesLog" tag
   * ({@code adb shell setprop log.tag.ServicesLog DEBUG}).
   */
  public static boolean isEnable() {
    return Log.isLoggable(TAG, Log.DEBUG);
  }

  public static void d(String msg) {
    d(TAG, msg);
  }

  public static void d(String tag, String msg) {
    if (isEnable()) {
      Log.d(tag, msg);
    }
  }

  /**
   * Errors are always written.
   */
  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }
}
