/*
 * Accepts broadcasts and ignores them, since onReceive is empty and the class keeps no state.
 */
package com.jb.networkspeed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeepBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
