package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists the installed apps for the boost pages and measures how many bytes each app moves: a scan
 * samples the per-app traffic counters, waits SAMPLE_INTERVAL and samples again, then reports the
 * difference per app (items), the sum (total bytes) and the whole device's traffic (base bytes).
 */
public class OptimizeScanner {
    private static final long SAMPLE_INTERVAL = 2000L;
    private static OptimizeScanner instance;

    /**
     * Scan progress; callbacks come on the main thread.
     */
    public interface Listener {
        void onError(String reason);

        void onStart();

        void onCancel();

        void onFinish();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private List<OptimizeItem> items = new ArrayList<>();
    private List<String> targets = new ArrayList<>();
    private long baseBytes;
    private long totalBytes;
    private boolean enabled = true;
    private boolean scanning;

    private OptimizeScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Called once per process, from TheApplication.
     */
    public static void init(Context context) {
        instance = new OptimizeScanner(context);
    }

    public static OptimizeScanner getInstance() {
        return instance;
    }

    /**
     * The installed apps other than this one, system apps only when includeSystem is set.
     */
    public List<OptimizeItem> getAppList(boolean includeSystem) {
        PackageManager pm = context.getPackageManager();
        List<OptimizeItem> apps = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (info.packageName.equals(context.getPackageName()) || (system && !includeSystem)) {
                continue;
            }
            OptimizeItem item = new OptimizeItem();
            item.packageName = info.packageName;
            item.name = String.valueOf(info.loadLabel(pm));
            item.uid = info.uid;
            item.isSystemApp = system;
            apps.add(item);
        }
        return apps;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Only apps whose names are listed are reported; an empty list reports every app.
     */
    public void setTargets(List<String> names) {
        targets = new ArrayList<>(names);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<OptimizeItem> getItems() {
        return new ArrayList<>(items);
    }

    public void setItems(List<OptimizeItem> items) {
        this.items = new ArrayList<>(items);
    }

    public long getBaseBytes() {
        return baseBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Drops the last results and any scan in progress.
     */
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        scanning = false;
        items = new ArrayList<>();
        baseBytes = 0;
        totalBytes = 0;
    }

    /**
     * Starts one sample. If the scanner is disabled when it ends, the result is dropped and
     * onCancel is called instead of onFinish.
     */
    public void start() {
        if (!enabled || scanning) {
            return;
        }
        final long deviceStart = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        if (deviceStart < 0) {
            if (listener != null) {
                listener.onError("traffic counters unsupported");
            }
            return;
        }
        scanning = true;
        final List<OptimizeItem> apps = getAppList(true);
        final Map<OptimizeItem, Long> startBytes = new HashMap<>();
        for (OptimizeItem app : apps) {
            startBytes.put(app, uidBytes(app.uid));
        }
        if (listener != null) {
            listener.onStart();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanning = false;
                if (!enabled) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                    return;
                }
                List<OptimizeItem> result = new ArrayList<>();
                long sum = 0;
                Set<Integer> countedUids = new HashSet<>();
                for (OptimizeItem app : apps) {
                    if (!targets.isEmpty() && !targets.contains(app.name)) {
                        continue;
                    }
                    app.bytes = Math.max(0, uidBytes(app.uid) - startBytes.get(app));
                    if (countedUids.add(app.uid)) {
                        sum += app.bytes;
                    }
                    result.add(app);
                }
                items = result;
                totalBytes = sum;
                baseBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes() - deviceStart;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }, SAMPLE_INTERVAL);
    }

    private static long uidBytes(int uid) {
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        return Math.max(0, rx) + Math.max(0, tx);
    }
}
