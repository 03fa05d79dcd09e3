// Stand-in for the wecloud push SDK's start call io.wecloud.message.b.a(context). The push
// server is outside: it only keeps the context it was started with.
package io.wecloud.message;

import android.content.Context;
import android.util.Log;

public class b {

    private static Context context;

    public static void a(Context appContext) {
        context = appContext;
        Log.i("wecloud", "push client started for " + appContext.getPackageName());
    }
}
