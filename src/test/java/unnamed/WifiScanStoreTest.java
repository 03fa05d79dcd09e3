/*
 * Saves one BSSID's row three times, each save filling different fields, and checks that the row
 * read back has the priority from the connection save and the security type and expiry from the
 * security save.
 */
package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Each save writes only its own columns of the network's row.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiScanStoreTest {

    @Test
    public void savesKeepTheColumnsTheyDoNotWrite() {
        WifiScanStore store = new WifiScanStore(RuntimeEnvironment.getApplication());
        WifiRecord record = new WifiRecord();
        record.bssid = "aa:bb:cc:dd:ee:02";
        record.ssid = "Cafe";
        record.priority = 11;
        record.securityType = 3;
        record.expiresAt = 1000L;
        store.saveWifiResult(record);

        WifiRecord connection = new WifiRecord();
        connection.bssid = record.bssid;
        connection.ssid = "Cafe";
        connection.priority = 10;
        // This record sets only ssid and priority; its securityType and expiresAt stay at their
        // defaults and must not overwrite the stored 3 and 1000.
        store.saveWifiConnection(connection);

        WifiRecord security = new WifiRecord();
        security.bssid = record.bssid;
        security.ssid = "Cafe";
        security.securityType = 7;
        security.expiresAt = 2000L;
        store.saveWifiSecurity(security);

        WifiRecord found = store.findWifiResult(record.bssid);
        // Priority 10 from the connection save replaced the 11 written by saveWifiResult.
        assertEquals(10, found.priority);
        assertEquals(7, found.securityType);
        assertEquals(2000L, found.expiresAt);
        // Both an empty BSSID and one never saved must find nothing.
        assertNull(store.findWifiResult(""));
        assertNull(store.findWifiResult("00:00:00:00:00:00"));
    }
}
