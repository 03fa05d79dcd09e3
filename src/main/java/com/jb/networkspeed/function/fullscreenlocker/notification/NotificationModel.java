/*
 * Reads and changes the notification data and the on/off state behind the notification page.
 * Notifications come from NotificationMonitor's shared list while its lock is held. Entries from
 * blocked apps are removed from that shared list during the conversion, so later readers no longer
 * see them either. The feature counts as enabled only when this app's package is among the
 * system's enabled notification listeners and the preference toggle is on. Dismissals and
 * clear-all go straight to NotificationMonitor.
 */
package com.jb.networkspeed.function.fullscreenlocker.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.ComponentName;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.BlockedApp;
import unnamed.BlockedAppStore;
import unnamed.Logger;
import unnamed.NotificationItem;

public class NotificationModel implements NotificationContract.Model {

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public List<NotificationItem> getNotifications() {
        // This is the monitor's list object itself, so the removals below change the shared data.
        List<StatusBarNotification> notificationList = NotificationMonitor.notificationList;

        List<NotificationItem> itemList = new ArrayList<NotificationItem>();

        // Synchronizes on the monitor's lock object, so the iteration and removals run as one
        // block relative to any other code holding that lock.
        synchronized (NotificationMonitor.lock) {
            Iterator<StatusBarNotification> iterator = notificationList.iterator();
            while (iterator.hasNext()) {
                StatusBarNotification notification = iterator.next();
                String packageName = notification.getPackageName();

                if (isIgnoredPackage(packageName)) {
                    iterator.remove();
                    continue;
                }

                NotificationItem item = new NotificationItem();

                item.packageName = packageName;
                // Uses the notification's EXTRA_TEXT as the row title; missing text becomes an
                // empty string rather than null.
                CharSequence text = notification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
                item.title = text == null ? "" : text.toString();
                // Notification.when is the notification's timestamp in milliseconds since the
                // epoch.
                item.time = notification.getNotification().when;
                item.intent = notification.getNotification().contentIntent;

                itemList.add(item);
            }
        }

        return itemList;
    }

    @Override
    public boolean isFunctionEnabled() {
        Logger.info("Notification", "enter isHaveNotificationAccess");

        boolean hasAccess = false;
        String packageName = TheApplication.getAppContext().getPackageName();
        String flat = Settings.Secure.getString(TheApplication.getAppContext().getContentResolver(), "enabled_notification_listeners");

        Logger.info("Notification", "flat = " + flat);

        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);

                if (cn != null) {
                    Logger.info("Notification", "has permission : " + cn.getPackageName());
                    if (TextUtils.equals(packageName, cn.getPackageName())) {
                        hasAccess = true;
                        break;
                    }
                }
            }
        }

        // The toggle reads as true when it has never been written.
        boolean functionIsOpen = PreferenceManager.getInstance(TheApplication.getAppContext()).getBoolean("key_notification_function_toggle", true);

        if (hasAccess) {
            return functionIsOpen;
        } else {
            // Without access, a stored false is reset to true, so once access is granted the
            // feature is on.
            if (!functionIsOpen) {
                PreferenceManager.getInstance(TheApplication.getAppContext()).putBoolean("key_notification_function_toggle", true);
            }
            return false;
        }
    }

    @Override
    public void setFunctionEnabled(boolean enabled) {
        PreferenceManager.getInstance(TheApplication.getAppContext()).putBoolean("key_notification_function_toggle", enabled);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void dismiss(int position) {
        // position is an index into the monitor's list as seen by getNotifications; the fragment
        // maps adapter rows around the ad row before calling this.
        NotificationMonitor.removeNotification(position);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void clearAllNotifications() {
        NotificationMonitor.clearNotifications();
    }

    /**
     * Linear scan of the blocked-app list by exact package name; the first match ends the scan.
     */
    public boolean isIgnoredPackage(String packageName) {
        boolean isIgnored = false;

        List<BlockedApp> blockedApps = BlockedAppStore.getInstance().getBlockedApps();
        Iterator<BlockedApp> appIterator = blockedApps.iterator();
        while (appIterator.hasNext()) {
            BlockedApp app = appIterator.next();

            if (app.packageName.equals(packageName)) {
                isIgnored = true;
                break;
            }
        }

        return isIgnored;
    }
}
