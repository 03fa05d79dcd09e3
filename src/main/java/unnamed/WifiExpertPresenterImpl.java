/*
 * Drives the Wi-Fi page from system state and the user's dialog answers, with every system call
 * going through the WifiScanner. onStart registers the receiver for Wi-Fi broadcasts, starts
 * periodic scans when the view reports location permission, draws the current state and starts the
 * one-second speed task on the scanner's handler. onStop undoes the receiver and the scanner;
 * because the scanner's stop clears its whole handler, the speed task ends with it. onDestroy
 * calls onStop and then drops the view, and every callback returns early once the view is null.
 * Broadcasts redraw the page through showState, which rebuilds the grouped list from the latest
 * scan results.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.AppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Wi-Fi page's logic. While the page runs it follows Wi-Fi on/off, scan and connection
 * broadcasts, lists the networks in range (saved ones under their own header, then the others,
 * strongest first) and shows the current up and down speed every second. It turns the dialogs'
 * answers into connects, forgets, disconnects and password changes through the WifiScanner, and
 * reports a refused password.
 * <p>
 * Row types: 1 a saved network (connects at once), 2 an encrypted one that needs a password,
 * 3 an open one (a warning first). A row's channel is its safety (1 unsafe, 4 checked safe) and
 * its password field the short tip under the name.
 */
public class WifiExpertPresenterImpl implements WifiExpertContract.WifiListListener {

    /**
     * Used both as the delay between speed samples and as the divisor that turns the byte
     * difference into bytes per second, so the two stay consistent if it changes.
     */
    static final long SPEED_INTERVAL_MS = 1000;

    private WifiExpertContract.WifiExpertView view;
    private final WifiScanner scanner;
    private final Context context;
    /**
     * Guards against registering the receiver twice or unregistering it when it is not registered;
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private boolean running;
    /**
     * Replaced by showList only when a scan gives a non-empty list, and by onWifiListChanged.
     */
    private List<WifiItem> items = new ArrayList<>();
    /** The SSID last given a password, to name it when the password is refused. */
    private String pendingSsid;
    /**
     * Minus one means no sample has been taken yet, so the first tick shows zero instead of the
     * total byte count since boot.
     */
    private long lastRx = -1;
    private long lastTx = -1;

    public WifiExpertPresenterImpl(WifiExpertContract.WifiExpertView view, WifiScanner scanner) {
        this.view = view;
        this.scanner = scanner;
        this.context = TheApplication.getAppContext();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The view is null after onDestroy; returning here keeps a late broadcast from
            // touching it.
            if (view == null) {
                return;
            }
            String action = intent.getAction();
            if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                // An authentication error in a supplicant state change means the password was
                // rejected; the default 0 is used when the extra is absent.
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                    onPasswordRefused();
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // While associating but not yet connected, only the SSID being joined is shown; a
                // null info, a connected state or a disconnect redraws the whole page.
                if (info != null && info.isConnectedOrConnecting() && !info.isConnected()) {
                    view.showConnectingSsid(scanner.getConnectingSsid());
                } else {
                    showState();
                }
            } else {
                // Wi-Fi on/off and new scan results also lead to a full redraw.
                showState();
            }
        }
    };

    private final Runnable speedTask = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once the page has stopped or the view is gone, so the chain of
            // posts ends.
            if (!running || view == null) {
                return;
            }
            showSpeed();
            // Reposts itself on the scanner's main-looper handler, so each sample runs on the UI
            // thread about one interval after the previous one.
            scanner.postTaskDelayed(this, SPEED_INTERVAL_MS);
        }
    };

    @Override
    public void onStart() {
        // A second onStart without an onStop in between would register the receiver twice and
        // start a second speed chain.
        if (running || view == null) {
            return;
        }
        running = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        // Periodic scans start only with location permission; without it the list is built from
        // whatever results WifiManager already holds.
        if (view.checkLocationPermission()) {
            scanner.start();
        }
        showState();
        // Reset so the first sample after a restart does not count bytes transferred while the
        // page was stopped.
        lastRx = -1;
        lastTx = -1;
        scanner.postTask(speedTask);
    }

    @Override
    public void onStop() {
        if (!running) {
            return;
        }
        running = false;
        // The receiver goes first, then stop() removes every callback on the scanner's handler,
        // which includes the periodic scan and the speed task.
        context.unregisterReceiver(receiver);
        scanner.stop();
    }

    @Override
    public void onDestroy() {
        // onStop must run before the view is cleared, since it relies on the running flag and
        // leaves the view untouched.
        onStop();
        view = null;
    }

    /**
     * Shows Wi-Fi off, on without a connection, or connected, and the networks in range.
     */
    void showState() {
        if (view == null) {
            return;
        }
        // With Wi-Fi off, the list and speed are hidden and the connection state shows neither an
        // SSID nor a connection.
        if (!scanner.isWifiEnabled()) {
            view.hideWifiList();
            view.hideSpeedLayout();
            view.showConnectionState(null, false, false);
            return;
        }
        // The list is refreshed on every redraw before the connection state is checked.
        view.showRefreshing();
        showList();
        String ssid = scanner.getCurrentSsid();
        if (ssid != null) {
            view.showConnectionState(ssid, true, true);
            // An open or WEP network shows the warning tip instead of the speed layout.
            if (scanner.hasSecurityIssue()) {
                view.showConnectionTip(context.getString(R.string.wifiexpert_unsafe_network_tip, ssid));
            } else {
                view.hideCheckTip();
                view.showSpeedLayout();
            }
        } else {
            view.showConnectionState(null, false, true);
        }
    }

    private void showList() {
        List<WifiItem> list = buildItems();
        // An empty scan shows the no-networks view but keeps the previous items.
        if (list.isEmpty()) {
            view.showNoWifiScan();
        } else {
            items = list;
            view.showWifiList(list);
        }
    }

    /**
     * Saved networks in range first, then the others, each group strongest first; one row per
     * SSID (its strongest access point).
     */
    List<WifiItem> buildItems() {
        // Keeps one scan result per SSID, the one with the highest level, in first-seen order. For
        // example, two access points named Home at -70 and -55 dBm leave the -55 one. Results with
        // an empty SSID, such as hidden networks, are skipped.
        Map<String, ScanResult> strongest = new LinkedHashMap<>();
        List<ScanResult> results = scanner.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (TextUtils.isEmpty(result.SSID)) {
                    continue;
                }
                ScanResult known = strongest.get(result.SSID);
                if (known == null || known.level < result.level) {
                    strongest.put(result.SSID, result);
                }
            }
        }
        String current = scanner.getCurrentSsid();
        List<WifiItem> saved = new ArrayList<>();
        List<WifiItem> others = new ArrayList<>();
        for (ScanResult result : strongest.values()) {
            WifiItem item = toItem(result, current);
            (item.getType() == 1 ? saved : others).add(item);
        }
        Comparator<WifiItem> order = new Comparator<WifiItem>() {
            @Override
            public int compare(WifiItem a, WifiItem b) {
                // The connected row comes first; the rest follow by signal, strongest first,
                // because b is compared to a. For example, -40 sorts before -70.
                if (a.isConnected() != b.isConnected()) {
                    return a.isConnected() ? -1 : 1;
                }
                return Float.compare(b.getRssi(), a.getRssi());
            }
        };
        Collections.sort(saved, order);
        Collections.sort(others, order);
        List<WifiItem> list = new ArrayList<>();
        // A group and its header are added only when the group has rows; a header is a WifiItem
        // with only its edited SSID set to the group title.
        if (!saved.isEmpty()) {
            list.add(header(R.string.wifiexpert_group_saved));
            list.addAll(saved);
        }
        if (!others.isEmpty()) {
            list.add(header(R.string.wifiexpert_group_other));
            list.addAll(others);
        }
        return list;
    }

    private WifiItem header(int title) {
        WifiItem item = new WifiItem();
        item.setEditedSsid(context.getString(title));
        return item;
    }

    private WifiItem toItem(ScanResult result, String currentSsid) {
        WifiItem item = new WifiItem();
        item.setSsid(result.SSID);
        // The scan's capabilities string is stored in the bssid field, empty when it is null.
        item.setBssid(result.capabilities == null ? "" : result.capabilities);
        item.setRssi(result.level);
        // Maps the dBm level onto four bars, 0 to 3.
        item.setPriority(WifiManager.calculateSignalLevel(result.level, 4));
        boolean open = TextUtils.isEmpty(WifiScanner.encryptionOf(result.capabilities));
        // A saved configuration takes precedence, so a saved open network is type 1, not 3.
        if (scanner.findConfig(result.SSID) != null) {
            item.setType(1);
            item.setPassword(context.getString(R.string.wifiexpert_item_saved));
        } else if (open) {
            item.setType(3);
            item.setPassword(context.getString(R.string.wifiexpert_item_open));
        } else {
            item.setType(2);
        }
        // The stored check result is looked up by the access point's BSSID; security types 2, 3
        // and 4 mark the row as checked safe (channel 4), an unchecked open network gets channel
        // 1, and any other row keeps the default channel.
        WifiRecord record = AppManager.getInstance().getWifiStore().findWifiResult(result.BSSID);
        if (record != null && (record.securityType == 2 || record.securityType == 3 || record.securityType == 4)) {
            item.setChannel(4);
        } else if (open) {
            item.setChannel(1);
        }
        // A null current SSID makes every row not connected.
        item.setConnected(result.SSID.equals(currentSsid));
        return item;
    }

    private void showSpeed() {
        // TrafficStats returns -1 where counting is not supported; clamping to zero keeps the
        // differences from using that value.
        long rx = Math.max(0, TrafficStats.getTotalRxBytes());
        long tx = Math.max(0, TrafficStats.getTotalTxBytes());
        // For example, 5,000,000 bytes received at one sample and 5,250,000 at the next give
        // (250,000 × 1000) / 1000 = 250,000 bytes per second.
        long down = lastRx < 0 ? 0 : (rx - lastRx) * 1000 / SPEED_INTERVAL_MS;
        long up = lastTx < 0 ? 0 : (tx - lastTx) * 1000 / SPEED_INTERVAL_MS;
        lastRx = rx;
        lastTx = tx;
        // Each result is a number part and a unit part; "/s" is added to the unit.
        String[] downParts = SpeedFormatter.formatParts(down);
        String[] upParts = SpeedFormatter.formatParts(up);
        view.setDownloadSpeed(downParts[0], downParts[1] + "/s");
        view.setUploadSpeed(upParts[0], upParts[1] + "/s");
    }

    private void onPasswordRefused() {
        // Only a password set from this page is acted on; other authentication errors are ignored.
        if (pendingSsid == null) {
            return;
        }
        WifiConfiguration config = scanner.findConfig(pendingSsid);
        if (config != null) {
            // Drops the configuration holding the rejected password so the system does not keep
            // retrying it.
            scanner.forgetNetwork(config.networkId);
        }
        view.showPsdError(pendingSsid);
        // Cleared so a later error is not reported against the same SSID again; the redraw then
        // shows the page without that network's saved entry.
        pendingSsid = null;
        showState();
    }

    @Override
    public void onWifiListChanged(List<WifiItem> list) {
        items = list;
    }

    /**
     * A saved (or open) network: connect at once.
     */
    @Override
    public void onSsidSelected(String ssid) {
        if (view == null || ssid == null) {
            return;
        }
        // Index 0 of getCapabilities is the encrypted flag; with alreadyTried and removeContrary
        // both false, a saved configuration is used as it is.
        scanner.connectWifi(ssid, scanner.getCapabilities(ssid)[0], false, false);
        view.showConnectingSsid(ssid);
    }

    /**
     * The password dialog's connect: save the network with this password and join it.
     */
    @Override
    public void onSpeedChanged(String ssid, String password) {
        if (view == null || ssid == null) {
            return;
        }
        // Remembered so an authentication error from the receiver can name and forget this
        // network.
        pendingSsid = ssid;
        // findConfig returns null for an unsaved network, and connectWithPassword then builds a
        // new configuration.
        scanner.connectWithPassword(scanner.findConfig(ssid), password, scanner.getEncryptionType(ssid), ssid);
        view.showConnectingSsid(ssid);
    }

    /**
     * Connecting to an open network after its warning.
     */
    @Override
    public void onConnectFailed(String ssid) {
        if (view == null || ssid == null) {
            return;
        }
        // Passing encrypted false with removeContrary true drops a saved secured configuration of
        // that SSID before the open one is saved and joined.
        scanner.connectWifi(ssid, false, false, true);
        view.showConnectingSsid(ssid);
    }

    /**
     * Change password: only for a saved network.
     */
    @Override
    public void onSpeedUnitChanged(String ssid, String password) {
        if (view == null) {
            return;
        }
        // A null SSID also finds no configuration and shows the tip.
        WifiConfiguration config = scanner.findConfig(ssid);
        if (config == null) {
            view.showChangePswTip();
            return;
        }
        pendingSsid = ssid;
        scanner.connectWithConfig(config, ssid, password);
        view.showConnectingSsid(ssid);
    }

    @Override
    public void onRefresh() {
        if (view == null) {
            return;
        }
        // With Wi-Fi off no scan is requested; the redraw just shows the off state.
        if (!scanner.isWifiEnabled()) {
            showState();
            return;
        }
        if (view.checkLocationPermission()) {
            // Scans only with location permission; the results arrive later through the scan
            // broadcast.
            scanner.refresh();
        }
        showState();
    }

    /**
     * Forget: drops the saved network, or tells that there is nothing to forget.
     */
    @Override
    public void onTipShown(String ssid) {
        if (view == null) {
            return;
        }
        WifiConfiguration config = scanner.findConfig(ssid);
        if (config == null) {
            view.showForgetWifiTip();
            return;
        }
        scanner.forgetNetwork(config.networkId);
    }

    @Override
    public void turnOnWifi() {
        // Only requests Wi-Fi on; the list appears after the state and scan broadcasts reach the
        // receiver while the page runs.
        scanner.enableWifi();
        if (view != null) {
            view.showRefreshing();
        }
    }

    /**
     * Disconnect from the current network.
     */
    @Override
    public void onScanFinished() {
        if (view == null) {
            return;
        }
        // disableWifi only disconnects from the current network, so Wi-Fi itself stays on.
        view.showDisabling();
        scanner.disableWifi();
    }

    /**
     * Whether a password may be changed now: Wi-Fi on and not in the middle of connecting.
     */
    @Override
    public boolean isScanning() {
        // A false result also shows the tip to the user.
        boolean allowed = scanner.isWifiEnabled() && !scanner.isConnecting();
        if (!allowed && view != null) {
            view.showChangePswTip();
        }
        return allowed;
    }
}
