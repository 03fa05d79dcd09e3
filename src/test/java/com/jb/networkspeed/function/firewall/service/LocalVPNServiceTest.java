/*
 * Drives the firewall VPN service under Robolectric with VpnService.Builder shadowed, so each
 * establish() call appends the sorted allowed-package list to a static list and returns either a
 * packet file as the tunnel or null. Tests install apps into the shadow package manager, mark them
 * blocked through FirewallRuleStore, set the active network and then start the service through a
 * ServiceController. setUp resets the static shadow state and tearDown resets ShadowVpnService, so
 * each test sees only its own establish() calls. Assertions read that list, the service's
 * stopped-by-self flag, the stored preference and the record provider.
 */
package com.jb.networkspeed.function.firewall.service;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.jb.networkspeed.function.firewall.activity.FirewallRuleStore;
import com.jb.networkspeed.manager.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.FirewallAppInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The firewall's VPN service: the tunnel is the device's part, so the Builder's establish() is
 * shadowed; it records the apps the service's own code allowed into the tunnel and hands back a
 * file of packets (or nothing) as the tunnel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalVPNServiceTest.ShadowTunnelBuilder.class)
public class LocalVPNServiceTest {

    /**
     * The Builder's device calls: verifyApp asks the package manager, establish() keeps the allowed
     * apps and returns the tunnel file, or null.
     */
    @Implements(VpnService.Builder.class)
    public static class ShadowTunnelBuilder {
        /**
         * Holds one entry per establish() call, in call order, so tests can index it to tell the
         * first build from a rebuild. It is static because the shadow is a separate instance for
         * each Builder.
         */
        static final List<List<String>> established = new ArrayList<>();
        /**
         * Holds the file handed out as the tunnel. When it is null, establish() returns null,
         * which the stop test relies on.
         */
        static File tunnel;
        @RealObject
        private VpnService.Builder realBuilder;

        /**
         * Replaces the device check with a package manager lookup. Only packages installed through
         * install() pass; an unknown name throws NameNotFoundException.
         */
        @Implementation
        protected void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
            RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        }

        /**
         * Reads the allowed applications from the real Builder's private mConfig by reflection. It
         * copies and sorts them so assertions do not depend on the order in which the service
         * added them.
         */
        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            Object config = ReflectionHelpers.getField(realBuilder, "mConfig");
            List<String> allowed = ReflectionHelpers.getField(config, "allowedApplications");
            List<String> sorted = new ArrayList<>(allowed);
            Collections.sort(sorted);
            established.add(sorted);
            return tunnel == null ? null : tunnelOf(tunnel);
        }

        /**
         * The file as the tunnel's descriptor. It reads and closes through its own
         * RandomAccessFile, since a ParcelFileDescriptor's close needs java.io opened to
         * Robolectric on this JVM.
         */
        private static ParcelFileDescriptor tunnelOf(File file) throws IOException {
            // Opened first so that getFileDescriptor and close both go through this one
            // RandomAccessFile. The descriptor from ParcelFileDescriptor.open only feeds the
            // superclass constructor, and the overrides below never use it.
            final RandomAccessFile packets = new RandomAccessFile(file, "r");
            return new ParcelFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
                @Override
                public FileDescriptor getFileDescriptor() {
                    try {
                        return packets.getFD();
                    } catch (IOException e) {
                        // Wrapped because getFileDescriptor cannot declare IOException.
                        throw new IllegalStateException(e);
                    }
                }

                @Override
                public void close() throws IOException {
                    packets.close();
                }
            };
        }
    }

    private Application app;
    private FirewallRuleStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A null prepare result means VPN consent is already given. The stop test later sets an
        // Intent to mean that consent is still needed.
        ShadowVpnService.setPrepareResult(null);
        // The static shadow state survives between tests, so it is cleared here before each one.
        ShadowTunnelBuilder.established.clear();
        ShadowTunnelBuilder.tunnel = null;
        store = new FirewallRuleStore();
    }

    @After
    public void tearDown() {
        ShadowVpnService.reset();
    }

    /**
     * Installs a package that requests INTERNET under the given uid and returns the matching
     * FirewallAppInfo for FirewallRuleStore. The local variable app hides the Application field
     * inside this method.
     */
    private FirewallAppInfo install(String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
        FirewallAppInfo app = new FirewallAppInfo();
        app.packageName = packageName;
        app.uid = uid;
        return app;
    }

    private void setNetwork(int type) {
        // Makes the given type the connected active network. Blocking depends on the network type,
        // as appliesTheRulesOfTheCurrentNetwork shows.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    @Test
    public void buildsTunnelForBlockedAppsAndRebuildsOnRuleChange() throws Exception {
        FirewallAppInfo mail = install("com.example.mail", 10101);
        FirewallAppInfo video = install("com.example.video", 10102);
        store.setBlocked(mail, true);
        store.setBlocked(video, true);
        ShadowTunnelBuilder.tunnel = File.createTempFile("tun", ".bin");
        setNetwork(ConnectivityManager.TYPE_MOBILE);

        // startCommand with start id 1 and later 2 runs onStartCommand twice on the same service
        // instance, and the second run must rebuild with the changed rules.
        ServiceController<LocalVPNService> controller = Robolectric.buildService(LocalVPNService.class).create().startCommand(0, 1);
        // Both blocked packages, sorted by the shadow, go into the first tunnel.
        assertEquals(Arrays.asList("com.example.mail", "com.example.video"), ShadowTunnelBuilder.established.get(0));

        store.setBlocked(video, false);
        controller.startCommand(0, 2);
        // After video is unblocked, the second establish() holds only mail, and the service keeps
        // running.
        assertEquals(Collections.singletonList("com.example.mail"), ShadowTunnelBuilder.established.get(1));
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }

    @Test
    public void dropsTunnelPacketsAndRecordsThem() throws Exception {
        store.setBlocked(install("com.example.mail", 10101), true);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // One IPv4 TCP SYN of 40 bytes: a connection the blocked app tried to open.
        byte[] syn = new byte[40];
        syn[0] = 0x45;
        syn[3] = 40;
        syn[9] = 6;
        syn[20] = (byte) 0xc0;
        syn[22] = 0x01;
        syn[23] = (byte) 0xbb;
        syn[32] = 0x50;
        syn[33] = 0x02;
        // Written to a temp file that the shadow hands back as the tunnel, so the service reads
        // exactly these 40 bytes.
        File tunnel = File.createTempFile("tun", ".bin");
        try (FileOutputStream out = new FileOutputStream(tunnel)) {
            out.write(syn);
        }
        ShadowTunnelBuilder.tunnel = tunnel;

        ServiceController<LocalVPNService> controller = Robolectric.buildService(LocalVPNService.class).create().startCommand(0, 1);
        String[] row = null;
        // The record may be written after startCommand returns, so the provider is polled every
        // 100 ms for up to 50 tries, about five seconds. row stays null if nothing arrives.
        for (int i = 0; i < 50 && row == null; i++) {
            Thread.sleep(100);
            Cursor cursor = app.getContentResolver().query(LocalVPNService.RECORD_URI,
                    new String[]{"package_name", "request_mobile_times", "blocked_mobile_bytes"}, null, null, null);
            if (cursor.moveToFirst()) {
                row = new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)};
            }
            cursor.close();
        }
        // Expects one mobile request and 40 blocked mobile bytes for mail, matching the single
        // 40-byte packet. If no row arrived, Arrays.asList(row) throws NullPointerException and
        // the test errors.
        assertEquals(Arrays.asList("com.example.mail", "1", "40"), Arrays.asList(row));
        controller.destroy();
    }

    @Test
    public void stopsItselfWithoutTunnelOrConsent() {
        store.setBlocked(install("com.example.mail", 10101), true);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // The flag is turned on first so the test can see the service turn it off when it stops.
        PreferenceManager.getInstance(app).putBoolean("key_firewall_on", true);
        LocalVPNService service = Robolectric.buildService(LocalVPNService.class).create().startCommand(0, 1).get();
        // The tunnel is null, so establish() runs once and returns null, and the service must then
        // stop itself.
        assertEquals(1, ShadowTunnelBuilder.established.size());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Because the default is true, reading false can only come from a value the service
        // stored.
        assertFalse(PreferenceManager.getInstance(app).getBoolean("key_firewall_on", true));

        // A non-null prepare result stands for missing VPN consent.
        ShadowVpnService.setPrepareResult(new Intent());
        LocalVPNService unprepared = Robolectric.buildService(LocalVPNService.class).create().startCommand(0, 1).get();
        // The count is still one because the service without consent stops without calling
        // establish().
        assertEquals(1, ShadowTunnelBuilder.established.size());
        assertTrue(shadowOf(unprepared).isStoppedBySelf());
    }

    @Test
    public void appliesTheRulesOfTheCurrentNetwork() throws Exception {
        store.setBlocked(install("com.example.mail", 10101), true);
        ShadowTunnelBuilder.tunnel = File.createTempFile("tun", ".bin");
        setNetwork(ConnectivityManager.TYPE_WIFI);
        ServiceController<LocalVPNService> controller = Robolectric.buildService(LocalVPNService.class).create().startCommand(0, 1);
        // Mobile-only rules block nothing on Wi-Fi: no tunnel, but the service waits.
        assertTrue(ShadowTunnelBuilder.established.isEmpty());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        // Switching to mobile, broadcasting CONNECTIVITY_ACTION and idling the main looper to
        // deliver it makes the waiting service build the tunnel for mail.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("com.example.mail"), ShadowTunnelBuilder.established.get(0));
        controller.destroy();
    }
}
