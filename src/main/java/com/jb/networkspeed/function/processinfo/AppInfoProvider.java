package com.jb.networkspeed.function.processinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Looks up installed apps' ApplicationInfo through the package manager.
 */
public class AppInfoProvider {
    private final PackageManager packageManager;

    public AppInfoProvider(Context context) {
        packageManager = context.getPackageManager();
    }

    /**
     * The app's ApplicationInfo, or null when the package is not installed (or the name is null).
     */
    public ApplicationInfo getAppInfo(String packageName) {
        if (packageName == null) {
            return null;
        }
        try {
            return packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
