/*
 * Supplies WifiSpeedPresenter with its environment: a main-looper Handler, the current Wi-Fi
 * connection info, a SpeedTestTask bound to a listener, and a phone identifier. Both save methods
 * build a CacheEntry from the given key and value, store it through the cache manager, then post a
 * BooleanHolder(false) on the application event bus.
 */
package unnamed;

import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.SpeedTestTask;

public class SpeedTestDataSourceImpl implements WifiDetectContract.Environment2 {

    @Override
    public Handler getHandler() {
        // A fresh Handler is built per call, so removeCallbacksAndMessages(null) on it clears only
        // what its holder posted.
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public WifiInfo getWifiInfo() {
        return AppManager.getInstance().getSystemServices().getWifiManager().getConnectionInfo();
    }

    @Override
    public SpeedTestTask getRecordStore(SpeedTestTask.Listener arg) {
        // A null listener gives null instead of a task; the presenter passes itself here.
        if (arg != null) {
            return SpeedTestTask.create(arg);
        }
        return null;
    }

    @Override
    public void saveScanTime(String bssid, long time) {
        CacheEntry entry = new CacheEntry();
        entry.createdTime = time;
        entry.key = bssid;
        // createdTime carries the caller's value (the presenter passes a speed) while expiresAt
        // takes the current clock time.
        entry.expiresAt = System.currentTimeMillis();
        AppManager.getInstance().getCacheManager().save(entry);
        TheApplication.getEventBus().post(new BooleanHolder(false));
    }

    @Override
    public void saveDetectTime(String bssid, long time) {
        CacheEntry entry = new CacheEntry();
        entry.createdTime = time;
        entry.key = bssid;
        entry.expiresAt = System.currentTimeMillis();
        AppManager.getInstance().getCacheManager().save(entry);
        TheApplication.getEventBus().post(new BooleanHolder(false));
    }

    @Override
    public String getPhoneId() {
        String ssid = "";
        TelephonyManager m = AppManager.getInstance().getSystemServices().getTelephonyManager();
        // Falls back to the device id when the line number is null or empty; the result can still
        // be null if neither is available.
        ssid = m.getLine1Number();
        if (TextUtils.isEmpty(ssid)) {
            ssid = m.getDeviceId();
        }
        return ssid;
    }
}
