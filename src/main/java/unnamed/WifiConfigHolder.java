package unnamed;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

/**
 * The permission-alarm switch of the settings screen. Its state is what PermissionCheckConfig
 * decides (the user's choice once made, else the remote config and install age); switching it
 * stores the user's choice in the keys that config reads.
 */
public class WifiConfigHolder {
    private static WifiConfigHolder instance;

    public static synchronized WifiConfigHolder getInstance() {
        if (instance == null) {
            instance = new WifiConfigHolder();
        }
        return instance;
    }

    public boolean isAlarmOn() {
        return RemoteConfigManager.getInstance().getPermissionConfig().isEnabled();
    }

    /**
     * Flips the alarm and returns its new state.
     */
    public boolean switchAlarm() {
        boolean open = !isAlarmOn();
        PreferenceManager preferences = PreferenceManager.getInstance(TheApplication.getAppContext());
        preferences.putBoolean("key_permission_alarm_user_has_change", true);
        preferences.putBoolean("key_permission_alarm_enable", open);
        return open;
    }
}
