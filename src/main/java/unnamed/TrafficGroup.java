/*
 * Plain holder pairing a long total with two AppTraffic lists, both created empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TrafficGroup {
    public long total;
    public List<AppTraffic> apps = new ArrayList<>();
    public List<AppTraffic> otherApps = new ArrayList<>();
}
