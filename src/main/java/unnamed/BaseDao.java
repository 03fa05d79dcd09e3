package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the table stores: query, update and insert on the database of dbHelper, which the
 * subclass sets in its constructor.
 */
public class BaseDao {

    protected SQLiteOpenHelper dbHelper;

    public BaseDao(Context context) {
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String orderBy) {
        return dbHelper.getReadableDatabase().query(table, columns, selection, selectionArgs, null,
                null, orderBy);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return dbHelper.getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public long insert(String table, ContentValues values) {
        return dbHelper.getWritableDatabase().insert(table, null, values);
    }
}
