/*
 * Provides the shared Wi-Fi fixture for the tests in this package. The static connect method sets
 * shadow connectivity and Wi-Fi manager state. portal and https start loopback servers on free
 * ports and publish their URLs through the system properties named by ScanTasks and ScanService.
 * https can also replace the process-wide HttpsURLConnection defaults. The instance saves those
 * defaults when it is built, so close can restore them, clear both properties and stop whichever
 * servers were started. runScanService and runUntilNextActivity step the main looper while real
 * threads run. Because the properties and defaults outlive a test, tests call close in @After.
 */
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;
import java.util.Base64;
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

    /**
     * The network identity connect installs; tests compare overlay text and stored results against
     * these values.
     */
    public static final String SSID = "HomeNet";
    public static final String BSSID = "aa:bb:cc:dd:ee:01";

    /** A PKCS12 key store (password "changeit") with a self-signed certificate for 127.0.0.1. */
    private static final String LOOPBACK_P12 = ""
            + "MIIKKAIBAzCCCdIGCSqGSIb3DQEHAaCCCcMEggm/MIIJuzCCBbIGCSqGSIb3DQEHAaCCBaMEggWfMIIFmzCCBZcGCyqGSIb3"
            + "DQEMCgECoIIFQDCCBTwwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFFeI9CfbgzAv83ehRV07rNcAYzjDAgInEAIB"
            + "IDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQgys/PLzgXptP3zKy/EFz8gSCBNBw4Jz3BfOlZaRGcKv0Mqs4vCmJ1z8S"
            + "GB3dnXm4SnCyd0yIVOpuYdYbKAMofSxgEJDsaeOHAWR2ee6Psmxk6e28E7WpD3pC46jX6NRTkXUD7VwmMPZwwjN/IeRDVK1m"
            + "M5ZMH0ghDPRYwrD5pdIO9j0Yed/o2q9F0+odySgsIbCr27nLdgfDFZMl1y7B0LzP7hZEpvl2E0iSJlImnxTcguIRJUE/aEJd"
            + "rpYZqJA/KLnZ8Et63fKAL++OFm5VTXTx8KMzjwSJO/GuKRgob5VCew/2uAzUP02+ZAdD4iJ/nSPBI9t5/DtLVrvRampEbupo"
            + "PI/UOPEtnAq9OLArU8BY1Ls9AIIJSDSxodZ9ncjERIjJ84+GJMJ9u4c52VJ27ZziU4HEl/3l8l1NRZZ91CIsF1InzdoZ9mvY"
            + "dVezoUvEHJLO/TbHQIrwEvVAA2f/TwIUu6l5V7riXxs03dIIY3KAEoFOckiYCJYSiTI5AuF9pj9KExQc9/WqMMI94zTbqVcm"
            + "xS7olNSyAFuZW6Ksd9a8cSX6CS3eTQ9h5OrByrOXJ9Ok5S//Wmp+yCfSV6MXjUeVUMjFOs51D42tepMkguSXTC38m3Eyyjhw"
            + "8NPmG2nD6Llhubil+zKEBfjQ1NgtJb+0/bAKDFIa9GR2ZEYmLJ5sHKPvdi4N6zYOKNt0XAo74eJkaaSrWGcpeGuJIrl8U4pf"
            + "So504nR1Jq9e9m/PNMjnRGm99zqseUrMo7wXvuZfsMnaKmwGv5YzBm5jbCe+4YhsBgwAIPV4QSHFI9DnEn5pq7/JptzVwtZv"
            + "0dySnYgPAZDsygvFWPFfABvDSQUrQ8Et6da7hjhiTfw+KiSItJb9f/3VTHNXPmBdSf7tZk4A1Hn+CbtAVfkTwCneRkE5V5Nr"
            + "X4fVAGfA49zFt/MSl5USwDv6rj0uhuRsv63V67WncyIjLX9ZZIZ/xgMk7DNJMQbEQSt0HGLUlrZYyfgcLof4YMMPXZlu7ggA"
            + "kf4x49pXsoMqID/vu9SzVWt4CiYGcuQ5b6hWUhL3rA61r+uMVqfgJ+C7lX692XyQ3thSJ3I+AejE5XoX86Eow0qaMQRokymZ"
            + "XIQYrC0jJ0RtevmENpRT1w6RnEQ5tTS3iOWV8VfeBcp/uivWqNI7ql3GJqutA1ogbRK46ANbqgYVAx08hcSV9DBHMGWJ27pi"
            + "8rklqO5b0R56/qUN24SgNs419ce20dTZ4Ok0wJmcj1lPtRg2XpsLWWxrKqaf2yMVz4rAJ2gQ+1bDvziFf2PN3mc0wEwq7CTW"
            + "O9LKyKS39tcddocDmQovcCyJyJ1k8krYnA/O+SJXbN9kxBhLuqi62h5JmYl2Lod9U6sGcBzOS3axQDg0xtOp8uf5TPUNZFHo"
            + "iJMK8/Qpqrb7EUXxz7ScCjnoSz9v40Tv/5G90wLgvGbus0ReJUCh2b34NSDBBenHThbvlm+CZL93OFPA1iHn9g5uyG/xaIu1"
            + "CE0Ekl4JcuFPnMuy2100iu3M3TpQj05pUTEmlaIYykBYc8B9+3bH7WxAG5OQsx+RSAE5OsDIutUd+f0oJ0rtVagB0UkiuthQ"
            + "Sn/GFS7y7TaJPWAN3Q/dAWcRQbE8Sr1liBw3DLenwXXuT8oZp3DLOjT6y5oBKT/fcYdsKYaGW84IxTFEMB8GCSqGSIb3DQEJ"
            + "FDESHhAAbABvAG8AcABiAGEAYwBrMCEGCSqGSIb3DQEJFTEUBBJUaW1lIDE3OTc0NjYxOTcyMzIwggQBBgkqhkiG9w0BBwag"
            + "ggPyMIID7gIBADCCA+cGCSqGSIb3DQEHATBmBgkqhkiG9w0BBQ0wWTA4BgkqhkiG9w0BBQwwKwQUFXQaeFyfWkMNHMTqZ9y/"
            + "toxnwKMCAicQAgEgMAwGCCqGSIb3DQIJBQAwHQYJYIZIAWUDBAEqBBBmxsH4KdopbqQPeVC17UlIgIIDcOt5kBUFXZRZLI77"
            + "fOVx+HmrG25AK1rrQOQDQmn2Dfn9ZSVbXoFBE0qL9P6yU6ruIsN60FnLB0JQnNNylyIP5/bt2RrGfXd9IEJr21Ydq7h2Sq7C"
            + "+1JlhvnHCrc3S0mGsMlNOdP51ory4/w5JjLCd/PTvxuSpwr2ArUGjuIg9yANOvi62rgzeXBq7Aa4ds1pUdFAP0p1CbDtdPMB"
            + "PH2djmdenoix7bGY+U0Lg5fkQa3ZyBW0XxyiU4WdlVwhLWhXN5Jtc29c4o7gcvsFua/W4XlvBDnwj8C0prUsOvBu5Lg56JML"
            + "t5NTKCMkRKaWSDYcUdqXm/GQURdVmwr0DCgJ+aAIzHP23B5IF2KtGrgYEJ5D+4ZzvJQ1Y7CiOK4VoBWgf3H5q+vjphVOniCx"
            + "LUE1R+s4vkylJTmwnfM5Izi2BAlbMXD/doxhxWTlgFGE/zN5QZEfc9giIyXE9rTQ/y3OVIqun/YieCqi7vi9FHnWFRpwwKVp"
            + "L5C7HuZ7XAwt1QOsHuPGi2eYfzVSLXLFUlFSOQif/Atp0dhHxLzQU/zAwXyKDY2G4/Hyl1elb1+wQttADU+Tgpi3W7gaTXZK"
            + "49QkGGHM9qEc7HKIEjVEralVlTeUngJqTR+VRpPddkONvZOjK7IgM+P/ecEWvq5Xnpbv2ecsXLdBb9jFJm0Y2CoHaHXdsZOa"
            + "mhmbIbPcjrnr9hdb6QzUsXSEmEbOoJOSDhnWimNTAyNMAXVBSSI4zWiA0sM7GqpOG6GdtgAMH0PhYLt/DTyJrXS9jhbTQF8Y"
            + "/KN7caCv+Sj6Kbwx62hK4xfRlMauj5FX6LA7fZY4gJLLBoxtso8iqsrxwm+V9PffbSBVlEi0+1xerh+nxX8+2MLeftXoMiyO"
            + "YrpIGP+0Xnox992wka0kLbxZdZz5YvRwZxvClJdByA/Eoyv7LzovjVFVEpSGlbkQijzAn7Wqqtu5e3y9Gt2D9hCKKv1Bt9PO"
            + "plDc4SQML2LMWJM5m+erT3c6bpTMCS4BDv4kB/hkLM6vQCAFjzWDRmdkHTX3+cI/UQe64VHsxWmPbOxqWaIrrXH+Q4S/CBYn"
            + "I10SrLJNOkhyj8uk54rT+Y3VEoQeTZk64N43ZKn5GKJIhWaG5HnSWicvSNyGYubLQp9i9BCL6CAttxjuKuJ4BKIUcOgXK130"
            + "p5B3TO4wTTAxMA0GCWCGSAFlAwQCAQUABCDRAm9UEtUvAQIDsvqf3DtGsAEm1TQqK6ROmL0uVO2kjgQU5NdBn07y4Rub87xw"
            + "kAInoy6fZ7MCAicQ";

    /**
     * Both stay null until portal or https is called; close checks for null before stopping
     * either.
     */
    private HttpServer portal;
    private HttpsServer https;
    /**
     * Captured at construction, before any https(true) call replaces the defaults, so close
     * restores the values from before the test.
     */
    private final SSLSocketFactory savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final HostnameVerifier savedVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /** Connects Wi-Fi SSID/BSSID with the given scan capabilities, gateway and DNS 192.168.1.1. */
    public static void connect(String capabilities) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected TYPE_WIFI NetworkInfo is set both as the Wi-Fi entry and as the active
        // network, so either lookup sees Wi-Fi.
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
        // A single scan result with the same SSID and BSSID carries the capabilities string, at
        // -50 dBm and 2412 MHz, so a lookup of the connected network's security finds it.
        shadowOf(wm).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(SSID, BSSID, capabilities, -50, 2412)));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101A8C0; // 192.168.1.1, first octet in the low byte
        // The DNS server is the same address as the gateway.
        dhcp.dns1 = 0x0101A8C0;
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    /** Starts the portal page answering with the given status and points the probe at it. */
    public WifiTestNetwork portal(final int status) throws IOException {
        // Binding port 0 lets the OS pick a free port. A backlog of 0 means the system default.
        portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/generate_204", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of -1 sends the status with no response body, so only the status code
                // reaches the probe.
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        portal.start();
        // The URL uses the port actually bound, read back after start.
        System.setProperty(ScanTasks.PORTAL_URL_PROPERTY,
                "http://127.0.0.1:" + portal.getAddress().getPort() + "/generate_204");
        // Returns this so calls can be chained, as in network.portal(204).https(true).
        return this;
    }

    /**
     * Starts the HTTPS server with the loopback certificate and points the SSL check at it; when
     * trusted, the device trusts that certificate for 127.0.0.1.
     */
    public WifiTestNetwork https(boolean trusted) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The same key store and password feed both the server's key managers here and, when
        // trusted, the client's trust managers below.
        keyStore.load(new ByteArrayInputStream(Base64.getDecoder().decode(LOOPBACK_P12)), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        // Only key managers are given; null trust managers and null random leave those to the JSSE
        // defaults.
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
        // When trusted, the trust store is the server's own key store, so its self-signed
        // certificate validates. The verifier accepts only the host 127.0.0.1. These are
        // process-wide defaults for HttpsURLConnection until close. When not trusted, the defaults
        // are left as they were.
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
        // scanType travels as the "ScanType" extra; startCommand(0, 1) passes flags 0 and start id
        // 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanService.class)
                .putExtra("ScanType", scanType);
        Robolectric.buildService(ScanService.class, intent).create().startCommand(0, 1);
        // Polls every 10 ms, at most 400 times (about 4 s of real time), while a thread named
        // ScanService is alive.
        for (int i = 0; i < 400 && workerAlive(); i++) {
            Thread.sleep(10);
        }
        if (workerAlive()) {
            throw new AssertionError("the check service did not finish");
        }
        // Once the worker is gone, idling the main looper delivers anything it posted there before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks every live thread and matches by name only, so it finds the worker only if the service
     * names its thread "ScanService".
     */
    private static boolean workerAlive() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("ScanService".equals(thread.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the screen's timeline run, in 50 ms steps with a little real time for the worker
     * threads in between, until it opens the next activity (null if none within maxMillis).
     */
    public static Intent runUntilNextActivity(long maxMillis) throws InterruptedException {
        // Each step advances looper time by 50 ms, then sleeps 5 ms of real time. For example,
        // maxMillis 1000 allows 20 steps.
        for (long t = 0; t < maxMillis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            // Read from the application's shadow, so a start from any context in the app is seen;
            // it returns the first start found.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(5);
        }
        return null;
    }

    /**
     * Order does not matter between the steps. It also works when neither server was started,
     * since each stop is guarded by a null check, and stop(0) does not wait for exchanges in
     * progress.
     */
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
