package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Per-app, per-day traffic in table network_traffic_detail: one row per package and day, keyed by
 * DateUtils.toDateValue. NetworkFLowMonitorService writes it; FlowDataModel reads one day or the
 * sum of a plan period. Every AppTraffic handed out has its alias fields filled (see fill).
 */
public class TrafficRecordStore {
    private static final String TABLE = "network_traffic_detail";
    private static final String TAG = "TrafficRecordStore";

    private final NetworkSpeedDatabase database;

    public TrafficRecordStore(Context context) {
        database = new NetworkSpeedDatabase(context);
    }

    /**
     * The apps' rows for the given day, as a new mutable list (empty when there are none).
     */
    public List<AppTraffic> getAppTrafficList(Date date) {
        String[] args = {String.valueOf(DateUtils.toDateValue(date))};
        return readList(database.query(TABLE, AppTrafficTable.columns, "date=?", args, null));
    }

    /**
     * One summed row per app for the plan period that starts on day startDay of the month and
     * contains date, from the period's first day up to and including date.
     */
    public List<AppTraffic> getAppTrafficList(int startDay, Date date) {
        long periodStart = DateUtils.getRangeMillis(startDay, date)[0];
        String[] args = {String.valueOf(DateUtils.toDateValue(new Date(periodStart))),
                String.valueOf(DateUtils.toDateValue(date))};
        String[] columns = new String[AppTrafficTable.columns.length];
        for (int i = 0; i < columns.length; i++) {
            String column = AppTrafficTable.columns[i];
            boolean summed = column.endsWith("_bytes") && !column.startsWith("app_last_");
            columns[i] = (summed ? "SUM(" : "MAX(") + column + ") AS " + column;
        }
        return readList(database.query(TABLE, columns, "date>=? AND date<=?", args,
                "app_package_name", null, null));
    }

    /**
     * The app's most recent row (today's if it exists), or null. Its last_* counters are the
     * system counters the previous sample saw.
     */
    public AppTraffic getLatestAppTraffic(String packageName) {
        List<AppTraffic> list = readList(database.query(TABLE, AppTrafficTable.columns,
                "app_package_name=?", new String[]{packageName}, null, null, "date DESC"));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Stores each app's row for its day: updates the existing (package, date) row, or inserts one.
     * All rows are written in one transaction.
     */
    public void saveAppTraffic(List<AppTraffic> apps) {
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            db.beginTransaction();
            try {
                for (AppTraffic app : apps) {
                    ContentValues values = AppTrafficTable.toContentValues(app);
                    int rows = db.update(TABLE, values, "app_package_name=? AND date=?",
                            new String[]{app.packageName, String.valueOf(app.date)});
                    if (rows == 0) {
                        db.insert(TABLE, null, values);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Logger.e(TAG, "save failed: " + e);
        }
    }

    private static List<AppTraffic> readList(Cursor cursor) {
        List<AppTraffic> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(fill(AppTrafficTable.fromCursor(cursor)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Fills the names the screens read from the stored counters: down/up, Rx/Tx and mobile are the
     * mobile counters, wifi and extra the Wi-Fi ones, recorded the screen-locked part.
     */
    static AppTraffic fill(AppTraffic t) {
        t.label = t.appName != null ? t.appName : t.packageName;
        t.downTraffic = t.mobileRxBytes = t.mobileReceiveBytes;
        t.upTraffic = t.mobileTxBytes = t.mobileSubmitBytes;
        t.wifiDownTraffic = t.extraDown = t.wifiReceiveBytes;
        t.wifiUpTraffic = t.extraUp = t.wifiSubmitBytes;
        t.mobileBytes = t.mobileReceiveBytes + t.mobileSubmitBytes;
        t.wifiBytes = t.wifiReceiveBytes + t.wifiSubmitBytes;
        t.totalBytes = t.mobileBytes + t.wifiBytes;
        t.mobileRecordedBytes = t.lockMobileReceiveBytes + t.lockMobileSubmitBytes;
        t.wifiRecordedBytes = t.lockWifiReceiveBytes + t.lockWifiSubmitBytes;
        return t;
    }
}
