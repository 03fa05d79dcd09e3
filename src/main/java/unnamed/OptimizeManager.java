/*
 * start registers a package-removed receiver on the application context, and each removal that is
 * not part of an update rewrites the stored list without that package; stop unregisters it, and a
 * later start registers a new one.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

/**
 * Keeps the boost whitelist (key_boost_ignore_app_packages, package names joined by ";") in step
 * with the installed apps while the main process runs: an app that is uninstalled leaves the list.
 */
public class OptimizeManager {
    private static final String KEY_IGNORED = "key_boost_ignore_app_packages";
    private static OptimizeManager instance;
    private BroadcastReceiver packageReceiver;
    private Context context;

    public static OptimizeManager getInstance() {
        if (instance == null) {
            instance = new OptimizeManager();
        }
        return instance;
    }

    public void start() {
        Context appContext = TheApplication.getAppContext();
        // A second start on the same application context returns here, so the receiver is not
        // registered twice; a different context gets a fresh receiver.
        if (packageReceiver != null && context == appContext) {
            return;
        }
        context = appContext;
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A replaced (updated) app sends REMOVED too, with EXTRA_REPLACING set.
                if (intent.getData() != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    // For a data URI of the form package:name, the scheme-specific part is the
                    // package name.
                    removeIgnored(context, intent.getData().getSchemeSpecificPart());
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI; a filter without this scheme would match
        // none of them.
        filter.addDataScheme("package");
        context.registerReceiver(packageReceiver, filter);
    }

    public void stop() {
        if (packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    private static void removeIgnored(Context context, String packageName) {
        PreferenceManager pm = PreferenceManager.getInstance(context);
        String ignored = pm.getString(KEY_IGNORED, null);
        if (ignored == null) {
            return;
        }
        StringBuilder kept = new StringBuilder();
        for (String pkg : ignored.split(";")) {
            // Empty pieces are dropped too: removing b from a;;b;c stores a;c.
            if (!pkg.isEmpty() && !pkg.equals(packageName)) {
                kept.append(kept.length() == 0 ? "" : ";").append(pkg);
            }
        }
        // Removing the only listed package stores an empty string, not null.
        pm.putString(KEY_IGNORED, kept.toString());
    }
}
