package com.jb.networkspeed.newwifidetect;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.ScanSettings;
import com.jb.networkspeed.manager.ScanTasks;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import unnamed.DefaultIntHolder;
import unnamed.Logger;
import unnamed.ScanFlags;

/**
 * Runs the Wi-Fi security checks the check screens show, on a worker thread, and posts each
 * outcome on the app's event bus as ScanFlags(passed, mode, level): mode 1 DNS, 2 ARP, 3 SSL and 4
 * the encryption, whose level is 1 open, 2 WEP, 3 PSK, 4 EAP or 8 unknown. "ScanType" 2 (the
 * combined check) first probes for a captive portal and posts the ScanTasks.PORTAL_* outcome as a
 * sticky DefaultIntHolder, replacing the one of an earlier run.
 * <p>
 * The HTTPS probe address is the system property {@value #SSL_URL_PROPERTY} when set, else
 * DEFAULT_SSL_URL.
 */
public class ScanService extends Service {

    public static final int MODE_DNS = 1;
    public static final int MODE_ARP = 2;
    public static final int MODE_SSL = 3;
    public static final int MODE_ENCRYPTION = 4;

    public static final String SSL_URL_PROPERTY = "networkspeed.ssl.url";
    public static final String DEFAULT_SSL_URL = "https://www.google.com/";

    private static final String TAG = "ScanService";
    private static final int TIMEOUT_MS = 1500;

    /** The kernel's ARP table. */
    static String arpTablePath = "/proc/net/arp";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final int scanType = intent == null ? 1 : intent.getIntExtra("ScanType", 1);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                runChecks(scanType);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf(startId);
                    }
                });
            }
        }, TAG).start();
        return START_NOT_STICKY;
    }

    private void runChecks(int scanType) {
        EventBus bus = TheApplication.getEventBus();
        if (scanType == 2) {
            bus.removeStickyEvent(DefaultIntHolder.class);
            bus.postSticky(new DefaultIntHolder(ScanTasks.checkPortal()));
        }
        bus.post(new ScanFlags(isDnsSafe(), MODE_DNS, 0));
        bus.post(new ScanFlags(isArpSafe(), MODE_ARP, 0));
        int level = ScanSettings.getInstance().getScanType();
        boolean encrypted = level == ScanSettings.LEVEL_WEP || level == ScanSettings.LEVEL_PSK
                || level == ScanSettings.LEVEL_EAP;
        bus.post(new ScanFlags(encrypted, MODE_ENCRYPTION, level));
        bus.post(new ScanFlags(isSslSafe(), MODE_SSL, 0));
    }

    private WifiManager wifiManager() {
        return (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Passes when the network names at least one DNS server and none is the unspecified address.
     */
    boolean isDnsSafe() {
        List<InetAddress> servers = dnsServers();
        for (InetAddress server : servers) {
            if (server.isAnyLocalAddress()) {
                Logger.d(TAG, "DNS server " + server.getHostAddress() + " is unusable");
                return false;
            }
        }
        Logger.d(TAG, "DNS servers " + servers);
        return !servers.isEmpty();
    }

    /**
     * The DNS servers of the active network's link, else the ones DHCP handed out on Wi-Fi.
     */
    private List<InetAddress> dnsServers() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            LinkProperties link = network == null ? null : cm.getLinkProperties(network);
            if (link != null && !link.getDnsServers().isEmpty()) {
                return link.getDnsServers();
            }
        }
        List<InetAddress> servers = new ArrayList<>();
        WifiManager wifiManager = wifiManager();
        DhcpInfo dhcp = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcp != null) {
            for (int address : new int[]{dhcp.dns1, dhcp.dns2}) {
                if (address != 0) {
                    servers.add(toInetAddress(address));
                }
            }
        }
        return servers;
    }

    /**
     * Fails when another address in the ARP table answers with the gateway's hardware address,
     * which is how an ARP spoofer takes the gateway's traffic. Without a readable table or a known
     * gateway there is nothing to compare, and the check passes.
     */
    boolean isArpSafe() {
        WifiManager wifiManager = wifiManager();
        DhcpInfo dhcp = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcp == null || dhcp.gateway == 0) {
            return true;
        }
        String gateway = toInetAddress(dhcp.gateway).getHostAddress();
        Map<String, String> macByIp = readArpTable();
        String gatewayMac = macByIp.get(gateway);
        if (gatewayMac == null) {
            return true;
        }
        for (Map.Entry<String, String> entry : macByIp.entrySet()) {
            if (!entry.getKey().equals(gateway) && entry.getValue().equalsIgnoreCase(gatewayMac)) {
                Logger.d(TAG, entry.getKey() + " claims the gateway's address " + gatewayMac);
                return false;
            }
        }
        return true;
    }

    /**
     * Complete entries of the ARP table, IP to hardware address. Lines read
     * "IP address  HW type  Flags  HW address  Mask  Device" after a header line.
     */
    private Map<String, String> readArpTable() {
        Map<String, String> macByIp = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(arpTablePath))) {
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length >= 4 && "0x2".equals(fields[2])
                        && !"00:00:00:00:00:00".equals(fields[3])) {
                    macByIp.put(fields[0], fields[3]);
                }
            }
        } catch (IOException e) {
            Logger.d(TAG, "no ARP table: " + e);
        }
        return macByIp;
    }

    /**
     * Shakes hands with the HTTPS probe address. Fails when the handshake breaks or the certificate
     * is not trusted for that host, as when someone in between answers for it. When the address
     * cannot be reached at all there is no handshake to judge, and the check passes.
     */
    boolean isSslSafe() {
        String host;
        int port;
        try {
            URL url = new URL(System.getProperty(SSL_URL_PROPERTY, DEFAULT_SSL_URL));
            host = url.getHost();
            port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        } catch (IOException e) {
            return true;
        }
        SSLSocket socket = null;
        try {
            socket = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket();
            try {
                socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            } catch (IOException e) {
                Logger.d(TAG, "HTTPS probe unreachable: " + e);
                return true;
            }
            socket.setSoTimeout(TIMEOUT_MS);
            socket.startHandshake();
            boolean verified = HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession());
            Logger.d(TAG, "HTTPS handshake with " + host + ", host verified: " + verified);
            return verified;
        } catch (SSLException e) {
            Logger.d(TAG, "HTTPS handshake failed: " + e);
            return false;
        } catch (IOException e) {
            Logger.d(TAG, "HTTPS probe broke off: " + e);
            return true;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // closing a probe socket
                }
            }
        }
    }

    /**
     * DhcpInfo keeps IPv4 addresses as ints with the first octet in the low byte.
     */
    private static InetAddress toInetAddress(int address) {
        byte[] bytes = {(byte) address, (byte) (address >> 8), (byte) (address >> 16), (byte) (address >> 24)};
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }
}
