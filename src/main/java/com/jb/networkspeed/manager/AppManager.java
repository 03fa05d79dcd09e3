package com.jb.networkspeed.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Hub of the app's shared objects, set up once by {@link #init}: the Android system services
 * (one {@link SystemServices}, reached under the several names callers use) and the app's stores.
 */
public class AppManager {

    private static AppManager instance;

    private final Context context;
    private final SystemServices services;

    private AppManager(Context context) {
        this.context = context.getApplicationContext();
        this.services = new SystemServices(this.context);
    }

    public static synchronized void init(Context context) {
        instance = new AppManager(context);
    }

    public static AppManager getInstance() {
        return instance;
    }

    public static SystemServices getHub() {
        return instance.services;
    }

    public static SystemServices getManagerHub() {
        return instance.services;
    }

    public static SystemServices hub() {
        return instance.services;
    }

    public SystemServices getSystemServices() {
        return services;
    }

    public SystemServices getNetworkManager() {
        return services;
    }

    public SystemServices getWifiHelper() {
        return services;
    }

    private unnamed.CacheEntryStore cacheStore;
    private NetworkStatsSource networkStatsSource;

    /** The last speed per network (home page reads, speed test saves: one store). */
    public synchronized unnamed.CacheEntryStore getCacheStore() {
        if (cacheStore == null) {
            cacheStore = new unnamed.CacheEntryStore(context);
        }
        return cacheStore;
    }

    public unnamed.CacheEntryStore getCacheManager() {
        return getCacheStore();
    }

    private unnamed.WifiScanStore wifiStore;

    /** The per-network Wi-Fi check results (table wifi_scan_result). */
    public synchronized unnamed.WifiScanStore getWifiStore() {
        if (wifiStore == null) {
            wifiStore = new unnamed.WifiScanStore(context);
        }
        return wifiStore;
    }

    private unnamed.AppRecordManager appRecordManager;

    /** The apps the firewall blocked (table vpn_block_record). */
    public synchronized unnamed.AppRecordManager getAppRecordManager() {
        if (appRecordManager == null) {
            appRecordManager = new unnamed.AppRecordManager(context);
        }
        return appRecordManager;
    }

    public synchronized NetworkStatsSource getNetworkStatsSource() {
        if (networkStatsSource == null) {
            networkStatsSource = new NetworkStatsSource(context);
        }
        return networkStatsSource;
    }

    /**
     * The system services of the app's context, under the names its callers use. Stores the
     * areas reach through this hub (getHub().getRecordStore(), ...) are added by those areas.
     */
    public static class SystemServices {

        private final Context context;

        SystemServices(Context context) {
            this.context = context;
        }

        public WifiManager getWifiManager() {
            return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }

        public ConnectivityManager getConnectivityManager() {
            return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        public TelephonyManager getTelephonyManager() {
            return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        public WifiManager wifiManager() {
            return getWifiManager();
        }

        public ConnectivityManager connectivityManager() {
            return getConnectivityManager();
        }

        public SystemServices services() {
            return this;
        }

        public SystemServices getWifiModule() {
            return this;
        }

        public SystemServices getWifiComponent() {
            return this;
        }

        public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            context.registerReceiver(receiver, filter);
        }

        public void unregisterReceiver(BroadcastReceiver receiver) {
            context.unregisterReceiver(receiver);
        }

        private unnamed.TrafficRecordStore recordStore;

        /** The per-app daily traffic (table network_traffic_detail), one store per process. */
        public synchronized unnamed.TrafficRecordStore getRecordStore() {
            if (recordStore == null) {
                recordStore = new unnamed.TrafficRecordStore(context);
            }
            return recordStore;
        }
    }
}
