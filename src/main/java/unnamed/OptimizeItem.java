package unnamed;

/**
 * One installed app as the boost pages and the traffic monitor see it: its package, label and
 * kind, whether the user put it on the boost whitelist, and the bytes it moved in the last
 * sample with their display text.
 */
public class OptimizeItem {
    public String packageName;
    public String name;
    public int uid;
    public boolean isSystemApp;
    public boolean isIgnored;
    public long bytes;
    public String speedText;
}
