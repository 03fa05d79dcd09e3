package unnamed;

import com.jb.networkspeed.function.fullscreenlocker.locker.LockerDataSource;

import java.util.Map;

/**
 * Today's mobile data use for the locker page: query() sums the apps' mobile bytes of today from
 * the traffic provider, getRecord() gives that sum as text ("12.3 MB"), or null when nothing was used.
 */
public class AskedDao {
    private long todayBytes;

    public void query() {
        todayBytes = 0;
        for (Map.Entry<String, Long> entry : LockerDataSource.queryTodayTraffic().entrySet()) {
            todayBytes += entry.getValue();
        }
    }

    public String getRecord() {
        if (todayBytes <= 0) {
            return null;
        }
        return SpeedFormatter.format(todayBytes);
    }
}
