/*
 * One test walks IgnoredAppsActivity through its whole cycle. The ignore list is seeded in prefs
 * as semicolon-separated packages, rows are read and tapped through the ListView's laid-out
 * children, and the saved string is read back after pause and stop.
 */
package com.jb.networkspeed.function.networkoptimization;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.manager.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The boost whitelist: it lists the ignored apps, removes one, adds another in add mode and
 * saves the list when the page stops.
 */
@RunWith(RobolectricTestRunner.class)
public class IgnoredAppsActivityTest {

    private static String nameAt(ListView list, int row) {
        // getChildAt reads rows that are laid out, so it needs the list to have been measured by
        // setup() and the idle that follows.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_app_name)).getText().toString();
    }

    private static void tapAdd(ListView list, int row) {
        list.getChildAt(row).findViewById(R.id.iv_add).performClick();
        // The 500 ms idle lets the page finish the change it posts after a tap before any row is
        // read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void removesAndAddsIgnoredAppsAndSavesThem() {
        Application app = RuntimeEnvironment.getApplication();
        NewOptimizeDetailActivityTest.install(app, "com.test.alpha", "Alpha", true);
        NewOptimizeDetailActivityTest.install(app, "com.test.beta", "Beta", true);
        NewOptimizeDetailActivityTest.install(app, "com.test.gamma", "Gamma", true);
        PreferenceManager prefs = PreferenceManager.getInstance(app);
        // The last package in the string counts as newest, which is why Beta comes before Alpha.
        prefs.putString("key_boost_ignore_app_packages", "com.test.alpha;com.test.beta");

        ActivityController<IgnoredAppsActivity> controller = Robolectric.buildActivity(IgnoredAppsActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.lv_app_container);
        shadowOf(Looper.getMainLooper()).idle();
        // The two ignored apps, newest first, and the row leading to the system apps.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Beta", nameAt(list, 0));

        tapAdd(list, 0);
        // Removing Beta leaves Alpha and the system-apps row, so the count drops from 3 to 2.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Alpha", nameAt(list, 0));

        // iv_right switches the page to add mode.
        controller.get().findViewById(R.id.iv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Add mode: the apps not ignored (Gamma, Beta), newest first.
        assertEquals("Gamma", nameAt(list, 0));
        tapAdd(list, 0);

        controller.pause().stop();
        // The list is written when the page stops, and the added package comes after the kept one:
        // alpha, then gamma.
        assertEquals("com.test.alpha;com.test.gamma", prefs.getString("key_boost_ignore_app_packages", null));
    }
}
