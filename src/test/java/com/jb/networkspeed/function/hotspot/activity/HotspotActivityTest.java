/*
 * One Robolectric test opens HotspotActivity and expects its state label to show the hotspot-off
 * text. It then expects a tap on the open-settings control to start the system's tethering
 * settings screen, identified by its component class name.
 */
package com.jb.networkspeed.function.hotspot.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.jb.networkspeed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hotspot screen shows the hotspot's state and opens the system's tethering settings.
 */
@RunWith(RobolectricTestRunner.class)
public class HotspotActivityTest {

    @Test
    public void showsStateAndOpensTetherSettings() {
        Application app = RuntimeEnvironment.getApplication();
        HotspotActivity activity = Robolectric.buildActivity(HotspotActivity.class).setup().get();
        assertEquals(app.getString(R.string.hotspot_state_off),
                ((TextView) activity.findViewById(R.id.hotspot_state)).getText().toString());

        activity.findViewById(R.id.hotspot_open_settings).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Only the class name of the started component is compared; the intent's action and
        // package are not checked.
        assertEquals("com.android.settings.TetherSettings", next.getComponent().getClassName());
    }
}
