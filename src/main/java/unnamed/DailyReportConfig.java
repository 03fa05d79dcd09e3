/*
 * Parses the daily report section of the remote configuration into an on/off flag, a delay in days
 * and a list of local time-of-day windows. It then answers two questions from these: whether the
 * feature is on, and whether the current moment falls inside a window. The constructor reads the
 * "buy" or "origin" sub-object according to AdConfig's buy-user flag. Any exception while parsing
 * switches the fields to built-in defaults instead of propagating. isFunctionEnabled combines the
 * parsed flag and delay with stored preferences and the install time, while isInTimeWindow uses
 * only the two parallel lists.
 */
package unnamed;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 每日报告的配置
 * <p/>
 */
public class DailyReportConfig {
    private static final String TAG = "RemoteConfigManager_DailyReport";

    private boolean enabled;

    /**
     * Window starts in milliseconds after local midnight, paired by index with endTimes.
     */
    private ArrayList<Long> startTimes;

    private ArrayList<Long> endTimes;

    private int delayDays;

    public DailyReportConfig(String jsonStr) {
        startTimes = new ArrayList<Long>();
        endTimes = new ArrayList<Long>();

        Logger.d(TAG, "日报配置解析");
        try {
            JSONObject jObj = new JSONObject(jsonStr);

            JSONObject dailyReportJson;
            // The sub-object for the user's type and its "time" array must both exist;
            // getJSONObject and getJSONArray throw when they are missing, which lands in the catch
            // fallback.
            if (AdConfig.getInstance().isBuyUser()) {
                Logger.d(TAG, "买量用户");
                dailyReportJson = jObj.getJSONObject("buy");
            } else {
                Logger.d(TAG, "自然用户");
                dailyReportJson = jObj.getJSONObject("origin");
            }

            enabled = dailyReportJson.has("enable") ? dailyReportJson.getBoolean("enable") : false;

            if (dailyReportJson.has("delay")) {
                delayDays = dailyReportJson.getInt("delay");
            } else {
                delayDays = 30;
            }

            JSONArray timeArray = dailyReportJson.getJSONArray("time");

            if (timeArray != null) {
                // org.json's isNull is true past the end of the array, so this visits every entry
                // and also stops early at the first null entry.
                for (int i = 0; !timeArray.isNull(i); i++) {
                    JSONObject timeObj = timeArray.getJSONObject(i);
                    String startTimeStr = timeObj.getString("start");
                    String endTimeStr = timeObj.getString("end");

                    String[] timeArr = startTimeStr.split(":");
                    // "HH:mm" becomes milliseconds since midnight, e.g. "18:30" gives 18*3,600,000
                    // + 30*60,000 = 66,600,000; text without a colon makes timeArr[1] throw,
                    // ending the whole parse in the catch block.
                    long startTime = Integer.parseInt(timeArr[0]) * 60 * 60 * 1000L + Integer.parseInt(timeArr[1]) * 60 * 1000L;

                    timeArr = endTimeStr.split(":");
                    long endTime = Integer.parseInt(timeArr[1]) * 60 * 1000L + Integer.parseInt(timeArr[0]) * 60 * 60 * 1000L;
                    startTimes.add(startTime);
                    endTimes.add(endTime);
                }
            }
        } catch (Exception e) {
            // Fallback: on for buy users only, a 30-day delay and one window from 18:00 to 23:00.
            // Windows parsed before the failure stay in the lists ahead of this default.
            enabled = AdConfig.getInstance().isBuyUser();
            delayDays = 30;

            startTimes.add(18 * 3600000L);
            endTimes.add(23 * 3600000L);
            Logger.d(TAG, "日报配置解析失败");
            e.printStackTrace();
        }

    }

    /**
     * 日报功能开关
     */
    public boolean isFunctionEnabled() {
        long currentTime = System.currentTimeMillis();

        PreferenceManager preferenceManager = PreferenceManager.getInstance(TheApplication.getInstance());
        boolean userHasChange = preferenceManager.getBoolean("key_day_report_user_has_change", false);
        boolean funcEnable = preferenceManager.getBoolean("key_day_report_enable", false);

        // A stored user choice always wins; otherwise the remote flag decides, then the install
        // age.
        if (userHasChange) {
            Logger.d(TAG, "funcEnable:用户修改过功能开关");
        } else if (enabled) {
            Logger.d(TAG, "funcEnable:功能开启:远程配置");
            funcEnable = true;
        } else if ((currentTime - AppInstallTime.getInstallTime(TheApplication.getInstance(), "com.jb.networkspeed")) / (24 * 60 * 60 * 1000) > delayDays) {
            Logger.d(TAG, "funcEnable:功能开启，距离安装时间大于 " + String.valueOf(delayDays) + " 天");
            funcEnable = true;
        } else {
            Logger.d(TAG, "funcEnable:功能关闭，距离安装时间小于 " + String.valueOf(delayDays) + " 天");
            funcEnable = false;
        }

        Logger.d(TAG, "funcEnable:每日报告:" + String.valueOf(funcEnable));
        return funcEnable;
    }

    public boolean isInTimeWindow() {
        long currentTime = System.currentTimeMillis();
        boolean enable = false;

        if (startTimes == null || endTimes == null) {
            Logger.d(TAG, "enable:配置时间段为空");
        }else {
            int startLen = startTimes.size();
            int endLen = endTimes.size();

            // Empty lists or lists of different lengths skip matching, so the result stays false.
            if (startLen > 0 && endLen > 0 && startLen == endLen) {
                for (int i = 0; i < startLen; i++) {
                    long startTime = startTimes.get(i);
                    long endTime = endTimes.get(i);

                    // Adding the default zone's offset for this instant before taking the
                    // remainder of one day gives milliseconds since local midnight, so 19:00 local
                    // yields 68,400,000 whatever the UTC time.
                    long currentLongTime = (currentTime + TimeZone.getDefault().getOffset(currentTime)) % (24 * 60 * 60 * 1000);

                    // Both bounds are inclusive; the comparison does not wrap past midnight, so a
                    // window whose start is later than its end never matches.
                    if (currentLongTime >= startTime && currentLongTime <= endTime) {
                        enable = true;
                        Logger.d(TAG, "enable:匹配到时间段 " + String.valueOf(startTime) + "-" + String.valueOf(endTime));
                        break;
                    } else {
                        Logger.d(TAG, "enable:时间段不匹配 " + String.valueOf(startTime) + "-" + String.valueOf(endTime));
                    }
                }
            }
        }

        Logger.d(TAG, "enable:" + String.valueOf(enable));
        return enable;
    }
}
