package com.jb.networkspeed.function.fakefullscreen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.evrotia.commerce.ad.AdSdkApi;
import com.jb.networkspeed.R;
import com.jb.networkspeed.manager.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.TimeZone;

import unnamed.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fake full screen: on screen-on, with the function allowed and the time inside a show window
 * (13:00 local, in the default 12:00-15:00 window), it asks the ad SDK for ad 103; an ad handed to
 * the SDK's stand-in opens FakeFullScreenActivity, which shows it and records the show; with no ad
 * nothing opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FakeFullScreenManagerTest {
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;

    /** Puts the local time at 13:xx by choosing the zone, since the windows are local times. */
    static void setLocalHour(int hour) {
        int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
    }

    /** The screen-on receiver is registered once per process; each test's application gets it. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        setLocalHour(13);
        ReflectionHelpers.setStaticField(ScreenPresentRegistrar.class, "sInstance", null);
        ScreenPresentRegistrar.ensureRegistered();
        PreferenceManager.getInstance(app).putBoolean("key_fake_full_screen_user_has_change", true);
        PreferenceManager.getInstance(app).putBoolean("key_fake_full_screen_user_enable", true);
        SettingsStore.getInstance().putBoolean("key_firewall_lock_user_has_change", true);
        SettingsStore.getInstance().putBoolean("key_is_locker_open", false);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private Intent screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(FakeFullScreenActivity.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void screenOnWithAnAdOpensItAndRecordsTheShow() {
        AdSdkApi.deliverNext("Great game", "Play now", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Intent started = screenOn();
        assertNotNull(started);

        Activity activity = Robolectric.buildActivity(FakeFullScreenActivity.class, started).setup().get();
        assertEquals("Great game", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        PreferenceManager preferences = PreferenceManager.getInstance(app);
        assertEquals(1, preferences.getInt("key_fake_full_screen_show_times", 0));
        assertTrue(System.currentTimeMillis() - preferences.getLong("key_last_show_fake_full_screen_time", 0L) < 60000L);

        activity.findViewById(R.id.img_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenOnWithoutAnAdOrAfterThisWindowsShowOpensNothing() {
        assertNull(screenOn());

        PreferenceManager.getInstance(app).putLong("key_last_show_fake_full_screen_time", System.currentTimeMillis());
        PreferenceManager.getInstance(app).putInt("key_fake_full_screen_show_times", 0);
        AdSdkApi.deliverNext("Great game", "Play now", null);
        assertNull(screenOn());

        // A show recorded yesterday allows today's window again, and the waiting ad opens.
        PreferenceManager.getInstance(app).putLong("key_last_show_fake_full_screen_time", System.currentTimeMillis() - 86400000L);
        assertNotNull(screenOn());
    }
}
