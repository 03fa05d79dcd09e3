/*
 * Reads a remote JSON config for automatic wifi scanning: an enable flag, an install-age delay, a
 * minimum interval in hours, and a list of daily time windows. The constructor turns each "H:mm"
 * window into milliseconds after local midnight and stores the starts and ends in two lists that
 * match by index. isEnabled applies the user override from PreferenceManager, then the remote
 * flag, then the install-age delay. isInTimeWindow then allows a scan only when the interval has
 * passed since lastTime and the current local time falls inside one of the windows.
 */
package unnamed;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiAutoScanConfig {
    /**
     * Start and end lists stay paired by index, since each window adds one entry to both at the
     * same step.
     */
    private ArrayList<Long> startTimes = new ArrayList<>();
    private ArrayList<Long> endTimes = new ArrayList<>();
    private boolean enabled;
    private int delayDays;
    /**
     * Hours between scans; 24 when parsing fails.
     */
    private int interval;

    public WifiAutoScanConfig(String configJson) {
        Logger.log("RemoteConfigManager_WifiAutoScan", "wifi自动扫描配置解析");
        try {
            JSONObject entry = new JSONObject(configJson);
            JSONObject configEntry;
            if (AdConfig.getInstance().isPaidUser()) {
                Logger.log("RemoteConfigManager_WifiAutoScan", "买量用户");
                configEntry = entry.getJSONObject("buy");
            } else {
                Logger.log("RemoteConfigManager_WifiAutoScan", "自然用户");
                configEntry = entry.getJSONObject("origin");
            }
            this.enabled = configEntry.has("enable") && configEntry.getBoolean("enable");
            if (configEntry.has("delay")) {
                this.delayDays = configEntry.getInt("delay");
            } else {
                this.delayDays = 30;
            }
            // "interval" and "time" are both required; if either is missing, the catch block
            // applies the defaults.
            this.interval = configEntry.getInt("interval");
            JSONArray timeArray = configEntry.getJSONArray("time");
            if (timeArray != null) {
                int i = 0;
                // JSONArray.isNull is true past the last index as well as for a JSON null element,
                // so parsing stops at the end of the array or at the first null entry.
                while (!timeArray.isNull(i)) {
                    JSONObject timeEntry = timeArray.getJSONObject(i);
                    String startStr = timeEntry.getString("start");
                    String endStr = timeEntry.getString("end");
                    String[] startParts = startStr.split(":");
                    // Expects "H:mm", for example "12:30", which gives 45,000,000 ms. A value
                    // without ":" throws, and any whole windows parsed before the failure stay in
                    // the lists, with the defaults appended after them.
                    long startMs = (Integer.parseInt(startParts[0]) * 3600000L) + (Integer.parseInt(startParts[1]) * 60000L);
                    String[] endParts = endStr.split(":");
                    // Same "H:mm" parse as the start time; "15:00" gives 54,000,000 ms.
                    long endMs = (Integer.parseInt(endParts[0]) * 3600000L) + (60000L * Integer.parseInt(endParts[1]));
                    this.startTimes.add(Long.valueOf(startMs));
                    this.endTimes.add(Long.valueOf(endMs));
                    i++;
                }
            }
        } catch (Exception e) {
            // Paid users get the feature enabled by default; others wait out the 30-day delay.
            this.enabled = AdConfig.getInstance().isPaidUser();
            this.delayDays = 30;
            this.interval = 24;
            // Default windows: 43,200,000 to 54,000,000 ms is 12:00 to 15:00, and 64,800,000 to
            // 82,800,000 ms is 18:00 to 23:00.
            this.startTimes.add(43200000L);
            this.endTimes.add(54000000L);
            this.startTimes.add(64800000L);
            this.endTimes.add(82800000L);
            Logger.log("RemoteConfigManager_WifiAutoScan", "wifi自动扫描配置解析失败");
            e.printStackTrace();
        }
    }

    public boolean isEnabled() {
        long now = System.currentTimeMillis();
        PreferenceManager prefs = PreferenceManager.getInstance(TheApplication.getInstance());
        boolean isUserChanged = prefs.getBoolean("key_auto_scan_wifi_user_has_change", false);
        boolean userEnabled = prefs.getBoolean("key_auto_scan_wifi_enable", false);
        boolean result;
        if (isUserChanged) {
            Logger.log("RemoteConfigManager_WifiAutoScan", "funcEnable:用户修改过功能开关");
            result = userEnabled;
        } else {
            if (this.enabled) {
                Logger.log("RemoteConfigManager_WifiAutoScan", "funcEnable:功能开启:远程配置");
                result = true;
            } else {
                // Whole days since install by integer division; the feature turns on only when
                // this strictly exceeds delayDays.
                long diffDays = (now - AppInstallTime.getInstallTime(TheApplication.getInstance(), "com.jb.networkspeed")) / 86400000;
                if (diffDays > this.delayDays) {
                    Logger.log("RemoteConfigManager_WifiAutoScan", "funcEnable:功能开启，距离安装时间大于 " + String.valueOf(this.delayDays) + " 天");
                    result = true;
                } else {
                    Logger.log("RemoteConfigManager_WifiAutoScan", "funcEnable:功能关闭，距离安装时间小于 " + String.valueOf(this.delayDays) + " 天");
                    result = false;
                }
            }
        }
        Logger.log("RemoteConfigManager_WifiAutoScan", "funcEnable:wifi自动检测:" + String.valueOf(result));
        return result;
    }

    public boolean isInTimeWindow(long lastTime) {
        boolean result;
        long now = System.currentTimeMillis();
        if (this.startTimes != null && this.endTimes != null) {
            // The interval is in hours and is multiplied in long; 24 gives 86,400,000 ms. Only a
            // strictly larger gap since lastTime lets the window check run.
            if (now - lastTime > this.interval * 3600000L) {
                boolean inWindow = false;
                int startCount = this.startTimes.size();
                int endCount = this.endTimes.size();
                // Empty lists, or lists of unequal length, leave inWindow false, so the result is
                // false.
                if (startCount > 0 && endCount > 0 && startCount == endCount) {
                    // getOffset(now) includes any daylight-saving shift in effect at that instant,
                    // so windows follow local clock time.
                    TimeZone timezone = TimeZone.getDefault();
                    // local time of day in milliseconds
                    long currentTimeMs = (timezone.getOffset(now) + now) % 86400000;
                    int i = 0;
                    while (true) {
                        if (i < startCount) {
                            long startTime = this.startTimes.get(i).longValue();
                            long endTime = this.endTimes.get(i).longValue();
                            // Both bounds are inclusive. A window whose end is earlier than its
                            // start, such as one spanning midnight, matches no time of day.
                            if (currentTimeMs < startTime || currentTimeMs > endTime) {
                                Logger.log("RemoteConfigManager_WifiAutoScan", "enable:时间段不匹配 " + String.valueOf(startTime) + "-" + String.valueOf(endTime));
                            } else {
                                inWindow = true;
                                Logger.log("RemoteConfigManager_WifiAutoScan", "enable:匹配到时间段 " + String.valueOf(startTime) + "-" + String.valueOf(endTime));
                                // The first matching window ends the search; the windows after it
                                // are not checked.
                                break;
                            }
                            i++;
                        } else {
                            break;
                        }
                    }
                }
                if (inWindow) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                Logger.log("RemoteConfigManager_WifiAutoScan", "enable:距离上次显示时间小于等于配置时间" + String.valueOf(this.interval * 3600000L));
                result = false;
            }
        } else {
            Logger.log("RemoteConfigManager_WifiAutoScan", "enable:配置时间段为空");
            result = false;
        }
        Logger.log("RemoteConfigManager_WifiAutoScan", "enable:" + String.valueOf(result));
        return result;
    }
}
