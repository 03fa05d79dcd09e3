/*
 * Sets up a Wi-Fi environment with three scanned networks, one saved configuration ("Home") that
 * is also the connected network, and an active Wi-Fi connection. The test then adds
 * WifiExpertFragment to an activity and reads both the connected SSID label and the adapter's
 * items. Next it lays out the list, taps the Cafe row, types a password in the dialog and
 * connects. Finally it checks that a quoted Cafe configuration was saved and that it was the last
 * network enabled.
 */
package unnamed;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jb.networkspeed.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Wi-Fi page lists the networks in range from the scan and the saved configurations (saved
 * first, the connected one on top), and a password typed for an encrypted network saves it and
 * connects to it.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiExpertFragmentTest {

    private Application app;
    private WifiManager wifiManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Location permissions are granted up front so the fragment is allowed to read the scan
        // results.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -60, 2412),
                ShadowScanResult.newInstance("Home", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -70, 2437),
                ShadowScanResult.newInstance("Airport", "02:00:00:00:00:03", "[ESS]", -50, 2462)));
        // SSID and key are stored in double quotes, the form WifiConfiguration uses for text
        // values.
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        home.preSharedKey = "\"homepass1\"";
        wifiManager.addNetwork(home);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        // The BSSID matches Home's scan result, tying the connection to that scanned network.
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wifiManager).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void listsNetworksAndConnectsWithAPassword() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WifiExpertFragment fragment = new WifiExpertFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        View root = fragment.getView();
        assertEquals("Home", ((TextView) root.findViewById(R.id.activity_wificonnection_ssid)).getText().toString());
        RecyclerView list = root.findViewById(R.id.activity_wificonnection_wifilist);
        List<String> rows = new ArrayList<>();
        for (WifiItem item : ((WifiListAdapter) list.getAdapter()).getItems()) {
            // Header rows (isEdited true) contribute only their text; network rows become
            // "ssid:type", plus "*" if connected, so the connected saved Home of type 1 reads
            // "Home:1*".
            rows.add(item.getSsid() + (item.isEdited() ? "" : ":" + item.getType() + (item.isConnected() ? "*" : "")));
        }
        // Home shows up once, under saved networks, even though it is also in the scan results.
        assertEquals("[Saved networks, Home:1*, Other networks, Airport:3, Cafe:2]", rows.toString());

        // RecyclerView binds view holders only after measure and layout; without them
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Position 4 is Cafe (0 saved header, 1 Home, 2 other header, 3 Airport), a WPA2 network,
        // so the tap opens the password dialog.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.dialog_connect_input_psd_edit)).setText("secret123");
        dialog.findViewById(R.id.dialog_connect_input_psd_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WifiConfiguration cafe = null;
        // Looks through the saved configurations for the quoted "Cafe" SSID; if there are several,
        // the last match wins.
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            if ("\"Cafe\"".equals(config.SSID)) {
                cafe = config;
            }
        }
        assertNotNull(cafe);
        assertEquals("\"secret123\"", cafe.preSharedKey);
        // getLastEnabledNetwork().first is the id passed to the latest enable call, so this shows
        // the connect went to the newly saved Cafe configuration.
        assertEquals(Integer.valueOf(cafe.networkId), shadowOf(wifiManager).getLastEnabledNetwork().first);
    }
}
