/*
 * Per-app blocking with VpnService: rebuild closes any old tunnel, checks the consent and the
 * black list, routes every address of the current network's blocked apps into a new tunnel, and
 * starts a reader thread. drain reads that tunnel until it closes, countPackets parses each IP
 * header, findPackage maps the packet to a blocked app, and the counts are written to
 * vpn_block_record every five seconds and once more at the end. The main thread (rebuild, the
 * connectivity receiver, closeTunnel) and the reader share state: running is volatile, records is
 * guarded by its own lock, and closeTunnel waits up to two seconds for the reader before clearing
 * both maps.
 */
package com.jb.networkspeed.function.firewall.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.firewall.activity.FirewallRuleStore;
import com.jb.networkspeed.manager.PreferenceManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.FirewallAppInfo;
import unnamed.GuideEvent;
import unnamed.Logger;

/**
 * The firewall's tunnel. Only the blocked apps of the current network (mobile or Wi-Fi, from
 * vpn_black_list) are routed into it, and nothing read from it is ever forwarded, so their
 * traffic is dropped. The drops are counted per app into vpn_block_record. Each start rebuilds the
 * tunnel from the current rules, a network change re-applies the rules of the new network, and
 * the service stops itself when it has no consent, no rules, or no tunnel from establish(); the
 * last also turns the firewall off.
 */
public class LocalVPNService extends VpnService {

    public static final Uri RECORD_URI = Uri.parse(
            "content://com.jb.networkspeed.database.contentprovider.VPNBlockRecordContentProvider/vpn_block_record");
    private static final String TAG = "LocalVPNService";
    /**
     * Milliseconds between writes of the running counts, so a session shows on the record screen
     * while it lasts.
     */
    private static final long FLUSH_INTERVAL = 5000;

    private FirewallRuleStore store;
    private ParcelFileDescriptor tunnel;
    private Thread readerThread;
    private volatile boolean running;
    /**
     * Network type the rules were applied for; null before the first build.
     */
    private Boolean builtForWifi;
    /**
     * uid to package of the apps routed into the current tunnel.
     */
    private final HashMap<Integer, String> blockedApps = new HashMap<>();
    /**
     * Package to counts for the current session; the reader thread fills and writes it under its
     * lock, and closeTunnel clears it under the same lock.
     */
    private final HashMap<String, BlockRecord> records = new HashMap<>();
    /**
     * Start time of the current tunnel, stored in every record row of the session.
     */
    private long sessionStart;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds only when the network flips between Wi-Fi and not Wi-Fi, and ignores
            // broadcasts while builtForWifi is null; e.g. built for Wi-Fi, then mobile: true
            // differs from false, so the mobile rules are applied.
            if (builtForWifi != null && builtForWifi != isOnWifi()) {
                Logger.d(TAG, "network changed, wifi=" + isOnWifi());
                rebuild();
            }
        }
    };

    /**
     * What one app tried in the current session.
     */
    private static class BlockRecord {
        int uid;
        /**
         * Id of the session's row in vpn_block_record once inserted; 0 means not yet written.
         */
        long rowId;
        int requests;
        long bytes;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        store = new FirewallRuleStore();
        // Registered for the service's whole life and removed in onDestroy.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start, each rule change from the detail screen included, tears the tunnel down and
        // rebuilds it; the intent is not read, so a sticky restart with a null intent works the
        // same way.
        rebuild();
        return START_STICKY;
    }

    private void rebuild() {
        // Closing first ends the old reader and writes its counts even when a check below stops
        // the service.
        closeTunnel();
        // prepare returns an intent while consent is missing, and no tunnel can be built then.
        if (prepare(this) != null) {
            Logger.d(TAG, "no VPN consent");
            stopSelf();
            return;
        }
        if (store.getBlackList().isEmpty()) {
            Logger.d(TAG, "black list empty");
            stopSelf();
            return;
        }
        boolean wifi = isOnWifi();
        // Set before any tunnel exists, so the receiver can rebuild on the next network switch
        // even when this network blocks nothing.
        builtForWifi = wifi;
        Builder builder = new Builder();
        builder.setSession(getString(R.string.app_name));
        try {
            // The tunnel's own private addresses, and routes for all of IPv4 and IPv6.
            builder.addAddress(InetAddress.getByName("10.8.0.2"), 32);
            builder.addRoute(InetAddress.getByName("0.0.0.0"), 0);
            builder.addAddress(InetAddress.getByName("fd00:8::2"), 128);
            builder.addRoute(InetAddress.getByName("::"), 0);
        } catch (IOException e) {
            Logger.d(TAG, "address: " + e);
        }
        for (FirewallAppInfo app : store.getBlockedApps(wifi)) {
            try {
                // Only these apps' traffic enters the tunnel, and the uid map lets findPackage
                // name the sender; a package missing on the device is skipped.
                builder.addAllowedApplication(app.packageName);
                blockedApps.put(app.uid, app.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.d(TAG, "not installed: " + app.packageName);
            }
        }
        // A tunnel without allowed apps would take every app's traffic, so none is made; the
        // service waits for a network whose rules block something.
        if (blockedApps.isEmpty()) {
            Logger.d(TAG, "nothing blocked on this network, wifi=" + wifi);
            return;
        }
        ParcelFileDescriptor descriptor = null;
        try {
            // establish may return null or throw; both lead to the branch below.
            descriptor = builder.establish();
        } catch (Exception e) {
            Logger.d(TAG, "establish failed: " + e);
        }
        if (descriptor == null) {
            Logger.d(TAG, "no tunnel");
            blockedApps.clear();
            // Nothing is filtered: the firewall is off, as when the consent is revoked.
            onRevoke();
            return;
        }
        tunnel = descriptor;
        // New session: records was emptied by closeTunnel, so the next flush inserts fresh rows
        // for it.
        sessionStart = System.currentTimeMillis();
        Logger.d(TAG, "tunnel up for " + blockedApps.values());
        // Set before the thread starts so its loop runs; closeTunnel clears it to end the loop.
        running = true;
        // The thread gets this tunnel and network as finals, so a later rebuild that changes the
        // fields does not affect it.
        final boolean onWifi = wifi;
        final ParcelFileDescriptor readFrom = descriptor;
        readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                drain(readFrom, onWifi);
            }
        }, TAG);
        readerThread.start();
    }

    /**
     * Reads the tunnel until it closes and drops every packet, counting it for its app.
     */
    private void drain(ParcelFileDescriptor descriptor, boolean wifi) {
        // One buffer is reused for every read of this session.
        byte[] buffer = new byte[32767];
        long lastFlush = System.currentTimeMillis();
        try {
            FileInputStream in = new FileInputStream(descriptor.getFileDescriptor());
            while (running) {
                int length = in.read(buffer);
                // A negative length marks the end of the stream and ends the loop.
                if (length < 0) {
                    break;
                }
                // An empty read waits 100 ms instead of spinning.
                if (length == 0) {
                    Thread.sleep(100);
                    continue;
                }
                countPackets(buffer, length);
                // E.g. reads at 0 s, 3 s and 6 s write the rows at 6 s, then not again until more
                // than 5 s later.
                if (System.currentTimeMillis() - lastFlush > FLUSH_INTERVAL) {
                    flushRecords(wifi);
                    lastFlush = System.currentTimeMillis();
                }
            }
        } catch (IOException | InterruptedException e) {
            Logger.d(TAG, "tunnel closed: " + e);
        }
        // Final write after the loop, so counts made since the last flush are kept.
        flushRecords(wifi);
    }

    /**
     * Walks the IPv4/IPv6 packets in the buffer by their header lengths.
     */
    private void countPackets(byte[] buffer, int length) {
        int offset = 0;
        // At least 20 bytes, the minimum IPv4 header, must remain; a shorter tail ends the walk.
        while (offset + 20 <= length) {
            int version = (buffer[offset] >> 4) & 0xf;
            int headerLength;
            int packetLength;
            int protocol;
            int addressLength;
            int sourceOffset;
            if (version == 4) {
                // The IHL field counts 32-bit words: 5 gives 20 bytes.
                headerLength = (buffer[offset] & 0xf) * 4;
                // The IPv4 total length includes the header.
                packetLength = readShort(buffer, offset + 2);
                protocol = buffer[offset + 9] & 0xff;
                addressLength = 4;
                sourceOffset = offset + 12;
            } else if (version == 6 && offset + 40 <= length) {
                headerLength = 40;
                // The IPv6 payload length excludes the fixed 40-byte header, so it is added; a
                // payload of 60 gives 100.
                packetLength = 40 + readShort(buffer, offset + 4);
                protocol = buffer[offset + 6] & 0xff;
                addressLength = 16;
                sourceOffset = offset + 8;
            } else {
                // Any other version, or an IPv6 header cut short, ends the walk for this buffer.
                return;
            }
            // A length shorter than the header or running past the data is clamped to the rest of
            // the buffer.
            if (packetLength < headerLength || offset + packetLength > length) {
                packetLength = length - offset;
            }
            int transport = offset + headerLength;
            int sourcePort = 0;
            int destinationPort = 0;
            // Every UDP packet counts as a request; a TCP packet counts only when it opens a
            // connection.
            boolean request = protocol == 17;
            // Ports are read only when the first four transport bytes lie inside the packet;
            // otherwise they stay 0 and findPackage uses its fallback.
            if ((protocol == 6 || protocol == 17) && transport + 4 <= offset + packetLength) {
                sourcePort = readShort(buffer, transport);
                destinationPort = readShort(buffer, transport + 2);
                // A TCP SYN without ACK opens a connection.
                if (protocol == 6 && transport + 14 <= offset + packetLength) {
                    // Byte 13 of the TCP header holds the flags; masking with 0x12 keeps SYN and
                    // ACK, so 0x02 counts and a SYN-ACK, 0x12, does not.
                    request = (buffer[transport + 13] & 0x12) == 0x02;
                }
            }
            byte[] source = new byte[addressLength];
            byte[] destination = new byte[addressLength];
            // In both headers the destination address directly follows the source, so it starts
            // one address length later.
            System.arraycopy(buffer, sourceOffset, source, 0, addressLength);
            System.arraycopy(buffer, sourceOffset + addressLength, destination, 0, addressLength);
            String packageName = findPackage(protocol, source, sourcePort, destination, destinationPort, version);
            // Packets that match no blocked app are dropped uncounted.
            if (packageName != null) {
                synchronized (records) {
                    BlockRecord record = records.get(packageName);
                    if (record == null) {
                        record = new BlockRecord();
                        // The uid is found by value once, when the package's record is first made.
                        for (java.util.Map.Entry<Integer, String> entry : blockedApps.entrySet()) {
                            if (entry.getValue().equals(packageName)) {
                                record.uid = entry.getKey();
                            }
                        }
                        records.put(packageName, record);
                    }
                    // Bytes count the whole IP packet, header included.
                    record.bytes += packetLength;
                    record.requests += request ? 1 : 0;
                }
            }
            offset += packetLength;
        }
    }

    private static int readShort(byte[] buffer, int offset) {
        // Big-endian 16-bit read, as in network headers; bytes 0x01 0x2c give 300.
        return ((buffer[offset] & 0xff) << 8) | (buffer[offset + 1] & 0xff);
    }

    /**
     * The blocked app that sent the packet: the connection owner's uid where the system tells it,
     * else the owner of the source port in /proc/net, else the only app in the tunnel.
     */
    private String findPackage(int protocol, byte[] source, int sourcePort, byte[] destination,
                               int destinationPort, int version) {
        int uid = -1;
        // Without a port the owner cannot be looked up, and only the single-app fallback below
        // remains.
        if (sourcePort != 0) {
            // getConnectionOwnerUid exists from API 29; earlier versions read /proc/net instead.
            if (Build.VERSION.SDK_INT >= 29) {
                try {
                    ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    uid = manager.getConnectionOwnerUid(protocol,
                            new InetSocketAddress(InetAddress.getByAddress(source), sourcePort),
                            new InetSocketAddress(InetAddress.getByAddress(destination), destinationPort));
                } catch (Exception e) {
                    uid = -1;
                }
            } else {
                uid = findUidInProcNet(protocol == 6 ? "tcp" : "udp", version, sourcePort);
                if (uid < 0 && version == 4) {
                    // IPv4 traffic of dual-stack sockets is listed in the IPv6 table.
                    uid = findUidInProcNet(protocol == 6 ? "tcp" : "udp", 6, sourcePort);
                }
            }
        }
        // An unknown uid, -1 included, maps to no package unless exactly one app is in the tunnel.
        String packageName = blockedApps.get(uid);
        if (packageName == null && blockedApps.size() == 1) {
            packageName = blockedApps.values().iterator().next();
        }
        return packageName;
    }

    private static int findUidInProcNet(String protocol, int version, int port) {
        // E.g. tcp with version 6 reads /proc/net/tcp6.
        String path = "/proc/net/" + protocol + (version == 6 ? "6" : "");
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            // Skips the column header line.
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length > 7) {
                    String local = fields[1];
                    // The local address field is address:port with the port in hex, e.g. ending in
                    // :01BB is port 443; field 7 holds the uid.
                    int localPort = Integer.parseInt(local.substring(local.indexOf(':') + 1), 16);
                    if (localPort == port) {
                        // The first line whose local port matches wins, whatever its local
                        // address.
                        return Integer.parseInt(fields[7]);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // A read failure, or a line that does not parse, ends the search with -1.
            Logger.d(TAG, "no " + path);
        }
        return -1;
    }

    /**
     * Writes this session's counts to vpn_block_record: one row per app and session.
     */
    private void flushRecords(boolean wifi) {
        // The lock orders this write with countPackets and with closeTunnel's clear.
        synchronized (records) {
            for (java.util.Map.Entry<String, BlockRecord> entry : records.entrySet()) {
                BlockRecord record = entry.getValue();
                ContentValues values = new ContentValues();
                values.put("package_name", entry.getKey());
                values.put("package_uid", record.uid);
                values.put("start_time", sessionStart);
                values.put("end_time", System.currentTimeMillis());
                // A session belongs to one network, so its counts go in that network's columns and
                // the other pair is 0.
                values.put("request_wifi_times", wifi ? record.requests : 0);
                values.put("request_mobile_times", wifi ? 0 : record.requests);
                values.put("blocked_wifi_bytes", wifi ? record.bytes : 0);
                values.put("blocked_mobile_bytes", wifi ? 0 : record.bytes);
                try {
                    // The first flush inserts the row and keeps its id; later flushes update that
                    // row with the running totals and a new end_time.
                    if (record.rowId > 0) {
                        getContentResolver().update(RECORD_URI, values, "_id=?",
                                new String[]{String.valueOf(record.rowId)});
                    } else {
                        Uri row = getContentResolver().insert(RECORD_URI, values);
                        // Expects the returned URI to end in the numeric row id; a null insert
                        // leaves 0, so the next flush inserts again.
                        record.rowId = row == null ? 0 : Long.parseLong(row.getLastPathSegment());
                    }
                } catch (RuntimeException e) {
                    Logger.d(TAG, "record not written: " + e);
                }
            }
        }
    }

    private boolean isOnWifi() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Anything but an active Wi-Fi network, no network included, counts as mobile.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Closes the tunnel and ends its reader, which writes the session's last counts.
     */
    private void closeTunnel() {
        // Cleared first so the reader's loop stops once its current read returns.
        running = false;
        if (tunnel != null) {
            try {
                tunnel.close();
            } catch (IOException e) {
                Logger.d(TAG, "close: " + e);
            }
            tunnel = null;
        }
        if (readerThread != null) {
            // The interrupt ends a sleep in drain; join then waits at most 2 s for the reader's
            // final flush.
            readerThread.interrupt();
            try {
                readerThread.join(2000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
            readerThread = null;
        }
        // Cleared after the join, so the reader's final flush, when it ends within the wait, still
        // sees the old session's counts.
        blockedApps.clear();
        synchronized (records) {
            records.clear();
        }
    }

    /**
     * The user gave the VPN to another app or withdrew the consent: the firewall is off.
     */
    @Override
    public void onRevoke() {
        // Clears the flag the detail screen paints from and posts a GuideEvent, also when rebuild
        // calls this after a failed establish.
        PreferenceManager.getInstance(this).putBoolean("key_firewall_on", false);
        TheApplication.postEvent(new GuideEvent());
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            Logger.d(TAG, "receiver: " + e);
        }
        // Ends the reader and writes the session's last counts before the service goes away.
        closeTunnel();
        super.onDestroy();
    }
}
