/*
 * Runs the Wi-Fi device scan against a real network set up outside the JVM, while Robolectric
 * fakes the Android side. wifi fakes the connection and DHCP data, host7 switches one host of the
 * namespace with the ip command, and scan and waitForScan drive the page until its scan ends. The
 * scan does real network work on other threads, so waiting alternates real sleeps with main-looper
 * idles. Tests read rows through rowText, dialogs through text, the device store DeviceDb and the
 * last broadcast of a kind. setUp and tearDown both bring host seven back, so a test's switch-off
 * does not leak into the next.
 */
package com.jb.networkspeed.function.rubnetwork.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.homepage.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.DeviceDb;
import unnamed.MachineInfo;
import unnamed.MachineDetailDialog;
import unnamed.RubNetworkAdapter;
import unnamed.SpyDetectDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device scan on the test network of .ci/testnet.sh: this machine is 10.9.0.1 on the veth rn0,
 * the namespace "rubnet" holds 10.9.0.5 (a4:5e:60:aa:bb:01, NetBIOS name RUBNET-PC), the gateway
 * 10.9.0.6 (00:1a:11:00:00:02) and 10.9.0.7 (b8:27:eb:00:00:03), which tests take off and back.
 */
@RunWith(RobolectricTestRunner.class)
public class RubNetWorkActivityTest {
    /**
     * The store keys saved scans by SSID, so tests seed and read under this same name.
     */
    private static final String SSID = "RubNet";

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Wi-Fi is faked before any activity is built, because the page checks it while it is set
        // up.
        wifi(true);
        host7(true);
    }

    @After
    public void tearDown() throws Exception {
        // Brings host seven back even when a test failed while the host was down.
        host7(true);
    }

    @Test
    public void scanListsHostsWithMacsMarksDeviceAndGatewayAndBroadcasts() throws Exception {
        RubNetWorkLoadingActivity loading = Robolectric.buildActivity(RubNetWorkLoadingActivity.class).setup().get();
        // 1.5 s of fake time lets the loading page finish and start the device page, whose intent
        // is passed on below.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        assertTrue(loading.isFinishing());
        Intent next = shadowOf(loading).getNextStartedActivity();
        RubNetWorkActivity activity = scan(Robolectric.buildActivity(RubNetWorkActivity.class, next).setup().get());

        assertEquals(SSID, text(activity, R.id.activity_rubnetwork_route_name_text));
        // "3" counts the three other hosts; this device is not counted.
        assertEquals("3", text(activity, R.id.activity_rubnetwork_route_state_text));
        ListView list = activity.findViewById(R.id.activity_rubnetwork_machine_list);
        // Row 0 is this device's header. Rows 1 to 3 follow, named by NetBIOS name, as the
        // gateway, or by address when neither applies, and row 1's second line is the vendor
        // looked up from its MAC.
        assertEquals("10.9.0.1", rowText(list, 0, R.id.item_rubnetwork_header_machine_ip));
        assertEquals("RUBNET-PC", rowText(list, 1, R.id.item_rubnetwork_machine_name));
        assertEquals("Apple, Inc.", rowText(list, 1, R.id.item_rubnetwork_machine_ip));
        assertEquals(app.getString(R.string.rub_network_gateway), rowText(list, 2, R.id.item_rubnetwork_machine_name));
        assertEquals("10.9.0.7", rowText(list, 3, R.id.item_rubnetwork_machine_name));
        // getMachineList leaves out this device, so its index 0 is row 1.
        List<MachineInfo> machines = activity.getMachineList();
        assertEquals("a4:5e:60:aa:bb:01", machines.get(0).getMac());
        assertEquals("00:1a:11:00:00:02", machines.get(1).getMac());
        assertEquals("b8:27:eb:00:00:03", machines.get(2).getMac());

        Intent finished = lastBroadcast("com.jb.networkspeed.rubnetwork.SCANFINISH");
        assertEquals(3, finished.getIntExtra("total", -1));
        // The scan's three hosts are also stored under the SSID.
        assertEquals(3, DeviceDb.getInstance(app).getMachines(SSID, true).size());
    }

    @Test
    public void detailDialogShowsAMachineAndRenamesIt() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // A fixed first-seen time, saved under SSID before the scan so the page meets the host as
        // already known.
        long stored = format.parse("2026-01-02 03:04").getTime();
        MachineInfo known = new MachineInfo();
        known.setMac("b8:27:eb:00:00:03");
        known.setIp("10.9.0.7");
        DeviceDb.getInstance(app).saveScan(SSID, Collections.singletonList(known), stored);
        RubNetWorkActivity activity = scan(Robolectric.buildActivity(RubNetWorkActivity.class).setup().get());
        ListView list = activity.findViewById(R.id.activity_rubnetwork_machine_list);

        // Position 3, because row 0 is the header.
        list.performItemClick(null, 3, 3);
        MachineDetailDialog dialog = (MachineDetailDialog) ShadowDialog.getLatestDialog();
        assertEquals("10.9.0.7", text(dialog, R.id.dialog_machine_dital_ip));
        assertEquals("b8:27:eb:00:00:03", text(dialog, R.id.dialog_machine_dital_mac));
        assertEquals("Raspberry Pi Foundation", text(dialog, R.id.dialog_machine_dital_brand));
        // First seen is the stored value in the same pattern; last seen was moved on by this scan,
        // so it is later.
        assertEquals("2026-01-02 03:04", text(dialog, R.id.dialog_machine_dital_scan_firsttime));
        assertTrue(format.parse(text(dialog, R.id.dialog_machine_dital_scan_lasttime)).getTime() > stored);
        ((EditText) dialog.findViewById(R.id.dialog_machine_dital_notename)).setText("Media box");
        dialog.findViewById(R.id.dialog_machine_dital_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!dialog.isShowing());
        // A named host shows as name ( mac ), with spaces inside the brackets.
        assertEquals("Media box ( b8:27:eb:00:00:03 )", rowText(list, 3, R.id.item_rubnetwork_machine_name));
        assertEquals("Media box", DeviceDb.getInstance(app).getName("b8:27:eb:00:00:03"));
    }

    @Test
    public void secondScanWithoutAHostListsItOffline() throws Exception {
        RubNetWorkActivity activity = scan(Robolectric.buildActivity(RubNetWorkActivity.class).setup().get());
        View offlineEntry = activity.findViewById(R.id.item_rubnetwork_check_offline_machine_btu);
        // With every host online there is nothing offline, so the entry stays hidden.
        assertEquals(View.GONE, offlineEntry.getVisibility());

        host7(false);
        activity.findViewById(R.id.activity_rubnetwork_refresh_btu).performClick();
        waitForScan(activity);
        // Host seven is missing from this scan, which leaves 2.
        assertEquals(2, activity.getMachineList().size());
        assertEquals(View.VISIBLE, offlineEntry.getVisibility());

        offlineEntry.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        OfflineMachineActivity offline = Robolectric.buildActivity(OfflineMachineActivity.class, next).setup().get();
        ListView list = offline.findViewById(R.id.activity_offline_machine_list);
        RubNetworkAdapter adapter = (RubNetworkAdapter) list.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("b8:27:eb:00:00:03", adapter.getMachines().get(0).getMac());
        // With no name, the row's name line falls back to the host's address.
        assertEquals("10.9.0.7", rowText(list, 0, R.id.item_rubnetwork_machine_name));

        // 10.9.0.7 answers again, but without an ARP entry: it is no longer offline.
        MachineInfo withoutMac = new MachineInfo();
        withoutMac.setIp("10.9.0.7");
        List<MachineInfo> rescan = new ArrayList<>(activity.getMachineList());
        rescan.add(withoutMac);
        // The entry has no MAC, so the empty offline list shows that the store took the host as
        // back from its address alone.
        DeviceDb.getInstance(app).saveScan(SSID, rescan, System.currentTimeMillis());
        assertTrue(DeviceDb.getInstance(app).getMachines(SSID, false).isEmpty());
    }

    @Test
    public void spyDetectionRecordsAHostThatJoinsLaterAndShowsItInTheHistory() throws Exception {
        // Host seven is off for the first scan, so it can join later as a new host.
        host7(false);
        RubNetWorkActivity activity = scan(Robolectric.buildActivity(RubNetWorkActivity.class).setup().get());
        activity.findViewById(R.id.activity_rubnetwork_enable_spy).performClick();
        SpyDetectDialog dialog = (SpyDetectDialog) ShadowDialog.getLatestDialog();
        TextView toggle = dialog.findViewById(R.id.dialog_spy_detect_enable_btu);
        // Before spying is on, the toggle shows its enable tip.
        assertEquals(app.getString(R.string.dialog_spy_enable_btu_disable_tip), toggle.getText().toString());
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_rubnetwork_disable_spy_layout).getVisibility());

        host7(true);
        activity.findViewById(R.id.activity_rubnetwork_refresh_btu).performClick();
        waitForScan(activity);
        // new counts the hosts not seen in earlier scans, here only host seven.
        assertEquals(1, lastBroadcast("com.jb.networkspeed.rubnetwork.SCANFINISH").getIntExtra("new", -1));
        TextView badge = activity.findViewById(R.id.activity_rubnetwork_view_history_has_new);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        activity.findViewById(R.id.activity_rubnetwork_view_history).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        SpyDetectHistoryActivity history = Robolectric.buildActivity(SpyDetectHistoryActivity.class, next).setup().get();
        assertEquals(SSID, text(history, R.id.activity_spy_detect_history_wifiname));
        ListView list = history.findViewById(R.id.listview_match_content_list);
        // Two history entries, and the second one is host seven.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("b8:27:eb:00:00:03", rowText(list, 1, R.id.item_protect_history_machine_mac));
    }

    @Test
    public void wifiOffOpensNoneNetWhoseCheckGoesHome() {
        wifi(false);
        RubNetWorkActivity activity = Robolectric.buildActivity(RubNetWorkActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoneNetActivity.class.getName(), next.getComponent().getClassName());
        // While there is no Wi-Fi, even the first window focus starts nothing more.
        activity.onWindowFocusChanged(true);
        assertNull(shadowOf(activity).getNextStartedActivity());

        NoneNetActivity none = Robolectric.buildActivity(NoneNetActivity.class, next).setup().get();
        none.findViewById(R.id.activity_none_net_check_btu).performClick();
        Intent home = shadowOf(none).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("action_wifi_expert", home.getAction());
        // The check sends the user home with this action and home_from 3.
        assertEquals(3, home.getIntExtra("home_from", 0));
    }

    /** Wi-Fi on SSID with DHCP info of the test network (little-endian ints), or Wi-Fi off. */
    private void wifi(boolean on) {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(on);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi off, a null active network stands for no connection at all.
        NetworkInfo network = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(network);
        if (!on) {
            // Off returns before connection info and DHCP are set, so whatever an earlier call set
            // stays in place.
            return;
        }
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setBSSID("02:00:00:00:09:01");
        shadowOf(info).setMacAddress("02:00:00:00:00:01");
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // Android keeps IPv4 addresses as little-endian ints: the low byte 0x0A is the first octet
        // 10, so the hex reads backwards.
        dhcp.ipAddress = 0x0100090A;     // 10.9.0.1
        // Read backwards, 0xF0FFFFFF is FF.FF.FF.F0, a /28 of 16 addresses; without the network
        // and broadcast ones that leaves 14 hosts.
        dhcp.netmask = 0xF0FFFFFF;       // 255.255.255.240: 10.9.0.1 to 10.9.0.14
        dhcp.gateway = 0x0600090A;       // 10.9.0.6
        dhcp.serverAddress = 0x0600090A;
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    /** Takes the test network's host 10.9.0.7 off (and out of this machine's ARP table) or back. */
    private static void host7(boolean up) throws Exception {
        // The namespace end of the link is switched from inside namespace rubnet.
        run("ip", "netns", "exec", "rubnet", "ip", "link", "set", "rnv7", up ? "up" : "down");
        if (!up) {
            // Flushing the neighbour entry drops the cached MAC, so a scan cannot find the host
            // from a stale ARP entry.
            run("ip", "neigh", "flush", "dev", "rn0", "to", "10.9.0.7");
        }
        // Only when bringing the host up, poll it up to 20 times, each try up to 200 ms plus a 100
        // ms sleep, about 6 s at most; the loop ends without failing if the host never answers.
        for (int i = 0; up && i < 20 && !InetAddress.getByName("10.9.0.7").isReachable(200); i++) {
            Thread.sleep(100);
        }
    }

    private static void run(String... command) throws Exception {
        // inheritIO sends the command's output to the test's own output.
        Process process = new ProcessBuilder(command).inheritIO().start();
        // A non-zero exit fails the test, with the command line as the message.
        assertEquals(String.join(" ", command), 0, process.waitFor());
    }

    /** Gives the activity its first window focus, which starts the scan, and waits for its end. */
    private static RubNetWorkActivity scan(RubNetWorkActivity activity) throws InterruptedException {
        activity.onWindowFocusChanged(true);
        waitForScan(activity);
        return activity;
    }

    private static void waitForScan(RubNetWorkActivity activity) throws InterruptedException {
        View refresh = activity.findViewById(R.id.activity_rubnetwork_refresh_btu);
        // Up to 600 rounds of 50 ms fake time and 50 ms real sleep, about 30 s of each. The scan
        // is done once the refresh button shows and the progress bar does not.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (refresh.getVisibility() == View.VISIBLE && activity.findViewById(R.id.activity_rubnetwork_progressbar)
                    .getVisibility() != View.VISIBLE) {
                return;
            }
            // The real sleep gives the scan's threads time to work; the next idle delivers what
            // they posted.
            Thread.sleep(50);
        }
        throw new AssertionError("the scan did not finish");
    }

    private Intent lastBroadcast(String action) {
        Intent last = null;
        // Broadcasts pile up across the scans of one test, so the last match belongs to the latest
        // scan.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        assertNotNull(action, last);
        return last;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int position, int id) {
        // getView with no view to reuse builds a fresh row for any position, so this works without
        // the list being laid out or the row being on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
