/*
 * Keeps the protect flag in preferences and derives the screen from it. The button flips the
 * stored value, and showState reads it back to set both labels and the selected state. Every
 * change also starts or stops NetProtectService and broadcasts the new value, so the service and
 * the notification follow the switch.
 */
package com.jb.networkspeed.function.netspeedprotect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.function.netspeedprotect.service.NetProtectService;
import com.jb.networkspeed.manager.PreferenceManager;

/**
 * Net-speed protect on or off: the switch stores key_protect_net_enable, starts or stops
 * NetProtectService and tells the speed notification (broadcast
 * com.jb.networkspeed.speedprotection, extra speedProtect).
 */
public class NetProtectActivity extends BaseActivity {

    static final String KEY_ENABLE = "key_protect_net_enable";
    static final String ACTION_SPEED_PROTECTION = "com.jb.networkspeed.speedprotection";

    private TextView stateText;
    private TextView switchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_protect);
        stateText = (TextView) findViewById(R.id.net_protect_state);
        switchButton = (TextView) findViewById(R.id.net_protect_switch);
        findViewById(R.id.net_protect_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is computed from the stored flag, which defaults to false, so the
                // first tap ever turns protection on.
                setProtectEnabled(!isProtectEnabled());
            }
        });
        showState();
    }

    private boolean isProtectEnabled() {
        return PreferenceManager.getInstance(this).getBoolean(KEY_ENABLE, false);
    }

    private void setProtectEnabled(boolean enabled) {
        // Storing comes first; showState at the end reads the flag back from preferences rather
        // than using the argument.
        PreferenceManager.getInstance(this).putBoolean(KEY_ENABLE, enabled);
        Intent service = new Intent(this, NetProtectService.class);
        if (enabled) {
            startService(service);
        } else {
            stopService(service);
        }
        Intent broadcast = new Intent(ACTION_SPEED_PROTECTION);
        broadcast.putExtra("speedProtect", enabled);
        sendBroadcast(broadcast);
        showState();
    }

    private void showState() {
        boolean enabled = isProtectEnabled();
        stateText.setText(enabled ? R.string.net_protect_state_on : R.string.net_protect_state_off);
        switchButton.setText(enabled ? R.string.net_protect_turn_off : R.string.net_protect_turn_on);
        // The selected state mirrors the flag, so state-dependent drawables or colours on the
        // button can show on and off.
        switchButton.setSelected(enabled);
    }
}
