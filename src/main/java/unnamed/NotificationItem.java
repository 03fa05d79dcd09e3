/*
 * One list row: a notification, or an ad slot when type is 1 to 4.
 */
package unnamed;

import android.app.PendingIntent;

public class NotificationItem {
    public String packageName;
    public String title;
    public long time;
    public int type = 0;
    public PendingIntent intent;
}
