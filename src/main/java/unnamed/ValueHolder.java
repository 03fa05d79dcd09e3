/*
 * Holds one int that is set in the constructor and only read through getValue.
 */
package unnamed;

public class ValueHolder {
    private int value;

    public ValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
