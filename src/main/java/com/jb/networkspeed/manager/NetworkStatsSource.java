package com.jb.networkspeed.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Process;

/**
 * Where the real-time speed notification reads the device's traffic counters, the app's own
 * traffic (left out of the shown speed) and the network services, and registers its receiver.
 */
public class NetworkStatsSource {

    private final Context context;

    public NetworkStatsSource(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    /**
     * Bytes received by the device since boot; 0 where the counters are unsupported.
     */
    public long getTotalDownloadBytes() {
        return Math.max(0, TrafficStats.getTotalRxBytes());
    }

    public long getTotalUploadBytes() {
        return Math.max(0, TrafficStats.getTotalTxBytes());
    }

    /**
     * Bytes this app itself received, which the notification does not count as the user's speed.
     */
    public long getExcludedDownloadBytes() {
        return Math.max(0, TrafficStats.getUidRxBytes(Process.myUid()));
    }

    public long getExcludedUploadBytes() {
        return Math.max(0, TrafficStats.getUidTxBytes(Process.myUid()));
    }

    public WifiManager getWifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
