/*
 * Runs NotificationSdk's init, start and stop against Robolectric's records of services and
 * alarms. After start, the Core service must have been started and an alarm carrying the
 * scheduled-start action set. stop must stop that service and leave no such alarm. With
 * notifications blocked by the user, start must start no service.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

/**
 * The notification SDK started and stopped as TheApplication and GaTrackerReceiver do it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSdkTest {

    @Test
    public void initStartRunsTheCoreServiceAndItsRestartAlarmStopEndsBoth() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Clears services started earlier, so the next started service seen is the one from start.
        shadowApp.clearStartedServices();

        NotificationSdk.init(app, Product.NetworkSecurity, 0L, "49", "200", "1", "57", false);
        NotificationSdk.start(app);

        Intent started = shadowApp.getNextStartedService();
        assertNotNull(started);
        assertEquals(NotificationService.Core.class.getName(), started.getComponent().getClassName());
        assertTrue(restartScheduled(alarms));

        NotificationSdk.stop(app);
        assertEquals(NotificationService.Core.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
        // Stop must also have cancelled the restart alarm.
        assertFalse(restartScheduled(alarms));
    }

    @Test
    public void startIsRefusedWhileTheUserBlocksNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        // Turns notifications off for the app before init and start.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        shadowOf(app).clearStartedServices();

        NotificationSdk.init(app, Product.NetworkSecurity, 0L, "49", "200", "1", "57", false);
        NotificationSdk.start(app);

        assertNull(shadowOf(app).getNextStartedService());
    }

    private static boolean restartScheduled(ShadowAlarmManager alarms) {
        // Looks for any scheduled alarm whose PendingIntent carries the scheduled-start action;
        // alarms without an operation PendingIntent are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            if (operation != null && "notification_sdk_scheduled_start".equals(
                    shadowOf(operation).getSavedIntent().getAction())) {
                return true;
            }
        }
        return false;
    }
}
