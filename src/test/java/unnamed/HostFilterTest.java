/*
 * Checks HostFilter's two static helpers and its readArpTable method with fixed inputs, without
 * any network access. The inputs are an address range spanning two /24 blocks, an ARP table file
 * written to a temporary folder and handed over through setArpFile, and NetBIOS node status
 * answers built byte by byte by nodeStatus.
 */
package unnamed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The scan engine's rules: the address range it probes, the ARP rows it trusts and the name it
 * takes from a NetBIOS node status answer.
 */
public class HostFilterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rangeLeavesOutNetworkAndBroadcastAddresses() {
        List<String> addresses = HostFilter.addressesOf("10.9.0.0", "10.9.1.255");
        assertEquals(510, addresses.size());
        assertEquals("10.9.0.1", addresses.get(0));
        assertEquals("10.9.1.0", addresses.get(255));
        assertEquals("10.9.1.254", addresses.get(509));
    }

    @Test
    public void arpTableSkipsIncompleteAndZeroMacRows() throws Exception {
        File arp = folder.newFile("arp");
        Files.write(arp.toPath(), Arrays.asList(
                "IP address       HW type     Flags       HW address            Mask     Device",
                "10.9.0.5         0x1         0x2         A4:5E:60:AA:BB:01     *        rn0",
                "10.9.0.8         0x1         0x0         00:00:00:00:00:00     *        rn0",
                "10.9.0.9         0x1         0x4         00:00:00:00:00:00     *        rn0",
                "10.9.0.6         0x1         0x6         00:1a:11:00:00:02     *        rn0"), StandardCharsets.UTF_8);
        HostFilter filter = new HostFilter(null);
        filter.setArpFile(arp.getPath());

        // Of the four data rows only the two with a non-zero MAC come back, keyed by IP with the
        // MAC in lower case; the header row yields nothing.
        Map<String, String> table = filter.readArpTable();
        assertEquals(2, table.size());
        assertEquals("a4:5e:60:aa:bb:01", table.get("10.9.0.5"));
        assertEquals("00:1a:11:00:00:02", table.get("10.9.0.6"));
    }

    @Test
    public void nodeStatusGivesTheFirstUniqueWorkstationName() {
        // WORKGROUP carries the group bit 0x80 in its flags and FILES has suffix 0x20, so
        // OFFICE-PC is the first entry with suffix 0x00 and the group bit clear.
        byte[] answer = nodeStatus(new String[]{"WORKGROUP", "FILES", "OFFICE-PC"}, new int[]{0x00, 0x20, 0x00},
                new int[]{0x84, 0x04, 0x04});
        assertEquals("OFFICE-PC", HostFilter.parseNodeStatus(answer, answer.length));
        // A length of 56 stops before the name count byte, so no name is read.
        assertNull(HostFilter.parseNodeStatus(answer, 56));
        byte[] groupsOnly = nodeStatus(new String[]{"WORKGROUP"}, new int[]{0x00}, new int[]{0x84});
        assertNull(HostFilter.parseNodeStatus(groupsOnly, groupsOnly.length));
    }

    /** A node status answer: 56 bytes of header and question echo, the count, 18 bytes per name. */
    private static byte[] nodeStatus(String[] names, int[] suffixes, int[] flags) {
        // 57 is the 56-byte header plus the count byte. Each entry is a 15-byte space-padded name,
        // a suffix byte and two flag bytes, of which only the first is set.
        byte[] data = new byte[57 + 18 * names.length];
        data[56] = (byte) names.length;
        for (int i = 0; i < names.length; i++) {
            int offset = 57 + 18 * i;
            byte[] name = String.format("%-15s", names[i]).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(name, 0, data, offset, 15);
            data[offset + 15] = (byte) suffixes[i];
            data[offset + 16] = (byte) flags[i];
        }
        return data;
    }
}
