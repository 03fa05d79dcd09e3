// Stand-in for the AppsFlyer attribution SDK's referrer entry com.appsflyer.e: a().a(context,
// intent) takes the install-referrer broadcast. It keeps the referrer it was handed (logged);
// nothing is sent.
package com.appsflyer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class e {

    private static e instance;

    private String referrer;

    public static synchronized e a() {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    public void a(Context context, Intent intent) {
        referrer = intent == null ? null : intent.getStringExtra("referrer");
        Log.i("AppsFlyer", "referrer " + referrer);
    }
}
