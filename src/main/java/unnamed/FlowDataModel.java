/*
 * Keeps the monthly traffic plan and derives usage figures from it. The plan's total, an
 * unrecorded used amount and the period start day live in Settings.System, and a set-up flag and
 * install time live in PreferenceManager. Usage totals come from per-app records in the hub's
 * TrafficRecordStore. getTotalUsed adds the unrecorded amount to the records summed since the
 * start day, and the remaining and daily figures build on that. The list methods prepare per-app
 * rows for display, folding system apps and packages no longer installed into two combined rows.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.util.Log;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.processinfo.AppInfoProvider;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.PreferenceManager;

import java.util.Date;
import java.util.List;

public class FlowDataModel {

    private final TrafficRecordStore recordManager = AppManager.getHub().getRecordStore();

    /**
     * Adds the mobile and wifi bytes of every app recorded for the given date; a negative sum is
     * returned as 0.
     */
    public long sumRecords(Date currentDate) {
        long sum = 0l;
        List<AppTraffic> apps = recordManager.getAppTrafficList(currentDate);
        for (AppTraffic app : apps) {
            sum += app.mobileBytes;
            sum += app.wifiBytes;
        }
        return sum < 0 ? 0 : sum;
    }

    /**
     * Total used this period is the recorded sum since the start day plus the stored unrecorded
     * amount. If reading that setting throws, the initial value of 1 is added instead. Example:
     * records of 600 MB plus an unrecorded 424 MB give 1 GB.
     */
    public long getTotalUsed(Date currentDate) {
        long monthUsedTraffic = sumMonthUsed(currentDate);
        long usedTraffic = 1;
        try {
            usedTraffic = getUnrecordedUsedTraffic();
        } catch (Exception e) {

        }
        return usedTraffic + monthUsedTraffic;
    }

    /**
     * Sums records from the stored start day up to the given date; unlike sumRecords, the result
     * is not clamped at 0.
     */
    public long sumMonthUsed(Date currentDate) {
        long sum = 0l;
        List<AppTraffic> apps = recordManager.getAppTrafficList(getRecordStartDay(), currentDate);

        for (AppTraffic app : apps) {
            sum += app.mobileBytes;
            sum += app.wifiBytes;
        }
        return sum;
    }

    /**
     * Becomes negative once usage passes the plan: a 2 GB plan with 2.5 GB used gives minus 0.5 GB
     * in bytes.
     */
    public long getRemainingTraffic(Date currentDate) {
        return getMonthTotalTraffic() - getTotalUsed(currentDate);
    }

    public int getPeriodDays(Date currentDate) {
        return DateUtils.getPeriodDays(getRecordStartDay(), currentDate);
    }

    /**
     * Splits the remaining traffic over the period days that DateUtils gives for the start day and
     * date. A day count of 0 is treated as 1 to avoid division by zero, and a negative remainder
     * gives 0. Example: 314572800 bytes (300 MB) over 10 days gives 31457280 bytes per day.
     */
    public long getDailyAverage(Date currentDate) {
        long dailyRecords = getRemainingTraffic(currentDate);
        int periodDays = getPeriodDays(currentDate);
        if (periodDays == 0) {
            periodDays = 1;
        }
        long dailyAverage = dailyRecords / periodDays;
        return dailyAverage < 0 ? 0 : dailyAverage;
    }

    /**
     * Returns the same list object the record store gave, filtered and merged in place by
     * mergeSystemApps.
     */
    public List getAppUsageList(Date currentDate) {
        List<AppTraffic> apps = recordManager.getAppTrafficList(currentDate);
        apps = mergeSystemApps(apps);
        return apps;
    }

    /**
     * Uses mergeSystemAndRemoved, which keeps apps whose only traffic is in the recorded byte
     * fields.
     */
    public List getAppUsageListByDay(int dayOfMonth, Date currentDate) {
        List<AppTraffic> apps = recordManager.getAppTrafficList(dayOfMonth, currentDate);
        apps = mergeSystemAndRemoved(apps);
        return apps;
    }

    public long getMonthTotalTraffic() {
        long monthTotalTraffic = Settings.System.getLong(TheApplication.getAppContext().getContentResolver(),
                "month_total_traffic", 0L);
        return monthTotalTraffic;
    }

    /**
     * The presenter stores this as the entered used amount minus the records already summed, so
     * getTotalUsed reproduces the entered figure. It can be negative.
     */
    public long getUnrecordedUsedTraffic() {
        long unrecordedUsedTraffic = Settings.System.getLong(TheApplication.getAppContext().getContentResolver(),
                "unrecord_used_traffic", 0L);
        return unrecordedUsedTraffic;
    }

    /**
     * Day of the month the traffic period starts; defaults to 1 when never set.
     */
    public int getRecordStartDay() {
        int recordStartDay = Settings.System.getInt(TheApplication.getAppContext().getContentResolver(),
                "record_start_day", 1);
        return recordStartDay;
    }

    /**
     * Stays false until the presenter saves settings on exit.
     */
    public boolean isFlowSetUp() {
        boolean flowSetUp = PreferenceManager.getInstance(TheApplication.getAppContext()).getBoolean("flow_set_up", false);
        return flowSetUp;
    }

    public long getFirstInstallTime() {
        long firstInstallTime = PreferenceManager.getInstance(TheApplication.getAppContext()).getLong(
                "key_first_install_time", 0L);

        return firstInstallTime;
    }

    public void setFlowSetUp(boolean b) {
        PreferenceManager.getInstance(TheApplication.getAppContext()).putBoolean(
                "flow_set_up", b);
    }

    public void setMonthTotalTraffic(long monthTotalTraffic) {
        Settings.System.putLong(TheApplication.getAppContext().getContentResolver(),
                "month_total_traffic", monthTotalTraffic);
    }

    public void setUnrecordedUsedTraffic(long unrecordedUsedTraffic) {
        Settings.System.putLong(TheApplication.getAppContext().getContentResolver(),
                "unrecord_used_traffic",
                unrecordedUsedTraffic);
    }

    public void setRecordStartDay(int recordStartDay) {
        Settings.System.putInt(TheApplication.getAppContext().getContentResolver(),
                "record_start_day",
                recordStartDay);
    }

    /**
     * Removes from the list, in place, each entry with no mobile or wifi traffic and the entry for
     * this app's own package. Installed apps without an icon, with a package starting with
     * android, or with a label starting with com or org are summed into one Android System entry.
     * Packages the PackageManager cannot find are summed into one uninstalled entry. Each combined
     * entry is appended only if it gathered traffic.
     */
    private List mergeSystemApps(List<AppTraffic> apps) {
        PackageManager pm = TheApplication.getAppContext().getPackageManager();
        AppTraffic systemApp = new AppTraffic();
        AppTraffic uninstallApp = new AppTraffic();
        for (int i = 0; i < apps.size(); i++) {
            AppTraffic app = apps.get(i);
            if (app.mobileBytes + app.wifiBytes == 0 || "com.jb.networkspeed".equals(app.packageName)) {
                // Stepping i back after a removal keeps the loop from skipping the element that
                // shifted into slot i.
                apps.remove(i);
                i--;
                continue;
            }

            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(app.packageName, 0);
                if (appInfo.icon == 0 || app.packageName.startsWith("android") || app.label.startsWith("com") ||
                        app.label.startsWith("org")) {
                    systemApp.label = systemApp.appName = "Android System";
                    systemApp.packageName = "android";

                    // The chained assignment first adds this app's bytes to the running total,
                    // then copies that total into the other two fields, so after the loop all
                    // three hold the group's sum.
                    systemApp.wifiDownTraffic = systemApp.extraDown = systemApp.wifiBytes += app.wifiBytes;
                    systemApp.mobileRxBytes = systemApp.downTraffic = systemApp.mobileBytes += app.mobileBytes;

                    systemApp.wifiRecordedBytes += app.wifiRecordedBytes;
                    systemApp.mobileRecordedBytes += app.mobileRecordedBytes;
                    apps.remove(i);
                    i--;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Reached when the package is no longer installed; its traffic joins the
                // uninstalled entry, which is labelled from the string resource.
                e.printStackTrace();
                uninstallApp.label = uninstallApp.appName = TheApplication.getAppContext().getString(R.string.flow_uninstall_app_text);
                uninstallApp.packageName = "xyuninstall";
                uninstallApp.wifiDownTraffic = uninstallApp.extraDown = uninstallApp.wifiBytes += app.wifiBytes;
                uninstallApp.mobileRxBytes = uninstallApp.downTraffic = uninstallApp.mobileBytes += app.mobileBytes;

                uninstallApp.wifiRecordedBytes += app.wifiRecordedBytes;
                uninstallApp.mobileRecordedBytes += app.mobileRecordedBytes;

                apps.remove(i);
                i--;
            }
        }
        if (systemApp.mobileBytes + systemApp.wifiBytes > 0) {
            apps.add(systemApp);
        }
        if (uninstallApp.mobileBytes + uninstallApp.wifiBytes > 0) {
            apps.add(uninstallApp);
        }

        return apps;
    }

    /**
     * Works like mergeSystemApps but also counts recorded bytes as traffic. An entry with 0 mobile
     * and wifi bytes but 5000 wifi recorded bytes is dropped there yet kept here. Each combined
     * entry is appended when any of its four byte fields is nonzero.
     */
    private List mergeSystemAndRemoved(List<AppTraffic> apps) {
        PackageManager pm = TheApplication.getAppContext().getPackageManager();
        AppTraffic systemApp = new AppTraffic();
        AppTraffic uninstallApp = new AppTraffic();
        for (int i = 0; i < apps.size(); i++) {
            AppTraffic app = apps.get(i);

            if (app.mobileBytes + app.wifiBytes + app.mobileRecordedBytes + app.wifiRecordedBytes == 0 ||
                    "com.jb.networkspeed".equals(app.packageName)) {
                apps.remove(i);
                i--;
                continue;
            }

            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(app.packageName, 0);
                if (appInfo.icon == 0 || app.packageName.startsWith("android") || app.label.startsWith("com") ||
                        app.label.startsWith("org")) {
                    systemApp.label = systemApp.appName = "Android System";
                    systemApp.packageName = "android";
                    systemApp.wifiDownTraffic = systemApp.extraDown = systemApp.wifiBytes += app.wifiBytes;
                    systemApp.mobileRxBytes = systemApp.downTraffic = systemApp.mobileBytes += app.mobileBytes;
                    systemApp.wifiRecordedBytes += app.wifiRecordedBytes;
                    systemApp.mobileRecordedBytes += app.mobileRecordedBytes;
                    apps.remove(i);
                    i--;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.e("FS", "uninstall");
                uninstallApp.label = uninstallApp.appName = TheApplication.getAppContext().getString(R.string.flow_uninstall_app_text);
                uninstallApp.packageName = "xyuninstall";
                uninstallApp.wifiDownTraffic = uninstallApp.extraDown = uninstallApp.wifiBytes += app.wifiBytes;
                uninstallApp.mobileRxBytes = uninstallApp.downTraffic = uninstallApp.mobileBytes += app.mobileBytes;
                uninstallApp.wifiRecordedBytes += app.wifiRecordedBytes;
                uninstallApp.mobileRecordedBytes += app.mobileRecordedBytes;
                apps.remove(i);
                i--;
            }
        }
        if (systemApp.mobileRecordedBytes + systemApp.wifiRecordedBytes + systemApp.mobileBytes +
                systemApp.wifiBytes > 0) {
            apps.add(systemApp);
        }
        if (uninstallApp.mobileRecordedBytes + uninstallApp.wifiRecordedBytes + uninstallApp.mobileBytes +
                uninstallApp.wifiBytes > 0) {
            apps.add(uninstallApp);
        }
        return apps;
    }

    /**
     * Splits the apps into system or unknown apps, whose traffic is summed up, and all other apps.
     */
    public
    @CheckResult
    @NonNull
    TrafficGroup classifyApps(@NonNull List<AppTraffic> apps) {
        // Apps whose info AppInfoProvider cannot return are grouped with the system apps. Only the
        // grouped apps add to total, which counts mobile plus wifi bytes; other apps are listed
        // without a sum. A null or empty list gives an empty group.
        TrafficGroup result = new TrafficGroup();
        if (apps == null || apps.isEmpty()) {
            return result;
        }
        AppInfoProvider aidProvider = new AppInfoProvider(TheApplication.getAppContext());
        for (int i = 0, size = apps.size(); i < size; i++) {
            AppTraffic app = apps.get(i);
            ApplicationInfo applicationInfo = aidProvider.getAppInfo(app.packageName);
            if (applicationInfo == null) {
                result.apps.add(app);
                result.total += (app.mobileBytes + app.wifiBytes);
            } else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                result.apps.add(app);
                result.total += (app.mobileBytes + app.wifiBytes);
            } else {
                result.otherApps.add(app);
            }
        }
        return result;
    }
}
