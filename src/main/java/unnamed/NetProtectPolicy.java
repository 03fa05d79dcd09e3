/*
 * protect() walks the running processes and skips those more important than the service level. For
 * each package in the rest, it kills the background processes of non-system apps that request
 * INTERNET, excluding this app. Each package is handled once per call, even when it appears in
 * several processes. Every kill is recorded in protect_log_table, adding a row with count 1 or
 * incrementing app_blocked_times, and the database is closed before the count of stopped packages
 * is returned.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jb.networkspeed.TheApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Net-speed protection: when a new network comes up, the background apps that use the network
 * are stopped so they don't take its bandwidth, and each stop is counted per app in
 * protect_log_table.
 */
public class NetProtectPolicy {
    private static final String TAG = "NetProtectPolicy";

    /**
     * Stops the network-using background apps and returns how many were stopped.
     */
    public int protect() {
        Context context = TheApplication.getAppContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // Packages already stopped in this call; a package shared by several processes is killed
        // and logged once.
        Set<String> stopped = new HashSet<>();
        NetworkSpeedDatabase database = new NetworkSpeedDatabase(context);
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Larger importance values mean less important processes, so foreground and
                // visible processes fall below IMPORTANCE_SERVICE and are skipped.
                if (process.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                        || process.pkgList == null) {
                    continue;
                }
                for (String packageName : process.pkgList) {
                    if (!stopped.contains(packageName) && isNetworkUserApp(context, packageName)) {
                        activityManager.killBackgroundProcesses(packageName);
                        stopped.add(packageName);
                        log(context, database.getWritableDatabase(), packageName);
                    }
                }
            }
        }
        // Closed after the loop, whether or not anything was stopped.
        database.close();
        Logger.d(TAG, "stopped " + stopped);
        return stopped.size();
    }

    /**
     * An installed, non-system app other than this one that asks for network access.
     */
    private static boolean isNetworkUserApp(Context context, String packageName) {
        // This app never stops itself.
        if (context.getPackageName().equals(packageName)) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            // System apps and apps that declare no permissions are left alone.
            if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || info.requestedPermissions == null) {
                return false;
            }
            for (String permission : info.requestedPermissions) {
                if (android.Manifest.permission.INTERNET.equals(permission)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package can be uninstalled between listing and lookup; it is then treated as not
            // using the network.
            Logger.d(TAG, "not installed: " + packageName);
        }
        return false;
    }

    private static void log(Context context, SQLiteDatabase db, String packageName) {
        // Looks for an existing row for the package to decide between incrementing its count and
        // inserting a first one.
        Cursor cursor = db.query("protect_log_table", new String[]{"_id"}, "app_pgk=?",
                new String[]{packageName}, null, null, null);
        boolean exists;
        try {
            exists = cursor.moveToFirst();
        } finally {
            cursor.close();
        }
        if (exists) {
            // The count is incremented inside SQL, so the old value need not be read first.
            db.execSQL("UPDATE protect_log_table SET app_blocked_times=app_blocked_times+1 WHERE app_pgk=?",
                    new Object[]{packageName});
        } else {
            ContentValues values = new ContentValues();
            values.put("app_pgk", packageName);
            values.put("app_blocked_times", 1);
            try {
                PackageManager packageManager = context.getPackageManager();
                // The app's visible label is stored once, when its row is first made; later stops
                // only raise the count.
                values.put("app_name", String.valueOf(packageManager.getApplicationInfo(packageName, 0)
                        .loadLabel(packageManager)));
            } catch (PackageManager.NameNotFoundException e) {
                // If the label cannot be loaded, the package name stands in as the app name.
                values.put("app_name", packageName);
            }
            db.insert("protect_log_table", null, values);
        }
    }
}
