package unnamed;

import android.Manifest;
import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.storage.StorageManager;
import android.text.format.Formatter;

import com.jb.networkspeed.manager.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The boost scan, run on its own worker thread: lists the running apps that use the network
 * (apps asking for INTERNET whose processes or services the activity manager reports, this app
 * and the apps on the boost whitelist key_boost_ignore_app_packages left out) with their traffic
 * since boot, and the cache that a boost can clear. Where the activity manager only reports this
 * app's own processes (Android 5.1 and later), every non-system app that is not in the stopped
 * state counts as running. Results go to the listener on the worker thread.
 */
public class PhoneScanner {

    private static final String KEY_IGNORED = "key_boost_ignore_app_packages";

    /**
     * Scan results, called on the scanner's worker thread.
     */
    public interface ScanListener {
        void onPhoneScanFinished();

        void onRunningAppsScanFinished();

        void onCacheSize(String cacheSize);

        void onNoNeedBoost();
    }

    private final Context context;
    private HandlerThread thread;
    private volatile ScanListener listener;
    private volatile List<OptimizeAppInfo> runningApps = new ArrayList<>();
    private volatile long cacheBytes;

    public PhoneScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Starts a scan; the listener hears its results unless destroy() comes first.
     */
    public void scan(ScanListener scanListener) {
        listener = scanListener;
        if (thread == null) {
            thread = new HandlerThread("PhoneScanner");
            thread.start();
        }
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<OptimizeAppInfo> apps = scanRunningApps();
                long cache = measureCache(apps);
                runningApps = apps;
                cacheBytes = cache;
                ScanListener l = listener;
                if (l == null) {
                    return;
                }
                l.onCacheSize(Formatter.formatFileSize(context, cache));
                if (apps.isEmpty() && cache == 0) {
                    l.onNoNeedBoost();
                } else {
                    l.onRunningAppsScanFinished();
                }
                l.onPhoneScanFinished();
            }
        });
    }

    public List<OptimizeAppInfo> getRunningApps() {
        return new ArrayList<>(runningApps);
    }

    public long getCacheBytes() {
        return cacheBytes;
    }

    /**
     * Stops the worker; no callback comes after this.
     */
    public void destroy() {
        listener = null;
        if (thread != null) {
            thread.quit();
            thread = null;
        }
    }

    private List<OptimizeAppInfo> scanRunningApps() {
        PackageManager pm = context.getPackageManager();
        Set<String> running = new HashSet<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null) {
                    running.addAll(Arrays.asList(process.pkgList));
                } else if (process.processName != null) {
                    running.add(process.processName.split(":")[0]);
                }
            }
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                running.add(service.service.getPackageName());
            }
        }
        running.remove(context.getPackageName());
        boolean ownOnly = running.isEmpty();

        Set<String> ignored = new HashSet<>();
        String saved = PreferenceManager.getInstance(context).getString(KEY_IGNORED, null);
        if (saved != null) {
            ignored.addAll(Arrays.asList(saved.split(";")));
        }

        List<OptimizeAppInfo> apps = new ArrayList<>();
        final Map<OptimizeAppInfo, Long> bytes = new HashMap<>();
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            ApplicationInfo app = info.applicationInfo;
            if (app == null || info.packageName.equals(context.getPackageName())
                    || ignored.contains(info.packageName) || info.requestedPermissions == null
                    || !Arrays.asList(info.requestedPermissions).contains(Manifest.permission.INTERNET)) {
                continue;
            }
            boolean isRunning = ownOnly
                    ? (app.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_STOPPED)) == 0
                    : running.contains(info.packageName);
            if (!isRunning) {
                continue;
            }
            long traffic = Math.max(0, TrafficStats.getUidRxBytes(app.uid))
                    + Math.max(0, TrafficStats.getUidTxBytes(app.uid));
            OptimizeAppInfo item = new OptimizeAppInfo();
            item.packageName = info.packageName;
            item.describe = app.loadLabel(pm);
            item.value = Formatter.formatFileSize(context, traffic);
            apps.add(item);
            bytes.put(item, traffic);
        }
        // Most traffic first.
        Collections.sort(apps, new Comparator<OptimizeAppInfo>() {
            @Override
            public int compare(OptimizeAppInfo a, OptimizeAppInfo b) {
                return Long.compare(bytes.get(b), bytes.get(a));
            }
        });
        return apps;
    }

    /**
     * This app's cache folders, plus the listed apps' caches where the system lets this app read
     * them (Android 8 and later with usage access).
     */
    private long measureCache(List<OptimizeAppInfo> apps) {
        long total = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStatsManager stats = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            for (OptimizeAppInfo app : apps) {
                try {
                    total += stats.queryStatsForPackage(StorageManager.UUID_DEFAULT, app.packageName,
                            Process.myUserHandle()).getCacheBytes();
                } catch (Exception e) {
                    // No usage access, or the app is gone: its cache is not counted.
                }
            }
        }
        return total;
    }

    static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
