/*
 * Robolectric tests for NetProtectService. setUp installs one app that requests INTERNET and gives
 * it a running process at cached importance. connect() makes a network of the given type active,
 * broadcasts the connectivity change and drains the looper. The test starts the service,
 * reconnects on the same and then a different network type, and reads three results: the package
 * last stopped, from the activity-manager shadow; the block count stored in the protect log table;
 * and the newest protect broadcast's flag.
 */
package com.jb.networkspeed.function.netspeedprotect.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.List;

import unnamed.NetworkSpeedDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Net-speed protect: the service announces itself and, when a new network comes up, stops the
 * network-using background apps and logs each stop.
 */
@RunWith(RobolectricTestRunner.class)
public class NetProtectServiceTest {

    private Application app;
    private ShadowActivityManager activityManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.video";
        // Requesting INTERNET marks this app as network-using, which is what the test expects the
        // service to stop.
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Video";
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "com.example.video", 4242, new String[]{"com.example.video"});
        // Cached importance puts the process in the background, so it is a candidate for stopping.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        activityManager.setProcesses(Collections.singletonList(process));
    }

    private void connect(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // Sets the active network before the broadcast, so receivers see the new type when they
        // query it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int blockedTimes() {
        Cursor cursor = new NetworkSpeedDatabase(app).getReadableDatabase().rawQuery(
                "SELECT app_blocked_times FROM protect_log_table WHERE app_pgk=?", new String[]{"com.example.video"});
        // If no log row exists for the package, the count reads as 0.
        int times = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return times;
    }

    /**
     * Scans broadcasts from newest to oldest and returns the newest protect broadcast's
     * speedProtect flag, or null if none was sent.
     */
    private Boolean lastProtectBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.jb.networkspeed.speedprotection".equals(sent.get(i).getAction())) {
                return sent.get(i).getBooleanExtra("speedProtect", false);
            }
        }
        return null;
    }

    @Test
    public void protectsOnNewNetworkOnly() {
        connect(ConnectivityManager.TYPE_MOBILE);
        // startCommand(0, 1) passes no flags and a start id of 1. Starting while mobile is already
        // active must announce protection on.
        ServiceController<NetProtectService> controller = Robolectric.buildService(NetProtectService.class).create().startCommand(0, 1);
        assertTrue(lastProtectBroadcast());
        // Starting the service does not stop the background app.
        assertNull(activityManager.getBackgroundPackage());

        // The same network again protects nothing; a new one stops the background app.
        connect(ConnectivityManager.TYPE_MOBILE);
        assertNull(activityManager.getBackgroundPackage());
        connect(ConnectivityManager.TYPE_WIFI);
        // getBackgroundPackage returns the package last passed to killBackgroundProcesses, so only
        // the switch to Wi-Fi stopped the video app. The log then holds one block for it.
        assertEquals("com.example.video", activityManager.getBackgroundPackage());
        assertEquals(1, blockedTimes());

        controller.destroy();
        // Destroying the service must announce protection off.
        assertFalse(lastProtectBroadcast());
    }
}
