package com.jb.networkspeed.function.fullscreenlocker.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text carries a light band that ShimmerAnimator moves across it.
 */
public class ShimmerTextView extends TextView {
    private final Matrix shaderMatrix = new Matrix();
    private LinearGradient gradient;

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int base = getCurrentTextColor();
        gradient = new LinearGradient(-w, 0, 0, 0, new int[]{base, 0xFFFFFFFF, base},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        getPaint().setShader(gradient);
        setShimmerProgress(0f);
    }

    /** Moves the band: 0 puts it left of the text, 1 right of it. */
    public void setShimmerProgress(float progress) {
        if (gradient != null) {
            shaderMatrix.setTranslate(2 * getWidth() * progress, 0);
            gradient.setLocalMatrix(shaderMatrix);
            invalidate();
        }
    }
}
