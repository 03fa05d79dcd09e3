package unnamed;

import android.content.Context;

/**
 * {@link DimenUtil} with a context's density, and the app's label.
 */
public class DensityUtil extends DimenUtil {

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
