/*
 * Reads and writes the firewall rules through content providers. loadApps joins three sources: the
 * installed packages that request INTERNET, the package names on vpn_black_list, and the
 * screen-locked mobile traffic summed per package from network_traffic_detail, then sorts by that
 * traffic. getBlackList and getBlockedApps read the black list for the detail screen and for
 * LocalVPNService. setBlocked deletes a package's rows before inserting, so it leaves at most one
 * row per package.
 */
package com.jb.networkspeed.function.firewall.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.jb.networkspeed.TheApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.FirewallAppInfo;
import unnamed.Logger;

/**
 * The firewall's rules: the apps that may be blocked and the black list kept in vpn_black_list
 * through VPNBlackListContentProvider. A blocked app is forbidden on mobile data, the network the
 * firewall page is about; a row may also forbid Wi-Fi.
 */
public class FirewallRuleStore {

    /**
     * Also read by LocalVPNService through getBlockedApps, whose selections expect
     * forbidden_mobile and forbidden_wifi columns holding 1 for a forbidden network.
     */
    public static final Uri BLACK_LIST_URI = Uri.parse(
            "content://com.jb.networkspeed.database.contentprovider.VPNBlackListContentProvider/vpn_black_list");
    private static final Uri TRAFFIC_URI = Uri.parse(
            "content://com.jb.networkspeed.database.contentprovider.TrafficContentProvider/network_traffic_detail");
    private static final String TAG = "FirewallRuleStore";

    private final Context context;

    public FirewallRuleStore() {
        context = TheApplication.getAppContext();
    }

    /**
     * Every installed app that asks for network access (this app excepted), with its background
     * data and whether it is blocked, the most data-hungry first.
     */
    public ArrayList<FirewallAppInfo> loadApps() {
        PackageManager packageManager = context.getPackageManager();
        // The black list is read once into a set, so each package check is a hash lookup rather
        // than a query.
        Set<String> blocked = new HashSet<>();
        for (FirewallAppInfo info : getBlackList()) {
            blocked.add(info.packageName);
        }
        HashMap<String, Long> background = queryBackgroundData();
        ArrayList<FirewallAppInfo> apps = new ArrayList<>();
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (PackageInfo packageInfo : packages) {
            // Skips packages without application info, this app itself, and packages that never
            // asked for INTERNET.
            if (packageInfo.applicationInfo == null || context.getPackageName().equals(packageInfo.packageName)
                    || !requestsInternet(packageInfo)) {
                continue;
            }
            FirewallAppInfo info = new FirewallAppInfo();
            info.packageName = packageInfo.packageName;
            info.uid = packageInfo.applicationInfo.uid;
            info.appName = String.valueOf(packageInfo.applicationInfo.loadLabel(packageManager));
            Long bytes = background.get(info.packageName);
            // Apps without traffic rows get 0 bytes and so sort after every app that has traffic.
            info.backgroundData = bytes == null ? 0 : bytes;
            info.checked = blocked.contains(info.packageName);
            apps.add(info);
        }
        Collections.sort(apps, new Comparator<FirewallAppInfo>() {
            @Override
            public int compare(FirewallAppInfo a, FirewallAppInfo b) {
                // Descending by background bytes without subtracting the longs, then by name
                // ignoring case; e.g. 5 MB comes before 2 MB, and two 0-byte apps named Alpha and
                // beta keep that order.
                if (a.backgroundData != b.backgroundData) {
                    return a.backgroundData > b.backgroundData ? -1 : 1;
                }
                return a.appName.compareToIgnoreCase(b.appName);
            }
        });
        return apps;
    }

    private static boolean requestsInternet(PackageInfo packageInfo) {
        // A null requestedPermissions array means the app asks for nothing, which counts as no
        // INTERNET.
        if (packageInfo.requestedPermissions != null) {
            for (String permission : packageInfo.requestedPermissions) {
                if (android.Manifest.permission.INTERNET.equals(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mobile bytes each package used while the screen was locked, over the recorded days.
     */
    private HashMap<String, Long> queryBackgroundData() {
        // A missing or failing traffic provider gives an empty map, so the apps still load, all at
        // 0 bytes.
        HashMap<String, Long> result = new HashMap<>();
        String[] projection = {"app_package_name", "app_lock_mobile_receive_bytes", "app_lock_mobile_submit_bytes"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(TRAFFIC_URI, projection, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String packageName = cursor.getString(0);
                long bytes = cursor.getLong(1) + cursor.getLong(2);
                Long sum = result.get(packageName);
                // Several rows for one package are added up; e.g. rows of 100 and 250 bytes give
                // 350.
                result.put(packageName, sum == null ? bytes : sum + bytes);
            }
        } catch (Exception e) {
            Logger.d(TAG, "no traffic data: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * All rows of the black list; checked is set on each.
     */
    public ArrayList<FirewallAppInfo> getBlackList() {
        return queryRules(null, null);
    }

    /**
     * The apps forbidden on the given network.
     */
    public ArrayList<FirewallAppInfo> getBlockedApps(boolean wifi) {
        // The value is passed as the string "1" to match the 1 that setBlocked stores.
        return queryRules(wifi ? "forbidden_wifi=?" : "forbidden_mobile=?", new String[]{"1"});
    }

    private ArrayList<FirewallAppInfo> queryRules(String selection, String[] args) {
        ArrayList<FirewallAppInfo> rules = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(BLACK_LIST_URI,
                new String[]{"package_name", "package_uid"}, selection, args, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    FirewallAppInfo info = new FirewallAppInfo();
                    info.packageName = cursor.getString(0);
                    info.uid = cursor.getInt(1);
                    // Every row read is a rule, so checked is true; only the package name and uid
                    // come from the row.
                    info.checked = true;
                    rules.add(info);
                }
            } finally {
                cursor.close();
            }
        }
        return rules;
    }

    /**
     * Puts the app on the black list (forbidden on mobile data) or takes it off.
     */
    public void setBlocked(FirewallAppInfo app, boolean blocked) {
        ContentResolver resolver = context.getContentResolver();
        // Deleting first means a repeated block never leaves two rows; unblocking is the delete
        // alone.
        resolver.delete(BLACK_LIST_URI, "package_name=?", new String[]{app.packageName});
        if (blocked) {
            ContentValues values = new ContentValues();
            values.put("package_name", app.packageName);
            values.put("package_uid", app.uid);
            // Rows written here forbid mobile data only, so getBlockedApps(true) returns none of
            // them.
            values.put("forbidden_mobile", 1);
            values.put("forbidden_wifi", 0);
            resolver.insert(BLACK_LIST_URI, values);
        }
        Logger.d(TAG, app.packageName + " blocked=" + blocked);
    }
}
