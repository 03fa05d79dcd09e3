/*
 * Redraws itself on every animation frame while shown. It derives the arc's angle from the uptime
 * clock rather than from stored state, so it needs no animator or start call.
 */
package com.jb.networkspeed.function.networkoptimization;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * An endless progress ring: a quarter arc going round once a second while the view is shown.
 */
public class EasyProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public EasyProgress(Context context) {
        this(context, null);
    }

    public EasyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting the bounds by half the stroke width keeps the whole stroke inside the view.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Uptime modulo 1000 ms, times 0.36, maps each second onto 0 to 359.64 degrees. At 250 ms
        // into a second, the arc starts at 90 degrees and spans a quarter turn.
        float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
        canvas.drawArc(bounds, start, 90, false, paint);
        // Each frame schedules the next only while the view is shown, so the loop stops once it is
        // hidden and resumes on the next draw.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
