/*
 * A per-process singleton that stamps every device of one detection with the same time and saves
 * each as a spy record under the network's name.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Records the devices that joined a network after its first scan, for the spy detection history.
 */
public class SpyDetector {
    private static SpyDetector instance;
    private final Context context;

    private SpyDetector(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SpyDetector getInstance(Context context) {
        // Rebuilt when the application context differs from the one held, so a stale context is
        // not kept.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SpyDetector(context);
        }
        return instance;
    }

    public void recordDetected(List<MachineInfo> machines, String ssid) {
        long now = System.currentTimeMillis();
        for (MachineInfo machine : machines) {
            DeviceDb.getInstance(context).addSpyRecord(machine, ssid, now);
        }
    }
}
