/*
 * Contract for a scan model exposing its items, signal level and flags.
 */
package unnamed;

import java.util.List;

public interface ScanContract {

    interface ScanModel {
        void startScan();

        int getSignalLevel();

        List<OptimizeItem> getWifiList();

        boolean isFirstScan();

        boolean isEnabled();
    }
}
