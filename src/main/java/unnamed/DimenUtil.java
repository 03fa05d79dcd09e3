package unnamed;

import android.content.res.Resources;

/**
 * Converts dp to pixels with the screen's density.
 */
public class DimenUtil {

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dipToPx(int dp) {
        return dpToPx((float) dp);
    }
}
