/*
 * Animates a progress from 0 to 1 over the set duration and passes each value to the given view's
 * setShimmerProgress, restarting from 0 after every pass. setDuration only affects later start
 * calls.
 */
package com.jb.networkspeed.function.fullscreenlocker.view;

import android.animation.ValueAnimator;

/**
 * Runs the light band of a ShimmerTextView across it, once per duration, until cancelled.
 */
public class ShimmerAnimator {
    private long duration = 1000L;
    private ValueAnimator animator;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start(final ShimmerTextView view) {
        // Cancelling first keeps a single animator driving a view; a second start replaces the old
        // one.
        cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setShimmerProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
