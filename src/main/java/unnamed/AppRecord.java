package unnamed;

/**
 * One app the firewall blocked: its package and the end of its latest blocked session.
 */
public class AppRecord {
    public String packageName;
    public long lastBlockTime;
}
