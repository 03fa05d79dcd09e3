/*
 * Reads a remote JSON config for the firewall lock-screen feature and answers two questions:
 * whether the feature is on, and whether enough time has passed since it was last shown. The
 * constructor picks the "buy" or "origin" sub-object depending on whether AdConfig reports a paid
 * user, and falls back to fixed defaults on any parse failure. isEnabled lets a user's own switch
 * in SettingsStore override the remote flag. Otherwise it turns the feature on once the app's
 * install age passes delayDays.
 */
package unnamed;

import com.jb.networkspeed.TheApplication;

import org.json.JSONObject;

public class FirewallLockConfig {
    private boolean enabled;
    private int delayDays;
    private int mobileLimit;
    private int wifiLimit;

    public FirewallLockConfig(String configJson) {
        Logger.log("RemoteConfigManager_FirewallLockReport", "防火墙锁屏配置解析");
        try {
            JSONObject entry = new JSONObject(configJson);
            JSONObject configEntry;
            if (AdConfig.getInstance().isPaidUser()) {
                Logger.log("RemoteConfigManager_FirewallLockReport", "买量用户");
                configEntry = entry.getJSONObject("buy");
            } else {
                Logger.log("RemoteConfigManager_FirewallLockReport", "自然用户");
                configEntry = entry.getJSONObject("origin");
            }
            // A missing "enable" key means disabled rather than an error.
            this.enabled = configEntry.has("enable") && configEntry.getBoolean("enable");
            if (configEntry.has("delay")) {
                this.delayDays = configEntry.getInt("delay");
            } else {
                this.delayDays = 30;
            }
            // "mobile" and "wifi" are required: if either is missing, getInt throws, and the catch
            // block replaces every field, including enable and delay values that were already
            // read.
            this.mobileLimit = configEntry.getInt("mobile");
            this.wifiLimit = configEntry.getInt("wifi");
        } catch (Exception e) {
            // On failure the feature is on for paid users and off for others, with 2-hour limits
            // on both networks.
            this.enabled = AdConfig.getInstance().isPaidUser();
            this.delayDays = 30;
            this.mobileLimit = 2;
            this.wifiLimit = 2;
            Logger.log("RemoteConfigManager_FirewallLockReport", "防火墙锁屏配置解析失败");
            e.printStackTrace();
        }
    }

    public boolean isEnabled() {
        long now = System.currentTimeMillis();
        SettingsStore store = SettingsStore.getInstance();
        // Once the user has touched the switch, the stored choice wins over the remote flag and
        // the install-age rule.
        boolean isUserChanged = store.getBoolean("key_firewall_lock_user_has_change", false);
        boolean userEnabled = store.getBoolean("key_is_locker_open", false);
        boolean result;
        if (isUserChanged) {
            Logger.log("RemoteConfigManager_FirewallLockReport", "funcEnable:用户修改过功能开关");
            result = userEnabled;
        } else {
            if (this.enabled) {
                Logger.log("RemoteConfigManager_FirewallLockReport", "funcEnable:功能开启:远程配置");
                result = true;
            } else {
                // Whole days since install, rounded down by integer division. For example, 30.9
                // days gives 30, which is not greater than a delay of 30, so the feature stays off
                // until day 31.
                long diffDays = (now - AppInstallTime.getInstallTime(TheApplication.getInstance(), "com.jb.networkspeed")) / 86400000;
                if (diffDays > this.delayDays) {
                    Logger.log("RemoteConfigManager_FirewallLockReport", "funcEnable:功能开启，距离安装时间大于 " + String.valueOf(this.delayDays) + " 天");
                    result = true;
                } else {
                    Logger.log("RemoteConfigManager_FirewallLockReport", "funcEnable:功能关闭，距离安装时间小于 " + String.valueOf(this.delayDays) + " 天");
                    result = false;
                }
            }
        }
        Logger.log("RemoteConfigManager_FirewallLockReport", "funcEnable:防火墙锁屏:" + String.valueOf(result));
        return result;
    }

    /**
     * The locker switch of the settings screen: the same decision as isEnabled.
     */
    public boolean isLockerOpen() {
        return isEnabled();
    }

    public boolean isIntervalElapsed(boolean isWifi, long lastShownTime) {
        boolean result;
        long now = System.currentTimeMillis();
        long intervalMs;
        if (isWifi) {
            // Limits are in hours; a wifi limit of 2 gives 7,200,000 ms. The product is taken in
            // long, so it cannot overflow.
            intervalMs = this.wifiLimit * 3600000L;
        } else {
            intervalMs = this.mobileLimit * 3600000L;
        }
        // Strictly greater. A lastShownTime of 0 makes the gap the whole epoch time, so the check
        // passes.
        if (now - lastShownTime > intervalMs) {
            Logger.log("RemoteConfigManager_FirewallLockReport", "enable:距离上次显示时间大于配置时间" + String.valueOf(intervalMs));
            result = true;
        } else {
            result = false;
        }
        Logger.log("RemoteConfigManager_FirewallLockReport", "enable:" + String.valueOf(result));
        return result;
    }
}
