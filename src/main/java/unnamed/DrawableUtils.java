/*
 * Thin static wrappers, each passing straight to one framework or support-library call, so callers
 * use one name whatever the API level.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Colours, drawables, backgrounds, layout listeners and notifications across API levels.
 */
public class DrawableUtils {

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        // setBackgroundDrawable is deprecated but still sets the background; the warning is
        // suppressed for it.
        view.setBackgroundDrawable(drawable);
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static Notification buildNotification(Notification.Builder builder) {
        return builder.build();
    }
}
