package unnamed;

/**
 * Log lines of the notification SDK.
 */
public class NotificationLog {
    private static final String TAG = "NotificationSdk";

    /**
     * A null tag logs under "NotificationSdk".
     */
    public static void log(String tag, String msg) {
        Logger.log(tag == null ? TAG : tag, msg);
    }
}
