/*
 * Supplies the locker screen's settings flags and traffic figures: flags come from two preference
 * stores, and traffic is today's per-app mobile byte totals read through a content provider.
 * saveTraffic stores those totals as a serialized map in a string setting. getChangedAppCount and
 * getTrafficSummary compare a fresh query against that saved map, so their results describe
 * traffic since the last save.
 */
package com.jb.networkspeed.function.fullscreenlocker.locker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AskedDao;
import unnamed.AppRecord;
import unnamed.SpeedFormatter;
import unnamed.SettingsStore;
import unnamed.DateUtils;

public class LockerDataSource implements LockerContracts.LockerSettings{

    /**
     * Fetched once when the class loads, so the application context must exist before this class
     * is first used.
     */
    private static ContentResolver contentResolver = TheApplication.getAppContext().getContentResolver();

    @Override
    public boolean isFirewallOn() {
        return PreferenceManager.getInstance(TheApplication.getAppContext()).getBoolean("key_firewall_on", false);
    }

    @Override
    public int getRecordCount() {
        List<AppRecord> packages = AppManager.getInstance().getAppRecordManager().getRecords(System.currentTimeMillis());
        return (null == packages || packages.isEmpty()) ? 0 : packages.size();
    }

    //判断流量情况是否和上次打开的有差异
    @Override
    public int getChangedAppCount() {
        // Only packages present in both the saved map and today's query are compared, so a package
        // first seen today is not counted. Example: saved {a:300, b:50}, today {a:500, b:50, c:90}
        // gives 1. With no saved map, every package in today's query counts; with nothing today
        // the result is 0.
        HashMap<String, Long> todayTraffic = getCurrentTraffic();
        HashMap<String, Long> trafficMap = loadSavedTraffic();
        int changedCount = 0;

        if (todayTraffic == null || todayTraffic.size() < 1) {
            // do nothing
        } else if (trafficMap == null || trafficMap.size() < 1) {
            changedCount = todayTraffic.size();
        } else {
            for (Map.Entry<String, Long> entry : trafficMap.entrySet()) {
                String packageName = entry.getKey();
                long traffic = entry.getValue();
                if (!todayTraffic.containsKey(packageName)) {
                    continue;
                }
                if (todayTraffic.get(packageName) != traffic) {
                    changedCount++;
                }
            }
        }
        return changedCount;
    }

    @Override
    public String[] getTrafficSummary() {
        // Index 0 holds, as a decimal string, the number of packages whose total differs from the
        // saved map. Index 1 holds the formatted traffic since the save, or an empty string when
        // that is zero.
        String[] trafficArr = new String[2];
        HashMap<String, Long> todayTraffic = getCurrentTraffic();
        HashMap<String, Long> trafficMap = loadSavedTraffic();
        // cur traffic
        long curUseTraffic = 0;
        // 判断应用个数
        int appCount = 0;
        if (todayTraffic == null || todayTraffic.size() < 1) {
            trafficArr[0] = "0";
            trafficArr[1] = "";
        } else {
            for (Map.Entry<String, Long> entry : todayTraffic.entrySet()) {
                String packageName = entry.getKey();
                // A package missing from the saved map, or having no saved map at all, is measured
                // from 0. Example: today {a:500, b:200}, saved {a:300} gives differences 200 and
                // 200, so index 0 is "2" and the sum is 400 bytes.
                long last = 0;
                if (trafficMap != null && trafficMap.size() > 0) {
                    last = trafficMap.containsKey(packageName) ? trafficMap.get(packageName) : 0;
                }
                long p = entry.getValue();
                if (p != last) {
                    appCount++;
                }
                // A package whose total dropped below the snapshot counts its current total, so the
                // sum is never lowered.
                curUseTraffic += (p >= last ? p - last : p);
            }
            if (curUseTraffic == 0) {
                trafficArr[1] = "";
            } else {
                // formatParts returns two strings, which are joined here with no separator.
                String[] formatted = SpeedFormatter.formatParts(Math.abs(curUseTraffic));
                trafficArr[1] = formatted[0] + formatted[1];
            }
            trafficArr[0] = String.valueOf(appCount);
        }
        return trafficArr;
    }

    @Override
    public boolean isWarningShowed() {
        return SettingsStore.getInstance().getBoolean("key_is_locker_warning_showed", false);
    }

    @Override
    public void setWarningShowed(boolean isShowing) {
        SettingsStore.getInstance().putBoolean("key_is_locker_warning_showed", isShowing);
    }

    @Override
    public String getRecord() {
        AskedDao askedDao = new AskedDao();
        askedDao.query();
        String record = askedDao.getRecord();
        if (record == null) {
            record = "";
        }
        return record;
    }

    @Override
    public boolean isFlowSetUp() {
        return PreferenceManager.getInstance(TheApplication.getAppContext()).getBoolean("flow_set_up", false);
    }

    @Override
    public boolean isFirstShow() {
        return SettingsStore.getInstance().getBoolean("key_is_locker_first_show", true);
    }

    @Override
    public void setFirstShow(boolean isFirstShow) {
        SettingsStore.getInstance().putBoolean("key_is_locker_first_show", isFirstShow);
    }

    public static HashMap<String, Long> getCurrentTraffic() {
        return queryTodayTraffic();
    }

    /**
     * 获取上次保存的流量
     */
    public static HashMap<String, Long> loadSavedTraffic() {
        HashMap<String, Long> trafficMap = null;
        // Reads the URL-encoded string written by saveTraffic; null is returned when nothing is
        // stored or decoding fails.
        String trafficDataString = SettingsStore.getInstance().getString("key_locker_traffic_data", null);
        if (!TextUtils.isEmpty(trafficDataString)) {
            try {
                trafficDataString = URLDecoder.decode(trafficDataString, "UTF-8");
                // ISO-8859-1 maps each char back to exactly one byte, reversing the byte-to-char
                // step in saveTraffic so the serialized stream is restored byte for byte.
                ByteArrayInputStream bais = new ByteArrayInputStream(trafficDataString.getBytes("ISO-8859-1"));
                ObjectInputStream ois = new ObjectInputStream(bais);
                trafficMap = (HashMap<String, Long>) ois.readObject();
                ois.close();
                bais.close();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return trafficMap;
    }

    public static void saveTraffic() {
        HashMap<String, Long> trafficMap = getCurrentTraffic();
        // An empty query result leaves any earlier saved map in place.
        if (trafficMap != null && trafficMap.size() >= 1) {
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(boas);
                oos.writeObject(trafficMap);
                // ISO-8859-1 turns each serialized byte into one char without loss, and URL
                // encoding makes the result storable as a string setting.
                String trafficDataString = boas.toString("ISO-8859-1");
                trafficDataString = URLEncoder.encode(trafficDataString, "UTF-8");
                oos.close();
                boas.close();
                SettingsStore.getInstance().putString("key_locker_traffic_data", trafficDataString);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isMobileConnected() {
        NetworkInfo info = AppManager.getInstance().getSystemServices().getConnectivityManager().getActiveNetworkInfo();
        // True only for an active, connected network of mobile type; Wi-Fi or no network gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 获取当天数据库中各应用流量（分应用）
     *
     * @return 应用包名和流量映射表
     */
    public static HashMap<String, Long> queryTodayTraffic() {
        // Never returns null; after a query failure or a null cursor the map holds whatever rows
        // were read, possibly none.
        HashMap<String, Long> currentTraffic = new HashMap<>();
        Uri uri = Uri.parse("content://com.jb.networkspeed.database.contentprovider.TrafficContentProvider/network_traffic_detail");
        String[] projection = {"app_mobile_receive_bytes", "app_mobile_submit_bytes", "app_package_name", "date"};
        String selection = "date=?";
        String[] selectionArgs = {String.valueOf(DateUtils.toDateValue(new Date()))};

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long receive = cursor.getLong(cursor.getColumnIndex("app_mobile_receive_bytes"));
                    long submit = cursor.getLong(cursor.getColumnIndex("app_mobile_submit_bytes"));
                    String packageName = cursor.getString(cursor.getColumnIndex("app_package_name"));
                    // Only mobile received plus sent bytes are summed. Rows whose package name
                    // contains com.jb.networkspeed and rows totalling zero are skipped, and a
                    // later row for the same package replaces an earlier one.
                    long totalBytes = receive + submit;
                    if (!packageName.contains("com.jb.networkspeed") && totalBytes > 0) {
                        currentTraffic.put(packageName, totalBytes);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return currentTraffic;
    }

}
