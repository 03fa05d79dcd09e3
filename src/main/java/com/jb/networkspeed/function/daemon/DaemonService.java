/*
 * Unbound service: onBind returns null, and onStartCommand returns START_STICKY so the system
 * recreates it after killing it. It also nests an empty NotificationAssistService subclass.
 */
package com.jb.networkspeed.function.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.evrotia.commerce.daemon.NotificationAssistService;

public class DaemonService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return Service.START_STICKY;
    }

    public static class InnerDaemonNotifService extends NotificationAssistService{}
}
