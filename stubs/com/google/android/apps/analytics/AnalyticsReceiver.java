// Stand-in for Google Analytics v1's install-referrer receiver. It logs the referrer it is handed;
// nothing is sent.
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AnalyticsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AnalyticsReceiver", "referrer " + (intent == null ? null : intent.getStringExtra("referrer")));
    }
}
