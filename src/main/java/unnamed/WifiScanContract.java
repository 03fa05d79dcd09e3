package unnamed;

/**
 * Roles of the security-only Wi-Fi test: the screen that shows each check and the controller it
 * drives.
 */
public interface WifiScanContract {

    interface WifiScanView extends WifiCallbacks2.WifiScanView {
    }

    interface WifiConnectListener {
        /** Binds the view and host and starts the first check; false if either is missing. */
        boolean attach(WifiCallbacks2.WifiScanView view, WifiCallbacks2.WifiHost host);

        /** Tears the run down. */
        void onStart();

        /** The Wi-Fi was lost: records the run and ends it. */
        void onActivityEvent();
    }
}
