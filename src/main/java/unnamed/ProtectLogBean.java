/*
 * Adds protection counters and a strongly held icon, which AppInfoDialog shows in preference to
 * the weak iconRef; toString prints only the counters.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class ProtectLogBean extends AppNetworkBean {

    public long bytesSaved;
    public long usageData;
    public int blockNum;

    public Drawable appIcon;

    @Override
    public String toString() {
        return "ProtectLogBean{" +
                "mBytsbs=" + bytesSaved +
                ", mUsageData=" + usageData +
                ", mBlockNum=" + blockNum +
                '}';
    }
}
