package com.jb.networkspeed.newwifidetect.wifidetecttogether;

import android.net.wifi.WifiInfo;
import android.os.Handler;

import com.jb.networkspeed.manager.SpeedTestTask;
import com.jb.networkspeed.newwifidetect.wifidetecttogether.contract.ScanController;

/**
 * Roles of the combined Wi-Fi check: the view that shows each step, the host that reads the
 * connection and stores the results, and the controller the screen drives.
 */
public class WifiDetectContract {

    /**
     * What the controller shows: one result per check row, the end of each phase, the speed
     * readings and the result page for each way a run ends.
     */
    public interface WifiDetectView {

        void onWifiAvailableChecked(boolean result);

        void onWifiPortalChecked(boolean result);

        void onInternetChecked(boolean result);

        void onWifiConnectedResult(boolean result);

        void onDnsChecked(boolean result);

        void onArpChecked(boolean result);

        void onSslChecked(boolean result);

        void onWifiSecurityProgress(int progress);

        void onSecurityAvailableChecked(boolean result);

        void onWifiSecurityResult(boolean result);

        void onWifiSpeedUpdate(long speedByte);

        void onWifiSpeedFinished(long speed);

        /** Connection failed (result type 12). */
        void openSpeedRetryPage();

        /** Wi-Fi lost before the security phase (result type 2). */
        void openSafeResultPage();

        /** Wi-Fi lost during the speed test (result type 11). */
        void openSpeedResultPage();

        /** Security check failed or Wi-Fi lost during it (result type 4). */
        void onWifiCheckDone();

        boolean isWifiConnected();

        void onBackgroundColorChanged(int gradientStart, int gradientEnd);
    }

    /**
     * Device side of the check: handler, connection, the speed test and the stores.
     */
    public interface WifiDetectHost {

        Handler createHandler();

        WifiInfo currentWifiInfo();

        boolean isWifiAvailable();

        SpeedTestTask createScanTask(SpeedTestTask.Listener listener);

        void recordScan(int status, String bssid, String ssid, int encryption, boolean[] results);

        void recordConnection(int status, String bssid, String ssid);

        void recordPortal(String bssid, long timestamp);
    }

    /**
     * The controller of the combined check.
     */
    public interface CountdownListener extends ScanController {
    }
}
