// Stand-in for the commerce SDK's CustomThreadExecutorProxy (com.jb.ga0.commerce.util.thread):
// only running a task on the main thread, which the app calls.
package com.jb.ga0.commerce.util.thread;

import android.os.Handler;
import android.os.Looper;

public class CustomThreadExecutorProxy {

    private static CustomThreadExecutorProxy instance;

    public static synchronized CustomThreadExecutorProxy getInstance() {
        if (instance == null) {
            instance = new CustomThreadExecutorProxy();
        }
        return instance;
    }

    /** Posts the task to the main looper. */
    public void runOnMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
