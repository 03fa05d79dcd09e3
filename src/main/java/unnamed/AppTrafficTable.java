/*
 * Maps per-app traffic counters between a database row and an AppTraffic object. fromCursor reads
 * one row into an object, and toContentValues builds the values to write one. Both use the same
 * eighteen column names that columns lists, so a column added to one method must also be added to
 * the other and to the array.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

public class AppTrafficTable {
    /**
     * Pass this as the query projection. Every name fromCursor looks up must be present, because
     * getColumnIndex returns -1 for a column the cursor lacks.
     */
    public static final String[] columns = new String[] {
            "app_package_name",
            "app_name",
            "app_wifi_receive_bytes",
            "app_wifi_submit_bytes",
            "app_lock_wifi_receive_bytes",
            "app_lock_wifi_submit_bytes",
            "app_unlock_wifi_receive_bytes",
            "app_unlock_wifi_submit_bytes",
            "app_mobile_receive_bytes",
            "app_mobile_submit_bytes",
            "app_lock_mobile_receive_bytes",
            "app_lock_mobile_submit_bytes",
            "app_unlock_mobile_receive_bytes",
            "app_unlock_mobile_submit_bytes",
            "app_last_receive_bytes",
            "app_last_submit_bytes",
            "date",
            "app_uid"
    };

    /**
     * Reads only the row the cursor is on, so the caller must already have moved it to a row. The
     * cursor is neither advanced nor closed here.
     */
    public static AppTraffic fromCursor(Cursor cursor) {
        AppTraffic appTraffic = new AppTraffic();
        // Each index is looked up by name, so the order of the projection does not matter.
        appTraffic.packageName = cursor.getString(cursor.getColumnIndex("app_package_name"));
        appTraffic.appName = cursor.getString(cursor.getColumnIndex("app_name"));
        // date is read as a long and the uid as an int, matching the Long and Integer that
        // toContentValues puts.
        appTraffic.date = cursor.getLong(cursor.getColumnIndex("date"));
        appTraffic.uid = cursor.getInt(cursor.getColumnIndex("app_uid"));
        // Wifi and mobile traffic are each stored three ways (total, lock and unlock), each with
        // receive and submit counts, plus one last receive/submit pair.
        appTraffic.wifiReceiveBytes = cursor.getLong(cursor.getColumnIndex("app_wifi_receive_bytes"));
        appTraffic.wifiSubmitBytes = cursor.getLong(cursor.getColumnIndex("app_wifi_submit_bytes"));
        appTraffic.lockWifiReceiveBytes = cursor.getLong(cursor.getColumnIndex("app_lock_wifi_receive_bytes"));
        appTraffic.lockWifiSubmitBytes = cursor.getLong(cursor.getColumnIndex("app_lock_wifi_submit_bytes"));
        appTraffic.unlockWifiReceiveBytes = cursor.getLong(cursor.getColumnIndex("app_unlock_wifi_receive_bytes"));
        appTraffic.unlockWifiSubmitBytes = cursor.getLong(cursor.getColumnIndex("app_unlock_wifi_submit_bytes"));
        appTraffic.mobileReceiveBytes = cursor.getLong(cursor.getColumnIndex("app_mobile_receive_bytes"));
        appTraffic.mobileSubmitBytes = cursor.getLong(cursor.getColumnIndex("app_mobile_submit_bytes"));
        appTraffic.lockMobileReceiveBytes = cursor.getLong(cursor.getColumnIndex("app_lock_mobile_receive_bytes"));
        appTraffic.lockMobileSubmitBytes = cursor.getLong(cursor.getColumnIndex("app_lock_mobile_submit_bytes"));
        appTraffic.unlockMobileReceiveBytes = cursor.getLong(cursor.getColumnIndex("app_unlock_mobile_receive_bytes"));
        appTraffic.unlockMobileSubmitBytes = cursor.getLong(cursor.getColumnIndex("app_unlock_mobile_submit_bytes"));
        appTraffic.lastReceiveBytes = cursor.getLong(cursor.getColumnIndex("app_last_receive_bytes"));
        appTraffic.lastSubmitBytes = cursor.getLong(cursor.getColumnIndex("app_last_submit_bytes"));

        return appTraffic;
    }

    /**
     * Fills all eighteen named columns and nothing else, so no id column is set. A null
     * packageName or appName is stored as a null value.
     */
    public static ContentValues toContentValues(AppTraffic appTraffic) {
        ContentValues values = new ContentValues();
        values.put("app_package_name", appTraffic.packageName);
        values.put("app_name", appTraffic.appName);
        values.put("app_uid", appTraffic.uid);
        values.put("date", appTraffic.date);
        values.put("app_wifi_receive_bytes", appTraffic.wifiReceiveBytes);
        values.put("app_wifi_submit_bytes", appTraffic.wifiSubmitBytes);
        values.put("app_lock_wifi_receive_bytes", appTraffic.lockWifiReceiveBytes);
        values.put("app_lock_wifi_submit_bytes", appTraffic.lockWifiSubmitBytes);
        values.put("app_unlock_wifi_receive_bytes", appTraffic.unlockWifiReceiveBytes);
        values.put("app_unlock_wifi_submit_bytes", appTraffic.unlockWifiSubmitBytes);
        values.put("app_mobile_receive_bytes", appTraffic.mobileReceiveBytes);
        values.put("app_mobile_submit_bytes", appTraffic.mobileSubmitBytes);
        values.put("app_lock_mobile_receive_bytes", appTraffic.lockMobileReceiveBytes);
        values.put("app_lock_mobile_submit_bytes", appTraffic.lockMobileSubmitBytes);
        values.put("app_unlock_mobile_receive_bytes", appTraffic.unlockMobileReceiveBytes);
        values.put("app_unlock_mobile_submit_bytes", appTraffic.unlockMobileSubmitBytes);
        values.put("app_last_receive_bytes", appTraffic.lastReceiveBytes);
        values.put("app_last_submit_bytes", appTraffic.lastSubmitBytes);
        return values;
    }
}
