package unnamed;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

/**
 * Switches spy detection (key_wifi_spy_detect_enable, read by WifiSpyScanner after each scan) and
 * shows its state.
 */
public class SpyDetectPresenter implements SpyDetectContract.Presenter {
    private static final String KEY = "key_wifi_spy_detect_enable";
    private final SpyDetectContract.View view;

    public SpyDetectPresenter(SpyDetectContract.View view) {
        this.view = view;
        refresh();
    }

    @Override
    public void refresh() {
        if (isEnabled()) {
            view.showEnabled();
        } else {
            view.showDisabled();
        }
    }

    @Override
    public boolean isEnabled() {
        return PreferenceManager.getInstance(TheApplication.getAppContext()).getBoolean(KEY, false);
    }

    /** Flips the switch and returns its new state. */
    @Override
    public boolean toggle() {
        boolean enabled = !isEnabled();
        PreferenceManager.getInstance(TheApplication.getAppContext()).putBoolean(KEY, enabled);
        refresh();
        return enabled;
    }
}
