/*
 * Reads network state from the system services for a given Context, with variants that use the
 * application context. Each answer comes fresh from the active NetworkInfo or WifiManager. A null
 * service or a null active network gives false. getNetworkTypeName groups mobile subtypes by
 * generation, and NetUtil adds "WIFI" and "NONE" on top of it.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.jb.networkspeed.TheApplication;

/**
 * The device's network state: the active network, Wi-Fi and mobile generation.
 */
public class NetworkUtil {

    /**
     * Uses the application context, so it can be called where no Context is at hand.
     */
    public static NetworkInfo getActiveNetworkInfo() {
        return getActiveNetworkInfo(TheApplication.getAppContext());
    }

    static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null system service is treated as no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // An active network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        return isWifiConnected(TheApplication.getAppContext());
    }

    static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // True only when the active, connected network is Wi-Fi, not merely when Wi-Fi is switched
        // on.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiEnabled(Context context) {
        // Looked up through the application context, so the service is not tied to an activity.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    /**
     * The generation of a mobile network subtype (TelephonyManager.NETWORK_TYPE_*): "2G", "3G",
     * "4G", or "Mobile" when unknown.
     */
    public static String getNetworkTypeName(int subtype) {
        // Groups TelephonyManager subtypes by generation; for example NETWORK_TYPE_HSPA gives "3G"
        // and NETWORK_TYPE_LTE gives "4G".
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted with LTE as "4G".
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            default:
                // Any subtype not listed, such as NETWORK_TYPE_UNKNOWN or NETWORK_TYPE_NR, gives
                // "Mobile".
                return "Mobile";
        }
    }

    /**
     * Same mapping as getNetworkTypeName under a shorter name.
     */
    public static String typeName(int subtype) {
        return getNetworkTypeName(subtype);
    }
}
