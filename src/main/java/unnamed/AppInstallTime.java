package unnamed;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

import java.util.Arrays;
import java.util.List;

/**
 * Facts about this app and the installed apps (process name, install times, which app is on
 * top), and small actions on them (open a URL, stop or uninstall an app, show a toast).
 */
public class AppInstallTime {

    /** When this process first used the class; TheApplication does so before its launch records. */
    private static final long PROCESS_START = System.currentTimeMillis();

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * Whether this is the app's first start: its first launch was recorded by this process.
     */
    public static boolean isFirstStartUp() {
        PreferenceManager pm = PreferenceManager.getInstance(TheApplication.getAppContext());
        return pm.getLong("key_first_launch_time", 0L) >= PROCESS_START;
    }

    /** The package's first install time, or 0 when it is not installed. */
    public static long getInstallTime(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    public static List<PackageInfo> getInstalledPackages(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    /** Whether a foreground process of the package is running. */
    public static boolean isAppOnTop(Context context, String packageName) {
        return findProcess(context, packageName, true);
    }

    public static boolean isAppForeground(Context context, String packageName) {
        return isAppOnTop(context, packageName);
    }

    public static boolean isAppRunning(String packageName) {
        return findProcess(TheApplication.getAppContext(), packageName, false);
    }

    private static boolean findProcess(Context context, String packageName, boolean foreground) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                boolean ofPackage = packageName.equals(info.processName)
                        || (info.pkgList != null && Arrays.asList(info.pkgList).contains(packageName));
                if (ofPackage && (!foreground
                        || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the home screen in use is a third-party launcher, whose Home presses are counted
     * only while this app is on top.
     */
    public static boolean isInBlackList(Context context) {
        ResolveInfo home = context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
        return home != null && home.activityInfo != null && !isSystemApp(home.activityInfo.applicationInfo);
    }

    /** {@link #isInBlackList}, also true when several home screens are installed. */
    public static boolean isInBlackListCompat(Context context) {
        List<ResolveInfo> homes = context.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        return homes.size() > 1 || isInBlackList(context);
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isSystemApp(String packageName) {
        try {
            return isSystemApp(TheApplication.getAppContext().getPackageManager().getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWifiAvailable(Context context) {
        return NetworkUtil.isWifiConnected(context);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Opens the URL in a browser; does nothing when no app can open it. */
    public static void openUrl(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openAdChoices(Context context, String url) {
        openUrl(context, url);
    }

    /** Opens the package's app-details page, where it can be force-stopped. */
    public static void stopApp(Context context, String packageName) {
        startActivity(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + packageName)));
    }

    public static void uninstallApp(Context context, String packageName) {
        startActivity(context, new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }

    private static void startActivity(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("AppInstallTime", "no activity for " + intent);
        }
    }

    public static String getString(int resId) {
        return TheApplication.getAppContext().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(TheApplication.getAppContext(), resId);
    }

    public static void showToast(String text) {
        ToastUtils.showToast(TheApplication.getAppContext(), text);
    }

    public static void showToast(Context context, int resId) {
        ToastUtils.showToastRes(context, resId);
    }
}
