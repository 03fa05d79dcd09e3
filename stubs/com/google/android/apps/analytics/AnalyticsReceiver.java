// Stand-in for Google Analytics v1's install-referrer receiver. It keeps the last referrer it
// was handed (logged); nothing is sent.
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AnalyticsReceiver extends BroadcastReceiver {

    private static volatile String lastReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        lastReferrer = intent == null ? null : intent.getStringExtra("referrer");
        Log.i("AnalyticsReceiver", "referrer " + lastReferrer);
    }

    public static String getLastReferrer() {
        return lastReferrer;
    }
}
