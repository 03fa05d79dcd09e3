package unnamed;

/**
 * One running app the boost scan found: its package, the label shown in its row, the traffic
 * text shown beside it and whether the user keeps it checked for the boost.
 */
public class OptimizeAppInfo {
    public String packageName;
    public CharSequence describe;
    public String value;
    public boolean selected = true;
}
