/*
 * Performs the Wi-Fi page's system work: scans, lookups of saved configurations, connecting,
 * forgetting and reading connection details. Saved configurations hold SSIDs in double quotes, so
 * lookups compare after unquote and new configurations are written through quote. A single
 * main-looper handler runs both the periodic scan and any task a caller posts, and stop() clears
 * all of them at once. The connect methods share one path: build or update a configuration with
 * applyPassword, then connectNetworkById enables, saves and reconnects. The encryption type chosen
 * by encryptionOf decides whether a network counts as open, which key management is set and
 * whether the connection is flagged unsafe.
 */
package unnamed;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The Wi-Fi page's hands on the system: scans, saved configurations, connecting, forgetting and
 * the connection's details, all through WifiManager and ConnectivityManager. Encryption types are
 * "WPA", "WEP", "EAP" or "" (open), read from a network's scan capabilities.
 */
public class WifiScanner implements WifiExpertContract.WifiExpertPresenter {

    /**
     * These are the values encryptionOf returns and applyPassword accepts; the WPA and EAP strings
     * are also searched for inside capability strings.
     */
    static final String TYPE_WPA = "WPA";
    static final String TYPE_WEP = "WEP";
    static final String TYPE_EAP = "EAP";
    /** How often a running page asks for a new scan. */
    static final long SCAN_INTERVAL_MS = 10000;

    private final Context context;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    /**
     * Bound to the main looper, so posted tasks and periodic scans run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public WifiScanner(Context context) {
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Runs once at once and then reposts itself until stop() clears the handler.
     */
    private final Runnable periodicScan = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, SCAN_INTERVAL_MS);
        }
    };

    @Override
    public void postTask(Runnable task) {
        handler.post(task);
    }

    @Override
    public void postTaskDelayed(Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

    /**
     * Scans now and every SCAN_INTERVAL_MS until stop().
     */
    @Override
    public void start() {
        // The flag keeps a second start from adding a second chain of scans, which would double
        // the scan rate.
        if (!started) {
            started = true;
            handler.post(periodicScan);
        }
    }

    @Override
    public void stop() {
        started = false;
        // Removes every pending callback on this handler, including tasks posted by callers such
        // as the presenter's speed updates.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * WifiConfiguration expects an SSID in double quotes, for example Home becomes "Home".
     */
    static String quote(String ssid) {
        return "\"" + ssid + "\"";
    }

    static String unquote(String ssid) {
        // Removes every double quote, including any inside the name; "Home" becomes Home.
        return ssid == null ? null : ssid.replace("\"", "");
    }

    List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    List<WifiConfiguration> getConfiguredNetworks() {
        return wifiManager.getConfiguredNetworks();
    }

    /**
     * The saved configuration of the SSID, or null.
     */
    WifiConfiguration findConfig(String ssid) {
        // getConfiguredNetworks may return null; the first configuration whose unquoted SSID
        // matches is returned.
        List<WifiConfiguration> configs = getConfiguredNetworks();
        if (configs != null && ssid != null) {
            for (WifiConfiguration config : configs) {
                if (ssid.equals(unquote(config.SSID))) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first scan result with that SSID, not necessarily the strongest access point.
     */
    private ScanResult findScan(String ssid) {
        List<ScanResult> results = getScanResults();
        if (results != null && ssid != null) {
            for (ScanResult result : results) {
                if (ssid.equals(result.SSID)) {
                    return result;
                }
            }
        }
        return null;
    }

    static String encryptionOf(String capabilities) {
        if (capabilities == null) {
            return "";
        }
        // EAP is checked before WPA because enterprise capabilities such as [WPA2-EAP-CCMP] also
        // contain WPA; for example [WPA2-PSK-CCMP][ESS] gives WPA and [ESS] gives an empty string.
        if (capabilities.contains(TYPE_EAP)) {
            return TYPE_EAP;
        }
        // SAE and PSK entries also count as WPA.
        if (capabilities.contains(TYPE_WPA) || capabilities.contains("SAE") || capabilities.contains("PSK")) {
            return TYPE_WPA;
        }
        if (capabilities.contains(TYPE_WEP)) {
            return TYPE_WEP;
        }
        return "";
    }

    /**
     * Connects to a saved network of that SSID, or, for an open one, saves it first. An encrypted
     * network without a saved configuration needs connectWithPassword instead. removeContrary
     * first drops a saved configuration whose security no longer matches the network.
     */
    @Override
    public void connectWifi(String ssid, boolean encrypted, boolean alreadyTried, boolean removeContrary) {
        WifiConfiguration config = findConfig(ssid);
        if (config != null && removeContrary) {
            // A saved configuration counts as open when it uses no key management and has no WEP
            // key; it is removed when that disagrees with the network, so a saved open entry with
            // encrypted true, or a saved secured entry with encrypted false, is dropped.
            boolean savedOpen = config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)
                    && config.wepKeys[0] == null;
            if (savedOpen == encrypted) {
                wifiManager.removeNetwork(config.networkId);
                config = null;
            }
        }
        if (config != null) {
            connectNetworkById(config.networkId);
        } else if (!encrypted) {
            WifiConfiguration open = new WifiConfiguration();
            open.SSID = quote(ssid);
            open.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            int id = wifiManager.addNetwork(open);
            // addNetwork returns -1 on failure, and then nothing is connected.
            if (id != -1) {
                connectNetworkById(id);
            }
        }
        // alreadyTried adds one more reconnect, whichever branch ran above.
        if (alreadyTried) {
            wifiManager.reconnect();
        }
    }

    /**
     * {encrypted, saved, enterprise} for the SSID as scanned.
     */
    @Override
    public boolean[] getCapabilities(String ssid) {
        String type = getEncryptionType(ssid);
        // An SSID missing from the scan results has type "", so it reads as not encrypted and not
        // enterprise.
        return new boolean[]{!TextUtils.isEmpty(type), findConfig(ssid) != null, TYPE_EAP.equals(type)};
    }

    @Override
    public String getEncryptionType(String ssid) {
        ScanResult result = findScan(ssid);
        return result == null ? "" : encryptionOf(result.capabilities);
    }

    @Override
    public void refresh() {
        if (wifiManager.isWifiEnabled()) {
            // Scans are requested only while Wi-Fi is on.
            wifiManager.startScan();
        }
    }

    @Override
    public void connectNetworkById(int id) {
        // enableNetwork with true disables the other networks so the system joins this one; the
        // configuration is saved before reconnecting.
        wifiManager.enableNetwork(id, true);
        wifiManager.saveConfiguration();
        wifiManager.reconnect();
    }

    @Override
    public void forgetNetwork(int id) {
        wifiManager.removeNetwork(id);
        wifiManager.saveConfiguration();
    }

    @Override
    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * The connected network's SSID without quotes, or null when Wi-Fi is not connected.
     */
    @Override
    public String getCurrentSsid() {
        if (!isWifiConnected()) {
            return null;
        }
        // getSSID returns the name in quotes or an unknown marker; after unquoting, an empty name
        // or the marker is turned into null.
        String ssid = unquote(wifiManager.getConnectionInfo().getSSID());
        return TextUtils.isEmpty(ssid) || WifiManager.UNKNOWN_SSID.equals(ssid) || "<unknown ssid>".equals(ssid)
                ? null : ssid;
    }

    /**
     * The SSID the Wi-Fi is associating with, before it is connected.
     */
    String getConnectingSsid() {
        // Unlike getCurrentSsid this does not require a connection, so it may return the unknown
        // marker while associating.
        return unquote(wifiManager.getConnectionInfo().getSSID());
    }

    @Override
    public String getCurrentBssid() {
        return isWifiConnected() ? wifiManager.getConnectionInfo().getBSSID() : null;
    }

    boolean isWifiConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // All three must hold: Wi-Fi on, an active network connected, and that network being
        // Wi-Fi; with mobile data active this is false.
        return wifiManager.isWifiEnabled() && info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public boolean isConnecting() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return false;
        }
        SupplicantState state = info.getSupplicantState();
        // Only the association and handshake states count as connecting; COMPLETED, DISCONNECTED
        // and the other states do not.
        return state == SupplicantState.ASSOCIATING || state == SupplicantState.ASSOCIATED
                || state == SupplicantState.AUTHENTICATING || state == SupplicantState.FOUR_WAY_HANDSHAKE
                || state == SupplicantState.GROUP_HANDSHAKE;
    }

    @Override
    public void enableWifi() {
        wifiManager.setWifiEnabled(true);
    }

    /**
     * Leaves the current network; Wi-Fi stays on.
     */
    @Override
    public void disableWifi() {
        wifiManager.disconnect();
    }

    /**
     * WifiManager.isWifiApEnabled is hidden, so it is called by name; false where it is missing.
     */
    @Override
    public boolean isHotspotOn() {
        try {
            // Any failure, such as the method being missing, access being refused or a null result
            // failing the cast, lands in the catch and gives false.
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isMobileDataOn() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    @Override
    public boolean isLocationOn() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider counts as location being on.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * True when the connected network is open or only WEP-protected.
     */
    @Override
    public boolean hasSecurityIssue() {
        String ssid = getCurrentSsid();
        if (ssid == null) {
            return false;
        }
        // A connected network that is not in the current scan results is not reported as unsafe.
        ScanResult result = findScan(ssid);
        if (result == null) {
            return false;
        }
        String type = encryptionOf(result.capabilities);
        return TextUtils.isEmpty(type) || TYPE_WEP.equals(type);
    }

    @Override
    public boolean isNetworkReady() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public boolean isSsidHidden() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && info.getHiddenSSID();
    }

    @Override
    public String getGatewayIp() {
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        // The gateway address from DHCP is converted from its int form by IpUtils.intToIp; null
        // when no DHCP info is available.
        return dhcp == null ? null : IpUtils.intToIp(dhcp.gateway);
    }

    @Override
    public String getDnsServer() {
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        return dhcp == null ? null : IpUtils.intToIp(dhcp.dns1);
    }

    @Override
    public String getMacAddress() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    @Override
    public int compareLevels(int first, int second) {
        // Returns the sign of the difference between the two levels: positive when first is
        // stronger.
        return WifiManager.compareSignalLevel(first, second);
    }

    /**
     * Saves a network of the SSID with the password for its type (a new configuration when config
     * is null) and connects to it.
     */
    @Override
    public void connectWithPassword(WifiConfiguration config, String password, String type, String ssid) {
        // Reusing the given configuration keeps its networkId, which updateNetwork needs.
        WifiConfiguration target = config != null ? config : new WifiConfiguration();
        target.SSID = quote(ssid);
        applyPassword(target, password, type);
        // A saved configuration is updated and a new one added; both return -1 on failure, in
        // which case there is no connection attempt.
        int id = config != null ? wifiManager.updateNetwork(target) : wifiManager.addNetwork(target);
        if (id != -1) {
            connectNetworkById(id);
        }
    }

    /**
     * Gives a saved network a new password and connects to it.
     */
    @Override
    public void connectWithConfig(WifiConfiguration config, String ssid, String psw) {
        String type = getEncryptionType(ssid);
        if (TextUtils.isEmpty(type)) {
            // When the SSID is not in the scan results, the type is guessed from the saved
            // configuration: WEP if it holds a WEP key, otherwise WPA.
            type = config.wepKeys[0] != null ? TYPE_WEP : TYPE_WPA;
        }
        connectWithPassword(config, psw, type, ssid);
    }

    private static void applyPassword(WifiConfiguration config, String password, String type) {
        // Cleared so key management from an earlier type does not stay set next to the new one.
        config.allowedKeyManagement.clear();
        if (TYPE_WEP.equals(type)) {
            // The WEP key is stored in quotes at index 0 and sent with shared-key authentication.
            config.wepKeys[0] = quote(password);
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (TYPE_EAP.equals(type)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            // Only the password is set on the enterprise configuration.
            config.enterpriseConfig.setPassword(password);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            // The WPA pre-shared key is stored in quotes, the form WifiConfiguration uses for a
            // passphrase.
            config.preSharedKey = quote(password);
        }
    }
}
