/*
 * Draws a stroked arc starting at 135 degrees, where Android measures clockwise from three
 * o'clock. The constructor reads color, width and max once from XML; setProgress clamps the value
 * and redraws, and onDraw rebuilds the bounds from the current size on every pass.
 */
package com.jb.networkspeed.newwifidetect.wifidetecttogether;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jb.networkspeed.R;

/**
 * The speed dial's arc: a 270-degree sweep from the lower left, clockwise over the top, filled in
 * proportion to progress out of max (attribute arc_max, 100 unless set).
 */
public class ArcProgress extends View {

    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int max = 100;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        int color = 0xFFFFFFFF;
        // The default stroke is 4 dp in pixels, for example 12 px at density 3.
        float width = 4 * density;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcProgress);
            max = a.getInt(R.styleable.ArcProgress_arc_max, max);
            color = a.getColor(R.styleable.ArcProgress_arc_color, color);
            width = a.getDimension(R.styleable.ArcProgress_arc_width, width);
            a.recycle();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped to 0..max, so 150 with max 100 draws as 100 and -5 draws as 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by half the stroke so the stroke's outer edge stays inside the view.
        float half = paint.getStrokeWidth() / 2f;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        // Float arithmetic gives no truncation: progress 50 of 100 sweeps 270 * 50 / 100 = 135
        // degrees.
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * progress / max, false, paint);
    }
}
