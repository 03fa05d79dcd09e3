/*
 * Robolectric tests for the notification cleaner. setUp resets process-wide state (the blocked-app
 * store instance, the monitor's initialized flag and its kept list) and installs two non-system
 * apps. Tests grant or withhold listener access through the secure setting, build the monitor
 * service, add notifications to its shadow bar and hand them to onNotificationPosted. They then
 * open NewLockerActivity on page 1 and read its notification rows through listed(). One test
 * blocks an app through BlockedAppDialog, one mixes in an ad row from AdSdkApi, and one checks the
 * access guide.
 */
package com.jb.networkspeed.function.fullscreenlocker.notification;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrotia.commerce.ad.AdSdkApi;
import com.jb.networkspeed.R;
import com.jb.networkspeed.function.fullscreenlocker.NewLockerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BlockedAppStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification cleaner: with listener access, notifications of two apps posted to
 * NotificationMonitor leave the bar and are listed on the locker's page 1; an app moved to the
 * blocked page of BlockedAppDialog drops out of the list; clear empties it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationMonitorTest {
    private Application app;

    /** The blocked-app store and the kept notifications live for the process, not the test. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(BlockedAppStore.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationMonitor.class, "initialized", false);
        NotificationMonitor.clearNotifications();
        // Both packages are installed without FLAG_SYSTEM, so the position count in the first test
        // treats them as user apps.
        install("com.example.chat", "Chat");
        install("com.example.mail", "Mail");
    }

    /**
     * Installs a package whose label is set through nonLocalizedLabel, so the package manager
     * returns it without any resource lookup.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Only the content text differs between calls, and it is the text the list rows show. A small
     * icon is set because Android needs one on a posted notification.
     */
    private static Notification notification(String text) {
        return new Notification.Builder(RuntimeEnvironment.getApplication()).setContentTitle("t")
                .setContentText(text).setSmallIcon(android.R.drawable.sym_def_app_icon).build();
    }

    /**
     * Idles the looper first so pending adapter changes are bound, then reads the description text
     * of each laid-out child. It therefore sees only rows that fit on screen.
     */
    private static List<String> listed(NewLockerActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_notification);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_notification_des)).getText().toString());
        }
        return texts;
    }

    @Test
    public void postedNotificationsLeaveTheBarAndAreListedUntilBlockedOrCleared() {
        // The setting holds package/class component names; naming the monitor here gives it
        // listener access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                "com.jb.networkspeed/" + NotificationMonitor.class.getName());
        NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
        ShadowNotificationListenerService bar = shadowOf(monitor);
        bar.addActiveNotification("com.example.chat", 1, notification("Hi there"));
        bar.addActiveNotification("com.example.mail", 2, notification("New mail"));
        // The shadow's addActiveNotification only fills the active list, so each one is passed to
        // onNotificationPosted by hand, as a clone.
        for (StatusBarNotification sbn : monitor.getActiveNotifications()) {
            monitor.onNotificationPosted(sbn.clone());
        }
        // With access granted, the monitor has taken both notifications off the bar.
        assertEquals(0, monitor.getActiveNotifications().length);

        ActivityController<NewLockerActivity> controller = Robolectric.buildActivity(NewLockerActivity.class).setup();
        NewLockerActivity activity = controller.get();
        activity.selectPage(1);
        assertEquals(Arrays.asList("Hi there", "New mail"), listed(activity));

        // The filter icon opens the dialog that holds the receiving and blocked app pages.
        activity.findViewById(R.id.iv_filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // The outer view with id rv_app_content is a ViewPager; its first page holds a
        // RecyclerView with the same id that lists the receiving apps.
        RecyclerView receiving = (RecyclerView) ((android.support.v4.view.ViewPager) dialog.findViewById(R.id.rv_app_content))
                .getChildAt(0).findViewById(R.id.rv_app_content);
        // Finds chat's adapter position by counting non-system packages in the package manager's
        // order, starting at -1 so the first one is 0. With chat listed before mail, chat is 0.
        // This relies on the dialog listing the same apps in the same order.
        int chat = -1;
        List<PackageInfo> packages = app.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo info : packages) {
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                chat++;
                if (info.packageName.equals("com.example.chat")) {
                    break;
                }
            }
        }
        // Selects chat, moves it to the blocked page, then closes the dialog.
        receiving.findViewHolderForAdapterPosition(chat).itemView.performClick();
        dialog.findViewById(R.id.rl_dialog_blocked).performClick();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals("com.example.chat", BlockedAppStore.getInstance().getBlockedApps().get(0).packageName);

        // Pausing and resuming makes the activity rebuild the list with the block applied, leaving
        // only mail.
        controller.pause().resume();
        assertEquals(Arrays.asList("New mail"), listed(activity));

        // Clear must empty both the rows on screen and the monitor's static list.
        activity.findViewById(R.id.iv_clear).performClick();
        assertTrue(listed(activity).isEmpty());
        assertTrue(NotificationMonitor.notificationList.isEmpty());
    }

    @Test
    public void aTapOnTheAdRowDismissesNoNotificationWhereverTheAdHasMoved() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                "com.jb.networkspeed/" + NotificationMonitor.class.getName());
        NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
        shadowOf(monitor).addActiveNotification("com.example.chat", 1, notification("Hi there"));
        shadowOf(monitor).addActiveNotification("com.example.mail", 2, notification("New mail"));
        // Only chat is passed to the monitor here; mail stays in the shadow bar.
        monitor.onNotificationPosted(monitor.getActiveNotifications()[0].clone());
        // Queues one ad for the locker list, which then shows three rows.
        AdSdkApi.deliverNext("Ad title", "Ad text", null);

        NewLockerActivity activity = Robolectric.buildActivity(NewLockerActivity.class).setup().get();
        activity.selectPage(1);
        assertEquals(3, listed(activity).size());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_notification);
        // The first row's clear button removes that row, so the ad moves up to position 0.
        list.getChildAt(0).findViewById(R.id.iv_clear).performClick();
        // Re-lays the list so child 0 is now the ad row before it is tapped.
        listed(activity);
        list.getChildAt(0).performClick();
        // the newest notification is listed last: rows were mail, ad, chat
        assertEquals(1, NotificationMonitor.notificationList.size());
        assertEquals(Arrays.asList("Hi there"), listed(activity));
    }

    @Test
    public void withoutListenerAccessNothingIsTakenAndThePageShowsTheGuide() {
        // No listener setting is written, so the monitor runs without access.
        NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
        shadowOf(monitor).addActiveNotification("com.example.chat", 1, notification("Hi there"));
        monitor.onNotificationPosted(monitor.getActiveNotifications()[0].clone());
        // Without access, the posted notification stays on the bar.
        assertEquals(1, monitor.getActiveNotifications().length);

        NewLockerActivity activity = Robolectric.buildActivity(NewLockerActivity.class).setup().get();
        activity.selectPage(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The page shows the guide row instead of notifications; tapping it must start the
        // system's listener-settings screen for a result.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_open_item).getVisibility());
        activity.findViewById(R.id.rl_open_item).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
