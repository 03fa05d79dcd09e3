/*
 * Shared fixtures for the traffic screen tests. install puts a labelled package into the shadow
 * package manager, and store saves one AppTraffic row for a day through the app's record store.
 * setSim sets the shadow SIM state, and awaitDialog waits for an app dialog to appear. Tests call
 * install and store before building an activity so that its first load sees the data.
 */
package com.jb.networkspeed.function.flowmanagement.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jb.networkspeed.manager.AppManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Date;

import unnamed.AppTraffic;
import unnamed.DateUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test data for the traffic screens: installed apps, their stored traffic and the SIM state.
 */
final class FlowTestData {
    /**
     * One mebibyte, 1048576 bytes; tests multiply it to build byte counts.
     */
    static final long MB = 1024L * 1024L;

    private FlowTestData() {
    }

    static void install(String packageName, String label, boolean system) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        // FLAG_SYSTEM marks the apps that the daily screen moves out of its main list into the
        // system-apps row.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    static void store(Date day, String packageName, String label, long mobile, long wifi) {
        AppTraffic row = new AppTraffic();
        row.packageName = packageName;
        row.appName = label;
        row.date = DateUtils.toDateValue(day);
        // Only receive bytes are set, so the submit fields keep their default values.
        row.mobileReceiveBytes = mobile;
        row.wifiReceiveBytes = wifi;
        AppManager.getHub().getRecordStore().saveAppTraffic(Collections.singletonList(row));
    }

    static void setSim(int state) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
    }

    /** Waits for the app-size query (a worker thread) to end in a dialog. */
    static AlertDialog awaitDialog() throws InterruptedException {
        // Up to 200 rounds of idling the main looper and sleeping 10 ms, about two seconds in all,
        // so a result from the worker thread can reach the main thread and show the dialog.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // isShowing skips a latest dialog that exists but is no longer shown.
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog");
    }
}
