package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flies a view out from where it is, in the direction of the given angle (radians, 0 = right,
 * clockwise on screen) to beyond its parent's edge, turning twice about its rotation centre and
 * fading out on the way.
 */
public class SpinAnimation extends Animation {

    private final float angle;
    private float centerX;
    private float centerY;
    private float distance;

    public SpinAnimation(float angle) {
        this.angle = angle;
    }

    /** The point, relative to the view, it turns about. */
    public void setRotationCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        distance = (float) Math.hypot(parentWidth, parentHeight) / 2f + Math.max(width, height);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float travelled = distance * interpolatedTime;
        t.getMatrix().setRotate(720f * interpolatedTime, centerX, centerY);
        t.getMatrix().postTranslate((float) Math.cos(angle) * travelled, (float) Math.sin(angle) * travelled);
        t.setAlpha(1f - interpolatedTime);
    }
}
