/*
 * Keeps one shared instance whose isWifiAvailable asks the system ConnectivityManager, reached
 * through the application context, for the Wi-Fi network's info and reports whether that network
 * is connected.
 */
package com.jb.networkspeed.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jb.networkspeed.TheApplication;

/**
 * Answers whether the device is connected through Wi-Fi right now.
 */
public class ConnectionManager {

    private static ConnectionManager sInstance;

    /**
     * Created lazily under the class lock, so concurrent first calls all get the same instance.
     */
    public static synchronized ConnectionManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectionManager();
        }
        return sInstance;
    }

    /**
     * True while the Wi-Fi network is connected.
     */
    public boolean isWifiAvailable() {
        ConnectivityManager cm = (ConnectivityManager) TheApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or missing Wi-Fi info yields false rather than an
        // exception.
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }
}
