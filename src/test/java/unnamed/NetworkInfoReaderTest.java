package unnamed;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader fills the device scan's network from the Wi-Fi's DHCP answer: this device's IP, the
 * DHCP server and the subnet's first and last address (a missing netmask counts as /24).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkInfoReaderTest {

    /** DhcpInfo's byte order: the first octet in the lowest byte. */
    private static int ip(int a, int b, int c, int d) {
        return a | (b << 8) | (c << 16) | (d << 24);
    }

    @Test
    public void fillsAddressesAndScanRange() {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ip(10, 0, 37, 200);
        dhcp.serverAddress = ip(10, 0, 36, 1);
        dhcp.netmask = ip(255, 255, 254, 0);
        shadowOf(wm).setDhcpInfo(dhcp);

        NetworkInfo network = new NetworkInfo();
        MachineInfo machine = new MachineInfo();
        assertTrue(new NetworkInfoReader().fillNetworkInfo(network, machine));
        assertEquals("\"Home\"", network.name);
        assertEquals("10.0.36.1", network.serverAddress);
        assertEquals("10.0.37.200", machine.getIp());
        assertEquals("10.0.36.0", network.rangeStart);
        assertEquals("10.0.37.255", network.rangeEnd);

        dhcp.netmask = 0;
        shadowOf(wm).setDhcpInfo(dhcp);
        new NetworkInfoReader().fillNetworkInfo(network, machine);
        assertEquals("10.0.37.0", network.rangeStart);
        assertEquals("10.0.37.255", network.rangeEnd);
    }
}
