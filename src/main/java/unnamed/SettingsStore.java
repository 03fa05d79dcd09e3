package unnamed;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

/**
 * The app's settings reached without a context; the same file as {@link PreferenceManager}.
 */
public class SettingsStore extends PreferenceManager {

    private static SettingsStore instance;

    private SettingsStore() {
        super(TheApplication.getAppContext(), SETTINGS_FILE);
    }

    public static synchronized SettingsStore getInstance() {
        if (instance == null || instance.appContext != TheApplication.getAppContext().getApplicationContext()) {
            instance = new SettingsStore();
        }
        return instance;
    }
}
