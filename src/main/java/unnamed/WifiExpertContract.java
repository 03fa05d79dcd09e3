/*
 * Declares the three callback sets that split the Wi-Fi screen into a view that only draws, a
 * presenter side of Wi-Fi control and queries, and a listener the view drives. The view side
 * receives display commands: list contents, connection text, speed values and check tips. It also
 * has one query, for location permission. The presenter side has methods to connect, forget,
 * toggle and read network details. The listener side takes list changes, selections, speed updates
 * and lifecycle events, and the fragment holds its presenter through that type.
 */
package unnamed;

import android.net.wifi.WifiConfiguration;

import java.util.List;

public interface WifiExpertContract {

    /**
     * Implemented by the fragment. Every method here is a void display command except
     * checkLocationPermission, which returns a boolean the caller can act on.
     */
    interface WifiExpertView{
        void hideWifiList();
        void showWifiList(List<WifiItem>items);
        void showConnectedSsid(String ssid);
        void setUploadSpeed(String speed, String unit);
        void showConnectionState(String ssid, boolean enabled, boolean connected);
        void showNoWifiScan();
        void showConnectingSsid(String ssid);
        void setDownloadSpeed(String speed, String unit);
        void showNoNetwork();
        void showConnectionTip(String tip);
        void showNoNetworkLayouts();
        void showPsdError(String ssid);
        void showPermissionDenied();
        void refreshWifiList();
        void showSpeedLayout();
        void hideSpeedLayout();
        void hideCheckTip();
        void showArpCheck();
        void showDnsCheck();
        void showSslCheck();
        void showRefreshing();
        void showDisabling();
        void showDataLayout();
        void hideDataLayout();
        void showForgetWifiTip();
        void showChangePswTip();
        boolean checkLocationPermission();
    }

    /**
     * Its connect methods take either flags with an SSID or a WifiConfiguration with a password,
     * so a caller can connect by name, by saved network id or by an explicit configuration.
     */
    interface WifiExpertPresenter{
        void postTask(Runnable task);
        void postTaskDelayed(Runnable task, long delay);
        void start();
        void stop();
        void connectWifi(String ssid, boolean encrypted, boolean alreadyTried, boolean removeContrary);
        boolean[] getCapabilities(String ssid);
        String getEncryptionType(String ssid);
        void refresh();
        void connectNetworkById(int id);
        void forgetNetwork(int id);
        boolean isWifiEnabled();
        String getCurrentSsid();
        String getCurrentBssid();
        boolean isConnecting();
        void enableWifi();
        void disableWifi();
        boolean isHotspotOn();
        boolean isMobileDataOn();
        boolean isLocationOn();
        boolean hasSecurityIssue();
        boolean isNetworkReady();
        boolean isSsidHidden();
        String getGatewayIp();
        String getDnsServer();
        String getMacAddress();
        int compareLevels(int first, int second);
        void connectWithPassword(WifiConfiguration config, String password, String type, String ssid);
        void connectWithConfig(WifiConfiguration config, String ssid, String psw);
    }

    /**
     * The fragment calls onStart and onStop as its visibility changes, onRefresh on a swipe and
     * after a granted permission, onWifiListChanged after it edits item flags in place, and
     * onDestroy when the fragment is destroyed.
     */
    interface WifiListListener{
        void onWifiListChanged(List<WifiItem> items);
        void onSsidSelected(String ssid);
        void onSpeedChanged(String upload, String download);
        void onStart();
        void onStop();
        void onConnectFailed(String ssid);
        void onSpeedUnitChanged(String upload, String download);
        void onRefresh();
        void onTipShown(String tip);
        void turnOnWifi();
        void onScanFinished();
        boolean isScanning();
        void onDestroy();
    }
}
