/*
 * Builds "||"-separated statistics strings from beans, app settings, network state and installed
 * packages, and hands them to StatisticsManager under a numeric option and post id. Uploads that
 * are not forced are held in the singleton's pending list while PrivacyPolicy.isAccepted() is
 * false. The first AppEvent on the event bus unregisters the subscriber and replays that list
 * through the same dispatch path. dispatch and dispatchNow differ in the upload options chosen for
 * option 101 and in which option values they handle; any other option is dropped silently.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.gau.go.gostaticsdk.beans.OptionBean;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.privacy.PrivacyPolicy;
import com.jb.networkspeed.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatisticsReporter {
    /**
     * Created when the class loads, so the event subscriber is registered before any static report
     * call can queue into pending.
     */
    private static final StatisticsReporter instance = new StatisticsReporter();
    /**
     * Holds uploads queued while the privacy policy is unaccepted; only flushPending empties it.
     */
    private final List<PendingStatistic> pending = new ArrayList<>();

    private StatisticsReporter() {
        TheApplication.getEventBus().register(new EventSubscriber<AppEvent>() {
            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onEventMainThread(AppEvent event) {
                // Unregistering first makes this a one-shot flush, so later AppEvents do nothing.
                TheApplication.getEventBus().unregister(this);
                flushPending();
            }
        });
    }

    private void flushPending() {
        // Copies before clearing because replay goes back through dispatch, which appends to
        // pending again if the policy is still unaccepted; iterating the live list while it grows
        // would throw ConcurrentModificationException.
        List<PendingStatistic> queue = new ArrayList<>(pending);
        pending.clear();
        for (PendingStatistic item : queue) {
            item.replay();
        }
    }

    /**
     * Captured arguments of one deferred upload; secondary records which dispatch method queued
     * it, so replay returns to the same one.
     */
    private static class PendingStatistic {
        private int type;
        private int code;
        private String content;
        private boolean force;
        private boolean secondary;

        public PendingStatistic(int type, int code, String content, boolean force, boolean secondary) {
            this.type = type;
            this.code = code;
            this.content = content;
            this.force = force;
            this.secondary = secondary;
        }

        /**
         * force is always false here, since only unforced calls are queued, so a replay made
         * before acceptance is queued again.
         */
        public void replay() {
            if (secondary) {
                dispatchNow(type, code, content, force);
            } else {
                dispatch(type, code, content, force);
            }
        }
    }

    /**
     * Not forced, so it is queued while the privacy policy is unaccepted.
     */
    public static void report(StatisticsBean statisticsBean) {
        report(statisticsBean, false);
    }

    /**
     * The home page's name for {@link #report(StatisticsBean)}.
     */
    public static void upload(StatisticsBean statisticsBean) {
        report(statisticsBean, false);
    }

    /**
     * Joins nine fields with "||": post id 568, the bean's object and id, the fixed operation type
     * "1", then entrance, tab, location, related object and remark. A bean with only operateId "x"
     * set gives "568||||x||1||||||||||".
     */
    public static void report(StatisticsBean statisticsBean, boolean force) {
        if (!statisticsBean.operateId.equals("")) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(568).append("||");
            // 统计对象
            stringBuffer.append(statisticsBean.statisticsObject).append("||");
            // 操作id
            stringBuffer.append(statisticsBean.operateId).append("||");
            // 操作类型
            stringBuffer.append("1").append("||");
            // 入口
            stringBuffer.append(statisticsBean.entrance).append("||");
            // 所属tab
            stringBuffer.append(statisticsBean.tab).append("||");
            // 位置
            stringBuffer.append(statisticsBean.location).append("||");
            // 相关统计对象
            stringBuffer.append(statisticsBean.relativeObject).append("||");
            // remark
            stringBuffer.append(statisticsBean.remark);
            // force true skips the privacy check and uploads at once.
            dispatch(101, 568, stringBuffer.toString(), force);
        }
    }

    /**
     * Builds the same string as report but sends it through dispatchNow, which for option 101
     * always passes OptionBean(3, true) whatever the days since install.
     */
    public static void reportDeferred(StatisticsBean statisticsBean, boolean force) {
        if (!statisticsBean.operateId.equals("")) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(568).append("||");
            // 统计对象
            stringBuffer.append(statisticsBean.statisticsObject).append("||");
            // 操作id
            stringBuffer.append(statisticsBean.operateId).append("||");
            // 操作类型
            stringBuffer.append("1").append("||");
            // 入口
            stringBuffer.append(statisticsBean.entrance).append("||");
            // 所属tab
            stringBuffer.append(statisticsBean.tab).append("||");
            // 位置
            stringBuffer.append(statisticsBean.location).append("||");
            // 相关统计对象
            stringBuffer.append(statisticsBean.relativeObject).append("||");
            // remark
            stringBuffer.append(statisticsBean.remark);
            dispatchNow(101, 568, stringBuffer.toString(), force);
        }
    }

    /**
     * The installed-package report is sent only after acceptance; the other four go through
     * dispatch, which queues them until acceptance.
     */
    public static void reportStartup() {
        reportNetworkState();

        if (PrivacyPolicy.isAccepted()) {
            reportInstalledPackages();
        }

        reportRealTimeSpeedSetting();
        reportDayReportSetting();
        reportLockerSetting();
    }

    /**
     * s000_set实时网速
     */
    private static void reportRealTimeSpeedSetting() {
        PreferenceManager preferenceManager = PreferenceManager.getInstance(TheApplication.getAppContext());
        // A missing preference counts as off; content is "1" when on and "2" when off.
        boolean realTimeSpeedSet = preferenceManager.getBoolean("key_open_real_time_speed", false);

        StatRecord record = StatRecord.create();
        record.category = "s000_set";
        if (realTimeSpeedSet) {
            record.content = String.valueOf(1);
        } else {
            record.content = String.valueOf(2);
        }
        sendRecord(record);
    }

    /**
     * s000_set日报
     */
    private static void reportDayReportSetting() {
        PreferenceManager preferenceManager = PreferenceManager.getInstance(TheApplication.getAppContext());
        boolean dayReportSet = preferenceManager.getBoolean("key_day_report_enable", false);

        StatRecord record = StatRecord.create();
        record.category = "s000_set";
        StringBuilder builder = new StringBuilder();
        // The "report;" prefix separates this record from the others sharing category s000_set,
        // giving e.g. "report;1" when enabled.
        builder.append("report").append(";");
        if (dayReportSet) {
            builder.append(String.valueOf(1));
        } else {
            builder.append(String.valueOf(2));
        }
        record.content = builder.toString();
        sendRecord(record);
    }

    /**
     * s000_set智能锁屏
     */
    private static void reportLockerSetting() {
        PreferenceManager preferenceManager = PreferenceManager.getInstance(TheApplication.getAppContext());
        boolean lockerSet = preferenceManager.getBoolean("key_is_locker_open", false);

        StatRecord record = StatRecord.create();
        record.category = "s000_set";
        StringBuilder builder = new StringBuilder();
        // Gives e.g. "intelligent;2" when the locker is off.
        builder.append("intelligent").append(";");
        if (lockerSet) {
            builder.append(String.valueOf(1));
        } else {
            builder.append(String.valueOf(2));
        }
        record.content = builder.toString();
        sendRecord(record);
    }

    private static void sendRecord(StatRecord statRecord) {
        // Records with empty content are dropped, such as a package scan that found nothing.
        // Output has five fields: 615, content, category and two empty ones, as in "615||1||2||||"
        // for a connected network.
        if (!statRecord.content.equals("")) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(615).append("||");
            // 状态
            stringBuffer.append(statRecord.content).append("||");
            // 类别
            stringBuffer.append(statRecord.category).append("||");
            // 值
            stringBuffer.append("").append("||");
            stringBuffer.append("");
            // Option 102 always uses the upload with OptionBean(3, true) once the policy allows
            // it.
            dispatch(102, 615, stringBuffer.toString(), false);
        }
    }

    public static void reportCachedData() {
        // Joins DataJoiner's values with "||" and sends them unforced under option 103;
        // dispatchNow has no 103 branch, so this must stay on dispatch.
        dispatch(103, 584, DataJoiner.create().join("||"), false);
    }

    private static void reportNetworkState() {
        StatRecord record = StatRecord.create();
        record.category = "2";
        // Content is "1" when a network is available and "0" otherwise, under category "2".
        if (NetUtil.isNetworkAvailable(TheApplication.getAppContext())) {
            record.content = "1";
        } else {
            record.content = "0";
        }
        sendRecord(record);
    }

    private static void reportInstalledPackages() {
        StatRecord record = StatRecord.create();
        StringBuffer stringBuffer = new StringBuffer();
        List<PackageInfo> packages = AppInstallTime.getInstalledPackages(TheApplication.getAppContext());
        // Names of apps carrying FLAG_SYSTEM, used below to mark each installed package.
        ArrayList<String> systemPackageNames = new ArrayList<String>();
        try {
            List<ApplicationInfo> apps = TheApplication.getAppContext()
                    .getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo applicationInfo : apps) {
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    systemPackageNames.add(applicationInfo.packageName);
                }
            }
        } catch (Exception e) {
            // On failure the list stays empty and every package is marked "0".
            e.printStackTrace();
        }
        if (packages != null && packages.size() > 0) {
            for (PackageInfo packageInfo : packages) {
                if (packageInfo != null) {
                    if (packageInfo.packageName != null) {
                        // Each package becomes name;systemFlag;versionName;versionCode followed by
                        // "#", e.g. "a.b;1;2.0;20#"; a null name or version leaves its slot empty
                        // but keeps the separators.
                        stringBuffer.append(packageInfo.packageName);
                    }
                    stringBuffer.append(";");
                    if (packageInfo.packageName != null) {
                        stringBuffer.append(systemPackageNames.contains(packageInfo.packageName) ? "1" : "0");
                    }
                    stringBuffer.append(";");
                    if (packageInfo.versionName != null) {
                        stringBuffer.append(packageInfo.versionName);
                    }
                    stringBuffer.append(";");
                    stringBuffer.append(packageInfo.versionCode);
                    stringBuffer.append("#");
                }
            }
            if (stringBuffer.length() > 0) {
                // Drops the trailing "#"; when every entry was null the buffer is empty and this
                // is skipped.
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
        }

        record.content = stringBuffer.toString();
        record.category = "3";
        sendRecord(record);
    }

    private static void dispatch(int option, int postId, String jsonStr, boolean isInmediate) {
        // 未同意隐私协议时先缓存, 收到事件后再补发
        if (!isInmediate && !PrivacyPolicy.isAccepted()) {
            instance.pending.add(new PendingStatistic(option, postId, jsonStr, isInmediate, false));
            return;
        }

        long currentTime = System.currentTimeMillis();
        long theFirstTime = PreferenceManager.getInstance(TheApplication.getAppContext()).getLong("key_first_install_time", currentTime);
        // Whole days since the stored install time, truncated: 30 hours gives 108000000 / 86400000
        // = 1. With no stored time the default is now, giving 0.
        int dayspassed = (int) ((currentTime - theFirstTime) / (24 * 3600 * 1000));
        if (option == 101) {
            // Only on the install day does option 101 carry OptionBean(3, true).
            if (dayspassed == 0) {
                StatisticsManager.getInstance(TheApplication.getAppContext()).uploadStaticDataForOptions(option, postId, jsonStr, null, new OptionBean(3, true));
            } else {
                StatisticsManager.getInstance(TheApplication.getAppContext()).uploadStaticDataForOptions(option, postId, jsonStr, null);
            }
        } else if (option == 104) {
            // Option 104 uses the plain upload with no options.
            StatisticsManager.getInstance(TheApplication.getAppContext()).upLoadStaticData(option, postId, jsonStr);
        } else if (option == 102) {
            StatisticsManager.getInstance(TheApplication.getAppContext()).uploadStaticDataForOptions(option, postId, jsonStr, null, new OptionBean(3, true));
        } else if (option == 103) {
            StatisticsManager.getInstance(TheApplication.getAppContext()).uploadStaticDataForOptions(option, postId, jsonStr, null, new OptionBean(3, true));
        }
    }

    private static void dispatchNow(int option, int postId, String jsonStr, boolean isInmediate) {
        // Same queueing rule as dispatch, flagged secondary so replay comes back here.
        if (!isInmediate && !PrivacyPolicy.isAccepted()) {
            instance.pending.add(new PendingStatistic(option, postId, jsonStr, isInmediate, true));
            return;
        }

        // No install-day check: 101 always carries OptionBean(3, true), and option 103 or any
        // unlisted option is not sent.
        if (option == 101) {
            StatisticsManager.getInstance(TheApplication.getAppContext()).uploadStaticDataForOptions(option, postId, jsonStr, null, new OptionBean(3, true));
        } else if (option == 104) {
            StatisticsManager.getInstance(TheApplication.getAppContext()).upLoadStaticData(option, postId, jsonStr);
        } else if (option == 102) {
            StatisticsManager.getInstance(TheApplication.getAppContext()).uploadStaticDataForOptions(option, postId, jsonStr, null, new OptionBean(3, true));
        }
    }
}
