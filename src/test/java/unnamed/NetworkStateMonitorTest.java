/*
 * Drives NetworkStateMonitor with SystemNetworkProvider against Robolectric's Wi-Fi, connectivity
 * and telephony shadows. Each step changes the active network, then sends the broadcast the
 * monitor listens for. The listener records each callback as a string in calls, using the stored
 * entry's createdTime or a dash when the entry is null, so each step checks the newest string.
 * start reports the current state at once, later changes arrive only through delivered broadcasts,
 * and after destroy nothing more is reported.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jb.networkspeed.manager.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The monitor, on the system provider, tells its listener Wi-Fi / cellular / disconnected as the
 * connectivity broadcasts come, with the stored speed of the network, and RSSI changes.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateMonitorTest {

    private final List<String> calls = new ArrayList<>();

    private final NetworkContracts.ConnectionListener listener = new NetworkContracts.ConnectionListener() {
        @Override public void onForeground() { calls.add("foreground"); }
        @Override public void onConnecting() { calls.add("connecting"); }
        @Override public void onWifiConnected(String ssid, WifiRecord record, CacheEntry entry) {
            calls.add("wifi " + ssid + " " + (entry == null ? "-" : entry.createdTime));
        }
        @Override public void onCellularConnected(String typeName, CacheEntry entry) {
            calls.add("cell " + typeName + " " + (entry == null ? "-" : entry.createdTime));
        }
        @Override public void onDisconnected() { calls.add("none"); }
        @Override public void onRefresh() { calls.add("rssi"); }
    };

    /**
     * Installs the network ConnectivityManager reports as active; null means no active network.
     */
    private static void setActive(NetworkInfo info) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private static void broadcast(String action) {
        Intent intent = new Intent(action);
        // The extra is a plain string; the states asserted afterwards match what setActive
        // installed.
        intent.putExtra("networkInfo", "test");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Receivers run on the main looper, so idling it delivers the broadcast before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsWifiCellularAndDisconnectAsBroadcastsCome() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(wm).setConnectionInfo(info);
        setActive(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Stored speed for the connected BSSID; its createdTime, 2048, is what the Wi-Fi callback
        // must carry.
        CacheEntry saved = new CacheEntry();
        saved.key = "aa:bb:cc:dd:ee:ff";
        saved.createdTime = 2048;
        saved.expiresAt = System.currentTimeMillis() - 1000;
        AppManager.getInstance().getCacheManager().save(saved);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("5550100");

        NetworkStateMonitor monitor = new NetworkStateMonitor(listener, new SystemNetworkProvider());
        // start reports at once: first connecting, then the Wi-Fi with the stored entry.
        monitor.start();
        assertEquals("connecting", calls.get(0));
        assertEquals("wifi Home 2048", calls.get(1));

        setActive(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        // LTE is reported as 4G, and no entry is stored for the cellular network, hence the dash.
        assertEquals("cell 4G -", calls.get(calls.size() - 1));

        setActive(null);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals("none", calls.get(calls.size() - 1));

        // An RSSI change maps to onRefresh.
        broadcast(WifiManager.RSSI_CHANGED_ACTION);
        assertEquals("rssi", calls.get(calls.size() - 1));

        monitor.destroy();
        // After destroy, a connectivity broadcast must add no call.
        int count = calls.size();
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(count, calls.size());
    }
}
