/*
 * Supplies the platform side of the Wi-Fi check: a main-thread handler, the current connection
 * info, Wi-Fi availability, a speed-test task, and storage for finished scans, connections and
 * speed results. The record methods write to the app's stores and then post BooleanHolder events
 * on the app event bus. A status of 0 makes recordScan and recordConnection write nothing, so the
 * presenter can call them for early steps without effect.
 */
package com.jb.networkspeed.newwifidetect.wifidetecttogether;

import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.ConnectionManager;
import com.jb.networkspeed.manager.SpeedTestTask;

import unnamed.BooleanHolder;
import unnamed.CacheEntry;
import unnamed.PrefsStore;
import unnamed.WifiRecord;
import unnamed.WifiRecordStore;

public class WifiDetectAdapter implements WifiDetectContract.WifiDetectHost {

    @Override
    public Handler createHandler() {
        // Bound to the main looper, so every delayed step callback the presenter posts, and the
        // view calls those callbacks make, run on the UI thread.
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public WifiInfo currentWifiInfo() {
        return AppManager.getManagerHub().getWifiComponent().getWifiManager().getConnectionInfo();
    }

    @Override
    public boolean isWifiAvailable() {
        return ConnectionManager.getInstance().isWifiAvailable();
    }

    @Override
    public SpeedTestTask createScanTask(SpeedTestTask.Listener controller) {
        // Returns null for a null listener; the presenter always passes itself, so it gets a task.
        return controller != null ? SpeedTestTask.create(controller) : null;
    }

    @Override
    public void recordScan(int status, String bssid, String ssid, int encryption, boolean[] results) {
        WifiRecord record;
        // Status 0 skips both branches. Encryption 8 takes the second branch, which saves through
        // saveWifiConnection with no security type or time. Any other encryption value is saved as
        // a scan result that keeps the value as its security type.
        if (status != 0
                && encryption != 8) {
            record = new WifiRecord();
            // expiresAt is set to the moment of saving, not to a later expiry.
            record.expiresAt = System.currentTimeMillis();
            record.bssid = bssid;
            record.priority = status;
            record.securityType = encryption;
            record.ssid = ssid;
            AppManager.getInstance().getWifiStore().saveWifiResult(record);
            WifiRecordStore store = new WifiRecordStore(TheApplication.getAppContext());
            // The flags are stored only when exactly three are given, in the presenter's order of
            // DNS, ARP, SSL; the current time is saved for the same BSSID.
            if (results != null && results.length == 3) {
                store.saveCheckResults(bssid, results[0], results[1], results[2]);
                PrefsStore.getInstance().putTime(bssid, System.currentTimeMillis());
            }
            // Posted whether or not the check flags were stored.
            TheApplication.getEventBus().post(new BooleanHolder(true));
        }
        if (status != 0
                && encryption == 8) {
            record = new WifiRecord();
            record.bssid = bssid;
            record.priority = status;
            record.ssid = ssid;
            AppManager.getInstance().getWifiStore().saveWifiConnection(record);

            WifiRecordStore store = new WifiRecordStore((TheApplication.getAppContext()));
            if (results != null && results.length == 3) {
                store.saveCheckResults(bssid, results[0], results[1], results[2]);
                PrefsStore.getInstance().putTime(bssid, System.currentTimeMillis());
            }
            TheApplication.getEventBus().post(new BooleanHolder(true));
        }
    }

    @Override
    public void recordConnection(int status, String bssid, String ssid) {
        WifiRecord record;
        // Status 0 saves nothing; the presenter passes 10 when a check fails.
        if (status != 0) {
            record = new WifiRecord();
            record.priority = status;
            record.bssid = bssid;
            record.ssid = ssid;
            record.expiresAt = System.currentTimeMillis();
            AppManager.getInstance().getWifiStore().saveWifiConnection(record);
        }
    }

    @Override
    public void recordPortal(String bssid, long timestamp) {
        CacheEntry entry = new CacheEntry();
        // createdTime holds the caller's value, which is the presenter's last speed reading, while
        // expiresAt is the save time.
        entry.createdTime = timestamp;
        entry.key = bssid;
        entry.expiresAt = System.currentTimeMillis();
        AppManager.getInstance().getCacheManager().save(entry);
        // This event carries false, where recordScan posts true.
        TheApplication.getEventBus().post(new BooleanHolder(false));
    }
}
