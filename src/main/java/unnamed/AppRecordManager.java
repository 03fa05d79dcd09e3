/*
 * Reads the block records from the provider for one day and reduces them to one AppRecord per
 * package. The rows come in ascending end_time order, so each package keeps its latest end_time.
 * The returned list follows the order in which each package first appeared that day. If the query
 * throws, the error is logged, and the records read up to that point are still returned.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The apps the firewall blocked on a given day, read from vpn_block_record through its provider.
 */
public class AppRecordManager {
    private static final Uri RECORD_URI = Uri.parse(
            "content://com.jb.networkspeed.database.contentprovider.VPNBlockRecordContentProvider/vpn_block_record");

    private final Context context;

    public AppRecordManager(Context context) {
        this.context = context;
    }

    /**
     * One record per app whose blocked session ended on the day of time, up to time.
     */
    public List<AppRecord> getRecords(long time) {
        // One millisecond past getEndMillis of the day, minus 86,400,000 ms (24 hours), gives the
        // start of that day, so rows from earlier days are left out.
        long dayStart = DateUtils.getEndMillis(new Date(time)) + 1 - 24 * 60 * 60 * 1000L;
        Map<String, AppRecord> byPackage = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(RECORD_URI, new String[]{"package_name", "end_time"},
                    "end_time >= ? AND end_time <= ?", new String[]{String.valueOf(dayStart), String.valueOf(time)},
                    "end_time ASC");
            while (cursor != null && cursor.moveToNext()) {
                AppRecord record = new AppRecord();
                record.packageName = cursor.getString(0);
                record.lastBlockTime = cursor.getLong(1);
                // Putting a key the LinkedHashMap already holds replaces its record but keeps the
                // key's first position. A package blocked at 09:00 and again at 15:00 therefore
                // yields a single record with the 15:00 time.
                byPackage.put(record.packageName, record);
            }
        } catch (Exception e) {
            Logger.e("AppRecordManager", "getRecords: " + e);
        } finally {
            // Runs on both the normal path and the exception path, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<>(byPackage.values());
    }
}
