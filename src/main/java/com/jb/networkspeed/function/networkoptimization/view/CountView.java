/*
 * Either sets the text straight to a number or runs a one-second integer animator that writes each
 * step as text. Both paths cancel any running count first, so only one source writes the text.
 */
package com.jb.networkspeed.function.networkoptimization.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view showing a whole number, which it can count up to from zero.
 */
public class CountView extends TextView {

    private static final long COUNT_DURATION = 1000;
    private ValueAnimator counter;

    public CountView(Context context) {
        super(context);
    }

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumber(int number) {
        if (counter != null) {
            counter.cancel();
        }
        setText(String.valueOf(number));
    }

    /**
     * Counts from 0 up to the number over one second.
     */
    public void animateNumber(int number) {
        if (counter != null) {
            counter.cancel();
        }
        // ofInt(0, number) counts down for a negative number, and a number of 0 just shows 0.
        counter = ValueAnimator.ofInt(0, number);
        counter.setDuration(COUNT_DURATION);
        counter.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        counter.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops the animator from updating a view that has left the window.
        if (counter != null) {
            counter.cancel();
        }
        super.onDetachedFromWindow();
    }
}
