// Stand-in for the dynamic-loading SDK's DyManager: TheApplication only makes sure the single
// instance exists before the charge locker starts. No plug-in is loaded.
package com.evrotia.commerce.dyload;

import android.content.Context;

public class DyManager {

    private static DyManager instance;

    private final Context context;

    private DyManager(Context context) {
        this.context = context;
    }

    public static synchronized DyManager getInstance(Context context) {
        if (instance == null) {
            instance = new DyManager(context.getApplicationContext());
        }
        return instance;
    }
}
