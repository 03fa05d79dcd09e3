package unnamed;

import com.jb.networkspeed.TheApplication;

/**
 * What the device scan works on: the scan engine with the app's listener (WifiSpyScanner) and the
 * stored devices.
 */
public class RubNetModel {
    private final WifiSpyScanner spyScanner = new WifiSpyScanner();

    public HostFilter createHostFilter() {
        return new HostFilter(spyScanner);
    }

    public DeviceDb getDeviceDb() {
        return DeviceDb.getInstance(TheApplication.getAppContext());
    }

    /** The current network's SSID without quotes. */
    public String getSsid() {
        return spyScanner.stripQuotes(spyScanner.getLocalMachineName());
    }

    public boolean isWifiEnabled() {
        return spyScanner.isWifiEnabled();
    }
}
