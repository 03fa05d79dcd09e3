package unnamed;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

/**
 * Per-BSSID times of the Wi-Fi checks (the last check of each network, keyed by its BSSID) and
 * the auto-scan's first-run flag, in a file of their own.
 */
public class PrefsStore extends PreferenceManager {

    private static final String KEY_FIRST_RUN = "key_first_run";

    private static PrefsStore instance;

    private PrefsStore() {
        super(TheApplication.getAppContext(), "wifi_detect_times");
    }

    public static synchronized PrefsStore getInstance() {
        if (instance == null || instance.appContext != TheApplication.getAppContext().getApplicationContext()) {
            instance = new PrefsStore();
        }
        return instance;
    }

    public void putTime(String bssid, long time) {
        putLong(bssid, time);
    }

    public void saveDetectTime(String bssid, long time) {
        putLong(bssid, time);
    }

    public boolean isFirstRun() {
        return getBoolean(KEY_FIRST_RUN, true);
    }

    public void setFirstRun(boolean firstRun) {
        putBoolean(KEY_FIRST_RUN, firstRun);
    }
}
