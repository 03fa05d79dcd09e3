/*
 * Listens for posted notifications and, while this package holds notification access and the
 * in-app toggle is on, cancels those from non-system apps other than this one. Those with body
 * text are kept in the static notificationList. On the first post after being enabled, it also
 * sweeps the notifications already active. Each kept notification posts a
 * NotificationDataChangedEvent on the app's event bus. Other code removes or clears entries
 * through the static methods, and every change to the list happens inside updateList while holding
 * lock.
 */
package com.jb.networkspeed.function.fullscreenlocker.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AppInstallTime;
import unnamed.EventBusManager;
import unnamed.Logger;
import unnamed.NotificationDataChangedEvent;

@RequiresApi(api = 19)
public class NotificationMonitor extends NotificationListenerService
{
	/**
	 * Shared list of kept notifications. Writes go through updateList while holding lock, and an
	 * add moves a repeated package and id to the end.
	 */
	public static ArrayList<StatusBarNotification> notificationList = new ArrayList<>();
	public static StatusBarNotification lastNotification;

	@Override
	public void onCreate()
	{
		super.onCreate();
		EventBusManager.init(getApplicationContext());
		EventBusManager.getBus().register(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBusManager.getBus().unregister(this);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return super.onBind(intent);
	}

	/**
	 * Reset whenever the enablement check fails, so the next post after re-enabling sweeps active
	 * notifications again.
	 */
	private static boolean initialized = false;
	static final Object lock = new Object();

	@TargetApi(19)
	@Override
	public void onNotificationPosted(StatusBarNotification sbn)
	{
		Logger.log("NotificationMonitor:onNotificationPosted", "[sbn收到通知]:");
		if (!isListenerEnabled())
		{
			initialized = false;
			return;
		}
		if (!initialized)
		{
			try
			{
				// A failure while reading active notifications is logged. initialized is still
				// set, and the incoming notification is still handled.
				StatusBarNotification[] notifications = getActiveNotifications();
				for (StatusBarNotification notification : notifications)
				{
					handleNotification(notification);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
			initialized = true;
		}
		handleNotification(sbn);
	}

	private void handleNotification(StatusBarNotification sbn)
	{
		if (shouldHandle(sbn))
		{
			// Cancels by key on API 21 and above, and by package, tag and id below that.
			// Notifications without text are cancelled but not stored.
			lastNotification = sbn.clone();
			if (Build.VERSION.SDK_INT >= 21)
			{
				cancelNotification(lastNotification.getKey());
			} else
			{
				cancelNotification(lastNotification.getPackageName(),
						lastNotification.getTag(), lastNotification.getId());
			}
			if (hasText(lastNotification))
			{
				addNotification(lastNotification);
				TheApplication.getEventBus().post(new NotificationDataChangedEvent());
			}
		}
	}

	private static void updateList(int type, StatusBarNotification sbn, int dimiss)
	{
		// Type codes: 0 removes the entry at index dimiss, and a bad index throws
		// IndexOutOfBoundsException; 1 adds; 2 clears. An add drops any entry with the same
		// package and id first. Example: [A#1, B#2] plus a new A#1 becomes [B#2, A#1].
		synchronized (lock)
		{
			// 0 remove; 1 add; 2 clear
			if (type == 2)
			{
				notificationList.clear();
			} else if (type == 0)
			{
				int pos = dimiss;
				notificationList.remove(pos);
			} else if (type == 1)
			{
				Iterator<StatusBarNotification> iter = notificationList.iterator();
				while (iter.hasNext())
				{
					StatusBarNotification candidate = iter.next();
					if (sbn.getPackageName().equals(candidate.getPackageName()) && sbn.getId() == candidate.getId())
					{
						iter.remove();
						break;
					}
				}
				notificationList.add(sbn);
			}
		}
	}

	public static void removeNotification(int dimiss)
	{
		updateList(0, null, dimiss);
	}

	private void addNotification(StatusBarNotification sbn)
	{
		updateList(1, sbn, 0);
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn)
	{
	}

	@TargetApi(19)
	private boolean shouldHandle(StatusBarNotification sbn)
	{

		boolean handle;
		// This app's own notifications are never handled. Packages whose info lookup fails are
		// skipped too.
		if (sbn.getPackageName().equals("com.jb.networkspeed"))
		{
			handle = false;
		} else
		{
			try
			{
				ApplicationInfo info = getPackageManager().getApplicationInfo(
						sbn.getPackageName(), 0);
				if (AppInstallTime.isSystemApp(info) || isPackageExcluded(sbn.getPackageName()))
				{
					handle = false;
				} else
				{
					handle = true;
				}
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
				handle = false;
			}
		}
		return handle;
	}

	private static boolean hasText(StatusBarNotification sbn)
	{
		Bundle extras = sbn.getNotification().extras;
		CharSequence cs = extras.getCharSequence(Notification.EXTRA_TEXT);
		// Text made only of whitespace counts as no text.
		return cs != null && !TextUtils.isEmpty(cs.toString().trim());
	}

	private boolean isPackageExcluded(String pkg)
	{
		return false;
	}

	public static void clearNotifications()
	{
		updateList(2, null, 0);
	}

	public boolean isListenerEnabled()
	{
		boolean listenerEnabled = false;
		Context context = TheApplication.getAppContext();
		String pkgName = context.getPackageName();
		// The secure setting holds flattened component names separated by colons. The listener
		// counts as enabled when any entry names this package.
		final String flat = Settings.Secure.getString(
				getContentResolver(), "enabled_notification_listeners");
		if (!TextUtils.isEmpty(flat))
		{
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++)
			{
				final ComponentName cn = ComponentName.unflattenFromString(names[i]);
				if (cn != null)
				{
					if (TextUtils.equals(pkgName, cn.getPackageName()))
					{
						listenerEnabled = true;
						break;
					}
				}
			}
		}

		boolean externalSwitchOpened = PreferenceManager.getInstance(TheApplication.getAppContext()).
				getBoolean("key_notification_function_toggle",true);

		// Returns true only when access is granted and the toggle, default true, is on. When
		// access is missing, an off toggle is turned back on, so it starts on once access is
		// granted again.
		if(listenerEnabled){
			return externalSwitchOpened;
		}else{
			if(!externalSwitchOpened){
				PreferenceManager.getInstance(TheApplication.getAppContext()).
						putBoolean("key_notification_function_toggle",true);
			}
		}

		return false;
	}

}
