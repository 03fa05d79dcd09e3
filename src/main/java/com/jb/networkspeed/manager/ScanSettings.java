package com.jb.networkspeed.manager;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jb.networkspeed.TheApplication;

import java.util.List;

/**
 * Reads the current Wi-Fi network's state for the security checks: whether it is connected, and
 * its encryption level from the scan result of the connected BSSID.
 */
public class ScanSettings {

    /** No encryption: the network is open. */
    public static final int LEVEL_OPEN = 1;
    public static final int LEVEL_WEP = 2;
    /** WPA/WPA2/WPA3 personal (pre-shared key). */
    public static final int LEVEL_PSK = 3;
    /** WPA enterprise (802.1X). */
    public static final int LEVEL_EAP = 4;
    /** The connected network was not found among the scan results. */
    public static final int LEVEL_UNKNOWN = 8;

    private static ScanSettings sInstance;

    public static synchronized ScanSettings getInstance() {
        if (sInstance == null) {
            sInstance = new ScanSettings();
        }
        return sInstance;
    }

    /**
     * The connection check: true while the Wi-Fi network is connected.
     */
    public boolean isScanEnabled() {
        return ConnectionManager.getInstance().isWifiAvailable();
    }

    /**
     * The encryption level of the connected network: 1 open, 2 WEP, 3 PSK, 4 EAP, 8 unknown.
     */
    public int getScanType() {
        WifiManager wifiManager = (WifiManager) TheApplication.getAppContext()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return LEVEL_UNKNOWN;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        List<ScanResult> results = wifiManager.getScanResults();
        if (info == null || info.getBSSID() == null || results == null) {
            return LEVEL_UNKNOWN;
        }
        for (ScanResult result : results) {
            if (info.getBSSID().equalsIgnoreCase(result.BSSID)) {
                return levelOf(result.capabilities);
            }
        }
        return LEVEL_UNKNOWN;
    }

    /**
     * Maps a scan result's capabilities, e.g. "[WPA2-PSK-CCMP][ESS]", to an encryption level.
     */
    static int levelOf(String capabilities) {
        String caps = capabilities == null ? "" : capabilities.toUpperCase();
        if (caps.contains("EAP")) {
            return LEVEL_EAP;
        }
        if (caps.contains("PSK") || caps.contains("SAE")) {
            return LEVEL_PSK;
        }
        if (caps.contains("WEP")) {
            return LEVEL_WEP;
        }
        return LEVEL_OPEN;
    }
}
