/*
 * Collects speed items from the shared OptimizeScanner once a scan finishes, formats each item's
 * speed text, and derives a signal level from the items' byte totals. startScan must run first: it
 * fetches the scanner that every other method uses, and registers the listener whose finish
 * callback drives onMonitorChanged and then refreshAndNotify.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class WifiScanModel implements ScanContract.ScanModel {

    private List<OptimizeItem> wifiList = new ArrayList<>();


    private OptimizeScanner speedMonitor;
    private long baseBytes;
    private long totalBytes;
    private int signalLevel;
    private boolean firstScan = true;
    private boolean enabled = true;

    @Override
    public void startScan() {
        speedMonitor = OptimizeScanner.getInstance();
        speedMonitor.setListener(new OptimizeScanner.Listener() {
            @Override
            public void onError(String reason) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCancel() {
                onMonitorChanged(false);
            }

            @Override
            public void onFinish() {
                onMonitorChanged(true);
            }
        });
    }

    /**
     * A cancel only clears the enabled flag. A finish replaces the list with the scanner's items,
     * pauses the scanner while reading it, then restarts it through refreshAndNotify.
     */
    public void onMonitorChanged(boolean enabled) {
        if (!enabled) {
            this.enabled = false;
            return;
        }
        wifiList.clear();
        wifiList.addAll(speedMonitor.getItems());
        assignSpeedLevels(wifiList);
        baseBytes = speedMonitor.getBaseBytes();
        // Overwritten by getWifiList, which recomputes the total from the items' bytes during
        // refreshAndNotify.
        totalBytes = speedMonitor.getTotalBytes();
        speedMonitor.setEnabled(false);
        refreshAndNotify();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Fills {@link OptimizeItem#speedText} of every item from its bytes.
     * Does nothing if the list is null or empty.
     */
    private void assignSpeedLevels(List<OptimizeItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (OptimizeItem item : list) {
            item.speedText = SpeedFormatter.format(item.bytes);
        }
    }


    public void refreshAndNotify(){
        speedMonitor.reset();
        speedMonitor.setEnabled(true);
        List<String> sni = new ArrayList<>();
        for (OptimizeItem item : getWifiList()) {
            sni.add(item.name);
        }
        if (firstScan) {
            // firstScan is cleared here, so start runs only on the first refresh.
            firstScan = false;
            speedMonitor.start();
        }
        // Targets are the names of the current items, in list order.
        speedMonitor.setTargets(sni);
    }

    @Override
    public List<OptimizeItem> getWifiList() {
        // Recomputes the total from scratch and pushes the list back to the scanner on every call,
        // so reading the list also refreshes signalLevel.
        totalBytes = 0;
        for (OptimizeItem item : wifiList) {
            totalBytes += item.bytes;
        }
        speedMonitor.setItems(wifiList);
        //更新Signal Level
        signalLevel = calcSignalLevel(totalBytes, baseBytes);
        return wifiList;
    }

    private int calcSignalLevel(long totalBytes, long baseBytes) {
        if (totalBytes == 0) {
            return 2;
        }
        int level;
        if (baseBytes == 0 || totalBytes > baseBytes) {
            level = 3;
        } else {
            // Here totalBytes is at most baseBytes, so the percentage runs from 0 to 100 and its
            // eighth from 0 to 12 before clamping. For 400 of 1000 bytes, 100*400/1000 = 40 and
            // 40/8 = 5, giving level 5; results overall range from 2 to 10.
            long l = 100 * totalBytes / baseBytes/8;
            level = (int) (l > 10 ? 10 : ( l < 3 ? 3 : l));
        }
        return level;
    }

    @Override
    public boolean isFirstScan() {
        return firstScan;
    }

    @Override
    public int getSignalLevel() {
        return signalLevel;
    }
}
