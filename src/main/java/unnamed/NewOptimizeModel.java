package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The boost scan's data: the running apps found (each with its check state), whether the cache
 * is to be cleared, the boost percent of the current choice, and the boost itself (stopping the
 * checked apps' background processes and clearing this app's cache folders).
 */
public class NewOptimizeModel {

    private List<OptimizeAppInfo> apps = new ArrayList<>();
    private boolean clearSysCache;

    public void setApps(List<OptimizeAppInfo> apps) {
        this.apps = new ArrayList<>(apps);
    }

    public List<OptimizeAppInfo> getApps() {
        return apps;
    }

    public ArrayList<OptimizeAppInfo> getSelectedApps() {
        ArrayList<OptimizeAppInfo> selected = new ArrayList<>();
        for (OptimizeAppInfo app : apps) {
            if (app.selected) {
                selected.add(app);
            }
        }
        return selected;
    }

    public void setClearSysCache(boolean clear) {
        clearSysCache = clear;
    }

    public boolean isClearSysCache() {
        return clearSysCache;
    }

    /**
     * The share of the running load the boost frees, in percent: every listed app and the cache
     * are one share each and the foreground (this app and the system) one more that is never
     * freed, so the result stays below 100 (the result page's best state). For example, 2 of 3
     * apps checked plus the cache: 3 of 5 shares, 60.
     */
    public int getBoostPercent() {
        int freed = getSelectedApps().size() + (clearSysCache ? 1 : 0);
        return freed * 100 / (apps.size() + 2);
    }

    /**
     * Stops the background processes of the given apps.
     */
    public void killApps(Context context, List<OptimizeAppInfo> killed) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (OptimizeAppInfo app : killed) {
            am.killBackgroundProcesses(app.packageName);
        }
    }

    /**
     * Empties this app's cache folders (other apps' caches are the system's to clear).
     */
    public void clearCache(Context context) {
        clearFolder(context.getCacheDir());
        clearFolder(context.getExternalCacheDir());
    }

    private static void clearFolder(File folder) {
        File[] children = folder == null ? null : folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            clearFolder(child);
            if (!child.delete()) {
                Logger.d("NewOptimizeModel", "could not delete " + child);
            }
        }
    }
}
