package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A free-text statistic (a debug or feedback report) for the statistics SDK: a title and a
 * content, stamped with the app and the time it was made.
 */
public class StatisticData {
    public String title = "";

    public String content = "";

    private final String packageName;
    private final int versionCode;
    private final long createdAt = System.currentTimeMillis();

    public StatisticData(Context context) {
        packageName = context.getPackageName();
        int code = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("StatisticData", "no package info for " + packageName);
        }
        versionCode = code;
    }

    /**
     * {@code time||package||versionCode||title||content}; '|' inside title or content becomes
     * '#' so the fields stay apart.
     */
    public String toUploadData() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(createdAt));
        return time + "||" + packageName + "||" + versionCode + "||" + clean(title) + "||" + clean(content);
    }

    private static String clean(String field) {
        return field == null ? "" : field.replace('|', '#');
    }
}
