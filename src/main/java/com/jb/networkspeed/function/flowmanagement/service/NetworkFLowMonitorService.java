package com.jb.networkspeed.function.flowmanagement.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppTraffic;
import unnamed.DateUtils;
import unnamed.EventCallback;
import unnamed.FlowDataModel;
import unnamed.FlowManager;
import unnamed.FlowNotification;
import unnamed.Logger;
import unnamed.TrafficRecordStore;
import unnamed.ValueHolder;

/**
 * Records each app's traffic per day. Every SAMPLE_INTERVAL (and before each network change) it
 * reads the system's cumulative per-uid byte counters (TrafficStats), adds the growth since the
 * last sample to today's row of the app in network_traffic_detail, under mobile or Wi-Fi as
 * FlowManager.checkNetworkType last reported and under locked or unlocked by the screen state.
 * After each sample it raises FlowNotification once per plan period at 10 % and at 0 % left.
 */
public class NetworkFLowMonitorService extends Service {
    private static final String TAG = "NetworkFLowMonitorService";
    static final long SAMPLE_INTERVAL = 30 * 1000L;
    private static final int TYPE_MOBILE = 0;
    private static final int TYPE_WIFI = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Last counters seen per package: {received, sent}. */
    private final Map<String, long[]> lastCounters = new HashMap<>();
    /** Network type from FlowManager: 0 mobile, 3 Wi-Fi, 2 none. */
    private int networkType = 2;
    private boolean started;

    private final Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            sample();
            handler.postDelayed(this, SAMPLE_INTERVAL);
        }
    };

    private final EventCallback<ValueHolder> networkSubscriber = new EventCallback<ValueHolder>() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(ValueHolder event) {
            networkType = event.getValue();
        }
    };

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // What was used so far belongs to the network that was active until now.
            sample();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!started) {
            started = true;
            TheApplication.getEventBus().register(networkSubscriber);
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            FlowManager.getInstance().checkNetworkType();
            handler.post(sampleTask);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(sampleTask);
        if (started) {
            unregisterReceiver(connectivityReceiver);
            TheApplication.getEventBus().unregister(networkSubscriber);
        }
        super.onDestroy();
    }

    /**
     * Adds each app's counter growth since the last sample to today's rows, then asks for the
     * current network type for the next interval and checks the plan. A counter below the last one
     * (after a reboot) counts from zero; an app seen for the first time starts from the counters
     * stored in its latest row.
     */
    private void sample() {
        TrafficRecordStore store = AppManager.getHub().getRecordStore();
        Date now = new Date();
        long day = DateUtils.toDateValue(now);
        Map<String, AppTraffic> today = new HashMap<>();
        for (AppTraffic row : store.getAppTrafficList(now)) {
            today.put(row.packageName, row);
        }
        boolean locked = isScreenLocked();
        PackageManager pm = getPackageManager();
        List<AppTraffic> changed = new ArrayList<>();
        Set<Integer> seenUids = new HashSet<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Apps sharing a uid share its counters: they are counted once.
            if (!seenUids.add(info.uid)) {
                continue;
            }
            long rx = TrafficStats.getUidRxBytes(info.uid);
            long tx = TrafficStats.getUidTxBytes(info.uid);
            if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
                continue;
            }
            long[] last = lastCounters.get(info.packageName);
            if (last == null) {
                AppTraffic latest = store.getLatestAppTraffic(info.packageName);
                last = latest == null ? new long[]{0, 0} : new long[]{latest.lastReceiveBytes, latest.lastSubmitBytes};
            }
            long deltaRx = rx >= last[0] ? rx - last[0] : rx;
            long deltaTx = tx >= last[1] ? tx - last[1] : tx;
            lastCounters.put(info.packageName, new long[]{rx, tx});
            if (deltaRx == 0 && deltaTx == 0) {
                continue;
            }
            AppTraffic row = today.get(info.packageName);
            if (row == null) {
                row = new AppTraffic();
                row.packageName = info.packageName;
                row.appName = String.valueOf(pm.getApplicationLabel(info));
                row.uid = info.uid;
                row.date = day;
            }
            addBytes(row, deltaRx, deltaTx, networkType, locked);
            row.lastReceiveBytes = rx;
            row.lastSubmitBytes = tx;
            changed.add(row);
        }
        if (!changed.isEmpty()) {
            store.saveAppTraffic(changed);
            Logger.d(TAG, "stored traffic of " + changed.size() + " apps, network " + networkType);
        }
        FlowManager.getInstance().checkNetworkType();
        checkPlan(now);
    }

    /**
     * Adds the bytes to the mobile or Wi-Fi counters and to their locked or unlocked part. With no
     * network only the counters move on; nothing is added.
     */
    static void addBytes(AppTraffic row, long rx, long tx, int type, boolean locked) {
        if (type == TYPE_MOBILE) {
            row.mobileReceiveBytes += rx;
            row.mobileSubmitBytes += tx;
            if (locked) {
                row.lockMobileReceiveBytes += rx;
                row.lockMobileSubmitBytes += tx;
            } else {
                row.unlockMobileReceiveBytes += rx;
                row.unlockMobileSubmitBytes += tx;
            }
        } else if (type == TYPE_WIFI) {
            row.wifiReceiveBytes += rx;
            row.wifiSubmitBytes += tx;
            if (locked) {
                row.lockWifiReceiveBytes += rx;
                row.lockWifiSubmitBytes += tx;
            } else {
                row.unlockWifiReceiveBytes += rx;
                row.unlockWifiSubmitBytes += tx;
            }
        }
    }

    private boolean isScreenLocked() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager power = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return (km != null && km.inKeyguardRestrictedInputMode()) || (power != null && !power.isScreenOn());
    }

    /**
     * Shows the 10 % or the 0 % notification when the plan has reached it, each once per plan
     * period (the period's first day is remembered per level).
     */
    private void checkPlan(Date now) {
        FlowDataModel model = new FlowDataModel();
        long total = model.getMonthTotalTraffic();
        if (!model.isFlowSetUp() || total <= 0) {
            return;
        }
        int level = planLevel(total, model.getRemainingTraffic(now));
        if (level == 0) {
            return;
        }
        long period = DateUtils.toDateValue(new Date(DateUtils.getRangeMillis(model.getRecordStartDay(), now)[0]));
        String key = level == 2 ? "key_flow_zero_notified_period" : "key_flow_ten_notified_period";
        PreferenceManager prefs = PreferenceManager.getInstance(getApplicationContext());
        if (prefs.getLong(key, -1L) == period) {
            return;
        }
        prefs.putLong(key, period);
        FlowNotification notification = new FlowNotification(getApplicationContext(), false);
        if (level == 2) {
            notification.showZeroNotification();
        } else {
            notification.showTenNotification();
        }
    }

    /**
     * 0: more than 10 % of the plan left; 1: 10 % or less left; 2: nothing left.
     */
    static int planLevel(long total, long remaining) {
        if (remaining <= 0) {
            return 2;
        }
        return remaining * 10 <= total ? 1 : 0;
    }
}
