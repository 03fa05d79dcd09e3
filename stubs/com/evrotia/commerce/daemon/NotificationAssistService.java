// Stand-in for the keep-alive (daemon) SDK's NotificationAssistService, which
// DaemonService.InnerDaemonNotifService extends: a plain service that does nothing.
package com.evrotia.commerce.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotificationAssistService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
