/*
 * Wires a back button and a settings button, and reads the hotspot state through WifiScanner each
 * time the screen resumes. The settings button tries the tethering page first and falls back to
 * the general wireless settings.
 */
package com.jb.networkspeed.function.hotspot.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;

import unnamed.WifiScanner;

/**
 * Personal hotspot: shows whether the hotspot is on and opens the system's tethering settings,
 * where it is switched.
 */
public class HotspotActivity extends BaseActivity {

    private TextView stateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotspot);
        stateText = (TextView) findViewById(R.id.hotspot_state);
        findViewById(R.id.hotspot_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.hotspot_open_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTetherSettings();
            }
        });
    }

    @Override
    protected void onResume() {
        // Reading the state here rather than in onCreate updates the label when the user comes
        // back from the settings page, where the hotspot may have been switched.
        super.onResume();
        boolean on = new WifiScanner(this).isHotspotOn();
        stateText.setText(on ? R.string.hotspot_state_on : R.string.hotspot_state_off);
    }

    private void openTetherSettings() {
        Intent tether = new Intent();
        tether.setClassName("com.android.settings", "com.android.settings.TetherSettings");
        // The explicit settings class may be absent on a device. The resulting
        // ActivityNotFoundException sends the user to the wireless settings screen instead.
        try {
            startActivity(tether);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }
}
