/*
 * Mutable box around one boolean that callers read and overwrite directly.
 */
package unnamed;

public class BooleanHolder {
    public boolean flag;

    public BooleanHolder(boolean flag) {
        this.flag = flag;
    }
}
