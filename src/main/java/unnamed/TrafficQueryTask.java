package unnamed;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Works out an app's size off the main thread for the app dialogs of the traffic screens and
 * hands it to the callback (on the worker thread; callers post it to their UI).
 */
public class TrafficQueryTask {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final TrafficQueryCallback callback;

    public TrafficQueryTask(TrafficQueryCallback callback) {
        this.callback = callback;
    }

    public void query(Context context, final String packageName) {
        final Context appContext = context.getApplicationContext();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                callback.onSizeComputed(computeSize(appContext, packageName));
            }
        });
    }

    /**
     * Code, data and cache bytes from StorageStatsManager (Android O and later, with usage
     * access); otherwise the size of the app's APK. 0 for an unknown package.
     */
    static long computeSize(Context context, String packageName) {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                StorageStatsManager manager =
                        (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageStats stats = manager.queryStatsForPackage(StorageManager.UUID_DEFAULT,
                        packageName, Process.myUserHandle());
                long size = stats.getAppBytes() + stats.getDataBytes() + stats.getCacheBytes();
                if (size > 0) {
                    return size;
                }
            } catch (Exception e) {
                Logger.d("TrafficQueryTask", "no storage stats for " + packageName + ": " + e);
            }
        }
        return info.sourceDir == null ? 0 : new File(info.sourceDir).length();
    }

    /**
     * Receives the app size in bytes.
     */
    public interface TrafficQueryCallback {
        void onSizeComputed(long size);
    }
}
