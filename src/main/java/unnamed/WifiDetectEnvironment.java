/*
 * Supplies the detection presenter with a main-thread handler and the current connection info. It
 * also turns a finished check into stored records: connectNetwork folds the three check flags into
 * a security type, saves the record and the per-check results, and posts bus events.
 */
package unnamed;

import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.AppManager;

public class WifiDetectEnvironment implements WifiCallbacks2.WifiHost {

    /**
     * Each call builds a new main-looper Handler, so a caller that wants to cancel posted work
     * must keep the instance it got.
     */
    @Override
    public Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public WifiInfo getWifiInfo() {
        return AppManager.getInstance().getNetworkManager().getWifiManager().getConnectionInfo();
    }

    @Override
    public void connectNetwork(String bssid, String ssid, int encryption, boolean[] securityChecked) {
        // An encryption value of 8 skips every save and both bus posts.
        if (encryption != 8) {
            WifiRecord wifiRecord = new WifiRecord();
            wifiRecord.expiresAt = System.currentTimeMillis();
            wifiRecord.bssid = bssid;
            wifiRecord.securityType = encryption;
            wifiRecord.ssid = ssid;
            // The record is saved only for an array of exactly three flags; with any other array,
            // only the final bus event is posted.
            if (securityChecked != null && securityChecked.length == 3) {
                // A failed DNS, ARP or SSL check overrides the stored type
                if (!securityChecked[0]) {
                    wifiRecord.securityType = 5;
                }
                if (!securityChecked[1]) {
                    wifiRecord.securityType = 6;
                }
                // Checks are applied in order, so the last failure wins: for example, a failed DNS
                // and a failed SSL check give type 7, not 5.
                if (!securityChecked[2]) {
                    wifiRecord.securityType = 7;
                }
                AppManager.getInstance().getWifiStore().saveWifiSecurity(wifiRecord);
                TheApplication.getEventBus().post(new BusEvent());
                WifiRecordStore wifiRecordStore = new WifiRecordStore(TheApplication.getAppContext());
                if (securityChecked != null) {
                    wifiRecordStore.saveCheckResults(bssid, securityChecked[0], securityChecked[1], securityChecked[2]);
                    PrefsStore.getInstance().saveDetectTime(bssid, System.currentTimeMillis());
                }
            }
            TheApplication.getEventBus().post(new BooleanHolder(true));
        }
    }
}
