/*
 * Each test connects WifiTestNetwork with a WPA2 capabilities string and HTTPS on, opens
 * SingleTest in "security" mode and runs the scan service. It then waits for the next started
 * activity and reads the "type" from its result bundle, 3 for a clean run and 2 when the Wi-Fi
 * drops partway. The shared network object is closed after every test.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jb.networkspeed.newwifidetect.SingleTest;
import com.jb.networkspeed.newwifidetect.WifiTestNetwork;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The security-only test inside SingleTest: DNS, ARP, SSL and encryption from the check service,
 * ending on the safe page, the failure page, or the disconnected page when the Wi-Fi goes.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSecurityFragmentTest {

    private final WifiTestNetwork network = new WifiTestNetwork();

    /** Animation frames run only as the test moves the clock, so the checks meet their timeline. */
    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        network.close();
    }

    /**
     * Checks that the result page was opened before reading the bundle, so a wrong screen fails on
     * the class name rather than on a missing extra.
     */
    private int resultType(Intent next) {
        assertEquals(WiFiScanResultActivity.class.getName(), next.getComponent().getClassName());
        return next.getBundleExtra("result").getInt("type");
    }

    private void openSecurityTest() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleTest.class).putExtra("type", "security");
        Robolectric.buildActivity(SingleTest.class, intent).setup();
        WifiTestNetwork.runScanService(1);
    }

    @Test
    public void allChecksPassing() throws Exception {
        WifiTestNetwork.connect("[WPA2-PSK-CCMP][ESS]");
        network.https(true);
        openSecurityTest();
        assertEquals(3, resultType(WifiTestNetwork.runUntilNextActivity(10000)));
    }

    @Test
    public void wifiLostDuringTheTest() throws Exception {
        WifiTestNetwork.connect("[WPA2-PSK-CCMP][ESS]");
        network.https(true);
        openSecurityTest();
        // Moves the clock 1.5 s so the checks are underway before the connection goes.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);

        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network alone is not seen by the screen; the connectivity broadcast
        // is what tells it the Wi-Fi went.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertEquals(2, resultType(WifiTestNetwork.runUntilNextActivity(1000)));
    }
}
