/*
 * Holds the app_permissions table schema as one CREATE statement. Only createTableSql is public,
 * and DbUpgradeHelper.upgradeFrom4 runs it.
 */
package unnamed;

import android.provider.BaseColumns;

public class AppPermissionTable {
    private static final String TABLE_NAME = "app_permissions";
    private static final String PKG_NAME = "pkg_name";
    private static final String PERMISSIONS = "permissions";
    private static final String HAS_APP_EXIT_SHOWED = "has_app_exit_showed";
    private static final String IS_FIRST_UPDATE = "is_first_update";
    /**
     * Both flag columns default to -1, so a row inserted without them holds neither 0 nor 1. IF
     * NOT EXISTS makes a rerun on an existing table a no-op.
     */
    public static final String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME  + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY, "
            + PKG_NAME + " TEXT, "
            + PERMISSIONS + " TEXT, "
            + HAS_APP_EXIT_SHOWED + " INTEGER default -1" + ", "
            + IS_FIRST_UPDATE + " INTEGER default -1" + ")";
}
