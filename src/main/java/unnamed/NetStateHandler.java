package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jb.networkspeed.TheApplication;

/**
 * Turns the connectivity broadcasts NetProtectService receives into "a new network is up" for
 * its policy: a repeat broadcast of the same network, or a network going away, protects nothing.
 */
public class NetStateHandler implements NetStateMonitor2.NetStateListener {
    private static final String TAG = "NetStateHandler";
    private final NetProtectPolicy policy;
    /**
     * Type and name of the network last seen connected; null while none is.
     */
    private String currentNetwork;

    public NetStateHandler(NetProtectPolicy policy) {
        this.policy = policy;
    }

    /**
     * Remembers the network the service starts on; the protection acts on the next one.
     */
    @Override
    public void start() {
        ConnectivityManager manager = (ConnectivityManager) TheApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        currentNetwork = describe(manager.getActiveNetworkInfo());
        Logger.d(TAG, "start on " + currentNetwork);
    }

    @Override
    public void stop() {
        currentNetwork = null;
        Logger.d(TAG, "stop");
    }

    @Override
    public void onNetworkChanged(NetworkInfo info) {
        String network = describe(info);
        if (network != null && !network.equals(currentNetwork)) {
            Logger.d(TAG, "new network " + network);
            policy.protect();
        }
        currentNetwork = network;
    }

    private static String describe(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return null;
        }
        return info.getType() + ":" + info.getExtraInfo();
    }
}
