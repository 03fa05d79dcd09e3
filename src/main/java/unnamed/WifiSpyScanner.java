/*
 * Acts as the host filter listener for a network scan. It fills network and machine details from a
 * network reader, a vendor prefix database and a device database, and turns each finished scan
 * into a broadcast. scanAndNotify lazily obtains the history and spy detector singletons and
 * splits out the machines the history treats as unknown. It records them when the preference
 * allows, broadcasts the totals and stores the scan time keyed by SSID.
 */
package unnamed;

import android.content.Intent;
import android.database.sqlite.SQLiteCantOpenDatabaseException;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class WifiSpyScanner implements HostFilter.Listener {

    @Override
    public boolean filterHost(NetworkInfo networkInfo, MachineInfo machineInfo) {
        NetworkInfoReader networkInfoReader = new NetworkInfoReader();
        boolean ret = networkInfoReader.fillNetworkInfo(networkInfo, machineInfo);
        // Removes every double quote from the name after the reader fills it; a null name stays
        // null.
        networkInfo.name = stripQuotes(networkInfo.name);

        return ret;
    }

    @Override
    public int lookupMachineId(String mac) {
        // Created lazily here and in scanAndNotify, whichever runs first.
        if (machineDb == null) {
            machineDb = WifiHistory.getInstance();
        }
        return machineDb.lookupId(mac);
    }

    public String getUnvalidMachineName() {
        return TheApplication.getAppContext().getResources().getString(R.string.rub_network_unvalid_machine_name);
    }

    public String stripQuotes(String in) {
        return in != null ? in.replace("\"", "") : null;
    }

    /**
     * Resolve mac address to human readable machine name
     * @param out The machineinfo with mac to be resolved
     */
    @Override
    public void resolveMachineName(MachineInfo out) {
        // If the vendor database cannot be opened, the exception is swallowed and the machine
        // keeps its existing names.
        try {
            OuiDb ouiDb = OuiDb.getInstance();
            if (ouiDb != null) {
                // The key is the first three MAC octets joined and upper-cased, so
                // aa:bb:cc:dd:ee:ff gives AABBCC; a MAC with fewer than three parts is left
                // unresolved.
                String[] tokens = out.getMac().split(":");
                if (tokens != null && tokens.length >= 3) {
                    String key = tokens[0] + tokens[1] + tokens[2];
                    key = key.toUpperCase();
                    String name = ouiDb.lookup(key);
                    if (name == null || name.equals("")) {
                        name = getUnvalidMachineName();
                    }
                    // The default name is written only once, while the current name is replaced on
                    // every lookup.
                    if (!out.isNameSet()) {
                        out.setDefaultName(name);
                    }
                    out.setName(name);
                }
            }
        } catch (SQLiteCantOpenDatabaseException e) {
        }
    }

    /**
     * Fill device name
     */
    @Override
    public void fillDeviceName(MachineInfo out) {
        String mac = out.getMac();
        // A null or empty MAC leaves the device name untouched.
        if (mac != null && !mac.equals("")) {
            out.setDeviceName(DeviceDb.getInstance(TheApplication.getAppContext()).getName(mac));
        }
    }

    /**
     * Fill machine type
     */
    @Override
    public void fillMachineType(MachineInfo out) {
        String mac = out.getMac();
        if (mac != null && !mac.equals("")) {
            out.setMachineType(DeviceDb.getInstance(TheApplication.getAppContext()).getType(mac));
        }
    }

    /**
     * Detect unknown hosts for a scan result.
     */
    private WifiHistory machineDb;

    /**
     * Record detected unknown hosts.
     */
    private SpyDetector spyDetector;

    /**
     * Filter unknown machines of a scan, record them if enabled and broadcast the result.
     * @param machines the scanned machines
     */
    @Override
    public void scanAndNotify(ArrayList<MachineInfo> machines) {

        if (machineDb == null) {
            machineDb = WifiHistory.getInstance();
        }

        if (spyDetector == null) {
            spyDetector = SpyDetector.getInstance(TheApplication.getAppContext());
        }

        int unknown = 0;

        // An empty scan returns before broadcasting or saving a time, though the singletons are
        // already fetched.
        if (machines.size() == 0) {
            return;
        }

        // The SSID of the first machine stands for the whole scan.
        String ssid = machines.get(0).getSsid();
        int total = machines.size();

        // filter receives a shallow copy, so the caller's list object is not the one passed in.
        List<MachineInfo> unknownMachines = machineDb.filter((List<MachineInfo>) machines.clone(), ssid);

        /**
         * Record detected unknown machines
         */
        if (unknownMachines != null) {
            boolean recordEnabled = PreferenceManager.getInstance(TheApplication.getAppContext()).getBoolean("key_wifi_spy_detect_enable", false);
            if (recordEnabled) {
                // unknown stays 0 unless recording is enabled and not every machine is unknown.
                // With 5 machines and 2 unknown, the broadcast carries 5 and 2; with 5 of 5
                // unknown, nothing is recorded and 0 is reported.
                if (unknownMachines.size() != total) {
                    unknown = unknownMachines.size();
                    spyDetector.recordDetected(unknownMachines, ssid);
                }
            }
        }

        /**
         * Broadcast scan result.
         */
        sendScanBroadcast(total, unknown);
        /**
         * Save the time of this scan.
         */
        saveScanTime(ssid);
    }

    /**
     * Save the time of the last scan for the given ssid.
     * @param ssid
     */
    public void saveScanTime(String ssid) {
        PreferenceManager preferenceManager = PreferenceManager.getInstance(TheApplication.getAppContext());
        // The SSID itself is the preference key, so each network keeps its own last scan time in
        // milliseconds.
        preferenceManager.putLong(ssid, System.currentTimeMillis());
    }

    @Override
    public boolean isWifiEnabled() {
       return NetworkUtil.isWifiEnabled(TheApplication.getAppContext());
    }

    private void sendScanBroadcast(int total, int unknown) {
        Intent intent = new Intent("com.jb.networkspeed.rubnetwork.SCANFINISH");
        intent.putExtra("total", total);
        intent.putExtra("new", unknown);
        TheApplication.getAppContext().sendBroadcast(intent);
    }

    @Override
    public String getLocalMachineName() {
        NetworkInfoReader networkInfoReader = new NetworkInfoReader();
        return networkInfoReader.getSsid();
    }
}
