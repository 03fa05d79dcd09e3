package com.jb.networkspeed.function.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The ":assistant" side of the daemon pair (see TheApplication's daemon configuration). It only
 * has to exist and run in that process, which keeps the main process watched.
 */
public class AssistantService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
