/*
 * Tests the traffic monitor service with TrafficStats' per-uid counters shadowed by a map that the
 * test fills. The service is started and the main looper is idled for its first sample, then moved
 * forward by SAMPLE_INTERVAL for each later one. After each step, today's AppTraffic rows are read
 * back through the record store. The network type comes from a shadow active NetworkInfo plus a
 * CONNECTIVITY_ACTION broadcast. The plan tests set a total in Settings.System and check
 * notification 101 and the planLevel thresholds.
 */
package com.jb.networkspeed.function.flowmanagement.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppTraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Traffic recording: the monitor stores each app's counter growth per day under the network type
 * in use, and raises the plan notification at 10 % and 0 % left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkFLowMonitorServiceTest.ShadowUidTrafficStats.class)
public class NetworkFLowMonitorServiceTest {

    /** The device's per-uid byte counters, as a run sets them. */
    @Implements(TrafficStats.class)
    public static class ShadowUidTrafficStats {
        /**
         * Maps a uid to its totals as {receive, transmit}. A uid with no entry reports
         * TrafficStats.UNSUPPORTED.
         */
        static final Map<Integer, long[]> COUNTERS = new HashMap<>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            long[] c = COUNTERS.get(uid);
            return c == null ? TrafficStats.UNSUPPORTED : c[0];
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            long[] c = COUNTERS.get(uid);
            return c == null ? TrafficStats.UNSUPPORTED : c[1];
        }

        @Resetter
        public static void reset() {
            COUNTERS.clear();
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowUidTrafficStats.reset();
        // These uids are the keys the tests use in COUNTERS.
        install("com.example.video", "Video", 10101);
        install("com.example.chat", "Chat", 10102);
        // Starts on mobile so the first sample counts as mobile traffic.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
    }

    @Test
    public void storesEachAppsTrafficByNetworkType() {
        ShadowUidTrafficStats.COUNTERS.put(10101, new long[]{1000, 500});
        ShadowUidTrafficStats.COUNTERS.put(10102, new long[]{3000, 0});
        Robolectric.buildService(NetworkFLowMonitorService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The first sample books Video's full counters, 1000 received and 500 sent, as today's
        // mobile bytes.
        AppTraffic video = today("com.example.video");
        assertEquals("Video", video.appName);
        assertEquals(1000, video.mobileReceiveBytes);
        assertEquals(500, video.mobileSubmitBytes);
        assertEquals(3000, today("com.example.chat").mobileReceiveBytes);

        // Growth before a switch to Wi-Fi is mobile; growth after it is Wi-Fi.
        ShadowUidTrafficStats.COUNTERS.put(10101, new long[]{1200, 500});
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Video's counter rises to 1200 before the switch and that growth stays mobile, giving
        // 1000 + 200 = 1200.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowUidTrafficStats.COUNTERS.put(10101, new long[]{1500, 600});
        // Moves forward one interval, so the growth after the switch, 1500 − 1200 = 300 received
        // and 600 − 500 = 100 sent, is booked as Wi-Fi.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NetworkFLowMonitorService.SAMPLE_INTERVAL));

        video = today("com.example.video");
        assertEquals(1200, video.mobileReceiveBytes);
        assertEquals(300, video.wifiReceiveBytes);
        assertEquals(100, video.wifiSubmitBytes);
        // lastReceiveBytes holds the raw counter value at the last sample, which is the base for
        // the next growth.
        assertEquals(1500, video.lastReceiveBytes);
    }

    @Test
    public void notifiesAtTenAndZeroPercentLeft() {
        // A plan of 10000 bytes with nothing used outside recording, and flow_set_up on so the
        // service checks the plan.
        Settings.System.putLong(app.getContentResolver(), "month_total_traffic", 10000);
        Settings.System.putLong(app.getContentResolver(), "unrecord_used_traffic", 0);
        PreferenceManager.getInstance(app).putBoolean("flow_set_up", true);
        ShadowUidTrafficStats.COUNTERS.put(10101, new long[]{8000, 0});
        Robolectric.buildService(NetworkFLowMonitorService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 8000 used leaves 2000 bytes, which is 20 %, so no notification is shown yet.
        assertNull(shadowOf(nm).getNotification(101));

        ShadowUidTrafficStats.COUNTERS.put(10101, new long[]{9100, 0});
        // 9100 used leaves 900 bytes, which is 9 %, so the ten-percent notification appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NetworkFLowMonitorService.SAMPLE_INTERVAL));
        assertEquals(app.getString(R.string.flow_noti_ten_title), title(shadowOf(nm).getNotification(101)));

        ShadowUidTrafficStats.COUNTERS.put(10101, new long[]{10000, 0});
        // 10000 used leaves nothing, so the same id 101 now carries the zero title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NetworkFLowMonitorService.SAMPLE_INTERVAL));
        assertEquals(app.getString(R.string.flow_noti_zero_title), title(shadowOf(nm).getNotification(101)));
    }

    @Test
    public void planLevelThresholds() {
        // With a total of 1000, 101 left is above the 10 % mark and gives 0. Anything from 100
        // down to 1 gives 1, and 0 or a negative value gives 2.
        assertEquals(0, NetworkFLowMonitorService.planLevel(1000, 101));
        assertEquals(1, NetworkFLowMonitorService.planLevel(1000, 100));
        assertEquals(1, NetworkFLowMonitorService.planLevel(1000, 1));
        assertEquals(2, NetworkFLowMonitorService.planLevel(1000, 0));
        assertEquals(2, NetworkFLowMonitorService.planLevel(1000, -50));
    }

    private String title(Notification notification) {
        assertNotNull(notification);
        // The notification uses custom RemoteViews, which are inflated here so the title text can
        // be read.
        View view = notification.contentView.apply(app, null);
        return ((TextView) view.findViewById(R.id.flow_noti_tv_title)).getText().toString();
    }

    private AppTraffic today(String packageName) {
        // Reads today's rows and returns the one for the package; the error names the package and
        // how many rows there were.
        List<AppTraffic> rows = AppManager.getHub().getRecordStore().getAppTrafficList(new Date());
        for (AppTraffic row : rows) {
            if (packageName.equals(row.packageName)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + packageName + " in " + rows.size());
    }

    private void install(String packageName, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The uid links the package to its entry in COUNTERS.
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void setNetwork(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }
}
