/*
 * A scheduler thread starts a cycle every 3 s, measured from the end of the previous cycle. Each
 * cycle submits statusTask to a two-thread pool and waits up to 3 s for it, cancelling it with
 * interruption if it fails or runs too long. statusTask sets the volatile working flag, samples
 * the traffic counters and, unless the screen is off, rebuilds the RemoteViews and reposts the
 * notification. A broadcast receiver registered in the constructor updates the shared fields that
 * the refresh reads: screen state, device counts, the protection flag and the boost time. start
 * creates the executors; stopCurrentWork shuts them down and cancels the notification, and stop
 * also unregisters the receiver.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.jb.networkspeed.R;
import com.jb.networkspeed.homepage.MainActivity;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.NetworkStatsSource;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps notification 100 showing the current network, its up and down speed, the device count
 * and the protection status, refreshed every few seconds while the screen is on.
 */
@SuppressWarnings("deprecation")
public class NetworkSpeedNotifier {

    /**
     * Created in start and set back to null by stopCurrentWork, so each start gets fresh pools.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Built on the first refresh and reused afterwards. The notification's contentView points at
     * this same object, so later setter calls change what the next notify shows.
     */
    private RemoteViews remoteViews;
    private Notification notification;
    private Context context;
    private ExecutorService workExecutor;

    /**
     * A value of 0 means no boost has been seen. refreshNotification then treats the network as
     * needing protection.
     */
    private long lastBoostTime = 0;
    private boolean screenOff = false;
    /**
     * Written on the worker thread and read on the scheduler thread, which is why it is volatile.
     * While it is true, scheduled cycles submit nothing.
     */
    private volatile boolean working;
    private volatile int workerTid;
    private boolean speedProtect = false;

    /**
     * Counter baselines from the previous sample. A value of 0 means there is no baseline yet, so
     * no delta is computed.
     */
    private long lastDownloadTotal = 0;
    private long lastUploadTotal = 0;

    /**
     * Baselines for the excluded byte counters. They are only used on API level 18 and above.
     */
    private long lastDownloadBytes = 0;
    private long lastUploadBytes = 0;

    /**
     * Bytes moved between the last two samples. refreshNotification divides these by
     * sampleInterval.
     */
    private long downloadDelta = 0;
    private long uploadDelta = 0;

    /**
     * Set at construction, so the first interval is measured from construction time.
     */
    private long lastSampleTime = System.currentTimeMillis();
    /**
     * Also the fallback divisor when two samples share a millisecond, which avoids dividing by
     * zero in refreshNotification.
     */
    private long sampleInterval = 5000;
    private int deviceCount = 0;
    private int newDeviceCount = 0;

    public NetworkSpeedNotifier(Context context) {
        this.context = context;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("com.jb.networkspeed.rubnetwork.SCANFINISH");
        filter.addAction("com.jb.networkspeed.speedprotection");
        filter.addAction("com.jb.networkspeed.boostresult");
        // The receiver is registered through the stats source rather than the context, and stop
        // unregisters it through the same object.
        AppManager.getInstance().getNetworkStatsSource().registerReceiver(screenReceiver, filter);
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                screenOff = false;
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                screenOff = true;
            } else if (action.equals("com.jb.networkspeed.rubnetwork.SCANFINISH")) {
                // Both extras default to 0 when the scan result leaves them out.
                deviceCount = intent.getIntExtra("total", 0);
                newDeviceCount = intent.getIntExtra("new", 0);
            } else if (action.equals("com.jb.networkspeed.speedprotection")) {
                speedProtect = intent.getBooleanExtra("speedProtect", false);
            } else if (action.equals("com.jb.networkspeed.boostresult")) {
                lastBoostTime = System.currentTimeMillis();
            }
        }

    };

    public void stop() {
        if (screenReceiver != null) {
            AppManager.getInstance().getNetworkStatsSource().unregisterReceiver(screenReceiver);
            // Setting the field to null makes a second call to stop skip the unregister step.
            screenReceiver = null;
        }
        stopCurrentWork();
    }

    public void start(boolean speedProtect, boolean screenOn) {
        this.speedProtect = speedProtect;
        // The pools are recreated on every start, so start works again after stopCurrentWork has
        // shut the old ones down.
        scheduler = Executors.newScheduledThreadPool(2);
        workExecutor = Executors.newFixedThreadPool(2);
        scheduler.scheduleWithFixedDelay(new Runnable() {

            @Override
            public void run() {
                // Skipping while a task is still running keeps tasks from piling up in the pool
                // when an earlier task is slow to respond to interruption.
                if (working) {
                    if (workerTid != 0) {
                        // previous update is still running
                    }
                } else {
                    Logger.log("updateNotification", "run方法执行");
                    Future<?> future = null;
                    try {
                        future = workExecutor.submit(statusTask);
                        // If the wait times out or the task throws, cancel(true) interrupts the
                        // worker thread. The task's finally block then clears working.
                        future.get(3000, TimeUnit.MILLISECONDS);

                    } catch (Exception e) {
                        Logger.log("updateNotification", "异常终止" + e.getMessage());
                        if (future != null) {
                            future.cancel(true);
                        }
                    }

                }
            }

        }, 100, 3000, TimeUnit.MILLISECONDS);
    }

    public void stopCurrentWork() {
        if (scheduler != null) {
            // shutdownNow interrupts running tasks and drops queued ones, which stops both the
            // schedule and any update in progress.
            scheduler.shutdownNow();
            scheduler = null;
        }

        Logger.log("updateNotification", "stopCurrentWork");
        if (workExecutor != null) {
            workExecutor.shutdownNow();
            workExecutor = null;
        }
        // Cleared here so a later start does not treat an interrupted task as still running.
        working = false;
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification that refreshNotification posts under the same id, 100.
        mNotificationManager.cancel(100);
    }

    public void markBoostResult() {
        // Has the same effect as the boost-result broadcast: the status switches to "recently
        // boosted" for the next 24 hours.
        lastBoostTime = System.currentTimeMillis();
    }

    /**
     * Computes bytes moved since the previous call, less the excluded traffic. Example: the total
     * goes from 10,000 to 25,000 and the excluded receive counter rises by 3,000, so downloadDelta
     * = 15,000 - 3,000 = 12,000.
     */
    private void updateTrafficStats() {
        NetworkStatsSource manager = AppManager.getInstance().getNetworkStatsSource();
        long currentDownload = manager.getTotalDownloadBytes();
        long currentUpload = manager.getTotalUploadBytes();

        // On the first call the baseline is 0, so the delta keeps its previous value, which is 0
        // at first, and only the baseline gets set.
        if (lastDownloadTotal > 0) {
            downloadDelta = currentDownload - lastDownloadTotal;
        }
        if (lastUploadTotal > 0) {
            uploadDelta = currentUpload - lastUploadTotal;
        }

        if (Build.VERSION.SDK_INT >= 18) {
            long rxBytes = manager.getExcludedDownloadBytes();
            long txBytes = manager.getExcludedUploadBytes();

            // The first sample only sets the baselines, like the totals above.
            long deltaRx = lastDownloadBytes > 0 ? rxBytes - lastDownloadBytes : 0;
            long deltaTx = lastUploadBytes > 0 ? txBytes - lastUploadBytes : 0;

            // Excluded traffic is subtracted, so the displayed speed covers only the remaining
            // traffic.
            downloadDelta -= deltaRx;
            uploadDelta -= deltaTx;

            lastDownloadBytes = rxBytes;
            lastUploadBytes = txBytes;

        }

        long now = System.currentTimeMillis();
        // The real elapsed time is used instead of the nominal 3 s, because fixed-delay scheduling
        // plus task run time make the gaps uneven.
        sampleInterval = now - lastSampleTime;
        if (sampleInterval == 0) {
            sampleInterval = 5000;
        }
        lastSampleTime = now;

        lastDownloadTotal = currentDownload;
        lastUploadTotal = currentUpload;
    }

    private void refreshNotification() {
        // Multiplying by 1000 before the integer division keeps precision. Example: 12,000 bytes
        // over 3,000 ms gives 4,000 bytes per second.
        long downSpeed = downloadDelta * 1000 / sampleInterval;
        String downloadValue = context.getString(R.string.notification_speed_style,
                SpeedFormatter.formatSpeed(downSpeed));
        long upSpeed = uploadDelta * 1000 / sampleInterval;
        String uploadValue = context.getString(R.string.notification_speed_style,
                SpeedFormatter.formatSpeed(upSpeed));

        // The layout is chosen only when remoteViews is first built. A theme change after that
        // does not switch the layout until a new notifier is created.
        if (remoteViews == null) {
            // Dark and light layouts are used from Lollipop on, except for one manufacturer and
            // brand checked by name. All other cases get the plain layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !android.os.Build.MANUFACTURER.equalsIgnoreCase("smartisan") && !Build.BRAND.equalsIgnoreCase("smartisan")) {
                if (ThemeManager.getInstance().isDarkTheme(context)) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_realtime_network_speed_layout_dark);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_realtime_network_speed_layout_light);
                }
            } else {
                remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.notification_realtime_network_speed_layout);
            }

            // The alternate icon is used when the config flag is set or the device manufacturer
            // matches the name checked here.
            if (AppConfig.useAlternateIcon() || android.os.Build.MANUFACTURER.equals("Xiaomi")) {
                remoteViews.setImageViewResource(R.id.iv_notification_icon, R.drawable.icon2);
            }
            // Icon padding is cleared from Jelly Bean on when either padding flag is set.
            if ((AppConfig.hasIconPaddingIssue() || AppConfig.hasIconPaddingIssueVariant()) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                remoteViews.setViewPadding(R.id.iv_notification_icon, 0, 0, 0, 0);
            }

        }

        String title = "";

        WifiManager wm = AppManager.getInstance().getNetworkStatsSource().getWifiManager();
        ConnectivityManager cm = AppManager.getInstance().getNetworkStatsSource().getConnectivityManager();
        NetworkInfo networkInfo = null;
        if (cm != null) {
            networkInfo = cm.getActiveNetworkInfo();
        }
        // The title is the SSID when Wi-Fi is enabled and is the active network. Otherwise it is
        // the mobile network-type name. If neither applies, it stays empty, which later means "not
        // connected".
        if (wm != null && cm != null) {
            WifiInfo wifiInfo = wm.getConnectionInfo();
            if (wm.isWifiEnabled() && networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // Wifi已经打开并连接上的情况
                title = wifiInfo.getSSID();
                if (!TextUtils.isEmpty(title)) {
                    title = title.replace("\"", "");
                    // Catches placeholder SSIDs such as "<unknown ssid>" by checking for all four
                    // substrings, and shows a localized name instead.
                    if (title.toLowerCase().contains("unknown") && title.toLowerCase().contains("ssid")
                            && title.toLowerCase().contains("<") && title.toLowerCase().contains(">")) {
                        title = AppInstallTime.getString(R.string.unknown_wifi_name);
                    }
                    remoteViews.setViewVisibility(R.id.tv_notification_wifi_status_desc, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.notify_machine, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.iv_notification_line, View.VISIBLE);
                }

            } else {

                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    title = NetworkUtil.getNetworkTypeName(networkInfo.getSubtype());
                    remoteViews.setViewVisibility(R.id.notify_machine, View.GONE);
                    remoteViews.setViewVisibility(R.id.iv_notification_line, View.GONE);
                }
            }
        }

        String desc = "";
        String operator;
        //未连接网络时设置title和状态文本
        Intent statusIntent = null;
        // With no title there is no usable connection. The notification then shows the app name
        // and a "not connected" message, hides the speed and device views, and opens the main
        // screen with action_wifi_expert when tapped.
        if (TextUtils.isEmpty(title)) {
            remoteViews.setTextColor(R.id.tv_notification_wifi_status_desc, DrawableUtils.getColor(context,
                    R.color.notification_speed_status_need_protection_text_color));
            title = context.getString(com.tortetix.http.R.string.app_name);
            desc = context.getString(R.string.notification_status_no_connected);
            remoteViews.setViewVisibility(R.id.tv_notification_wifi_status_desc, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.notify_machine, View.GONE);
            remoteViews.setViewVisibility(R.id.tv_notification_speed_upload, View.GONE);
            remoteViews.setViewVisibility(R.id.tv_notification_speed, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_notification_line, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_notification_line, View.GONE);
            remoteViews.setViewVisibility(R.id.message_category_unread_count, View.GONE);
            remoteViews.setViewVisibility(R.id.tv_notification_devices, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_notification_devices, View.GONE);

            statusIntent = new Intent(context, MainActivity.class);
            statusIntent.setAction("action_wifi_expert");
            statusIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            statusIntent.putExtra("home_from", 2);

        } else {
            remoteViews.setViewVisibility(R.id.tv_notification_speed_upload, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.tv_notification_speed, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.message_category_unread_count, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.tv_notification_devices, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_notification_devices, View.VISIBLE);
            // needProtect stays true if no boost has been seen or the last one was more than
            // 86,400,000 ms (24 h) ago. Example: a boost 2 hours ago makes it false.
            long time = System.currentTimeMillis();
            boolean needProtect = true;
            if (lastBoostTime != 0) {
                if (time - lastBoostTime > 86400000){
                    needProtect = true;
                } else {
                    needProtect = false;
                }
            }
            if (needProtect) {
                statusIntent = new Intent(context, MainActivity.class);
                // On mobile data, the title gets the operator name as a prefix. The name is looked
                // up from the SIM operator code and skipped when the lookup returns nothing.
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    title = NetworkUtil.getNetworkTypeName(networkInfo.getSubtype());
                    remoteViews.setViewVisibility(R.id.notify_machine, View.GONE);
                    remoteViews.setViewVisibility(R.id.iv_notification_line, View.GONE);
                    String orit = null;
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    orit = telephonyManager.getSimOperator();
                    Logger.log("NativePhoneNumber", "" + orit);
                    if (!TextUtils.isEmpty(orit)) {
                        if (!TextUtils.isEmpty(orit)) {
                            OperatorNames operatorNames = OperatorNames.getInstance();
                            if (operatorNames != null) {
                                operator = operatorNames.getOperatorName(orit);
                                if (!TextUtils.isEmpty(operator)) {
                                    title = operator + " " + title;
                                }
                            }
                        }
                    }
                }

                desc = context.getString(R.string.notification_status_need_protected_desc);
                remoteViews.setTextColor(R.id.tv_notification_wifi_status_desc,
                        DrawableUtils.getColor(context, R.color.notification_speed_status_need_protection_text_color));
                // Tapping in the needs-protection state opens the main screen with the boost
                // action.
                statusIntent.setAction("action_wifi_boost");
                statusIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                statusIntent.putExtra("home_from", 2);
            } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                title = NetworkUtil.getNetworkTypeName(networkInfo.getSubtype());
                remoteViews.setViewVisibility(R.id.notify_machine, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_notification_line, View.GONE);
                String orit = null;
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                orit = telephonyManager.getSimOperator();
                Logger.log("NativePhoneNumber", "" + orit);
                if (!TextUtils.isEmpty(orit)) {
                    if (!TextUtils.isEmpty(orit)) {
                        OperatorNames operatorNames = OperatorNames.getInstance();
                        if (operatorNames != null) {
                            operator = operatorNames.getOperatorName(orit);
                            if (!TextUtils.isEmpty(operator)) {
                                title = operator + " " + title;
                            }
                        }
                    }
                }

                // On a recently boosted mobile connection, the status shows "protecting" in the
                // good color when speedProtect is on. Otherwise it shows the needs-protect message
                // and tapping opens the network-protect action.
                if (speedProtect) {
                    desc = AppInstallTime.getString(R.string.Protecting_network);
                    statusIntent = new Intent(context, MainActivity.class);
                    remoteViews.setTextColor(R.id.tv_notification_wifi_status_desc,
                            DrawableUtils.getColor(context, R.color.notification_speed_status_good_text_color));
                } else {
                    statusIntent = new Intent(context, MainActivity.class);
                    statusIntent.setAction("action_network_protect");
                    desc = AppInstallTime.getString(R.string.speed_need_protect);
                    remoteViews.setTextColor(R.id.tv_notification_wifi_status_desc,
                            DrawableUtils.getColor(context, R.color.notification_speed_status_need_protection_text_color));
                }
                statusIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                statusIntent.putExtra("home_from", 2);
            } else {
                assert wm != null;
                WifiInfo conInfo = wm.getConnectionInfo();
                // On a recently boosted Wi-Fi connection, the stored record for the current BSSID
                // supplies the security level for getStatusText. With no record, level 8 is
                // passed, which gives the "unchecked" text.
                WifiRecord mCurrentWifi = AppManager.getInstance().getWifiStore().findWifiResult(conInfo.getBSSID());

                if (mCurrentWifi != null) {
                    desc = getStatusText(mCurrentWifi.securityType, remoteViews);
                } else {
                    desc = getStatusText(8, remoteViews);
                }

                statusIntent = new Intent(context, MainActivity.class);
                statusIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                statusIntent.putExtra("home_from", 2);
            }
        }


        // The texts are rewritten on every refresh because the same RemoteViews object is reused
        // for every notify call.
        remoteViews.setTextViewText(R.id.tv_notification_wifi_name, title);
        remoteViews.setTextViewText(R.id.tv_notification_wifi_status_desc, desc);
        remoteViews.setTextViewText(R.id.tv_notification_speed, downloadValue);
        remoteViews.setTextViewText(R.id.tv_notification_speed_upload, uploadValue);

        String dvs = null;
        // More than one device uses the plural format string. A count of 0 or 1 uses the
        // device_number_0 format.
        if (deviceCount > 1) {
            dvs = String.format(context
                    .getString(R.string.device_number), deviceCount);
        } else {
            dvs = String.format(context
                    .getString(R.string.device_number_0), deviceCount);
        }

        remoteViews.setTextViewText(R.id.tv_notification_devices, dvs);

        // The badge shows the number of new devices. INVISIBLE rather than GONE keeps its space in
        // the layout when the count is 0.
        if (newDeviceCount > 0) {
            remoteViews.setViewVisibility(R.id.message_category_unread_count, View.VISIBLE);
            remoteViews.setTextViewText(R.id.message_category_unread_count, "" + (newDeviceCount));
        } else {
            remoteViews.setViewVisibility(R.id.message_category_unread_count, View.INVISIBLE);
            remoteViews.setTextViewText(R.id.message_category_unread_count, "0");
        }


        // The notification is built once. FLAG_NO_CLEAR keeps a clear-all action from removing it,
        // and contentView is linked to the shared remoteViews.
        if (notification == null) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(false);
            builder.setSmallIcon(R.drawable.networklog_notification);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.networklog_notification));

            notification = DrawableUtils.buildNotification(builder);
            notification.when = System.currentTimeMillis();
            notification.flags = Notification.FLAG_NO_CLEAR;
            notification.icon = R.drawable.networklog_notification;
            notification.contentView = remoteViews;
        }

        // The tap intent is rebuilt on every refresh because it depends on the current state.
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the new extras.
        notification.contentIntent = PendingIntent.getActivity(context, 0,
                statusIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the same id, 100, updates the existing notification in place rather than
        // adding another.
        mNotificationManager.notify(100, notification);

    }

    private final Callable<Integer> statusTask = new Callable<Integer>() {
        @Override
        public Integer call() throws Exception {
            return runTask();
        }

        // working is set on the worker thread and cleared once updateOnce returns or throws.
        public Integer runTask() throws Exception {
            working = true;
            // Records the worker thread id next to the working flag. The scheduler's skip branch
            // checks it.
            workerTid = android.os.Process.myTid();
            try {
                updateOnce();
            } finally {
                working = false;
            }
            return null;
        }
    };

    /**
     * Submits statusTask and waits up to 2500 ms. On timeout or failure it cancels the task with
     * interruption, just like the scheduler's cycle.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log("updateNotification", "run方法执行");
            Future<?> future = null;
            try {
                future = workExecutor.submit(statusTask);
                future.get(2500, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                Logger.log("updateNotification", "异常终止" + e.getMessage());
                if (future != null) {
                    future.cancel(true);
                }
            }
        }
    };

    /**
     * Traffic is sampled even while the screen is off so the baselines stay current. The first
     * refresh after the screen turns on then shows only the last interval, not the whole time the
     * screen was off.
     */
    private void updateOnce() {
        updateTrafficStats();
        Logger.log("updateNotification", "===更新一次");
        if (!screenOff) {
            refreshNotification();
        }
    }

    /**
     * Levels 2, 3 and 4 give the "safe" text in the good color. Every other level gives "test
     * failed" in the needs-protection color.
     */
    private String getStatusText(int level, RemoteViews remoteViews) {
        String desc;
        boolean isLevelEnergy = level == 2
                || level == 4 || level == 3;
        if (isLevelEnergy
                && (level != 5 && level != 6
                && level != 7)) {
            desc = AppInstallTime.getString(R.string.notify_safe);
            remoteViews.setTextColor(R.id.tv_notification_wifi_status_desc, DrawableUtils.getColor(context,
                    R.color.notification_speed_status_good_text_color));

        } else {
            desc = AppInstallTime.getString(R.string.notify_test_failed);
            remoteViews.setTextColor(R.id.tv_notification_wifi_status_desc, DrawableUtils.getColor(context,
                    R.color.notification_speed_status_need_protection_text_color));
        }
        // Levels 0 and 8 replace the text with "unchecked". The needs-protection color set just
        // above is kept.
        if (level == 8 || level == 0) {
            desc = AppInstallTime.getString(R.string.notify_unchecked);
        }
        return desc;
    }
}
