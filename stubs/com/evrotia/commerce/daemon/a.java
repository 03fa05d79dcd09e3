// Stand-in for the keep-alive (daemon) SDK's entry point com.evrotia.commerce.daemon.a, as
// TheApplication calls it: a() gives the single instance, a(b) takes the process pairing,
// a(Context) would start the watch. Keep-alive across processes is outside: it only keeps the
// configuration and the context it was handed.
package com.evrotia.commerce.daemon;

import android.content.Context;

public class a {

    private static a instance;

    private b config;
    private Context context;

    public static synchronized a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /** Keeps the pairing of processes to watch. */
    public void a(b config) {
        this.config = config;
    }

    /** Would start watching the paired process; no keep-alive here. */
    public void a(Context base) {
        this.context = base;
    }
}
