package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;
import java.util.Properties;

/**
 * The device and network details sent with every debug report (DebugInfoReporter).
 */
public class DebugPropertiesBuilder {

    /**
     * Model, Android version, app version, locale and the network type as NetUtil names it
     * ("WIFI", "4G", "NONE", ...).
     */
    public static Properties build(Context context, String networkType) {
        Properties properties = new Properties();
        properties.put("model", String.valueOf(Build.MODEL));
        properties.put("brand", String.valueOf(Build.BRAND));
        properties.put("android", Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
        properties.put("package", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            properties.put("versionName", String.valueOf(info.versionName));
            properties.put("versionCode", String.valueOf(info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("DebugPropertiesBuilder", "no package info");
        }
        properties.put("locale", Locale.getDefault().toString());
        properties.put("network", String.valueOf(networkType));
        return properties;
    }
}
