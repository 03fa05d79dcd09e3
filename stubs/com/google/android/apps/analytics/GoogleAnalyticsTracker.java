// Stand-in for Google Analytics v1's GoogleAnalyticsTracker. The Analytics server is outside:
// each page view is logged and kept in a list (getTrackedPages), nothing is sent.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalyticsTracker";

    private static GoogleAnalyticsTracker instance;

    private final List<String> pages = new ArrayList<String>();
    private boolean debug;
    private String accountId;

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
    }

    public synchronized void trackPageView(String page) {
        pages.add(page);
        Log.i(TAG, accountId + " page " + page);
    }

    /** The pages tracked so far, oldest first. */
    public synchronized List<String> getTrackedPages() {
        return new ArrayList<String>(pages);
    }
}
