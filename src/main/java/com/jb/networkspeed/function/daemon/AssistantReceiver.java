/*
 * Broadcast receiver whose onReceive does nothing with any intent it receives.
 */
package com.jb.networkspeed.function.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AssistantReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
