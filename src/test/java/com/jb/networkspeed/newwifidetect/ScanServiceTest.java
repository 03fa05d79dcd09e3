/*
 * Runs ScanService's checks against the shadowed Wi-Fi state and loopback servers set up by
 * WifiTestNetwork. The first test registers a Collector on the app's EventBus and runs the service
 * until its worker thread ends. It then compares the posted ScanFlags in order and reads the
 * sticky portal result. The second test builds an open network with a 302 portal, an untrusted
 * HTTPS server, a temporary ARP table and DHCP without DNS, then calls each check directly. The
 * third points both probes at a closed loopback port. tearDown stops the servers, clears the
 * properties and restores the ARP path.
 */
package com.jb.networkspeed.newwifidetect;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.ScanTasks;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import unnamed.DefaultIntHolder;
import unnamed.ScanFlags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The check service computes each answer from the device's state and the loopback servers, and
 * posts them on the app's bus.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {

    private final WifiTestNetwork network = new WifiTestNetwork();
    /**
     * JUnit makes a new test instance per method, so this captures the static path before the test
     * can change it.
     */
    private final String savedArpPath = ScanService.arpTablePath;

    /** Collects what the service posts. */
    public static class Collector {
        final List<String> flags = new ArrayList<>();

        /**
         * With EventBus's default POSTING thread mode, onEvent runs on whichever thread posts,
         * which can be the service's worker. synchronized keeps the list appends ordered and
         * visible to the test thread.
         */
        @Subscribe
        public synchronized void onEvent(ScanFlags f) {
            // Each entry reads mode:enabled:level; for example "4:true:3" is mode 4, enabled,
            // level 3.
            flags.add(f.mode + ":" + f.enabled + ":" + f.level);
        }
    }

    @After
    public void tearDown() {
        network.close();
        ScanService.arpTablePath = savedArpPath;
    }

    @Test
    public void safeNetworkPassesEveryCheckAndPostsThePortalState() throws Exception {
        WifiTestNetwork.connect("[WPA2-PSK-CCMP][ESS]");
        network.portal(204).https(true);
        Collector collector = new Collector();
        TheApplication.getEventBus().register(collector);

        WifiTestNetwork.runScanService(2);

        TheApplication.getEventBus().unregister(collector);
        // The exact string fixes both the values and the order in which the four flags were
        // posted.
        assertEquals("[1:true:0, 2:true:0, 4:true:3, 3:true:0]", collector.flags.toString());
        assertEquals(ScanTasks.PORTAL_OK, TheApplication.getEventBus().getStickyEvent(DefaultIntHolder.class).value);
    }

    @Test
    public void eachCheckFailsOnWhatItGuardsAgainst() throws Exception {
        WifiTestNetwork.connect("[ESS]");
        network.portal(302).https(false);
        File arp = File.createTempFile("arp", ".txt");
        arp.deleteOnExit();
        try (FileWriter w = new FileWriter(arp)) {
            // The gateway's IP and a second IP share one hardware address in this table.
            w.write("IP address       HW type     Flags       HW address            Mask     Device\n"
                    + "192.168.1.1      0x1         0x2         11:22:33:44:55:66     *        wlan0\n"
                    + "192.168.1.66     0x1         0x2         11:22:33:44:55:66     *        wlan0\n");
        }
        ScanService.arpTablePath = arp.getPath();
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo noDns = new DhcpInfo();
        // Same gateway value that connect uses. dns1 stays 0, so the DHCP info carries no DNS
        // server.
        noDns.gateway = 0x0101A8C0;
        shadowOf(wm).setDhcpInfo(noDns);
        // Only create() runs, with no start command, so no scan is started. Each check below runs
        // on the test thread.
        ScanService service = Robolectric.buildService(ScanService.class).create().get();

        assertFalse(service.isDnsSafe());
        assertFalse(service.isArpSafe());
        assertFalse(service.isSslSafe());
        assertEquals(ScanTasks.PORTAL_CAPTIVE, ScanTasks.checkPortal());
        assertEquals(1, com.jb.networkspeed.manager.ScanSettings.getInstance().getScanType());
    }

    @Test
    public void unreachableProbesTellNoInternetAndLeaveSslUnjudged() {
        // Port 1 on loopback has no server here, so both probes fail to connect.
        System.setProperty(ScanTasks.PORTAL_URL_PROPERTY, "http://127.0.0.1:1/generate_204");
        System.setProperty(ScanService.SSL_URL_PROPERTY, "https://127.0.0.1:1/");
        ScanService service = Robolectric.buildService(ScanService.class).create().get();

        assertEquals(ScanTasks.PORTAL_NO_INTERNET, ScanTasks.checkPortal());
        // An unreachable HTTPS server must not make the SSL check report a problem.
        assertTrue(service.isSslSafe());
    }
}
