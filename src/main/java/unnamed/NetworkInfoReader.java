/*
 * Reads Wi-Fi data from the WifiManager held by the app's hub. getSsid returns only the network
 * name. fillNetworkInfo writes the network's fields into one object and the local device's MAC,
 * brand, model and IP into another, then derives the scan range with computeNetworkRange.
 */
package unnamed;

import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.jb.networkspeed.manager.AppManager;

/**
 * Reads the connected Wi-Fi network's name, addresses and scan range for the device scan.
 */
public class NetworkInfoReader {

    public String getSsid() {
        WifiManager wifiManager = AppManager.getHub().getWifiModule().getWifiManager();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        return ssid;
    }

    public boolean fillNetworkInfo(NetworkInfo detail, MachineInfo machine) {
        WifiManager wifiManager = AppManager.getHub().getWifiModule().getWifiManager();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

        detail.bssid = wifiInfo.getBSSID();
        detail.name = wifiInfo.getSSID();
        machine.setMac(wifiInfo.getMacAddress());
        machine.setBrand(Build.BRAND);
        machine.setModel(Build.MODEL);
        // Fields read from WifiInfo and Build are set even when this returns false; the result is
        // true only when DHCP data exists, because the IP, server address and range all come from
        // it.
        boolean scanable = false;
        if (dhcpInfo != null) {
            // A zero netmask is replaced by a fixed value before use, so the range is never built
            // from an empty mask.
            if (dhcpInfo.netmask == 0) dhcpInfo.netmask = 16777215;
            detail.serverAddress = IpUtils.intToIp(dhcpInfo.serverAddress);
            machine.setIp(IpUtils.intToIp(dhcpInfo.ipAddress));

            String[] range = computeNetworkRange(dhcpInfo.ipAddress, dhcpInfo.netmask);
            detail.rangeStart = range[0];
            detail.rangeEnd = range[1];
            scanable = true;
        }

        return scanable;
    }

    /**
     * 通过本机ip地址和子网掩码，计算网段的起始与结束地址
     *
     * @param address  ip地址
     * @param netmask  子网掩码
     * @return 网段起始地址与结束地址
     */
    protected String[] computeNetworkRange(long address, long netmask) {
        String[] range = new String[2];

        String splitAddress[] = IpUtils.longToIp(address).split("[.]");
        String splitNetmask[] = IpUtils.longToIp(netmask).split("[.]");

        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        for (int i = 3; i >= 0; i--) {
            long d = (Long.parseLong(splitAddress[i]) & Long.parseLong(splitNetmask[i]));
            sb1.append(d + ".");
            sb2.append(d + (255 - Long.parseLong(splitNetmask[i])) + ".");
        }

        // Drops the trailing dot appended after the last octet.
        range[0] = sb1.substring(0, sb1.length() - 1);
        range[1] = sb2.substring(0, sb2.length() - 1);
        return range;
    }

}
