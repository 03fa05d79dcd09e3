/*
 * Mutable box around one int, set by the constructor and reassigned directly.
 */
package unnamed;

public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
