/*
 * Starts the real-time speed service with command 1 and a "speedProtect" extra, then waits for
 * notification id 100 to appear. It inflates the notification's RemoteViews to read the network
 * name and the down speed. It then sends command 2 and checks that the notification is gone. The
 * ServiceController keeps one service instance across both commands until destroy ends it.
 */
package com.jb.networkspeed.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jb.networkspeed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Started by its switch (command 1), the service keeps the real-time speed notification up with
 * the network and its down and up speed; command 2 takes it away.
 */
@RunWith(RobolectricTestRunner.class)
public class RealTimeNetworkSpeedServiceTest {

    @Test
    public void showsTheSpeedNotificationUntilCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle extra = new Bundle();
        extra.putBoolean("speedProtect", true);
        ServiceController<RealTimeNetworkSpeedService> controller = Robolectric.buildService(
                RealTimeNetworkSpeedService.class, RealTimeNetworkSpeedService.createIntent(app, 1, extra)).create();
        // startCommand delivers the intent given to buildService. The notification is not checked
        // right away; the loop below polls for it in real time.
        controller.startCommand(0, 1);

        Notification notification = null;
        // Up to 100 tries of 50 ms each, so the test waits about 5 seconds of real time before
        // failing on null.
        for (int i = 0; i < 100 && notification == null; i++) {
            Thread.sleep(50);
            notification = shadowOf(nm).getNotification(100);
        }
        assertNotNull(notification);
        // FLAG_NO_CLEAR keeps the notification from being cleared by the user's clear-all action.
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        // apply inflates the RemoteViews into real views under a throwaway parent, so their text
        // can be read.
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        String title = ((TextView) shown.findViewById(R.id.tv_notification_wifi_name)).getText().toString();
        String down = ((TextView) shown.findViewById(R.id.tv_notification_speed)).getText().toString();
        assertTrue(title, title.length() > 0);
        // Only the unit suffix is checked, because the measured speed varies from run to run.
        assertTrue(down, down.endsWith("B/s"));

        Intent cancel = RealTimeNetworkSpeedService.createIntent(app, 2, null);
        // withIntent swaps the controller's intent, so the second startCommand delivers command 2
        // to the same service instance.
        controller.withIntent(cancel).startCommand(0, 2);
        // Idles the main looper so that any work posted by the cancel command runs before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(100));
        controller.destroy();
    }
}
