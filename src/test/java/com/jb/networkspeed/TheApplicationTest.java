/*
 * Reads what TheApplication's start-up left in the Robolectric application: first and last launch
 * version codes and an A/B test user in preferences, a start-day system setting, a request queue
 * and a started DaemonService. A second test removes a package by broadcast, checks that it leaves
 * the boost ignore list, and then checks that after onTerminate a further removal no longer
 * changes that list.
 */
package com.jb.networkspeed;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.jb.networkspeed.function.daemon.DaemonService;
import com.jb.networkspeed.manager.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The manifest's Application starts as in a phone's main process and runs its set-up.
 */
@RunWith(RobolectricTestRunner.class)
public class TheApplicationTest {

    @Test
    public void mainProcessStartRunsItsSetUp() {
        TheApplication app = (TheApplication) RuntimeEnvironment.getApplication();
        PreferenceManager pm = PreferenceManager.getInstance(app);
        // On this start the first and last launch codes are expected to hold the same value.
        assertEquals(34, pm.getInt("key_first_launch_version_code", 0));
        assertEquals(34, pm.getInt("key_last_launch_version_code", 0));
        assertFalse(pm.getString("key_ab_test_user", "").isEmpty());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "record_start_day", 0));
        assertNotNull(TheApplication.getRequestQueue());
        List<String> started = new ArrayList<>();
        // Drains every service start the shadow recorded, in order, because the app may start
        // other services as well.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(DaemonService.class.getName()));
    }

    @Test
    public void uninstalledAppLeavesBoostWhitelistUntilTerminate() {
        TheApplication app = (TheApplication) RuntimeEnvironment.getApplication();
        PreferenceManager pm = PreferenceManager.getInstance(app);
        // Packages are separated by ';'; removing c.d from the middle must leave "a.b;e.f".
        pm.putString("key_boost_ignore_app_packages", "a.b;c.d;e.f");
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:c.d"));
        app.sendBroadcast(removed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a.b;e.f", pm.getString("key_boost_ignore_app_packages", null));

        // After onTerminate the removal receiver is expected to be gone, so removing a.b must
        // leave the list unchanged.
        app.onTerminate();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:a.b")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a.b;e.f", pm.getString("key_boost_ignore_app_packages", null));
    }
}
