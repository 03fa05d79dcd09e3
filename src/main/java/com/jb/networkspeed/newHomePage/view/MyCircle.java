/*
 * Draws one stroked circle centered in the view and sized from its shorter side, so the ring fits
 * a view of any proportions.
 */
package com.jb.networkspeed.newHomePage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin white ring filling the view, drawn around the home ball and the detection dial.
 */
public class MyCircle extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyCircle(Context context) {
        this(context, null);
    }

    public MyCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xB3FFFFFF);
        // The stroke is 2 dp converted to pixels, so the ring keeps the same thickness on every
        // screen density.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke lies outside the path, so the stroke width is taken off the diameter to
        // keep the ring inside the bounds; e.g. 100 px wide with a 4 px stroke gives radius 48.
        float radius = (Math.min(getWidth(), getHeight()) - paint.getStrokeWidth()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
