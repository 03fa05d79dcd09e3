package unnamed;

/**
 * A device that spy detection recorded on a network: when it was found and whether the user has
 * seen the record.
 */
public class DeviceInfo {
    /** What kind of machine a device is: a NetBIOS answer marks a computer. */
    public enum Type {
        UNKOWN, COMPUTER
    }

    public long findTime;
    public String alias;
    public String ip;
    public String name;
    public String mac;
    public boolean seen;
    public Type type = Type.UNKOWN;

    public long getFindTime() { return findTime; }
    public String getAlias() { return alias; }
    public String getIp() { return ip; }
    public String getName() { return name; }
    public String getMac() { return mac; }
    public boolean isSeen() { return seen; }
    public Type getType() { return type; }
}
