/*
 * Reads a remote JSON config for a permission-check feature and decides whether it runs. The
 * paid-user check selects the "buy" or "origin" sub-object. Any parse failure, including a missing
 * "switch" key, resets every field to its default. isEnabled gives precedence to a switch the user
 * has changed in PreferenceManager, then to the remote flag, then to the install-age delay.
 * isSwitchOn reports the separate numeric switch.
 */
package unnamed;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

import org.json.JSONObject;

public class PermissionCheckConfig {
    private boolean enabled;
    private int delayDays;
    private int permissionSwitch;

    public PermissionCheckConfig(String configJson) {
        Logger.log("RemoteConfigManager_PermissionCheck", "权限检查配置解析");
        try {
            JSONObject entry = new JSONObject(configJson);
            JSONObject configEntry;
            if (AdConfig.getInstance().isPaidUser()) {
                Logger.log("RemoteConfigManager_PermissionCheck", "买量用户");
                configEntry = entry.getJSONObject("buy");
            } else {
                Logger.log("RemoteConfigManager_PermissionCheck", "自然用户");
                configEntry = entry.getJSONObject("origin");
            }
            // A missing "enable" key means disabled.
            this.enabled = configEntry.has("enable") && configEntry.getBoolean("enable");
            if (configEntry.has("delay")) {
                this.delayDays = configEntry.getInt("delay");
            } else {
                this.delayDays = 30;
            }
            // Required: if it is missing, getInt throws and the catch block discards the enable
            // and delay values already read.
            this.permissionSwitch = configEntry.getInt("switch");
        } catch (Exception e) {
            // On failure the switch falls to 0, so isSwitchOn returns false.
            this.enabled = AdConfig.getInstance().isPaidUser();
            this.delayDays = 30;
            this.permissionSwitch = 0;
            Logger.log("RemoteConfigManager_PermissionCheck", "权限检查配置解析失败");
            e.printStackTrace();
        }
    }

    public boolean isEnabled() {
        long now = System.currentTimeMillis();
        PreferenceManager prefs = PreferenceManager.getInstance(TheApplication.getInstance());
        // The "has change" flag decides whether the user's stored choice replaces the remote and
        // install-age rules.
        boolean isUserChanged = prefs.getBoolean("key_permission_alarm_user_has_change", false);
        boolean userEnabled = prefs.getBoolean("key_permission_alarm_enable", false);
        boolean result;
        if (isUserChanged) {
            Logger.log("RemoteConfigManager_PermissionCheck", "funcEnable:用户修改过功能开关");
            result = userEnabled;
        } else {
            if (this.enabled) {
                Logger.log("RemoteConfigManager_PermissionCheck", "funcEnable:功能开启:远程配置");
                result = true;
            } else {
                // Whole days since install, rounded down; for example, 31.5 days gives 31, which
                // passes a delay of 30.
                long diffDays = (now - AppInstallTime.getInstallTime(TheApplication.getInstance(), "com.jb.networkspeed")) / 86400000;
                if (diffDays > this.delayDays) {
                    Logger.log("RemoteConfigManager_PermissionCheck", "funcEnable:功能开启，距离安装时间大于 " + String.valueOf(this.delayDays) + " 天");
                    result = true;
                } else {
                    Logger.log("RemoteConfigManager_PermissionCheck", "funcEnable:功能关闭，距离安装时间小于 " + String.valueOf(this.delayDays) + " 天");
                    result = false;
                }
            }
        }
        Logger.log("RemoteConfigManager_PermissionCheck", "funcEnable:权限检查:" + String.valueOf(result));
        return result;
    }

    public boolean isSwitchOn() {
        // Only exactly 1 counts as on; 0, 2 or any other value reads as off.
        if (this.permissionSwitch == 1) {
            return true;
        }
        return false;
    }
}
