package unnamed;

/**
 * One installed app in the firewall list: its name, package, uid, the data it used in the
 * background (screen locked) and whether it is on the black list.
 */
public class FirewallAppInfo {
    public String appName;
    public String packageName;
    public int uid;
    /**
     * Bytes used while the screen was locked, mobile and Wi-Fi together.
     */
    public long backgroundData;
    /**
     * True when the app is blocked.
     */
    public boolean checked;
}
