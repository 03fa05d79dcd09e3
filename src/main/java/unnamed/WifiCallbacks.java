/*
 * Groups three callback interfaces with no code of their own. One covers Wi-Fi connection events
 * and state queries. One covers device list events carrying names, SSIDs or AdData. The third
 * covers scan progress, results, task posting and environment checks such as permission, location
 * and network. Implementers supply all behaviour; the interfaces fix only the method shapes.
 */
package unnamed;

import android.net.wifi.WifiInfo;

public interface WifiCallbacks {
    interface WifiConnectionListener {
        void onStop();

        boolean isHidden();

        boolean isSecured();

        void onScanRequested();

        void onSignalWeak();

        void onStateChanged(boolean state);

        void onWifiInfoChanged(WifiInfo wifiInfo);

        void onReconnect();

        void onRetry();

        void onTimeout();
        void onDisconnected();

        void onConnected();

        void onUpdate();

        boolean isActive();
    }

    interface WifiDeviceListener {
        void onDeviceRelease();

        void onDeviceClear();

        void onDeviceShow();

        void onDeviceStart();

        void onDeviceStop();

        boolean isDeviceReady();

        boolean isDeviceBusy();

        void onDeviceDismiss();

        void onDeviceSelected(String ssid);

        void onDeviceHide();

        void onDeviceReset();

        void onDeviceSync();

        void onDeviceRemoved(AdData adData);

        void onDeviceFiltered(String name);

        void onDeviceUpdated(AdData adData);

        void onDeviceOpen();

        void onDeviceSave();

        void onDeviceLoad();

        void onDeviceAdded(AdData adData);

        void onDeviceRefresh();

        void onDeviceChecked(AdData adData);

        void onDeviceCancel();

        void onDeviceConfirm();

        void onDeviceRenamed(String name);

        void onDeviceNamed(String name);

        void setDeviceEnabled(boolean enabled);

        void setDeviceVisible(boolean visible);

        void onDeviceClose();
    }

    interface WifiScanListener {
        void postTask(Runnable task);

        void postDelayedTask(Runnable task, long delay);

        void onScanStarted();

        void setScanEnabled(boolean enabled);

        void onError(String reason);

        void onWifiResult(int total, String name, String vendor);

        /**
         * Carries the result count together with a gateway address, a device name, a machine type
         * code and a boolean array, all supplied by the caller.
         */
        void onWifiResultDetailed(int total, String gatewayIp, String deviceName, int machineType, boolean[] results);

        void onScanStopped();

        boolean isScanning();

        boolean isWifiAvailable();

        int getSignalStrength();

        boolean isKnownMachine(String mac);

        WifiInfo getWifiInfo();

        boolean isLocationEnabled();

        boolean isConnected();

        boolean hasPermission();

        boolean isFirstRun();

        boolean isNetworkAvailable();

        boolean isDebug();

        boolean isSupported();

        void showDialog();
    }
}
