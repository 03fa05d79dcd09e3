/*
 * Parses the fake full-screen section of the remote configuration and decides whether the feature
 * is on and whether a display is due now. The constructor reads the "buy" or "origin" sub-object
 * depending on AdConfig's buy-user flag. From it, it takes an enable flag, a delay in days, a
 * display area, a per-day display cap and time-of-day windows; any exception resets these to
 * built-in defaults. isFunctionEnabled weighs stored user preferences, the remote flag and the
 * install age. shouldShowFakeScreen compares the caller's last display time and today's count with
 * the cap and the windows.
 */
package unnamed;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 伪全屏
 * <p/>
 */
public class FakeFullScreenConfig {
    private static final String TAG = "RemoteConfigManager_FakeFullScreen";

    private boolean enabled;

    private int area;

    /**
     * Window starts in milliseconds after local midnight, paired by index with endTimes; the order
     * of entries in the config is kept, and shouldShowFakeScreen relies on it.
     */
    private ArrayList<Long> startTimes;

    private ArrayList<Long> endTimes;

    private int delayDays;

    /**
     * Most displays per day, compared with the count the caller passes in; zero or less blocks
     * display on a new day.
     */
    private int maxTimes;

    public FakeFullScreenConfig(String jsonStr) {
        startTimes = new ArrayList<Long>();
        endTimes = new ArrayList<Long>();

        Logger.d(TAG, "伪全屏配置解析");
        try {
            JSONObject jObj = new JSONObject(jsonStr);

            JSONObject fakeScreenJson = null;
            if (AdConfig.getInstance().isBuyUser()) {
                Logger.d(TAG, "买量用户");
                fakeScreenJson = jObj.getJSONObject("buy");
            } else {
                Logger.d(TAG, "自然用户");
                fakeScreenJson = jObj.getJSONObject("origin");
            }

            enabled = fakeScreenJson.has("enable") ? fakeScreenJson.getBoolean("enable") : false;

            if (fakeScreenJson.has("delay")) {
                delayDays = fakeScreenJson.getInt("delay");
            } else {
                delayDays = 30;
            }

            // Unlike "enable" and "delay", "area" and "times" have no default: a missing key
            // throws, and the catch block then replaces every field, including values already
            // read.
            area = fakeScreenJson.getInt("area");

            maxTimes = fakeScreenJson.getInt("times");

            JSONArray timeArray = fakeScreenJson.getJSONArray("time");

            if (timeArray != null) {
                // isNull is true past the array's end, so the loop ends there or at the first null
                // entry.
                for (int i = 0; !timeArray.isNull(i); i++) {
                    JSONObject timeObj = timeArray.getJSONObject(i);
                    String startTimeStr = timeObj.getString("start");
                    String endTimeStr = timeObj.getString("end");

                    String[] timeArr = startTimeStr.split(":");
                    long startTime = Integer.parseInt(timeArr[0]) * 60 * 60 * 1000L + Integer.parseInt(timeArr[1]) * 60 * 1000L;

                    timeArr = endTimeStr.split(":");
                    // Same conversion as the start time, e.g. "13:45" gives 45*60,000 +
                    // 13*3,600,000 = 49,500,000.
                    long endTime = Integer.parseInt(timeArr[1]) * 60 * 1000L + Integer.parseInt(timeArr[0]) * 60 * 60 * 1000L;
                    startTimes.add(startTime);
                    endTimes.add(endTime);
                }
            }
        } catch (Exception e) {
            enabled = AdConfig.getInstance().isBuyUser();
            delayDays = 30;
            // Fallback: on for buy users only, area 0 for buy users and 1 otherwise, one display a
            // day, and windows 12:00 to 15:00 and 18:00 to 23:00. Windows parsed before the
            // failure stay ahead of these.
            area = AdConfig.getInstance().isBuyUser() ? 0 : 1;
            maxTimes = 1;
            startTimes.add(12 * 3600000L);
            endTimes.add(15 * 3600000L);
            startTimes.add(18 * 3600000L);
            endTimes.add(23 * 3600000L);
            Logger.d(TAG, "伪全屏配置解析失败");
            e.printStackTrace();
        }
    }

    public boolean isFunctionEnabled() {
        long currentTime = System.currentTimeMillis();
        
        PreferenceManager preferenceManager = PreferenceManager.getInstance(TheApplication.getInstance());
        boolean userHasChange = preferenceManager.getBoolean("key_fake_full_screen_user_has_change", false);
        boolean funcEnable = preferenceManager.getBoolean("key_fake_full_screen_user_enable", false);

        // Same order as the daily report: a stored user choice, then the remote flag, then whole
        // days since install strictly greater than delayDays.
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

        Logger.d(TAG, "funcEnable:解锁伪全屏:" + String.valueOf(funcEnable));
        return funcEnable;
    }

    /**
     * Both times are epoch milliseconds. On the same day as lastShowTime, the count must be below
     * maxTimes and now must fall in a window after the one holding lastShowTime. On another day,
     * maxTimes must be positive and now may fall in any window.
     */
    public boolean shouldShowFakeScreen(long lastShowTime, int showedTimeToday) {
        long currentTime = System.currentTimeMillis();
        boolean enable = false;

        if (startTimes == null || endTimes == null) {
            Logger.d(TAG, "enable:配置时间段为空");
        } else {
            if (DateUtils.isSameDay(lastShowTime, currentTime)) {
                Logger.d(TAG, "enable:上次显示和本次是在同一天");
                // A count at or above the cap ends the check here, whatever the time of day.
                if (showedTimeToday < maxTimes) {
                    int startLen = startTimes.size();
                    int endLen = endTimes.size();

                    if (startLen > 0 && endLen > 0 && startLen == endLen) {
                        // 只检查上次显示所在时间段之后的时间段；上次不在任何时间段内时检查全部
                        int index = 0;
                        int nextIndex = 0;
                        for (index = 0; index < startLen; index++) {
                            long startTime = startTimes.get(index);
                            long endTime = endTimes.get(index);

                            // lastShowTime is reduced to local time of day with the zone offset at
                            // that instant, the same way the current time is reduced below.
                            long currentLongTime = (lastShowTime + TimeZone.getDefault().getOffset(lastShowTime)) % (24 * 60 * 60 * 1000);

                            if (currentLongTime >= startTime && currentLongTime <= endTime) {
                                nextIndex = index + 1;
                                break;
                            } else {
                                continue;
                            }
                        }

                        // Example with windows 12:00 to 15:00 and 18:00 to 23:00: last shown at
                        // 13:00, so nextIndex is 1; at 14:00 only the evening window is checked
                        // and the result is false, at 19:00 it is true. With windows listed in
                        // time order, this allows one display per window per day.
                        for (index = nextIndex; index < startLen; index++) {
                            long startTime = startTimes.get(index);
                            long endTime = endTimes.get(index);

                            long currentLongTime = (currentTime + TimeZone.getDefault().getOffset(currentTime)) % (24 * 60 * 60 * 1000);

                            // Bounds are inclusive and do not wrap past midnight.
                            if (currentLongTime >= startTime && currentLongTime <= endTime) {
                                enable = true;
                                Logger.d(TAG, "enable:匹配到时间段 " + String.valueOf(startTime) + "-" + String.valueOf(endTime));
                                break;
                            } else {
                                Logger.d(TAG, "enable:时间段不匹配 " + String.valueOf(startTime) + "-" + String.valueOf(endTime));
                            }
                        }
                    }
                } else {
                    Logger.d(TAG, "enable:显示次数大于等于配置次数");
                }
            } else {
                Logger.d(TAG, "enable:上次显示和本次不在同一天");
                // On a new day the count passed in is not consulted; only a positive cap is
                // needed.
                if (maxTimes > 0) {
                    int startLen = startTimes.size();
                    int endLen = endTimes.size();

                    if (startLen > 0 && endLen > 0 && startLen == endLen) {
                        for (int i = 0; i < startLen; i++) {
                            long startTime = startTimes.get(i);
                            long endTime = endTimes.get(i);

                            long currentLongTime = (currentTime + TimeZone.getDefault().getOffset(currentTime)) % (24 * 60 * 60 * 1000);

                            if (currentLongTime >= startTime && currentLongTime <= endTime) {
                                enable = true;
                                Logger.d(TAG, "enable:匹配到时间段 " + String.valueOf(startTime) + "-" + String.valueOf(endTime));
                                break;
                            } else {
                                Logger.d(TAG, "enable:时间段不匹配 " + String.valueOf(startTime) + "-" + String.valueOf(endTime));
                            }
                        }
                    }
                } else {
                    Logger.d(TAG, "enable:配置显示次数不大于0");
                }
            }
        }

        Logger.d(TAG, "enable:" + String.valueOf(enable));
        return enable;
    }

    /**
     * 伪全屏展示区域
     */
    public int getArea() {
        // The value comes straight from the "area" key, or from the fallback after a parse
        // failure.
        Logger.d(TAG, "getArea:" + String.valueOf(area));
        return area;
    }
}
