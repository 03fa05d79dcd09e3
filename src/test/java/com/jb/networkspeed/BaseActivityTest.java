/*
 * Checks BaseActivity's hooks through Probe, a subclass that counts Home presses and permission
 * changes. A Home-key broadcast and a posted PermissionChangedEvent must each reach it once,
 * starting an activity must set the in/out transition, a locale change must finish it, and after
 * destroy neither hook may fire again. A second test checks that SafeBroadcastReceiver ignores a
 * repeated register and a repeated unregister.
 */
package com.jb.networkspeed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.jb.networkspeed.function.permission.marshmallow.PermissionChangedEvent;
import com.jb.networkspeed.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BaseActivity's hooks (locale change, Home key, permission change, transitions) and
 * SafeBroadcastReceiver's single registration.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** Records the hooks BaseActivity calls. */
    public static class Probe extends BaseActivity {
        /**
         * Package-private so the test reads them directly; each new Probe starts both at zero.
         */
        int homePresses;
        int permissionChanges;

        @Override
        protected void onHomePressed() {
            homePresses++;
        }

        @Override
        protected void onPermissionChanged() {
            permissionChanges++;
        }
    }

    @Test
    public void hooksReachTheActivityUntilDestroyed() {
        ActivityController<Probe> controller = Robolectric.buildActivity(Probe.class).setup();
        Probe probe = controller.get();
        Context app = RuntimeEnvironment.getApplication();

        // The "homekey" reason extra is the case the Home hook is expected to react to.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        TheApplication.postEvent(new PermissionChangedEvent());
        // Counts are checked only after idle(), so anything the broadcast or the event posted to
        // the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, probe.homePresses);
        assertEquals(1, probe.permissionChanges);

        probe.startActivity(new Intent(probe, SplashActivity.class));
        // The shadow records the pending transition ids, so they can be read without running any
        // animation.
        assertEquals(R.anim.in, shadowOf(probe).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.out, shadowOf(probe).getPendingTransitionExitAnimationResourceId());

        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The locale change is expected to finish the activity.
        assertTrue(probe.isFinishing());

        controller.pause().stop().destroy();
        // The same two signals after destroy; counts still at 1 show both hooks were detached.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        TheApplication.postEvent(new PermissionChangedEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, probe.homePresses);
        assertEquals(1, probe.permissionChanges);
    }

    @Test
    public void safeReceiverRegistersOnce() {
        Context app = RuntimeEnvironment.getApplication();
        final int[] received = {0};
        SafeBroadcastReceiver receiver = new SafeBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        };
        // A second register must not add a second registration, or the one broadcast below would
        // be counted twice.
        receiver.register(app, new IntentFilter("probe"));
        receiver.register(app, new IntentFilter("probe"));
        app.sendBroadcast(new Intent("probe"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received[0]);

        receiver.unregister(app);
        // The second unregister must be harmless, though the platform's unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        receiver.unregister(app);
        assertFalse(receiver.isRegistered());
        app.sendBroadcast(new Intent("probe"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received[0]);
    }
}
