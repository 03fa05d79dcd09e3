/*
 * Every call asks the helper for the database again rather than keeping one. Single writes return
 * what SQLite returns: the new row id, or the number of rows updated or deleted. The batch methods
 * open the database before the transaction, and wrap a failure there as well.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * The SQLite operations behind BaseDatabaseHelper. Writes wrap any failure in DatabaseException;
 * batches run in one transaction, so either every request is applied or none. Queries return null
 * when the database cannot be read.
 */
public final class DatabaseOps {

  private DatabaseOps() {
  }

  public static long insert(BaseDatabaseHelper helper, String table, ContentValues values)
      throws DatabaseException {
    try {
      // insertOrThrow throws on a constraint failure instead of returning -1, so that failure also
      // surfaces as DatabaseException.
      return helper.getWritableDatabase().insertOrThrow(table, null, values);
    } catch (Exception e) {
      throw new DatabaseException(e);
    }
  }

  public static int update(BaseDatabaseHelper helper, String table, ContentValues values,
                           String where, String[] args) throws DatabaseException {
    try {
      return helper.getWritableDatabase().update(table, values, where, args);
    } catch (Exception e) {
      throw new DatabaseException(e);
    }
  }

  public static int delete(BaseDatabaseHelper helper, String table, String where, String[] args)
      throws DatabaseException {
    try {
      return helper.getWritableDatabase().delete(table, where, args);
    } catch (Exception e) {
      throw new DatabaseException(e);
    }
  }

  public static boolean insertBatch(BaseDatabaseHelper helper, List<InsertRequest> requests)
      throws DatabaseException {
    SQLiteDatabase db;
    try {
      db = helper.getWritableDatabase();
    } catch (Exception e) {
      throw new DatabaseException(e);
    }
    // The transaction begins only once the database is open, so the finally block never ends a
    // transaction that was not started.
    db.beginTransaction();
    try {
      for (InsertRequest request : requests) {
        db.insertOrThrow(request.table, null, request.values);
      }
      // Marked successful only after every insert. If any insert throws, endTransaction rolls back
      // those already made, and the method never returns false.
      db.setTransactionSuccessful();
      return true;
    } catch (Exception e) {
      throw new DatabaseException(e);
    } finally {
      db.endTransaction();
    }
  }

  public static boolean deleteBatch(BaseDatabaseHelper helper, List<DeleteRequest> requests)
      throws DatabaseException {
    SQLiteDatabase db;
    try {
      db = helper.getWritableDatabase();
    } catch (Exception e) {
      throw new DatabaseException(e);
    }
    db.beginTransaction();
    try {
      for (DeleteRequest request : requests) {
        // A delete that matches no rows does not throw, so it still counts toward a successful
        // batch.
        db.delete(request.table, request.where, request.args);
      }
      db.setTransactionSuccessful();
      return true;
    } catch (Exception e) {
      throw new DatabaseException(e);
    } finally {
      db.endTransaction();
    }
  }

  public static Cursor query(BaseDatabaseHelper helper, String table, String[] columns) {
    // Null where, grouping and order: every row of the table, in the order SQLite gives.
    return query(helper, table, columns, null, null, null, null, null);
  }

  public static Cursor query(BaseDatabaseHelper helper, String table, String[] columns, String where,
                             String[] args, String groupBy, String having, String orderBy) {
    try {
      return helper.getReadableDatabase().query(table, columns, where, args, groupBy, having,
          orderBy);
    } catch (Exception e) {
      // The failure is logged and null returned, so callers must handle a null cursor.
      Logger.e("DatabaseOps", "query " + table + " failed: " + e);
      return null;
    }
  }
}
