package unnamed;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

/**
 * Keeps the install referrer the store broadcast once, so it outlives the process.
 */
public class ReferrerHolder {
    private static final String KEY_REFERRER = "key_install_referrer";

    /**
     * A null referrer (a broadcast without one) leaves the stored value as it was.
     */
    public static void setReferrer(String referrer) {
        if (referrer != null) {
            PreferenceManager.getInstance(TheApplication.getAppContext()).putString(KEY_REFERRER, referrer);
        }
    }
}
