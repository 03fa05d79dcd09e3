// Stand-in for the charge-locker plug-in's API (the locker itself is outside). It keeps what it
// is handed: whether initAPI ran, and the user's locker switch per product type and key in the
// "charge_locker" preferences the app already uses for this plug-in.
package com.evrotia.commerce.dyload.pl.chargelocker;

import android.content.Context;
import android.content.SharedPreferences;

public class ChargeLockerAPI {

    private static final String PREFS = "charge_locker";

    private static volatile boolean initialized;
    private static volatile boolean showLog;

    public static void applicationOnCreate(Context context) {
    }

    public static void setShowLog(Context context, boolean show) {
        showLog = show;
    }

    /** Records that the API was set up; the values describe the product to an outside server. */
    public static void initAPI(Context context, CLProductType type, String appName, long buyTime,
            int installType, String customerId, String productId, String channel, String dataChannel) {
        initialized = true;
    }

    /** The switch shows once the API was set up in this process. */
    public static boolean canShowUserLockerSwitch(Context context) {
        return initialized;
    }

    public static boolean getLockerSwitch(Context context, CLProductType type, String key) {
        return prefs(context).getBoolean(switchKey(type, key), false);
    }

    public static void setLockerSwitch(Context context, CLProductType type, String key, boolean on) {
        prefs(context).edit().putBoolean(switchKey(type, key), on).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String switchKey(CLProductType type, String key) {
        return "locker_switch_" + (type == null ? "" : type.getValue()) + "_" + key;
    }
}
