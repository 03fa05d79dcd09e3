package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.jb.networkspeed.TheApplication;

/**
 * Watches the data-plan settings the app keeps in Settings.System (month_total_traffic,
 * unrecord_used_traffic, record_start_day) while the main process runs, and posts a BusEvent on
 * each change so the pages showing data usage refresh.
 */
public class SettingsManager {
    private static final String[] KEYS = {"month_total_traffic", "unrecord_used_traffic", "record_start_day"};
    private static SettingsManager instance;
    private Context context;
    private ContentObserver observer;

    public static SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    public void start(Context context) {
        if (observer != null && this.context == context.getApplicationContext()) {
            return;
        }
        this.context = context.getApplicationContext();
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                TheApplication.postEvent(new BusEvent());
            }
        };
        for (String key : KEYS) {
            this.context.getContentResolver().registerContentObserver(Settings.System.getUriFor(key), false, observer);
        }
    }

    public void stop() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
