package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last DNS, ARP and SSL check results of each Wi-Fi network, by BSSID.
 */
public class WifiRecordStore {

    private static final String PREFS_NAME = "wifi_check_results";

    private final SharedPreferences prefs;

    public WifiRecordStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveCheckResults(String bssid, boolean dns, boolean arp, boolean ssl) {
        prefs.edit()
                .putBoolean(bssid + "_dns", dns)
                .putBoolean(bssid + "_arp", arp)
                .putBoolean(bssid + "_ssl", ssl)
                .apply();
    }
}
