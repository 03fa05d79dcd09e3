package com.jb.networkspeed.function.wifiautoscan.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.PreferenceManager;
import com.jb.networkspeed.newwifidetect.WifiTestNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import unnamed.AutoScanPresenter;
import unnamed.PrefsStore;
import unnamed.RemoteConfigManager;
import unnamed.WifiAutoScanConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A newly connected Wi-Fi is scanned and the overlay shows the outcome; turning auto-scan off in
 * the overlay sticks over the remote config, and a remote config with a broken time falls back to
 * the default windows.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiAutoScanServiceTest {

    /** Enabled all day, no minimum interval, for either kind of user. */
    private static final String ALL_DAY = "{\"enable\":true,\"interval\":0,\"time\":[{\"start\":\"0:00\",\"end\":\"24:00\"}]}";

    private final Context app = RuntimeEnvironment.getApplication();
    private final WifiTestNetwork network = new WifiTestNetwork();

    @Before
    public void setUp() throws Exception {
        Field field = RemoteConfigManager.class.getDeclaredField("wifiConfig");
        field.setAccessible(true);
        field.set(RemoteConfigManager.getInstance(),
                new WifiAutoScanConfig("{\"buy\":" + ALL_DAY + ",\"origin\":" + ALL_DAY + "}"));
        PrefsStore.getInstance().setFirstRun(false);
        // other tests' Wi-Fi page and full screen leave these statics set in this JVM
        AutoScanPresenter.sScanBlocked = false;
        AutoScanPresenter.sWifiPaused = false;
        PreferenceManager.getInstance(app).putBoolean("key_auto_scan_wifi_enable", true);
    }

    @After
    public void tearDown() {
        network.close();
    }

    @Test
    public void newWifiShowsTheScanAndItsOutcome() throws Exception {
        WifiTestNetwork.connect("[WPA2-PSK-CCMP][ESS]");
        network.portal(204);
        Robolectric.buildService(WifiAutoScanService.class).create().startCommand(0, 1);
        // the first event is the one a receiver gets on registering; the second is the new Wi-Fi
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        assertEquals(1, views.size());
        View overlay = views.get(0);
        TextView tip = overlay.findViewById(R.id.float_view_wifi_autoscan_layout_tip);
        assertEquals(WifiTestNetwork.SSID, tip.getText().toString());

        for (int t = 0; t < 12000; t += 100) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(app.getString(R.string.float_view_wifi_check_succuss_toptip), tip.getText().toString());
        assertEquals(11, AppManager.getInstance().getWifiStore().findWifiResult(WifiTestNetwork.BSSID).priority);

        View autoScanSwitch = overlay.findViewById(R.id.float_view_wifi_autoscan_layout_setting_switch);
        autoScanSwitch.performClick();
        assertFalse(autoScanSwitch.isSelected());
        assertFalse(RemoteConfigManager.getInstance().getWifiConfig().isEnabled());
    }

    @Test
    public void anEndTimeWithoutAColonFallsBackToTheDefaultWindows() {
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // a zone where it is now 13:00, inside the default 12:00 to 15:00 window
        TimeZone.setDefault(new SimpleTimeZone((int) ((13 * 3600000L - now % 86400000L + 86400000L) % 86400000L), "test"));
        try {
            String bad = "{\"interval\":0,\"time\":[{\"start\":\"1:00\",\"end\":\"2\"}]}";
            assertTrue(new WifiAutoScanConfig("{\"buy\":" + bad + ",\"origin\":" + bad + "}").isInTimeWindow(0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
