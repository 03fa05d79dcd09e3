/*
 * Robolectric tests drive the full-screen locker end to end on a fresh application per test. setUp
 * resets the LockerManager singleton and calls init() again, makes a connected mobile network the
 * active one, and switches on the locker and firewall flags. Each test then stores today's per-app
 * traffic rows, broadcasts screen-on or screen-off, and drains the main looper so the queued
 * receiver work runs. It then checks which activity was started, what NewLockerActivity shows and
 * how it unlocks, or what LockerDataSource counts. One test moves the default time zone so the
 * local hour is 19, and restores it in a finally block.
 */
package com.jb.networkspeed.function.fullscreenlocker.locker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.function.fullscreenlocker.NewLockerActivity;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import unnamed.AppTraffic;
import unnamed.DateUtils;
import unnamed.SettingsStore;
import unnamed.SpeedFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock screen: with the locker switched on, a screen-on after LockerManager.init() (run by
 * TheApplication at start) opens NewLockerActivity, which shows the time and today's traffic; a
 * slide to the right unlocks it. Also the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class LockerManagerTest {
    /**
     * Traffic values are plain byte counts, so 5 * MB is 5,242,880 bytes.
     */
    private static final long MB = 1024L * 1024L;
    private Application app;

    /**
     * LockerManager keeps its one instance for the process while a test process starts a new
     * application per test, so each test registers it with its own application, as start-up does.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(LockerManager.class, "instance", null);
        LockerManager.init();
        // Sets up the connection before any broadcast is sent, so every test runs with a connected
        // mobile network active.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        // Sets three flags: the user-changed marker, the locker switch and the firewall switch.
        // The second test turns the locker switch off to show that it gates the screen-on path.
        SettingsStore.getInstance().putBoolean("key_firewall_lock_user_has_change", true);
        SettingsStore.getInstance().putBoolean("key_is_locker_open", true);
        PreferenceManager.getInstance(app).putBoolean("key_firewall_on", true);
    }

    /**
     * Saves one row dated today for a package, with only its mobile receive count set and appName
     * reusing the package name. Calling it again for the same package with a new count is how the
     * last test models traffic that grew since the snapshot.
     */
    private static void storeTraffic(String packageName, long mobileBytes) {
        AppTraffic row = new AppTraffic();
        row.packageName = packageName;
        row.appName = packageName;
        // The date comes from the current time through DateUtils, so the row counts toward the
        // "today" total that the locker shows.
        row.date = DateUtils.toDateValue(new Date());
        row.mobileReceiveBytes = mobileBytes;
        AppManager.getHub().getRecordStore().saveAppTraffic(Collections.singletonList(row));
    }

    @Test
    public void screenOnOpensLockerWithTimeAndTrafficAndSlideUnlocks() {
        storeTraffic("com.example.video", 5 * MB);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Runs the screen-on receiver and anything it posts, so the started activity is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(NewLockerActivity.class.getName(), started.getComponent().getClassName());
        // Builds the activity from the intent that was actually started, so any extras it carries
        // reach it.
        Activity activity = Robolectric.buildActivity(NewLockerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The clock text depends on the current time, so the test only checks that it is not
        // empty.
        assertFalse(((TextView) activity.findViewById(R.id.dc_time)).getText().toString().isEmpty());
        // With 5 MB stored today, the traffic label must equal SpeedFormatter's text for 5,242,880
        // bytes, and the label under it must read the data-used-today string.
        assertEquals(SpeedFormatter.format(5 * MB), ((TextView) activity.findViewById(R.id.tv_stop_number)).getText().toString());
        assertEquals(app.getString(R.string.data_used_today), ((TextView) activity.findViewById(R.id.tv_stop_number_des)).getText().toString());

        SlideToUnlockView slide = (SlideToUnlockView) activity.findViewById(R.id.activity_full_screen_locker);
        // Simulates a swipe: down at x=10, a move to x=600 (590 px right, with 10 px of vertical
        // drift), then up at x=600. All three events share t as their down time.
        long t = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 600, 310, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 600, 310, 0));
        // Advancing the clock two seconds and then calling computeScroll lets the view reach its
        // end state before the test checks that the activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        slide.computeScroll();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenOnWithLockerOffOrShownRecentlyOpensNothing() {
        // With the locker switch off, screen-on must start no activity.
        SettingsStore.getInstance().putBoolean("key_is_locker_open", false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        SettingsStore.getInstance().putBoolean("key_is_locker_open", true);
        // Stamping the last show as now counts as shown recently, so screen-on starts nothing even
        // though the locker is on again.
        SettingsStore.getInstance().putLong("key_locker_last_show", System.currentTimeMillis());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void between18And20TheLockerWaitsTwoHoursAfterAFakeFullScreen() {
        TimeZone zone = TimeZone.getDefault();
        // Picks the GMT offset that makes the local hour 19. For example, UTC hour 7 gives +12;
        // UTC hour 2 gives 17, which wraps to -7; UTC hour 23 gives -4. The next line keeps the
        // result within the valid range of -12 to +14.
        int offset = 19 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
        // The %+d format always writes a sign, giving zone ids such as GMT+12 or GMT-7.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        try {
            PreferenceManager preferences = PreferenceManager.getInstance(app);
            // A fake full screen one hour ago is inside the two-hour wait, so screen-on starts
            // nothing.
            preferences.putLong("key_last_show_fake_full_screen_time", System.currentTimeMillis() - 3600000L);
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedActivity());

            // Three hours ago is outside the wait, so the same broadcast now opens the locker.
            preferences.putLong("key_last_show_fake_full_screen_time", System.currentTimeMillis() - 3 * 3600000L);
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // Restores the original default zone so later tests in the process see normal local
            // time.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void screenOffSnapshotCountsOnlyAppsWhoseTrafficChanged() {
        storeTraffic("com.example.video", 5 * MB);
        storeTraffic("com.example.chat", 1 * MB);
        LockerDataSource source = new LockerDataSource();
        // Before any screen-off, no snapshot exists, so both stored apps count as changed.
        assertEquals(2, source.getChangedAppCount());

        // Screen-off saves each app's current traffic; loadSavedTraffic reads that snapshot back,
        // keyed by package name.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        HashMap<String, Long> saved = LockerDataSource.loadSavedTraffic();
        assertEquals(Long.valueOf(5 * MB), saved.get("com.example.video"));
        // Right after the snapshot, no app differs from its saved value, so the count is 0.
        assertEquals(0, source.getChangedAppCount());

        // Raising chat from 1 MB to 2 MB makes one app changed, and the summary's first element is
        // that count as the text "1".
        storeTraffic("com.example.chat", 2 * MB);
        assertEquals(1, source.getChangedAppCount());
        assertEquals("1", source.getTrafficSummary()[0]);
    }
}
