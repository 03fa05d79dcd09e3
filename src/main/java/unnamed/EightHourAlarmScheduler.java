/*
 * Runs a recurring task, currently a startup statistics report, about every eight hours through an
 * AlarmManager broadcast, and stores the last run time in preferences under "key_eight_hours". The
 * constructor registers an inner receiver for the alarm action and then arms the first alarm. The
 * arming step compares the current time with the stored time to decide whether to run now, wait a
 * full eight hours, or fire when the remaining part of the interval ends. Each time the receiver
 * fires, it runs the task, stores the time and arms the next one-shot alarm.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jb.networkspeed.manager.PreferenceManager;

public class EightHourAlarmScheduler {

	private Context context;
	private AlarmManager alarmManager;


	public EightHourAlarmScheduler(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("alarm_manager_eight_hours");
        EightHourReceiver eightHourReceiver = new EightHourReceiver();
        // The receiver is registered before scheduleEightHourAlarm runs, so it is already
        // listening when the first alarm can fire.
        context.registerReceiver(eightHourReceiver,
                intentFilter);
		scheduleEightHourAlarm();
	}

    /**
     * 设置8小时定时器
     */
    private void scheduleEightHourAlarm() {

        try {
            long currentTimeMillis = System.currentTimeMillis();
            // A result of 0 means the task has never run. loadLong also returns 0 when the
            // preference manager is missing.
            long execTimeMillis = loadLong("key_eight_hours");

            Intent intent = new Intent("alarm_manager_eight_hours");
            // The request code is 0 and the action is the same as the one the receiver builds, so
            // each set() call replaces the earlier alarm rather than adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            // With the last run at time T: at T+9h the alarm is overdue, so the task runs now and
            // the next alarm is set for now+8h. At T+3h the else branch sets the alarm for T+8h,
            // which is 5 hours away.
            if (currentTimeMillis - execTimeMillis >= AlarmManager.INTERVAL_HOUR * 8
                    && execTimeMillis != 0) {
                runEightHourTask();
                saveLong("key_eight_hours", currentTimeMillis);
                alarmManager.set(AlarmManager.RTC_WAKEUP, currentTimeMillis
                        + AlarmManager.INTERVAL_HOUR * 8, pendingIntent);
            } else if (execTimeMillis == 0) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, currentTimeMillis
                        + AlarmManager.INTERVAL_HOUR * 8, pendingIntent);
            } else {
                execTimeMillis = execTimeMillis + AlarmManager.INTERVAL_HOUR * 8;
                alarmManager.set(AlarmManager.RTC_WAKEUP, execTimeMillis, pendingIntent);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 取Long
     */
    private long loadLong(String key) {
        PreferenceManager preferenceManager = PreferenceManager.getInstance(context);
        long value = 0;
        if (preferenceManager != null) {
            value = preferenceManager.getLong(key, 0L);
        }
        return value;
    }

    /**
     * 存Long
     */
    private void saveLong(String key, long value) {
        PreferenceManager preferenceManager = PreferenceManager.getInstance(context);
        if (preferenceManager != null) {
            preferenceManager.putLong(key, value);
        }
    }

    /**
     * 每8小时执行一次的任务
     */
    private void runEightHourTask() {
        StatisticsReporter.reportStartup();
    }

    class EightHourReceiver extends BroadcastReceiver {

        public EightHourReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent.getAction() == null) {

                return;
            }

            if (intent.getAction().equals("alarm_manager_eight_hours")) {
                long currentTimeMillis = System.currentTimeMillis();
                runEightHourTask();
                // The time is saved before re-arming, because after a restart the constructor path
                // compares against this stored value.
                saveLong("key_eight_hours", currentTimeMillis);
                Intent intent1 = new Intent("alarm_manager_eight_hours");
                // This uses the outer class's context rather than the receiver's parameter, so the
                // PendingIntent is built the same way as in scheduleEightHourAlarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        EightHourAlarmScheduler.this.context, 0, intent1, 0);
                alarmManager.set(AlarmManager.RTC_WAKEUP, currentTimeMillis
                        + AlarmManager.INTERVAL_HOUR * 8, pendingIntent);
            }
        }
    }
}
