package unnamed;

import com.android.volley.RequestQueue;
import com.jb.networkspeed.TheApplication;

/**
 * Releases what the application object holds for the whole process when it terminates: work
 * pending on the main handler and the Volley request queue.
 */
public class CleanupManager {
    private static CleanupManager instance;

    public static CleanupManager getInstance() {
        if (instance == null) {
            instance = new CleanupManager();
        }
        return instance;
    }

    public void release() {
        TheApplication.removeAllMainCallbacks();
        RequestQueue queue = TheApplication.getRequestQueue();
        if (queue != null) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(com.android.volley.Request<?> request) {
                    return true;
                }
            });
            queue.stop();
        }
    }
}
