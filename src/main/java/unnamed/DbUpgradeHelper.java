/*
 * Brings an SQLite schema from one version to a later one by running, in order, the step for each
 * version crossed. The version 1 step adds columns to the machine and scan tables and creates five
 * new tables. The steps at 4, 5 and 6 each create one table, and versions 2 and 3 have no step.
 * Each step runs raw execSQL statements, so an SQL error escapes to the caller.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DbUpgradeHelper extends BaseDatabaseHelper.ContextHolder {

    public DbUpgradeHelper(Context context) {
        super(context);
    }

    /**
     * Runs the step for each i from startVersion up to endVersion - 1, so step n takes the schema
     * from n to n+1. Example: 3 to 6 runs i = 3 (nothing), 4 and 5, creating app_permissions and
     * net_boost_table but not notification_manager_list. Equal or reversed versions run nothing,
     * and false is returned in every case.
     */
    public boolean upgradeRange(SQLiteDatabase db, int startVersion, int endVersion) {
        // Apply each schema step between the two versions in order
        for (int i = startVersion; i < endVersion; i++) {
            // Versions without a case, such as 2 and 3, change nothing.
            switch (i) {
                case 1:
                    upgradeFrom1(db);
                    break;
                case 4:
                    upgradeFrom4(db);
                    break;
                case 5:
                    upgradeFrom5(db);
                    break;
                case 6:
                    upgradeFrom6(db);
                    break;
            }
        }

        return false;
    }

    /**
     * The ALTER statements require rub_network_machine_table and wifi_scan_result to exist. Unlike
     * the CREATE TABLE IF NOT EXISTS statements, they fail if their column is already there, so
     * this step must not run twice on one database.
     */
    public void upgradeFrom1(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE rub_network_machine_table ADD machine_system_name TEXT ");
        // Existing rows receive machine_active 1 and machine_mark 0 from the defaults; the added
        // TEXT columns start out null.
        db.execSQL("ALTER TABLE rub_network_machine_table ADD machine_active INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE rub_network_machine_table ADD machine_note_name TEXT ");
        db.execSQL("ALTER TABLE rub_network_machine_table ADD machine_mark INTEGER DEFAULT 0");

        db.execSQL("CREATE TABLE IF NOT EXISTS rub_nw_machine_mark_table ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + "machine_mac TEXT, "
                + "machine_mark INTEGER default 0, "
                + "machine_note_name TEXT) ");

        db.execSQL("CREATE TABLE IF NOT EXISTS spy_detect_machine_table ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + "machine_name TEXT, "
                + "machine_record_day INTEGER, "
                + "machine_type TEXT , "
                + "machine_brand TEXT , "
                + "machine_record_ssid TEXT ,"
                + "machine_mac TEXT ,"
                + "machine_record_time INTEGER ,"
                + "machine_connect_rate INTEGER ,"
                + "machine_ip TEXT , "
                + "machine_is_read INTEGER default 0) ");

        db.execSQL("CREATE TABLE IF NOT EXISTS vpn_black_list ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + "package_name TEXT, "
                + "package_uid INTEGER, "
                + "forbidden_mobile INTEGER, "
                + "forbidden_wifi INTEGER) ");

        db.execSQL("CREATE TABLE IF NOT EXISTS vpn_block_record ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + "package_name TEXT, "
                + "package_uid INTEGER, "
                + "start_time INTEGER, "
                + "end_time INTEGER, "
                + "request_wifi_times INTEGER, "
                + "request_mobile_times INTEGER, "
                + "blocked_wifi_bytes INTEGER, "
                + "blocked_mobile_bytes INTEGER) ");

        // Existing scan rows receive wifi_connected_info 0. WifiScanStore writes this column from
        // a record's priority.
        db.execSQL("ALTER TABLE wifi_scan_result ADD wifi_connected_info INTEGER DEFAULT 0 ");

        db.execSQL("CREATE TABLE IF NOT EXISTS protect_log_table ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + "app_pgk TEXT, "
                + "app_blocked_times INTEGER default 0, "
                + "app_name TEXT , "
                + "app_bytesbs INTEGER default 0, "
                + "app_usage INTEGER default 0 ) ");
    }

    public void upgradeFrom4(SQLiteDatabase db) {
        // Runs the statement held in AppPermissionTable. Because of IF NOT EXISTS, later edits to
        // that statement never reach databases that already have the table.
        db.execSQL(AppPermissionTable.createTableSql);
    }

    public void upgradeFrom5(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS net_boost_table ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + "package_name TEXT, "
                + "app_name TEXT , "
                + "app_common_boost_time INTEGER default 0, "
                + "app_common_boost_count INTEGER default 0, "
                + "app_power_boost_time INTEGER default 0, "
                + "app_power_boost_count INTEGER default 0, "
                + "app_data_usage_this_time INTEGER default 0, "
                + "app_data_usage_all_time INTEGER default 0 ) ");
    }

    /**
     * Private, unlike the other steps, so it can only run through upgradeRange.
     */
    private void upgradeFrom6(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notification_manager_list ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + "package_name TEXT, "
                + "app_name TEXT ) ");
    }
}
