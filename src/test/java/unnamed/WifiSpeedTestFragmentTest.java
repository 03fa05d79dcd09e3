/*
 * Sets up a connected Wi-Fi network named "Office" with a fixed BSSID. Each test then starts a
 * local SpeedTestServer and points SpeedTestTask's URL system property at it. runTest opens
 * SingleTest in "speed" mode and moves real time and the main looper together until the result
 * page is started. The success test also reads the saved cache entry for the BSSID; tearDown
 * clears the property and stops the server so the next test starts clean.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.SpeedTestTask;
import com.jb.networkspeed.newwifidetect.SingleTest;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultActivity;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import localserver.speed.SpeedTestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The speed test screen, on Wi-Fi, measures a download from the local speed server and ends on
 * the result page with the speed (type 5), saving it for the network; a test that got no data
 * ends on the failed-test page (type 11).
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSpeedTestFragmentTest {

    /**
     * Set on the connection info and used again as the key to look up the saved speed.
     */
    private static final String BSSID = "02:00:00:00:00:01";
    private SpeedTestServer server;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Office");
        shadowOf(info).setBSSID(BSSID);
        shadowOf(wm).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // The URL property is process-wide, so it is cleared to keep one test's server address out
        // of the next.
        System.clearProperty(SpeedTestTask.URL_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the screen in step with real time until it opens its result page. */
    private Bundle runTest() throws InterruptedException {
        Intent start = new Intent(app, SingleTest.class).putExtra("type", "speed");
        SingleTest activity = Robolectric.buildActivity(SingleTest.class, start).setup().get();
        // Up to 300 rounds of 40 ms, about 12 seconds: the real sleep lets the download threads
        // progress while idleFor advances the main looper by the same amount, so timers and
        // network keep pace.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Intent next = shadowOf(app).getNextStartedActivity();
            // Any other activity started along the way is skipped; only the result page ends the
            // loop.
            if (next != null && WiFiScanResultActivity.class.getName().equals(next.getComponent().getClassName())) {
                // The speed screen must have finished itself when it handed off to the result
                // page.
                assertTrue(activity.isFinishing());
                return next.getBundleExtra("result");
            }
        }
        throw new AssertionError("no result page");
    }

    @Test
    public void speedTestAgainstLocalServerEndsOnResultPage() throws Exception {
        server = new SpeedTestServer(0, 512 * 1024).start();
        // Asks for 384 × 1024 = 393216 bytes through the "size" query parameter.
        System.setProperty(SpeedTestTask.URL_PROPERTY, server.getUrl() + "?size=" + (384 * 1024));

        Bundle result = runTest();

        assertEquals(5, result.getInt("type"));
        WiFiScanResultBean bean = result.getParcelable("speed");
        assertNotNull(bean);
        // The measured speed must exceed 100 × 1024 = 102400.
        assertTrue("speed " + bean.getSpeed(), bean.getSpeed() > 100 * 1024);
        CacheEntry saved = AppManager.getInstance().getCacheStore().find(BSSID);
        // The speed is expected in the saved entry's createdTime field for this BSSID.
        assertEquals(bean.getSpeed(), saved.createdTime);
    }

    @Test
    public void testWithoutDataEndsOnFailedPage() throws Exception {
        server = new SpeedTestServer(0, 0).start();
        // The URL points at the /missing path on the server's port, so no download data comes
        // back.
        System.setProperty(SpeedTestTask.URL_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/missing");

        assertEquals(11, runTest().getInt("type"));
    }
}
