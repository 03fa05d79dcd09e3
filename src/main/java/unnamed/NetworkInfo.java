package unnamed;

/**
 * The connected Wi-Fi network as the device scan sees it: its name and BSSID, the DHCP server
 * address and the first and last address of the subnet to scan. NetworkInfoReader fills it.
 */
public class NetworkInfo {
    public String bssid;
    /**
     * The SSID as WifiInfo reports it, quotes included.
     */
    public String name;
    public String serverAddress;
    public String rangeStart;
    public String rangeEnd;
}
