/*
 * Keeps one row per access point in wifi_scan_result, keyed by wifi_mac_address, and reads that
 * row back as a WifiRecord. Each of the three save methods is an upsert: it queries for the
 * record's bssid, updates any matching row and inserts a new one otherwise. Each writes its own
 * subset of columns, so connection data and security data can arrive separately. All four methods
 * catch every exception and only print it, so a failed save is silent and a failed lookup returns
 * null.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public class WifiScanStore extends BaseDao {

    public WifiScanStore(Context context) {
        super(context);
        // Points the inherited dbHelper at NetworkSpeedDatabase, after the superclass constructor
        // has run.
        dbHelper = new NetworkSpeedDatabase(context);
    }

    /**
     * Writes every scan column: ssid, wifi_connected_info from priority, security level from
     * securityType and wifi_scan_time from expiresAt. A null record is ignored.
     */
    public void saveWifiResult(WifiRecord record) {
        if (record != null) {
            Cursor c = null;
            try {
                // The projected columns are never read; the query only tests whether a row with
                // this MAC exists.
                c = query("wifi_scan_result", new String[]{"wifi_ssid", "wifi_mac_address", "wifi_connected_info",
                                "wifi_security_level", "wifi_scan_time"},
                        "wifi_mac_address=?", new String[]{record.bssid}, null);
                if (c != null && c.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("wifi_ssid", record.ssid);
                    values.put("wifi_connected_info", record.priority);
                    values.put("wifi_security_level", record.securityType);
                    values.put("wifi_scan_time", record.expiresAt);

                    // Updates every row with this MAC but leaves the MAC column itself unchanged.
                    update("wifi_scan_result", values,
                            "wifi_mac_address=?", new String[]{record.bssid + ""});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("wifi_ssid", record.ssid);
                    values.put("wifi_mac_address", record.bssid);
                    values.put("wifi_connected_info", record.priority);
                    values.put("wifi_security_level", record.securityType);
                    values.put("wifi_scan_time", record.expiresAt);
                    insert("wifi_scan_result", values);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Writes only ssid and wifi_connected_info. On update, security level and scan time keep their
     * old values; on insert, those columns are left unset.
     */
    public void saveWifiConnection(WifiRecord wifiRecord) {
        if (wifiRecord != null) {
            Cursor c = null;
            try {
                String columns[] = new String[] {"wifi_ssid", "wifi_mac_address", "wifi_connected_info"};
                c = query("wifi_scan_result",
                        columns, "wifi_mac_address=?",
                        new String[] {wifiRecord.bssid}, null);
                if (c != null && c.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("wifi_ssid", wifiRecord.ssid);
                    values.put("wifi_connected_info", wifiRecord.priority);
                    update("wifi_scan_result", values,
                            "wifi_mac_address=?",
                            new String[] {String.valueOf(wifiRecord.bssid)});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("wifi_ssid", wifiRecord.ssid);
                    values.put("wifi_mac_address", wifiRecord.bssid);
                    values.put("wifi_connected_info", wifiRecord.priority);
                    insert("wifi_scan_result", values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Writes ssid, security level and scan time. On update, wifi_connected_info keeps its value;
     * on insert, it takes the column default, which the version 1 upgrade declares as 0.
     */
    public void saveWifiSecurity(WifiRecord wifiRecord) {
        if (wifiRecord != null) {
            Cursor c = null;
            try {
                String columns[] = new String[] {"wifi_ssid", "wifi_mac_address", "wifi_security_level", "wifi_scan_time"};
                c = query("wifi_scan_result", columns, "wifi_mac_address=?", new String[] {wifiRecord.bssid}, null);
                if (c != null && c.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("wifi_ssid", wifiRecord.ssid);
                    values.put("wifi_security_level", wifiRecord.securityType);
                    values.put("wifi_scan_time", wifiRecord.expiresAt);
                    update("wifi_scan_result", values,
                            "wifi_mac_address=?", new String[] {String.valueOf(wifiRecord.bssid)});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("wifi_ssid", wifiRecord.ssid);
                    values.put("wifi_mac_address", wifiRecord.bssid);
                    values.put("wifi_security_level", wifiRecord.securityType);
                    values.put("wifi_scan_time", wifiRecord.expiresAt);
                    insert("wifi_scan_result", values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Returns the first row whose MAC equals bssid. It returns null when bssid is null or empty,
     * when no row matches, or when the lookup throws.
     */
    public WifiRecord findWifiResult(String bssid) {
        Cursor cursor = null;
        WifiRecord result = null;
        try {
            if (!TextUtils.isEmpty(bssid)) {
                cursor = query("wifi_scan_result", new String[]{"wifi_ssid", "wifi_mac_address", "wifi_connected_info",
                                "wifi_security_level", "wifi_scan_time"},
                        "wifi_mac_address=?", new String[]{bssid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex("wifi_ssid");
                    int macIndex = cursor.getColumnIndex("wifi_mac_address");
                    int connectedInfoIndex = cursor.getColumnIndex("wifi_connected_info");
                    int levelIndex = cursor.getColumnIndex("wifi_security_level");
                    int scanTimeIndex = cursor.getColumnIndex("wifi_scan_time");

                    result = new WifiRecord();
                    result.ssid = cursor.getString(nameIndex);
                    result.bssid = cursor.getString(macIndex);
                    // Fills priority from wifi_connected_info and expiresAt from wifi_scan_time,
                    // the reverse of the mapping the save methods use.
                    result.priority = cursor.getInt(connectedInfoIndex);
                    result.securityType = cursor.getInt(levelIndex);
                    result.expiresAt = cursor.getLong(scanTimeIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
