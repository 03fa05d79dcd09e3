/*
 * Shows a no-network screen whose logo, three tip texts and check button slide up and fade in one
 * after another when it opens. onCreate binds the views, then wires the buttons, then starts the
 * animations, and that order matters because both later steps use the bound fields without null
 * checks. Every exit clears those animations first. The check button reopens MainActivity instead
 * of just closing this screen.
 */
package com.jb.networkspeed.function.rubnetwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.homepage.MainActivity;

import unnamed.CubicBezierInterpolator;
import unnamed.ViewFinder;

public class NoneNetActivity extends BaseActivity{

    private TextView tip1Text;
    private TextView tip2Text;
    private TextView tip3Text;
    private Button checkButton;
    private ImageButton backButton;
    private ImageView logoImage;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_none_net);
        registerLocaleReceiver();
        setupListeners();
        playEnterAnimations();
    }

    /**
     * Only looks up the six views by id. It must run before setupListeners and
     * playEnterAnimations, which dereference these fields directly.
     */
    public void registerLocaleReceiver() {
        tip1Text = ViewFinder.find(this,R.id.activity_none_net_tip1);
        tip2Text = ViewFinder.find(this,R.id.activity_none_net_tip2);
        tip3Text = ViewFinder.find(this,R.id.activity_none_net_tip3);
        logoImage = ViewFinder.find(this,R.id.activity_none_net_logo);
        checkButton = ViewFinder.find(this,R.id.activity_none_net_check_btu);
        backButton = ViewFinder.find(this,R.id.activity_none_net_back_btu);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // System back clears the animations after the default handling, matching the two button
        // exits below.
        clearAnimations();
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                clearAnimations();
                finish();
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!helper.isBlocked(v.getId())) {
                    // Reopens MainActivity with action "action_wifi_expert", home_from 3 and the
                    // clear-top and clear-task flags, then closes this screen.
                    Intent intent = new Intent(NoneNetActivity.this, MainActivity.class);
                    intent.setAction("action_wifi_expert");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("home_from", 3);
                    clearAnimations();
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Builds a fresh set for each view: a slide from one parent height below to the resting place
     * plus a fade from transparent to opaque, both 1500 ms under the bezier interpolator.
     * Fill-after keeps the final state once it ends. Each view needs its own set because each gets
     * its own start offset.
     */
    private AnimationSet createEnterSet() {
        AnimationSet set = new AnimationSet(getApplicationContext(), null);
        TranslateAnimation tran = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0);
        tran.setDuration(1500);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(1500);
        set.addAnimation(tran);
        set.addAnimation(alpha);
        set.setInterpolator(new CubicBezierInterpolator(0, 1, 0, 1));
        set.setFillAfter(true);
        return set;
    }

    private void playEnterAnimations() {
        View[] views = new View[] {logoImage, tip1Text, tip2Text, tip3Text, checkButton};
        for (int i=0;i<views.length;i++) {
            View v = views[i];
            v.setVisibility(View.VISIBLE);
            AnimationSet set = createEnterSet();
            // Staggers the views 60 ms apart: the logo at 0, the tips at 60, 120 and 180, and the
            // button at 240 ms.
            set.setStartOffset(i*60);
            v.startAnimation(set);
        }
    }

    /**
     * Stops the enter animation on all five views. Every exit path calls this before the screen
     * goes away.
     */
    private void clearAnimations() {
        View[] views = new View[] {logoImage, tip1Text, tip2Text, tip3Text, checkButton};
        for (int i=0;i<views.length;i++) {
            View v = views[i];
            v.clearAnimation();
        }
    }
}
