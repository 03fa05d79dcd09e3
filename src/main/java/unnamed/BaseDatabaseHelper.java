/*
 * An abstract SQLiteOpenHelper base whose insert, update, delete, batch and query methods each
 * pass this helper and their arguments to the matching static DatabaseOps method and return its
 * result unchanged. Subclasses supply the schema through onCreate and onUpgrade and share the two
 * protected flags.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {
  /**
   * Subclasses set this to true at the end of a successful onCreate; it stays false if table
   * creation throws.
   */
  protected boolean isTablesCreated = false;
  /**
   * Starts true; the NetworkSpeedDatabase constructor reads it right after opening and rebuilds
   * the database file when it is false.
   */
  protected boolean isDatabaseHealth = true;

  public BaseDatabaseHelper(Context context, String name, int version) {
    // A null CursorFactory makes SQLite use its default cursor type.
    super(context, name, null, version);
  }

  public boolean insertBatch(List<InsertRequest> requests) throws DatabaseException {
    return DatabaseOps.insertBatch(this, requests);
  }

  public long insert(String table, ContentValues values) throws DatabaseException {
    return DatabaseOps.insert(this, table, values);
  }

  public int delete(String table, String where, String[] args) throws DatabaseException {
    return DatabaseOps.delete(this, table, where, args);
  }

  public int update(String table, ContentValues values, String where, String[] args) throws DatabaseException {
    return DatabaseOps.update(this, table, values, where, args);
  }

  public boolean deleteBatch(List<DeleteRequest> requests) throws DatabaseException {
    return DatabaseOps.deleteBatch(this, requests);
  }

  public Cursor query(String table, String[] columns) {
    return DatabaseOps.query(this, table, columns);
  }

  public Cursor query(String table, String[] columns, String where,
                      String[] args, String orderBy) {
    // Passes null groupBy and having, so this form never groups rows.
    return query(table, columns, where, args, null, null, orderBy);
  }

  public Cursor query(String table, String[] columns, String where,
                      String[] args, String groupBy, String having, String orderBy) {
    return DatabaseOps.query(this, table, columns, where, args,
                            groupBy, having, orderBy);
  }

  /**
   * Holds the Context passed in so that subclasses can reach it through mContext.
   */
  public static abstract class ContextHolder {
    protected Context mContext;

    public ContextHolder(Context context) {
      mContext = context;
    }
  }
}
