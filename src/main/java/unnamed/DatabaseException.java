/*
 * A checked exception that wraps another Exception as its cause; the helper's write methods
 * declare it.
 */
package unnamed;

public class DatabaseException extends Exception {
  public DatabaseException(Exception exc) {
    super(exc);
  }
}
