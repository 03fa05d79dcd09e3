package com.jb.networkspeed.newwifidetect.wifidetecttogether;

import android.content.Intent;

import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.SpeedTestTask;
import com.jb.networkspeed.newwifidetect.WifiTestNetwork;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultActivity;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import localserver.speed.SpeedTestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The combined check runs its three phases on a Wi-Fi connection with the real check service
 * and ends on the page its outcome calls for.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDetectActivityTest {

    private final WifiTestNetwork network = new WifiTestNetwork();
    private SpeedTestServer speedServer;

    /** Animation frames run only as the test moves the clock, so the checks meet their timeline. */
    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        network.close();
        System.clearProperty(SpeedTestTask.URL_PROPERTY);
        if (speedServer != null) {
            speedServer.stop();
        }
    }

    private Intent runCheck() throws Exception {
        Robolectric.buildActivity(WifiDetectActivity.class, new Intent().putExtra("wifiState", true)).setup();
        WifiTestNetwork.runScanService(2);
        return WifiTestNetwork.runUntilNextActivity(30000);
    }

    @Test
    public void safeNetworkEndsOnTheSpeedResult() throws Exception {
        WifiTestNetwork.connect("[WPA2-PSK-CCMP][ESS]");
        network.portal(204).https(true);
        speedServer = new SpeedTestServer(0, 4 * 1024 * 1024).start();
        System.setProperty(SpeedTestTask.URL_PROPERTY, speedServer.getUrl() + "?size=" + (256 * 1024));

        Intent next = runCheck();

        assertEquals("com.jb.networkspeed.AdActivity", next.getComponent().getClassName());
        WiFiScanResultBean bean = next.getBundleExtra("result").getParcelable("speed");
        assertTrue(bean.getSpeed() > 0);
    }

    @Test
    public void openNetworkFailingTheSslProbeEndsOnTheSecurityFailure() throws Exception {
        WifiTestNetwork.connect("[ESS]");
        network.portal(204).https(false);

        Intent next = runCheck();

        assertEquals(WiFiScanResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getBundleExtra("result").getInt("type"));
        // an SSL failure is stored as level 7, not overwritten by the encryption level
        assertEquals(7, AppManager.getInstance().getWifiStore().findWifiResult(WifiTestNetwork.BSSID).securityType);
    }
}
