package unnamed;

import com.jb.networkspeed.TheApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Which devices were seen before on a network, from the stored scans.
 */
public class WifiHistory {
    private static WifiHistory instance;

    public static synchronized WifiHistory getInstance() {
        if (instance == null) {
            instance = new WifiHistory();
        }
        return instance;
    }

    private DeviceDb db() {
        return DeviceDb.getInstance(TheApplication.getAppContext());
    }

    public int lookupId(String mac) {
        return mac == null ? -1 : db().lookupId(mac);
    }

    /** The machines of the list that were never seen on the network ssid. */
    public List<MachineInfo> filter(List<MachineInfo> machines, String ssid) {
        List<MachineInfo> unknown = new ArrayList<>();
        for (MachineInfo machine : machines) {
            if (machine.getMac() != null && !db().isKnown(machine.getMac(), ssid)) {
                unknown.add(machine);
            }
        }
        return unknown;
    }

    /** The number of devices the last scan of the network ssid found. */
    public int getDeviceCount(String ssid) {
        return ssid == null ? 0 : db().getMachines(ssid, true).size();
    }
}
