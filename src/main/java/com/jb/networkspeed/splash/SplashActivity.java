/*
 * Shows the splash layout and closes itself 2500 ms after it is resumed.
 */
package com.jb.networkspeed.splash;

import android.os.Bundle;
import android.os.Handler;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;

public class SplashActivity extends BaseActivity {

    private Handler finishHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps only one pending finish at a time.
        if (finishHandler == null) {
            finishHandler = new Handler();
            finishHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing all callbacks cancels the pending finish when the screen leaves the foreground;
        // clearing the field makes the next resume start a fresh full 2500 ms wait.
        if (finishHandler != null) {
            finishHandler.removeCallbacksAndMessages(null);
        }
        finishHandler = null;
    }
}
