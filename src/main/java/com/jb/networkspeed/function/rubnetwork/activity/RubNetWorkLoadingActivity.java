/*
 * Runs a loading screen on which two views spin in opposite directions, each making one full turn
 * per second with no end. The activity implements the contract's View side for a RubNetPresenter
 * that it builds and starts in onCreate. Each finished turn of the foreground view is passed to
 * the presenter through onRepeat. openRubNetWork moves on to RubNetWorkActivity. Both that method
 * and the back key stop the presenter and cancel the animators.
 */
package com.jb.networkspeed.function.rubnetwork.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;

import unnamed.RubNetContract;
import unnamed.RubNetModel;
import unnamed.RubNetPresenter;
import unnamed.ViewFinder;

public class RubNetWorkLoadingActivity extends BaseActivity implements RubNetContract.View {

    private RubNetContract.Presenter presenter;

    private View circleView;
    private View circleBgView;

    private ObjectAnimator rotateAnimator;
    private ObjectAnimator rotateBgAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate sets no layout itself. The views exist only after initViews has run, so
        // startAnimation depends on initViews having run first.
        presenter = new RubNetPresenter(new RubNetModel(), this);
        presenter.start();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_rub_loading);
        circleView = ViewFinder.findView(this, R.id.activity_rub_load_circle);
        circleBgView = ViewFinder.findView(this, R.id.activity_rub_load_circle_cirquebg);
    }

    @Override
    public void startAnimation() {
        // The foreground goes from 0 to 360 degrees and the background from 0 to -360, so the two
        // views turn opposite ways at the same 1000 ms rate.
        rotateAnimator = ObjectAnimator.ofFloat(circleView, "rotation", 0f, 360f);
        rotateBgAnimator = ObjectAnimator.ofFloat(circleBgView, "rotation", 0f, -360f);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setDuration(1000L);     // 1 s 转一圈
        rotateAnimator.setInterpolator(new LinearInterpolator());

        rotateBgAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateBgAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateBgAnimator.setDuration(1000L);     // 1 s 转一圈
        rotateBgAnimator.setInterpolator(new LinearInterpolator());
        // The listener is attached only to the foreground animator, so presenter.onRepeat fires
        // once per completed turn, about once a second.
        rotateAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (presenter != null)
                    presenter.onRepeat();
            }
        });
        rotateAnimator.start();
        rotateBgAnimator.start();
    }

    @Override
    public void cancelAnimation() {
        // Only the foreground rotation is cancelled here. The background animator and the repeat
        // listener are left as they are.
        rotateAnimator.cancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (presenter != null)
            presenter.stop();
        // stopAnimation checks each animator for null, so this path also works if back is pressed
        // before startAnimation has created them.
        stopAnimation();
    }

    @Override
    public void openRubNetWork() {
        // The next screen is started first. The presenter and animations are then stopped, and
        // finish removes this loading screen from the back stack.
        startActivity(new Intent(this, RubNetWorkActivity.class));
        if (presenter != null)
            presenter.stop();
        stopAnimation();
        finish();
    }

    private void stopAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            // Removing the listeners after cancel stops any further onRepeat calls reaching the
            // presenter from this animator.
            rotateAnimator.removeAllListeners();
        }
        if (rotateBgAnimator != null) {
            rotateBgAnimator.cancel();
        }
    }
}
