/*
 * Declares three nested callback contracts: a listener with start, event and stop hooks; a view it
 * drives through show, hide, state and flag setters; and a host that supplies a Handler, the
 * current WifiInfo and a network connect call.
 */
package unnamed;

import android.net.wifi.WifiInfo;
import android.os.Handler;

public class WifiCallbacks2 {
    interface WifiConnectListener {
        void onStart();

        boolean handleEvent(WifiScanView view, WifiHost handler);

        void onStop();
    }

    interface WifiScanView {
        void show();

        void hide();

        boolean isActive();

        void showState(int state);

        void showStateDetail(int state, int cat);

        void setErrorFlag(boolean flag);

        void setEnabledFlag(boolean enabled);

        void setCancelable(boolean cancelable);

        void setSuccessFlag(boolean success);

        void setLoading(boolean loading);
    }

    interface WifiHost {
        Handler getHandler();

        WifiInfo getWifiInfo();

        void connectNetwork(String ssid, String password, int capa, boolean[] wep);
    }
}
