/*
 * Paints a round gauge whose water height follows a clamped fill ratio, and redraws after every
 * setter call through invalidate(). setWaterRatio moves the fill, either at once or over a 600 ms
 * animation, while the wave setters change the level boost, wave height and phase between frames.
 * onDraw combines all of these. It clips the body and water to the circle, then strokes the border
 * outside the clip. The paints and both paths are fields reused on every frame, so onDraw creates
 * no Paint or Path objects.
 */
package com.jb.networkspeed.function.flowmanagement.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The data-usage ball: a circle filled with water up to the used part of the plan, drawn as two
 * sine waves (back and front colour) when the wave is shown, with a border. WaveAnimationController
 * drives the wave through setWaveShiftRatio, setWaterLevelRatio and setAmplitudeRatio.
 */
public class WaveView extends View {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final Path wave = new Path();

    /** Target fill, 0..1, from the data. */
    private float waterRatio;
    /** Rises from 0 to 0.2 while the water climbs from 80 % to 100 % of the target fill. */
    private float waterLevelRatio = 0.2f;
    /** Wave height as a part of the view height. */
    private float amplitudeRatio = 0.05f;
    /** Horizontal phase of the waves, 0..1. */
    private float waveShiftRatio;
    private boolean showWave;
    private ValueAnimator ratioAnimator;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(Color.parseColor("#1c72b4"));
        frontPaint.setColor(Color.parseColor("#2aacd2"));
        bodyPaint.setColor(Color.parseColor("#33ffffff"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * Sets the fill, animated from the current one. Values outside 0..1 are clamped, NaN is 0.
     */
    public void setWaterRatio(double ratio) {
        setWaterRatio(ratio, true);
    }

    public void setWaterRatio(double ratio, boolean animate) {
        float target = Double.isNaN(ratio) ? 0f : (float) Math.max(0, Math.min(1, ratio));
        // A running fill animation is cancelled first, so an older one cannot keep writing
        // waterRatio after this call.
        if (ratioAnimator != null) {
            ratioAnimator.cancel();
        }
        if (!animate) {
            waterRatio = target;
            invalidate();
            return;
        }
        // The animation starts from the current waterRatio, which may be partway through a
        // cancelled animation, so the water moves on without a jump.
        ratioAnimator = ValueAnimator.ofFloat(waterRatio, target);
        ratioAnimator.setDuration(600);
        ratioAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waterRatio = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        ratioAnimator.start();
    }

    public void setWaveColor(int backColor, int frontColor) {
        backPaint.setColor(backColor);
        frontPaint.setColor(frontColor);
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float border = borderPaint.getStrokeWidth();
        // The circle is inset by the border width. With w = h = 200 and a 4 px border, the radius
        // is 96, and the border stroke drawn later at 98 covers 96 to 100, reaching the view edge.
        float radius = Math.min(w, h) / 2f - border;
        float cx = w / 2f;
        float cy = h / 2f;
        // Save, clip and restore confine the body and water to the circle. The border is drawn
        // after restore so its stroke is not cut by the clip.
        canvas.save();
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        canvas.drawCircle(cx, cy, radius, bodyPaint);
        // level = waterRatio × (0.8 + waterLevelRatio). At a fill of 0.5 this gives 0.4 when
        // waterLevelRatio is 0 and 0.5 when it is 0.2. levelY is measured from the top over the
        // whole view height, so level 0.5 with h = 200 gives y = 100.
        float level = waterRatio * (0.8f + waterLevelRatio);
        float levelY = h * (1 - level);
        if (showWave) {
            // The back wave's phase is shifted by 0.5, half a period, so its crests sit under the
            // front wave's troughs. It is drawn first so the front wave covers it.
            drawWave(canvas, w, h, levelY, waveShiftRatio + 0.5f, backPaint);
            drawWave(canvas, w, h, levelY, waveShiftRatio, frontPaint);
        } else {
            // Without waves the water is a flat rectangle from the level down, which the clip
            // rounds to the circle.
            canvas.drawRect(0, levelY, w, h, frontPaint);
        }
        canvas.restore();
        if (border > 0) {
            canvas.drawCircle(cx, cy, radius + border / 2f, borderPaint);
        }
    }

    private void drawWave(Canvas canvas, int w, int h, float levelY, float shift, Paint paint) {
        // One sine period spans the width, since the angle runs through 2π as x goes from 0 to w.
        // The amplitude is a part of the view height: 0.05 × 200 = 10 px by default.
        float amplitude = amplitudeRatio * h;
        wave.reset();
        wave.moveTo(0, h);
        // The outline starts at the bottom-left corner and samples the sine every 4 px. It then
        // goes to the bottom-right corner and closes, filling everything below the wave. When w is
        // not a multiple of 4, the last sample falls short of w and lineTo(w, h) joins it to the
        // corner.
        for (int x = 0; x <= w; x += 4) {
            double angle = 2 * Math.PI * ((double) x / w + shift);
            wave.lineTo(x, (float) (levelY + amplitude * Math.sin(angle)));
        }
        wave.lineTo(w, h);
        wave.close();
        canvas.drawPath(wave, paint);
    }
}
