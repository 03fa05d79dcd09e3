/*
 * Holds one app's label, package, icon and selection state for list rows.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class BlockedApp {
    public String label;
    public String packageName;
    public Drawable icon;
    public boolean selected;
}
