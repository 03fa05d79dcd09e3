package com.jb.networkspeed.function.privacy;

import android.os.Bundle;
import android.view.View;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;

/**
 * Base of the launcher screen that keeps it behind the privacy agreement. Once the policy is
 * accepted (now or by tapping Agree on the gate) it calls registerLocaleReceiver(), where the
 * subclass builds its screen.
 */
public class PrivacyGuardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PrivacyPolicy.isAccepted()) {
            registerLocaleReceiver();
        } else {
            showPrivacyGate();
        }
    }

    /**
     * Builds the screen; runs once, after the privacy policy is accepted. BaseActivity's method of
     * the same name is private to it, so this one is the subclass's hook.
     */
    protected void registerLocaleReceiver() {
    }

    private void showPrivacyGate() {
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.btn_privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicy.accept();
                registerLocaleReceiver();
            }
        });
    }
}
