/*
 * Drives a WaveView's wave through three property animations played together in one AnimatorSet,
 * which the constructor builds once. One shifts the wave sideways in a loop, one raises the water
 * level once and slowly, and one makes the amplitude swell and fall in a loop. startWave makes the
 * wave visible and starts the set, and stopWave ends it.
 */
package com.jb.networkspeed.function.flowmanagement.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class WaveAnimationController {
    private WaveView waveView;
    private AnimatorSet animatorSet;
    public WaveAnimationController(WaveView waveView) {
        this.waveView = waveView;
        initAnimators();
    }

    public void startWave() {
        waveView.setShowWave(true);
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    /**
     * ObjectAnimator finds each property by name, so WaveView must have float setters named
     * setWaveShiftRatio, setWaterLevelRatio and setAmplitudeRatio.
     */
    private void initAnimators() {
        List<Animator> animators = new ArrayList<>();
        //1.平移动画
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        // The shift runs from 0 to 1 every second at constant speed and restarts forever.
        waveShiftAnim.setRepeatCount(ObjectAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnim);

        //2.升高动画
        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(waveView, "waterLevelRatio", 0f, 0.2f);
        // This one plays once: the level climbs from 0 to 0.2 over ten seconds, slowing near the
        // end, and then stays there.
        waterLevelAnim.setDuration(10000);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());
        animators.add(waterLevelAnim);

        //3.振幅动画
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(waveView, "amplitudeRatio", 0.03f, 0.05f);
        amplitudeAnim.setRepeatCount(ObjectAnimator.INFINITE);
        // REVERSE makes the amplitude go from 0.03 up to 0.05 and back, five seconds each way.
        amplitudeAnim.setRepeatMode(ObjectAnimator.REVERSE);
        amplitudeAnim.setDuration(5000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        animators.add(amplitudeAnim);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);

    }

    public void stopWave() {
        if (animatorSet != null) {
            // end() moves each animator to its end value; the wave stays visible because
            // setShowWave is not reset here.
            animatorSet.end();
        }
    }
}
