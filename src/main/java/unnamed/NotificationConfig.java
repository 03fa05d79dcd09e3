/*
 * Reads a remote JSON config for a notification page: whether it is on, how often it may show, and
 * a position value. The "buy" or "origin" sub-object is chosen by AdConfig's paid-user check.
 * Every key in it is optional with a default, so the catch block runs only when the JSON is
 * invalid or the chosen sub-object is missing. Unlike the other feature configs, isEnabled has no
 * user override and depends only on the remote flag and the app's install age.
 */
package unnamed;

import com.jb.networkspeed.TheApplication;

import org.json.JSONObject;

public class NotificationConfig {
    /**
     * The initializer and both branches of the constructor all give 1, so the position is 1 unless
     * the config sets it.
     */
    private int position = 1;
    private boolean enabled;
    private int delayDays;
    private int interval;

    public NotificationConfig(String configJson) {
        Logger.log("RemoteConfigManager_NotificationPage", "通知页配置解析");
        try {
            JSONObject entry = new JSONObject(configJson);
            JSONObject configEntry;
            if (AdConfig.getInstance().isPaidUser()) {
                Logger.log("RemoteConfigManager_NotificationPage", "买量用户");
                configEntry = entry.getJSONObject("buy");
            } else {
                Logger.log("RemoteConfigManager_NotificationPage", "自然用户");
                configEntry = entry.getJSONObject("origin");
            }
            // A missing "enable" key means disabled.
            this.enabled = configEntry.has("enable") && configEntry.getBoolean("enable");
            if (configEntry.has("delay")) {
                this.delayDays = configEntry.getInt("delay");
            } else {
                this.delayDays = 30;
            }
            if (configEntry.has("position")) {
                this.position = configEntry.getInt("position");
            } else {
                this.position = 1;
            }
            // The interval is in minutes and defaults to 10.
            if (configEntry.has("interval")) {
                this.interval = configEntry.getInt("interval");
            } else {
                this.interval = 10;
            }
        } catch (Exception e) {
            // On failure, paid users get the page enabled and everyone else waits out the 30-day
            // delay.
            this.enabled = AdConfig.getInstance().isPaidUser();
            this.delayDays = 30;
            this.interval = 10;
            this.position = 1;
            Logger.log("RemoteConfigManager_NotificationPage", "通知页配置解析失败");
            e.printStackTrace();
        }
    }

    public boolean isEnabled() {
        long now = System.currentTimeMillis();
        boolean result;
        if (this.enabled) {
            Logger.log("RemoteConfigManager_NotificationPage", "funcEnable:功能开启:远程配置");
            result = true;
        } else {
            // Whole days since install, by integer division. The feature turns on only when this
            // strictly exceeds delayDays, so a delay of 30 needs 31 full days.
            long diffDays = (now - AppInstallTime.getInstallTime(TheApplication.getInstance(), "com.jb.networkspeed")) / 86400000;
            if (diffDays > this.delayDays) {
                Logger.log("RemoteConfigManager_NotificationPage", "funcEnable:功能开启，距离安装时间大于 " + String.valueOf(this.delayDays) + " 天");
                result = true;
            } else {
                Logger.log("RemoteConfigManager_NotificationPage", "funcEnable:功能关闭，距离安装时间小于 " + String.valueOf(this.delayDays) + " 天");
                result = false;
            }
        }
        Logger.log("RemoteConfigManager_NotificationPage", "funcEnable:通知页:" + String.valueOf(result));
        return result;
    }

    public boolean isIntervalElapsed(long lastShownTime) {
        boolean result;
        long now = System.currentTimeMillis();
        // Minutes are turned into milliseconds in int arithmetic; 10 gives 600,000 ms. The gap
        // must be strictly greater to pass.
        if (now - lastShownTime > this.interval * 60 * 1000) {
            result = true;
        } else {
            result = false;
        }
        Logger.log("RemoteConfigManager_NotificationPage", "enable:" + String.valueOf(result));
        return result;
    }

    public int getPosition() {
        Logger.log("RemoteConfigManager_NotificationPage", "getPosition:" + String.valueOf(this.position));
        return this.position;
    }
}
