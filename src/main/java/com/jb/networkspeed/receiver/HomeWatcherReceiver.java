package com.jb.networkspeed.receiver;

import android.content.Context;
import android.content.Intent;

import com.jb.networkspeed.SafeBroadcastReceiver;

/**
 * Tells its listener when the Home key is pressed: the system closes its dialogs
 * (ACTION_CLOSE_SYSTEM_DIALOGS) with reason "homekey". Register it for that action.
 */
public class HomeWatcherReceiver extends SafeBroadcastReceiver {

    private HomeKeyListener listener;

    /**
     * Home key callback; callers override whichever of the three names they use, and all three
     * are called.
     */
    public abstract static class HomeKeyListener {
        public void onHomeKeyPressed() {
        }

        public void onHomeKey() {
        }

        public void onHomePressed() {
        }
    }

    public void setHomeKeyListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void setListener(HomeKeyListener listener) {
        setHomeKeyListener(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason")) && listener != null) {
            listener.onHomeKeyPressed();
            listener.onHomeKey();
            listener.onHomePressed();
        }
    }
}
