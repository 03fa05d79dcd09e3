/*
 * Keeps a single shared store over one NetworkSpeedDatabase, created on the first getInstance
 * call. All reads and writes are synchronized on that one instance, so a list read through this
 * store never runs during an add or remove made through it. Adding first deletes any row with the
 * same package and then inserts a new one. This keeps one row per package and refreshes the label.
 * Database errors on add and remove are logged and dropped, and the caller gets no signal.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.jb.networkspeed.TheApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps whose notifications the cleaner leaves out, kept in notification_manager_list.
 */
public class BlockedAppStore {
    private static final String TABLE = "notification_manager_list";
    private static BlockedAppStore instance;

    private final NetworkSpeedDatabase database;

    private BlockedAppStore() {
        database = new NetworkSpeedDatabase(TheApplication.getAppContext());
    }

    public static synchronized BlockedAppStore getInstance() {
        if (instance == null) {
            instance = new BlockedAppStore();
        }
        return instance;
    }

    /**
     * A fresh list: package and label of each blocked app, no icon.
     */
    public synchronized List<BlockedApp> getBlockedApps() {
        List<BlockedApp> apps = new ArrayList<>();
        // Ordering by _id returns the apps in the order their rows were stored. Re-adding an app
        // gives it a new row.
        Cursor cursor = database.query(TABLE, new String[]{"package_name", "app_name"}, null, null, "_id");
        // A null cursor gives an empty list, not null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                BlockedApp app = new BlockedApp();
                app.packageName = cursor.getString(0);
                app.label = cursor.getString(1);
                apps.add(app);
            }
            cursor.close();
        }
        return apps;
    }

    public synchronized void addBlocked(BlockedApp app) {
        try {
            // Removing a package that has no row deletes nothing and is not an error.
            database.delete(TABLE, "package_name = ?", new String[]{app.packageName});
            ContentValues values = new ContentValues();
            values.put("package_name", app.packageName);
            values.put("app_name", app.label);
            database.insert(TABLE, values);
        } catch (DatabaseException e) {
            Logger.e("BlockedAppStore", "addBlocked: " + e);
        }
    }

    public synchronized void removeBlocked(BlockedApp app) {
        try {
            database.delete(TABLE, "package_name = ?", new String[]{app.packageName});
        } catch (DatabaseException e) {
            Logger.e("BlockedAppStore", "removeBlocked: " + e);
        }
    }
}
