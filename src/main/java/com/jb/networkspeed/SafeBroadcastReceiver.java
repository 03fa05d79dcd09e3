/*
 * Receiver base that tracks its own registration, so repeated register or unregister calls do
 * nothing. This spares callers the exception Android throws when a receiver that is not registered
 * gets unregistered.
 */
package com.jb.networkspeed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

abstract public class SafeBroadcastReceiver extends BroadcastReceiver {

    private boolean registered = false;

    public void register(Context context, IntentFilter intentFilter) {
        if (registered) {
            return;
        }

        // A null context or filter leaves the receiver unregistered, with no error.
        if (context != null && intentFilter != null) {
            context.registerReceiver(this, intentFilter);
            registered = true;
        }
    }

    public void unregister(Context context) {
        if (!registered) {
            return;
        }

        // With a null context the flag stays true, so a later call can still unregister.
        if (context != null) {
            context.unregisterReceiver(this);
            registered = false;
        }

    }

    public boolean isRegistered() {
        return registered;
    }
}
