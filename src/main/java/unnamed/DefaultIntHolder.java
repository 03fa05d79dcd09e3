/*
 * Mutable int box; the constructor argument always replaces the field's initial 0.
 */
package unnamed;

public class DefaultIntHolder {
    public int value = 0;

    public DefaultIntHolder(int value) {
        this.value = value;
    }
}
