/*
 * Runs as a started, unbound service that owns one NetworkSpeedNotifier for its lifetime, created
 * in onCreate and stopped and released in onDestroy. Callers build the start intent with
 * createIntent, and onStartCommand turns its integer command into a start, a stop of current work,
 * or a boost-result mark on the notifier.
 */
package com.jb.networkspeed.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import unnamed.NetworkSpeedNotifier;
import unnamed.Logger;

public class RealTimeNetworkSpeedService extends Service {

    private static final String EXTRA_KEY_COMMAND = "extra_key_command";
    public static final String EXTRA_KEY_CUSTOM_EXTRA = "extra_key_custom_extra";

    public static final int COMMAND_ON_HOME = 1;
    public static final int COMMAND_ON_CANCEL_NOTIFICATION = 2;
    public static final int COMMAND_ON_BOOST_RESULT_PAGE = 3;

    private static final String TAG = "RealTimeNetworkSpeedService";
    private NetworkSpeedNotifier speedMonitor;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(TAG, "RealTimeNetworkSpeedService.onCreate");
        speedMonitor = new NetworkSpeedNotifier(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG, "RealTimeNetworkSpeedService.onDestroy");
        if (speedMonitor != null) {
            speedMonitor.stop();
            speedMonitor = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a kill, START_STICKY lets the system restart the service with a null intent, so
        // that case does nothing.
        if (intent != null) {
            // A missing command reads as 0, which matches no case and is ignored.
            int command = intent.getIntExtra(EXTRA_KEY_COMMAND, 0);
            switch (command) {
                case COMMAND_ON_HOME:
                    boolean speedProtect = intent.getBooleanExtra("speedProtect", false);
                    speedMonitor.start(speedProtect,
                            intent.getBooleanExtra("isTestUser", false));
                    break;
                case COMMAND_ON_CANCEL_NOTIFICATION:
                    speedMonitor.stopCurrentWork();
                    break;
                case COMMAND_ON_BOOST_RESULT_PAGE:
                    speedMonitor.markBoostResult();
                    break;
            }
        }
        return START_STICKY;
    }

    public static Intent createIntent(Context context, int command, Bundle customExtra) {
        Intent intent = new Intent(context, RealTimeNetworkSpeedService.class);
        intent.putExtra(EXTRA_KEY_COMMAND, command);
        // The two flags are copied to top-level extras because onStartCommand reads them there;
        // with no bundle they read back as false.
        if (customExtra != null) {
            intent.putExtra("speedProtect", customExtra.getBoolean("speedProtect"));
            intent.putExtra("isTestUser", customExtra.getBoolean("isTestUser"));
            intent.putExtra(EXTRA_KEY_CUSTOM_EXTRA, customExtra);
        }
        return intent;
    }
}
