package com.jb.networkspeed.newwifidetect;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jb.networkspeed.manager.ScanTasks;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;
import java.util.Collections;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * A Wi-Fi connection set through Robolectric's shadows, and the loopback servers the checks talk
 * to: the portal probe page and an HTTPS server whose certificate the device may or may not trust.
 */
public class WifiTestNetwork {

    public static final String SSID = "HomeNet";
    public static final String BSSID = "aa:bb:cc:dd:ee:01";

    private HttpServer portal;
    private HttpsServer https;
    private final SSLSocketFactory savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final HostnameVerifier savedVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /** Connects Wi-Fi SSID/BSSID with the given scan capabilities, gateway and DNS 192.168.1.1. */
    public static void connect(String capabilities) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setBSSID(BSSID);
        shadowOf(info).setNetworkId(1);
        shadowOf(wm).setConnectionInfo(info);
        shadowOf(wm).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(SSID, BSSID, capabilities, -50, 2412)));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101A8C0; // 192.168.1.1, first octet in the low byte
        dhcp.dns1 = 0x0101A8C0;
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    /** Starts the portal page answering with the given status and points the probe at it. */
    public WifiTestNetwork portal(final int status) throws IOException {
        portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/generate_204", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        portal.start();
        System.setProperty(ScanTasks.PORTAL_URL_PROPERTY,
                "http://127.0.0.1:" + portal.getAddress().getPort() + "/generate_204");
        return this;
    }

    /**
     * Starts the HTTPS server with the loopback certificate and points the SSL check at it; when
     * trusted, the device trusts that certificate for 127.0.0.1.
     */
    public WifiTestNetwork https(boolean trusted) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = WifiTestNetwork.class.getResourceAsStream("loopback.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        https.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        https.start();
        System.setProperty(ScanService.SSL_URL_PROPERTY, "https://127.0.0.1:" + https.getAddress().getPort() + "/");
        if (trusted) {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext clientContext = SSLContext.getInstance("TLS");
            clientContext.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String host, javax.net.ssl.SSLSession session) {
                    return "127.0.0.1".equals(host);
                }
            });
        }
        return this;
    }

    /**
     * Runs the check service once, as a screen starts it, and waits until it has posted every
     * result and stopped.
     */
    public static void runScanService(int scanType) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanService.class)
                .putExtra("ScanType", scanType);
        ServiceController<ScanService> service = Robolectric.buildService(ScanService.class, intent)
                .create().startCommand(0, 1);
        for (int i = 0; i < 400 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets the screen's timeline run, in 50 ms steps with a little real time for the worker
     * threads in between, until it opens the next activity (null if none within maxMillis).
     */
    public static Intent runUntilNextActivity(long maxMillis) throws InterruptedException {
        for (long t = 0; t < maxMillis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(3);
        }
        return null;
    }

    public void close() {
        System.clearProperty(ScanTasks.PORTAL_URL_PROPERTY);
        System.clearProperty(ScanService.SSL_URL_PROPERTY);
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(savedVerifier);
        if (portal != null) {
            portal.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
    }
}
