package unnamed;

/**
 * A device found on the Wi-Fi network by the device scan: its addresses, the names found for it
 * (vendor, NetBIOS, host name, the user's note) and the user's mark.
 */
public class MachineInfo {
    /** Told when the user changes a machine's mark. */
    public interface Listener {
        void onMachineChanged(MachineInfo machine);
    }

    private String mac;
    private String ip;
    private String name;
    private String defaultName;
    private String alias;
    private String netbiosName;
    private String hostname;
    private String ssid;
    private String brand;
    private String model;
    private DeviceInfo.Type machineType = DeviceInfo.Type.UNKOWN;
    private int mark;
    private long firstTime;
    private long lastTime;

    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /** The first name given (the vendor); isNameSet tells whether it was given. */
    public void setDefaultName(String name) { this.defaultName = name; }
    public boolean isNameSet() { return defaultName != null; }

    /** The user's note for this device, kept per MAC. */
    public void setDeviceName(String name) { this.alias = name; }
    public String getAlias() { return alias; }
    public String getNetbiosName() { return netbiosName; }
    public void setNetbiosName(String netbiosName) { this.netbiosName = netbiosName; }
    public String getHostname() { return hostname; }
    public void setHostname(String hostname) { this.hostname = hostname; }
    /** The network's SSID without quotes. */
    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public String getBrand() { return brand; }
    public void setBrand(String brand) { this.brand = brand; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public DeviceInfo.Type getMachineType() { return machineType; }
    public void setMachineType(DeviceInfo.Type type) { this.machineType = type; }
    /** 0 none, 1 familiar, 2 stranger. */
    public int getMark() { return mark; }
    public void setMark(int mark) { this.mark = mark; }
    public long getFirstTime() { return firstTime; }
    public void setFirstTime(long firstTime) { this.firstTime = firstTime; }
    public long getLastTime() { return lastTime; }
    public void setLastTime(long lastTime) { this.lastTime = lastTime; }
}
