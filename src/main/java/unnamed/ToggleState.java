/*
 * Holds one on/off flag, set at construction and changeable through its public field.
 */
package unnamed;

public class ToggleState {
    public boolean enabled;

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }
}
