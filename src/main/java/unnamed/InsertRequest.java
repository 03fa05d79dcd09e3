package unnamed;

import android.content.ContentValues;

/**
 * One row to insert in a batch: the table and the row's values.
 */
public class InsertRequest {
  public String table;
  public ContentValues values;

  public InsertRequest(String table, ContentValues values) {
    this.table = table;
    this.values = values;
  }
}
