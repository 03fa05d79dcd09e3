package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Re-runs NotificationSdk.start on an alarm, so the SDK comes back (or, if it was not yet
 * initialised, tries again) every hour until NotificationSdk.stop.
 */
public class NotificationScheduler {
    private static final String ACTION = "notification_sdk_scheduled_start";
    private static final long INTERVAL = AlarmManager.INTERVAL_HOUR;

    private static NotificationScheduler instance;

    private final Context context;
    private final AlarmManager alarmManager;

    private NotificationScheduler(Context context) {
        this.context = context.getApplicationContext();
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        // Registered once for the application, like EightHourAlarmScheduler's receiver.
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NotificationLog.log(null, "Scheduled start.");
                // start() schedules the next run.
                NotificationSdk.start(context);
            }
        }, new IntentFilter(ACTION));
    }

    /**
     * One per application (a process has one).
     */
    public static synchronized NotificationScheduler getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NotificationScheduler(context);
        }
        return instance;
    }

    /**
     * Sets the one pending alarm (a later call replaces it): now when {@code immediately}, else
     * in an hour.
     */
    public void schedule(boolean immediately) {
        long at = System.currentTimeMillis() + (immediately ? 0 : INTERVAL);
        alarmManager.set(AlarmManager.RTC, at, pendingIntent());
    }

    void cancel() {
        alarmManager.cancel(pendingIntent());
    }

    private PendingIntent pendingIntent() {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
