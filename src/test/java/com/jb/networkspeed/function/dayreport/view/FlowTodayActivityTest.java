/*
 * Installs two apps in the shadow package manager and saves traffic rows for today in which Video
 * received 4 MiB and Chat 1 MiB of mobile data. It then opens FlowTodayActivity, advances the
 * looper 3 s and checks the unit label, the hidden tip layout and that Video ranks above Chat.
 */
package com.jb.networkspeed.function.dayreport.view;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.manager.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import unnamed.AppTraffic;
import unnamed.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily report screen: after its short progress it shows today's mobile data and ranks the
 * apps that used it, most first.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowTodayActivityTest {
    /**
     * Bytes in a mebibyte; 4 * MB is 4194304.
     */
    private static final long MB = 1024L * 1024L;

    @Test
    public void ranksTodaysApps() {
        install("com.example.video", "Video");
        install("com.example.chat", "Chat");
        // Chat is saved first, so Video appearing first on screen can only come from ordering by
        // usage, not from insertion order.
        AppManager.getHub().getRecordStore().saveAppTraffic(Arrays.asList(
                row("com.example.chat", "Chat", 1 * MB), row("com.example.video", "Video", 4 * MB)));

        FlowTodayActivity activity = Robolectric.buildActivity(FlowTodayActivity.class).setup().get();
        // Moves the main looper past the screen's progress step before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // With 5 MiB in all, the unit shown is expected to be MB.
        assertEquals("MB", ((TextView) activity.findViewById(R.id.activity_flow_today_flowunits)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_flow_today_tiplayout).getVisibility());
        LinearLayout rank = (LinearLayout) activity.findViewById(R.id.activity_flow_rank);
        // The header row, then one row per app.
        assertEquals(3, rank.getChildCount());
        assertEquals("Video", ((TextView) rank.getChildAt(1).findViewById(R.id.item_daily_report_short_dital_app_name)).getText().toString());
        assertEquals("Chat", ((TextView) rank.getChildAt(2).findViewById(R.id.item_daily_report_short_dital_app_name)).getText().toString());
    }

    /**
     * Dates the row today through DateUtils.toDateValue and sets only mobile received bytes; the
     * other fields keep their defaults.
     */
    private static AppTraffic row(String packageName, String label, long mobile) {
        AppTraffic row = new AppTraffic();
        row.packageName = packageName;
        row.appName = label;
        row.date = DateUtils.toDateValue(new Date());
        row.mobileReceiveBytes = mobile;
        return row;
    }

    /**
     * Gives the package a label and the default app icon in the shadow package manager, as an
     * installed app would have.
     */
    private static void install(String packageName, String label) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
