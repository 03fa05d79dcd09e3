/*
 * Covers the database layer through three paths. The first writes a version 1 file with a bare
 * SQLiteOpenHelper, then reopens it through NetworkSpeedDatabase so its upgrade runs up to version
 * 7. The second registers TrafficContentProvider under its authority and drives it through the
 * ContentResolver. The third saves daily AppTraffic rows with TrafficRecordStore and reads back
 * summed totals.
 */
package unnamed;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.jb.networkspeed.database.contentprovider.TrafficContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Storage: the upgrade steps from an old database to version 7, the traffic provider by its
 * authority, and the store's per-period sums.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkSpeedDatabaseTest {
    private static final String AUTHORITY = "com.jb.networkspeed.database.contentprovider.TrafficContentProvider";

    @Test
    public void upgradesVersionOneToSeven() {
        Context context = RuntimeEnvironment.getApplication();
        // Removes any file left by another test, so the version 1 helper's onCreate runs on an
        // empty database.
        context.deleteDatabase("networkspeed.db");
        SQLiteOpenHelper v1 = new SQLiteOpenHelper(context, "networkspeed.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE rub_network_machine_table (_id INTEGER PRIMARY KEY, machine_ip TEXT)");
                db.execSQL("CREATE TABLE wifi_scan_result (_id INTEGER PRIMARY KEY, wifi_ssid TEXT)");
                db.execSQL("INSERT INTO wifi_scan_result (wifi_ssid) VALUES ('home')");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening creates the version 1 schema and its one row. Both are closed so
        // NetworkSpeedDatabase opens the file afresh and finds version 1.
        v1.getWritableDatabase().close();
        v1.close();

        SQLiteDatabase db = new NetworkSpeedDatabase(context).getReadableDatabase();
        assertEquals(7, db.getVersion());
        List<String> tables = names(db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null), 0);
        assertTrue(tables.containsAll(Arrays.asList("rub_nw_machine_mark_table", "spy_detect_machine_table",
                "vpn_black_list", "vpn_block_record", "protect_log_table", "app_permissions", "net_boost_table",
                "notification_manager_list")));
        assertTrue(names(db.rawQuery("PRAGMA table_info(rub_network_machine_table)", null), 1)
                .containsAll(Arrays.asList("machine_system_name", "machine_active", "machine_note_name", "machine_mark")));
        // The pre-existing row must have gained wifi_connected_info with the value 0.
        Cursor scan = db.rawQuery("SELECT wifi_connected_info FROM wifi_scan_result", null);
        assertTrue(scan.moveToFirst());
        assertEquals(0, scan.getInt(0));
        scan.close();
    }

    @Test
    public void providerInsertsQueriesAndUpdatesByAuthority() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the provider under AUTHORITY, so the resolver routes content URIs with that
        // authority to it.
        Robolectric.setupContentProvider(TrafficContentProvider.class, AUTHORITY);
        Uri uri = Uri.parse("content://" + AUTHORITY + "/network_traffic_detail");
        AppTraffic row = new AppTraffic();
        row.packageName = "com.example.video";
        row.appName = "Video";
        row.date = 20260310;
        row.mobileReceiveBytes = 700;
        Uri inserted = app.getContentResolver().insert(uri, AppTrafficTable.toContentValues(row));
        assertTrue(Long.parseLong(inserted.getLastPathSegment()) > 0);

        ContentValues values = new ContentValues();
        values.put("app_mobile_receive_bytes", 900);
        // The update matches rows by package name; exactly one row, the one just inserted, is
        // expected.
        assertEquals(1, app.getContentResolver().update(uri, values, "app_package_name=?", new String[]{"com.example.video"}));
        Cursor cursor = app.getContentResolver().query(uri, new String[]{"app_mobile_receive_bytes"}, "date=?",
                new String[]{"20260310"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(900, cursor.getLong(0));
        cursor.close();
        assertEquals(0, app.getContentResolver().delete(uri, null, null));
    }

    @Test
    public void storeSumsThePlanPeriod() {
        TrafficRecordStore store = new TrafficRecordStore(RuntimeEnvironment.getApplication());
        // Bytes per row are powers of ten, 1 to 100000, so each sum below shows which days were
        // counted.
        store.saveAppTraffic(Arrays.asList(row(2, 27, 1), row(2, 28, 10), row(3, 4, 100), row(3, 5, 1000),
                row(3, 10, 10000), row(3, 11, 100000)));

        // Starting on the 5th, the period holding 10 March runs from 5 March.
        List<AppTraffic> list = store.getAppTrafficList(5, day(3, 10));
        // Rows of the one package merge into a single entry. 11000 is the 5th (1000) plus the 10th
        // (10000), leaving out the 4th, before the period, and the 11th, after the given day.
        assertEquals(1, list.size());
        assertEquals(11000, list.get(0).mobileReceiveBytes);
        // downTraffic must equal the summed receive bytes. In the next check a start day of 31
        // gives 10 + 100 + 1000 + 10000 = 11110, from the 28th through the 10th, leaving out the
        // 27th.
        assertEquals(11000, list.get(0).downTraffic);
        // Starting on the 31st, February's period starts on its last day.
        assertEquals(11110, store.getAppTrafficList(31, day(3, 10)).get(0).mobileBytes);
        // The overload taking only a day returns that single day's row, here the 5th with 1000
        // bytes.
        assertEquals(1000, store.getAppTrafficList(day(3, 5)).get(0).mobileReceiveBytes);
    }

    private static AppTraffic row(int month, int dayOfMonth, long bytes) {
        AppTraffic row = new AppTraffic();
        row.packageName = "com.example.video";
        row.appName = "Video";
        row.date = DateUtils.toDateValue(day(month, dayOfMonth));
        row.mobileReceiveBytes = bytes;
        return row;
    }

    /**
     * calendar.clear() zeroes seconds and milliseconds, the month is shifted to Calendar's
     * zero-based months, and noon keeps the time away from either end of the day.
     */
    private static Date day(int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, month - 1, dayOfMonth, 12, 0);
        return calendar.getTime();
    }

    /**
     * Reads the given column from every row and closes the cursor, so callers hand over the cursor
     * and never close it themselves.
     */
    private static List<String> names(Cursor cursor, int column) {
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(column));
        }
        cursor.close();
        return names;
    }
}
