/*
 * Plain mutable holder for one app's time span, down and up traffic, and identity.
 */
package unnamed;

public class TrafficRecord {
    public long firstTime;
    public long lastTime;
    public long downTraffic;
    public long upTraffic;
    public boolean system;
    public String appName;
    public String packageName;
}
