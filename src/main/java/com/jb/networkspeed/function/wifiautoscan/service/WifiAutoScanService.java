/*
 * Background service that watches screen, unlock and network broadcasts and forwards them to an
 * automatic Wi-Fi scan presenter. onCreate registers one receiver for five actions. It then builds
 * the float view and the AutoScanPresenter and points the view's listener back at the presenter,
 * so broadcasts go from the receiver into scanManager and on to the view. onDestroy unregisters
 * the receiver and stops scanning, and since binding is refused the service runs only when
 * started.
 */
package com.jb.networkspeed.function.wifiautoscan.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.AppManager;

import unnamed.AutoScanPresenter;
import unnamed.Logger;
import unnamed.WifiAutoScanFloatView;
import unnamed.AutoScanContract;
import unnamed.WifiScanHelper;

public class WifiAutoScanService extends Service {
    private final String logTag = "WifiAutoScanService";
    /**
     * 锁屏相关的广播接收
     */
    private BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d(logTag, action);
            // Screen on and off become onScreenStateChanged(true/false). Unlocking (USER_PRESENT) asks
            // for an update instead.
            if (action.equals("android.intent.action.SCREEN_ON")) {
                scanManager.onScreenStateChanged(true);
                Logger.d(logTag, "亮屏");
            } else if (action.equals("android.intent.action.SCREEN_OFF")) {
                scanManager.onScreenStateChanged(false);
                Logger.d(logTag, "锁屏");
            } else if (action.equals("android.intent.action.USER_PRESENT")) {
                scanManager.onUserPresent();
                Logger.d(logTag, "解锁");
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A connectivity change counts only when an active network exists, is connected
                // and is Wi-Fi; mobile or disconnected states are ignored here, because Wi-Fi loss
                // is handled by the NETWORK_STATE_CHANGED branch below.
                ConnectivityManager cm =
                        (ConnectivityManager) TheApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    int netType = info.getType();
                    if (info.isConnected()) {
                        switch (netType) {
                            case ConnectivityManager.TYPE_WIFI:
                                Logger.d(logTag, "Wifi已经连接上");
                                reportWifiConnected();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
               NetworkInfo.State state =  ((NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)).getState();
                Logger.d(logTag, "action reciver state >> " + state);

                // Only DISCONNECTED is forwarded; connecting, connected and every other state is
                // logged and dropped.
                if(state == NetworkInfo.State.DISCONNECTED){
                    scanManager.onWifiDisconnected();
                }

            }
            Logger.d("WiFi自动检测", action);
        }
    };

    private WifiAutoScanFloatView wifiHelper;
    private AutoScanContract.AutoScanListener scanManager;

    /**
     * Reads the current connection info from the system WifiManager and hands it to the presenter;
     * it is reached only after the connectivity branch has confirmed a connected Wi-Fi network.
     */
    private void reportWifiConnected() {
        WifiInfo wifiinfo = AppManager.getInstance().getSystemServices().getWifiManager().getConnectionInfo();
        scanManager.onWifiConnected(wifiinfo);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerStateReceiver();
        wifiHelper = new WifiAutoScanFloatView();
        // The presenter gets the view and the scan helper, then the view gets the presenter as its
        // listener, so actions on the float view reach the same object that handles broadcasts.
        scanManager = new AutoScanPresenter(wifiHelper, new WifiScanHelper());
        wifiHelper.setListener(scanManager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterStateReceiver();
        // The receiver is removed first, so no broadcast reaches the presenter after stopScan.
        if (scanManager != null)  scanManager.stopScan();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service that clients cannot bind to.
        return null;
    }

    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mStateReceiver, filter);
    }

    private void unregisterStateReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. That
        // case is swallowed so an early or repeated teardown does not crash, while any other
        // IllegalArgumentException still propagates.
        try {
            unregisterReceiver(mStateReceiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage() != null && e.getMessage()
                    .contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }
}
