package com.jb.networkspeed.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose image turns slowly about its centre (one turn in 20 s) while the view is
 * enabled, until the rotation is stopped; it then stays where it is.
 */
public class RotatedImageView2 extends ImageView {

    private static final float DEGREES_PER_MS = 360f / 20000f;

    private boolean stopped;
    private float angle;
    private long lastFrame;

    public RotatedImageView2(Context context) {
        super(context);
    }

    public RotatedImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotatedImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void stopRotation() {
        stopped = true;
        invalidate();
    }

    public void stopAnimation() {
        stopRotation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        boolean running = isEnabled() && !stopped;
        if (running && lastFrame != 0) {
            angle = (angle + (now - lastFrame) * DEGREES_PER_MS) % 360f;
        }
        lastFrame = running ? now : 0;
        canvas.save();
        canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
        if (running) {
            postInvalidateOnAnimation();
        }
    }
}
