/*
 * Listens for screen-on and screen-off broadcasts through one receiver registered on the
 * application, and decides whether to open the full-screen locker. On screen-off it saves traffic
 * data through LockerDataSource. On screen-on it opens NewLockerActivity only when wifi or mobile
 * data is active and the remote firewall config allows it for the last show time, and then stores
 * the new show time. Both actions are skipped during an evening window shortly after a fake
 * full-screen display. init must be called to create the singleton, whose constructor registers
 * the receiver.
 */
package com.jb.networkspeed.function.fullscreenlocker.locker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.jb.networkspeed.SafeBroadcastReceiver;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.fullscreenlocker.NewLockerActivity;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.PreferenceManager;

import java.util.Calendar;

import unnamed.FirewallLockConfig;
import unnamed.Logger;
import unnamed.RemoteConfigManager;
import unnamed.SettingsStore;

public class LockerManager {
    private static LockerManager instance;
    private SafeBroadcastReceiver screenReceiver = new SafeBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            long currentTimeMillis = System.currentTimeMillis();
            PreferenceManager preferenceManager = PreferenceManager.getInstance(TheApplication.getAppContext());
            long lastShowFullScreenTime = preferenceManager.getLong("key_last_show_fake_full_screen_time", 0L);
            // Nothing happens between 18:00 and 19:59 if less than 7,200,000 ms (two hours) have
            // passed since the stored fake full-screen time. For example, at 18:30 with the last
            // display at 17:45 shouldShow is false, while at 20:05 it is true whatever was stored.
            boolean shouldShow = !(hourOfDay>=18 && hourOfDay<20 && currentTimeMillis-lastShowFullScreenTime<2*60*60*1000);
            if(shouldShow){
                // Any action other than SCREEN_OFF is treated as screen-on, since the filter
                // admits only these two actions.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Logger.log("LockerManager:onReceive", "[context, intent]:" + "关屏");
                    LockerDataSource.saveTraffic();
                } else {
                    Logger.log("LockerManager:onReceive", "[context, intent]:" + "亮屏");
                    boolean wifiConnected = LockerManager.this.isWifiConnected();
                    boolean mobileConnected = LockerManager.this.isMobileConnected();
                    if (!wifiConnected && !mobileConnected) {
                        Logger.log("LockerManager:onReceive", "[context, intent]:" + "无网络");
                    } else {
                        SettingsStore instance = SettingsStore.getInstance();
                        long lastShowTime = instance.getLong("key_locker_last_show", 0L);
                        FirewallLockConfig firewallConfig = RemoteConfigManager.getInstance().getFirewallConfig();
                        // The config decides from the connection kind and the stored last show
                        // time, which defaults to 0 when the key has never been written.
                        boolean shouldShow1 = firewallConfig.isEnabled() && firewallConfig.isIntervalElapsed(wifiConnected, lastShowTime);
                        if (shouldShow1) {
                            Logger.log("LockerManager:onReceive", "[context, intent]:" + "显示锁屏");
                            NewLockerActivity.start(TheApplication.getInstance());
                            // The time is stored only after the activity is started, so the next
                            // screen-on measures its interval from this show.
                            instance.putLong("key_locker_last_show", System.currentTimeMillis());
                        } else {
                            Logger.log("LockerManager:onReceive", "[context, intent]:" + "配置显示不展示");
                        }
                    }
                }
            }


        }
    };

    /**
     * The singleton is created lazily without synchronization; repeated calls reuse the first
     * instance, so the receiver is registered once.
     */
    public static void init() {
        if (instance == null) {
            instance = new LockerManager();
        }
    }

    private LockerManager() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        if (!screenReceiver.isRegistered()) {
            TheApplication.getInstance().registerReceiver(screenReceiver, intentFilter);
        }
    }

    private boolean isMobileConnected() {
        ConnectivityManager connectivityManager = AppManager.getInstance().getSystemServices().getConnectivityManager();
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when the active network is connected and is of the mobile type.
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    private boolean isWifiConnected() {
        boolean result = false;
        WifiManager wifiManager = AppManager.getInstance().getSystemServices().getWifiManager();
        ConnectivityManager connectivityManager = AppManager.getInstance().getSystemServices().getConnectivityManager();

        if (wifiManager != null && connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Requires wifi to be enabled and the active network to be of the wifi type.
            result = (wifiManager.isWifiEnabled() && networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        }
        return result;
    }

    @Override
    protected void finalize() throws Throwable {
        if (TheApplication.getInstance() != null && screenReceiver != null) {
            if (screenReceiver.isRegistered()) {
                TheApplication.getInstance().unregisterReceiver(screenReceiver);
            }
        }
        super.finalize();
    }
}
