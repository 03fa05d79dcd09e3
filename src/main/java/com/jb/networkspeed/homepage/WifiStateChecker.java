package com.jb.networkspeed.homepage;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jb.networkspeed.manager.AppManager;

import unnamed.WifiRecord;

/**
 * Answers the Wi-Fi page's questions about the current connection: is Wi-Fi the active network,
 * its connection info, and the stored check record of a BSSID.
 */
public class WifiStateChecker {

    /**
     * True when Wi-Fi is on and is the active, connected network.
     */
    public boolean isWifiConnected() {
        WifiManager wifiManager = AppManager.getInstance().getHub().getWifiManager();
        ConnectivityManager cm = AppManager.getInstance().getHub().getConnectivityManager();
        if (wifiManager == null || cm == null) {
            return false;
        }
        NetworkInfo active = cm.getActiveNetworkInfo();
        return wifiManager.isWifiEnabled() && active != null && active.isConnected()
                && active.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public WifiInfo getConnectionInfo() {
        return AppManager.getInstance().getHub().getWifiManager().getConnectionInfo();
    }

    public WifiRecord findRecord(String bssid) {
        return AppManager.getInstance().getWifiStore().findWifiResult(bssid);
    }
}
