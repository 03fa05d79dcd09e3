package unnamed;

import android.net.wifi.WifiInfo;

/**
 * Roles of the Wi-Fi auto-scan: the overlay that shows a scan, the presenter that runs it and the
 * device side (WifiScanHelper) that answers the checks and stores the outcome.
 */
public interface AutoScanContract {

    /**
     * The overlay as the presenter drives it.
     */
    interface AutoScanView {
        /** Adds the overlay; false if the window was refused. */
        boolean onDeviceReady();

        /** Removes the overlay. */
        boolean onDeviceBusyCheck();

        void onDeviceStart(String ssid);

        /** Shows the state icon as unknown. */
        void onDeviceAdded2();

        /** Starts the sweep over the overlay. */
        void onDeviceDismiss();

        void showFirstCheck();

        void showSecondCheck();

        void showThirdCheck();

        void showFourthCheck();

        void showFifthCheck();

        void showSixthCheck();

        void showSeventhCheck();

        /** Spins the icon of the check in progress. */
        void startCheckProgress();

        void setCheckResult(boolean passed);

        /** Shows the warning state with the "choose other Wi-Fi" button. */
        void onDeviceCancel();

        void showScanFailed(String ssid);

        /** Tells of a failed security check. */
        void onDeviceSelected(String ssid);

        /** Tells of a lost connection. */
        void onDeviceRenamed(String ssid);

        /** Ends the scan animations and opens the result area. */
        void onDeviceStop();

        void showScanSuccess();

        void showScanStart();

        void setDeviceVisible(boolean enabled);

        void prepareAdView();

        void showNativeAd(AdData adData);

        void showBannerAd(AdData adData);

        void showDefaultAd(AdData adData);

        /** Binds the loaded ad to the views prepared for it. */
        void onDeviceAdded(AdData adData);

        void onDeviceShow();
    }

    /**
     * The presenter as the overlay and the auto-scan service call it.
     */
    interface AutoScanListener {
        boolean canShowScan();

        void init();

        void unregisterEvents();

        void loadAutoScanState();

        void startScan();

        void stopScan();

        void onWifiConnected(WifiInfo wifiInfo);

        void onScanViewClosed();

        void toggleAutoScan();

        void onWifiDisconnected();

        boolean isAdLoaded();

        boolean isResultShown();

        void onScreenStateChanged(boolean screenOn);

        void onUserPresent();
    }

    /**
     * The device side of a scan.
     */
    interface WifiScanListener extends WifiCallbacks.WifiScanListener {
    }
}
