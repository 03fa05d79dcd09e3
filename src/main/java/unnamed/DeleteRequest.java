package unnamed;

/**
 * One delete in a batch: the table, the where clause and its "?" arguments.
 */
public class DeleteRequest {
  public String table;
  public String where;
  public String[] args;

  public DeleteRequest(String table, String where, String[] args) {
    this.table = table;
    this.where = where;
    this.args = args;
  }
}
