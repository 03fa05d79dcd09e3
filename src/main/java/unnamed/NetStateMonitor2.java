package unnamed;

import android.net.NetworkInfo;

/**
 * Holds the listener type that NetProtectService feeds with connectivity changes.
 */
public class NetStateMonitor2 {

    /**
     * Gets start, every connectivity change (null info when no network is active) and stop.
     */
    public interface NetStateListener {
        void start();

        void stop();

        void onNetworkChanged(NetworkInfo info);
    }
}
