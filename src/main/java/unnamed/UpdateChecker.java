package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;
import com.tortetix.http.ServicesCallback;
import com.tortetix.services.conf.ConfigurationApi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the configuration server for the "update" configuration (newest version code, update
 * way, release notes, store URL), stores it for UpdatePrompter, and says whether the update
 * dialog is due.
 */
public class UpdateChecker {
    private static final String TAG = "UpdateChecker";
    private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;
    /**
     * After "later" (or going to the store), the dialog waits this long before it shows again.
     */
    private static final long LATER_DELAY = 3 * 24 * 60 * 60 * 1000L;

    /**
     * True when the last successful check is more than a day old (or there was none).
     */
    public static boolean shouldCheckOnStart() {
        long last = prefs().getLong("update_last_check_time", 0L);
        return System.currentTimeMillis() - last > CHECK_INTERVAL;
    }

    /**
     * True when the server named a version newer than this one and the user has not put it off:
     * a forced update (way 1) always shows; otherwise not after a second "later" (cancel), nor
     * within three days of the first.
     */
    public static boolean canShowDialog() {
        PreferenceManager prefs = prefs();
        if (prefs.getInt("update_version_code", 0) <= currentVersionCode()) {
            return false;
        }
        if (prefs.getInt("update_way", 2) == 1) {
            return true;
        }
        if (prefs.getBoolean("update_version_cancel", false)) {
            return false;
        }
        return !prefs.getBoolean("update_version_later", false)
                || System.currentTimeMillis() - prefs.getLong("update_version_later_time", 0L) > LATER_DELAY;
    }

    /**
     * Fetches the "update" configuration in the background; a failed fetch changes nothing and
     * is tried again at the next start.
     */
    public void check() {
        Locale locale = Locale.getDefault();
        Map<String, Object> device = new HashMap<String, Object>();
        device.put("country", locale.getCountry().toUpperCase());
        device.put("lang", locale.getLanguage().toLowerCase());
        device.put("version_number", currentVersionCode());
        try {
            ConfigurationApi.skipConfiguation(TheApplication.getAppContext(), "update", device, new ServicesCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        store(new JSONObject(result));
                    } catch (JSONException e) {
                        Logger.e(TAG, "bad update configuration: " + e.getMessage());
                    }
                }

                @Override
                public void onError(Exception e) {
                    Logger.e(TAG, "update check failed: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, "update check not sent: " + e.getMessage());
        }
    }

    /**
     * {"version_code": 35, "way": 2, "detail": "...", "url": "market://..."}; "version_code" is
     * required. A version not seen before clears the user's earlier "later" and "cancel".
     */
    private static void store(JSONObject update) throws JSONException {
        int versionCode = update.getInt("version_code");
        PreferenceManager prefs = prefs();
        if (versionCode != prefs.getInt("update_version_code", 0)) {
            prefs.putBoolean("update_version_later", false);
            prefs.putBoolean("update_version_cancel", false);
        }
        prefs.putInt("update_version_code", versionCode);
        prefs.putInt("update_way", update.optInt("way", 2));
        prefs.putString("update_version_detail", update.optString("detail"));
        if (update.has("url")) {
            prefs.putString("update_gp_url", update.getString("url"));
        }
        prefs.putLong("update_last_check_time", System.currentTimeMillis());
        Logger.d(TAG, "update configuration stored: version " + versionCode);
    }

    private static int currentVersionCode() {
        Context context = TheApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static PreferenceManager prefs() {
        return PreferenceManager.getInstance(TheApplication.getAppContext());
    }
}
