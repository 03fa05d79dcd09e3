/*
 * Wraps Context.startService so callers get a boolean result instead of an exception.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Starts a service, logging instead of throwing on failure.
 */
public class ServiceStarter {
    public static boolean startServiceSafely(Context context, Intent intent) {
        // Starts true and is cleared on a null argument or any exception from startService, so
        // false means the service was not requested.
        boolean success = true;
        if (context == null || intent == null) {
            NotificationLog.log(null, "Start service fail: context or intent is null");
            success = false;
        } else {
            try {
                context.startService(intent);
            } catch (Exception e) {
                NotificationLog.log(null, "Start service fail: e = " + e.toString());
                success = false;
            }
        }
        return success;
    }
}
