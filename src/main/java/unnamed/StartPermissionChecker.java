package unnamed;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Whether the notification SDK may start.
 */
public class StartPermissionChecker {

    /**
     * Only while the user lets the app post notifications (system settings): what the SDK shows
     * could not appear otherwise.
     */
    public static boolean isAllowed(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
