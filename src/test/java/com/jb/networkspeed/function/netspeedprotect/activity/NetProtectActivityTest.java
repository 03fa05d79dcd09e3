/*
 * One Robolectric test taps NetProtectActivity's switch twice and reads the results from the
 * application shadow. Turning it on must store true, start NetProtectService, send the protect
 * broadcast with speedProtect true, and change the label to on. Turning it off must store false
 * and stop the service.
 */
package com.jb.networkspeed.function.netspeedprotect.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.function.netspeedprotect.service.NetProtectService;
import com.jb.networkspeed.manager.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The switch turns net-speed protect on and off: stored, its service started and stopped, and
 * the speed notification told.
 */
@RunWith(RobolectricTestRunner.class)
public class NetProtectActivityTest {

    @Test
    public void switchTurnsProtectOnAndOff() {
        Application app = RuntimeEnvironment.getApplication();
        NetProtectActivity activity = Robolectric.buildActivity(NetProtectActivity.class).setup().get();
        // The label starts with the off text on a fresh install.
        TextView state = activity.findViewById(R.id.net_protect_state);
        assertEquals(app.getString(R.string.net_protect_state_off), state.getText().toString());

        // Drains the services already started during setup, so the next read returns the one the
        // switch starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // services the app started itself
        }
        activity.findViewById(R.id.net_protect_switch).performClick();
        assertTrue(PreferenceManager.getInstance(app).getBoolean("key_protect_net_enable", false));
        assertEquals(NetProtectService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is checked; it must be the protect action with speedProtect
        // set.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.jb.networkspeed.speedprotection", last.getAction());
        assertTrue(last.getBooleanExtra("speedProtect", false));
        assertEquals(app.getString(R.string.net_protect_state_on), state.getText().toString());

        activity.findViewById(R.id.net_protect_switch).performClick();
        // Reading with a default of true proves the value was stored as false rather than left
        // absent.
        assertEquals(false, PreferenceManager.getInstance(app).getBoolean("key_protect_net_enable", true));
        // Switching off must be recorded as a stop of the same service class.
        assertEquals(NetProtectService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
