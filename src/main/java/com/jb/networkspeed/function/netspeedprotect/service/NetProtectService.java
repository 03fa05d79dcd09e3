/*
 * Runs as a started Android service that passes connectivity changes to a network-state listener
 * built around a NetProtectPolicy. It also announces protection on or off through a
 * "com.jb.networkspeed.speedprotection" broadcast. onCreate registers the connectivity receiver
 * and starts the listener, and each CONNECTIVITY_ACTION broadcast hands the current active
 * NetworkInfo to that listener. onDestroy broadcasts the off flag, unregisters the receiver and
 * stops the listener.
 */
package com.jb.networkspeed.function.netspeedprotect.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.jb.networkspeed.TheApplication;

import unnamed.NetProtectPolicy;
import unnamed.NetStateHandler;
import unnamed.NetStateMonitor2;

public class NetProtectService extends Service {

    private final String logTag = "NetProtectService";
    private NetStateMonitor2.NetStateListener netStateListener; // 网络状态监听策略

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered without a handler, so onReceive runs on the main thread and
        // cannot fire before this method has assigned netStateListener.
        registerConnectivityReceiver();

        // 注册网络状态监听策略
        netStateListener = new NetStateHandler(new NetProtectPolicy());
        if (netStateListener != null) {
            netStateListener.start();
        }
    }

    /**
     * 注册网络状态变化监听器
     */
    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    //网络状态变化事件
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connMgr = (ConnectivityManager) TheApplication.getAppContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // This is null when no network is active, and the null is passed on unchanged, so
                // the listener also receives null.
                NetworkInfo info = connMgr.getActiveNetworkInfo();

                // 通知网络状态监听策略
                netStateListener.onNetworkChanged(info);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //广播速度保护已开启
        final Intent intent2 = new Intent("com.jb.networkspeed.speedprotection");
        // Sent on every start request, so repeated startService calls repeat the true broadcast
        // while the service stays created.
        intent2.putExtra("speedProtect",true);
        sendBroadcast(intent2);
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //广播速度保护已关闭
        Intent intent2 = new Intent("com.jb.networkspeed.speedprotection");
        intent2.putExtra("speedProtect",false);
        sendBroadcast(intent2);
        try {
            // unregisterReceiver throws if the receiver is not registered; the catch lets
            // onDestroy still go on to stop the listener.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(netStateListener != null) {
            netStateListener.stop();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
