/*
 * Drives the splash screen on the main looper's fake clock to show that a pause and resume
 * restarts its finish timer. 2000 ms before the pause plus 2000 ms after it already exceed 2500 ms
 * in total, yet the activity is still open. It finishes only once 2600 ms have passed since the
 * resume.
 */
package com.jb.networkspeed.splash;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash finishes 2500 ms after it is resumed, and a pause restarts the wait.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void finishesAfterItsDelay() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(2000, TimeUnit.MILLISECONDS);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(2000, TimeUnit.MILLISECONDS);
        assertFalse(controller.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertTrue(controller.get().isFinishing());
    }
}
