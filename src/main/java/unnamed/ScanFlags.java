/*
 * Plain mutable record of an enabled flag and two int settings, all set together by the
 * constructor.
 */
package unnamed;

public class ScanFlags {
    public boolean enabled;
    public int mode;
    public int level;

    public ScanFlags(boolean enabled, int mode, int level) {
        this.enabled = enabled;
        this.mode = mode;
        this.level = level;
    }
}
