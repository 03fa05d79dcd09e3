/*
 * Keeps the rating prompt's state in app preferences, each value under its own key: whether the
 * user rated, whether the prompt and an exit flag were shown, how often the prompt appeared, and
 * two timestamps.
 */
package unnamed;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

public class RateRecordStore implements RateRecord.Store {

    private PreferenceManager prefs;

    public RateRecordStore() {
        prefs = PreferenceManager.getInstance(TheApplication.getAppContext());
    }

    @Override
    public boolean isRated() {
        // 是否已评分
        return prefs.getBoolean("key_rate_success", false);
    }

    @Override
    public boolean isExitShown() {
        return prefs.getBoolean("key_rate_stimeexit", false);
    }

    @Override
    public void setExitShown(boolean ex) {
        prefs.putBoolean("key_rate_stimeexit", ex);
    }

    @Override
    public void setRated() {
        prefs.putBoolean("key_rate_success", true);
    }

    /**
     * When nothing is stored, both time getters return the current time, so an elapsed-time check
     * made before any value is saved yields zero; nothing in this class writes the install time.
     */
    @Override
    public long getFirstInstallTime() {
        // 首次安装时间
        return prefs.getLong("key_first_install_time", System.currentTimeMillis());
    }

    @Override
    public long getLastRateTime() {
        // 上次评分时间
        return prefs.getLong("key_rate_last", System.currentTimeMillis());
    }

    @Override
    public void setLastRateTime(long time) {
        prefs.putLong("key_rate_last", time);
    }

    @Override
    public boolean isPopShown() {
        // 是否已弹出过
        return prefs.getBoolean("key_rate_ispop", false);
    }

    @Override
    public void setPopShown() {
        prefs.putBoolean("key_rate_ispop", true);

    }

    @Override
    public int getAppearTimes() {
        // 评分框弹出次数
        return prefs.getInt("key_rate_appeartimes", 0);
    }

    @Override
    public void setAppearTimes(int cout) {
        prefs.putInt("key_rate_appeartimes", cout);
    }

    /**
     * Drops the preference handle; every other method dereferences prefs, so none of them may be
     * called after this.
     */
    @Override
    public void release() {
        prefs = null;
    }

}
