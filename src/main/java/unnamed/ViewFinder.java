package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Finds a view by id in an activity or under a view, typed as the caller's variable.
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public static <T extends View> T findView(Activity activity, int id) {
        return find(activity, id);
    }

    public static <T extends View> T findView(View parent, int id) {
        return find(parent, id);
    }
}
