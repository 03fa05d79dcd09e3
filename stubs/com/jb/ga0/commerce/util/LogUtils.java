// Stand-in for the commerce SDK's LogUtils (com.jb.ga0.commerce.util): the log calls the app
// makes, written to android.util.Log.
package com.jb.ga0.commerce.util;

import android.util.Log;

public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
