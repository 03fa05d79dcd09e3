package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The device scan of the Wi-Fi network: takes the subnet from the Wi-Fi's DHCP info, probes each
 * address in parallel, takes the MACs from the ARP table, asks each device for its NetBIOS name and
 * lets the listener name, type and record the devices found.
 */
public class HostFilter {
    /** What the scan needs from the app: the network, names, types and the result's recording. */
    public interface Listener {
        boolean filterHost(NetworkInfo networkInfo, MachineInfo machineInfo);

        int lookupMachineId(String mac);

        void resolveMachineName(MachineInfo out);

        void fillDeviceName(MachineInfo out);

        void fillMachineType(MachineInfo out);

        void scanAndNotify(ArrayList<MachineInfo> machines);

        boolean isWifiEnabled();

        String getLocalMachineName();
    }

    /** Told, on the scan's thread, of each device, the progress and the end. */
    public interface ScanCallback {
        void onHostFound(MachineInfo machine);

        void onProgress(int done, int total);

        void onFinished(ArrayList<MachineInfo> machines);
    }

    private static final int MAX_HOSTS = 1024;
    private static final int PROBE_TIMEOUT = 400;
    private static final String ZERO_MAC = "00:00:00:00:00:00";

    private final Listener listener;
    private final NetworkInfo network = new NetworkInfo();
    private final MachineInfo localMachine = new MachineInfo();
    private volatile boolean cancelled;
    private String arpFile = "/proc/net/arp";

    public HostFilter(Listener listener) {
        this.listener = listener;
    }

    public NetworkInfo getNetwork() {
        return network;
    }

    /** This device, as the header of the list. */
    public MachineInfo getLocalMachine() {
        return localMachine;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Reads the network; false when Wi-Fi is off or has no DHCP info to scan.
     */
    public boolean prepare() {
        if (!listener.isWifiEnabled() || !listener.filterHost(network, localMachine)) {
            return false;
        }
        localMachine.setSsid(network.name);
        localMachine.setName(localMachine.getBrand() + " " + localMachine.getModel());
        return true;
    }

    /**
     * Scans the subnet on the calling thread (prepare() first) and hands the devices found, this
     * device left out, to the listener's scanAndNotify and the callback.
     */
    public void scan(final ScanCallback callback) {
        cancelled = false;
        final List<String> addresses = addressesOf(network.rangeStart, network.rangeEnd);
        addresses.remove(localMachine.getIp());
        final List<String> reachable = new ArrayList<>();
        final AtomicInteger done = new AtomicInteger();
        ExecutorService pool = Executors.newFixedThreadPool(32);
        List<Future<?>> probes = new ArrayList<>();
        for (final String address : addresses) {
            probes.add(pool.submit(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        return;
                    }
                    try {
                        if (InetAddress.getByName(address).isReachable(PROBE_TIMEOUT)) {
                            synchronized (reachable) {
                                reachable.add(address);
                            }
                        }
                    } catch (IOException e) {
                        Logger.d("HostFilter", "probe " + address + ": " + e);
                    }
                    callback.onProgress(done.incrementAndGet(), addresses.size());
                }
            }));
        }
        pool.shutdown();
        try {
            pool.awaitTermination(addresses.size() * PROBE_TIMEOUT / 8 + 10000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Map<String, String> arp = readArpTable();
        for (String address : arp.keySet()) {
            if (addresses.contains(address) && !reachable.contains(address)) {
                reachable.add(address);
            }
        }
        ArrayList<MachineInfo> machines = new ArrayList<>();
        for (String address : sortByAddress(reachable)) {
            if (cancelled) {
                return;
            }
            MachineInfo machine = new MachineInfo();
            machine.setIp(address);
            machine.setMac(arp.get(address));
            machine.setSsid(network.name);
            if (machine.getMac() != null) {
                listener.resolveMachineName(machine);
                listener.fillDeviceName(machine);
                listener.fillMachineType(machine);
            }
            String netbiosName = queryNetbiosName(address);
            if (netbiosName != null) {
                machine.setNetbiosName(netbiosName);
                machine.setMachineType(DeviceInfo.Type.COMPUTER);
            }
            machines.add(machine);
            callback.onHostFound(machine);
        }
        listener.scanAndNotify(machines);
        callback.onFinished(machines);
    }

    /** The addresses strictly between the subnet's first and last address, at most MAX_HOSTS. */
    static List<String> addressesOf(String rangeStart, String rangeEnd) {
        List<String> addresses = new ArrayList<>();
        long start = toLong(rangeStart);
        long end = toLong(rangeEnd);
        for (long address = start + 1; address < end && addresses.size() < MAX_HOSTS; address++) {
            addresses.add(IpUtils.longToIp(address));
        }
        return addresses;
    }

    private static long toLong(String ip) {
        long value = 0;
        for (String part : ip.split("\\.")) {
            value = (value << 8) | Long.parseLong(part);
        }
        return value;
    }

    private static List<String> sortByAddress(List<String> addresses) {
        List<String> sorted = new ArrayList<>(addresses);
        java.util.Collections.sort(sorted, new java.util.Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(toLong(a), toLong(b));
            }
        });
        return sorted;
    }

    /** IP to MAC of the complete entries of the ARP table (flags not 0x0, MAC not zero). */
    Map<String, String> readArpTable() {
        Map<String, String> table = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(arpFile))) {
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] columns = line.trim().split("\\s+");
                if (columns.length >= 4 && !"0x0".equals(columns[2]) && !ZERO_MAC.equals(columns[3])) {
                    table.put(columns[0], columns[3].toLowerCase());
                }
            }
        } catch (IOException e) {
            Logger.d("HostFilter", "arp table: " + e);
        }
        return table;
    }

    void setArpFile(String arpFile) {
        this.arpFile = arpFile;
    }

    /** The device's NetBIOS name from a node status query on UDP 137, or null without an answer. */
    static String queryNetbiosName(String address) {
        byte[] request = new byte[50];
        request[0] = 0x4e;
        request[1] = 0x42;
        request[5] = 1;
        request[12] = 0x20;
        byte[] name = new byte[16];
        name[0] = '*';
        for (int i = 0; i < 16; i++) {
            request[13 + 2 * i] = (byte) ('A' + ((name[i] >> 4) & 0x0f));
            request[14 + 2 * i] = (byte) ('A' + (name[i] & 0x0f));
        }
        request[47] = 0x21;
        request[49] = 0x01;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(PROBE_TIMEOUT);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(address), 137));
            byte[] buffer = new byte[1024];
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            return parseNodeStatus(buffer, response.getLength());
        } catch (IOException e) {
            return null;
        }
    }

    /** The first unique workstation name (suffix 0x00) of a node status answer. */
    static String parseNodeStatus(byte[] data, int length) {
        int offset = 12 + 34 + 10;
        if (length <= offset) {
            return null;
        }
        int count = data[offset] & 0xff;
        offset++;
        for (int i = 0; i < count && offset + 18 <= length; i++, offset += 18) {
            boolean group = (data[offset + 16] & 0x80) != 0;
            if (data[offset + 15] == 0 && !group) {
                return new String(data, offset, 15).trim();
            }
        }
        return null;
    }
}
