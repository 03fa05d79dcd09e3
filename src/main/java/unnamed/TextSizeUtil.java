package unnamed;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Text sizes (sp) designed for a 360 dp wide screen, shrunk in proportion on narrower ones.
 */
public class TextSizeUtil {

    public static float scaleTextSize(float sp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float widthDp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        return sp * Math.min(1f, widthDp / 360f);
    }
}
