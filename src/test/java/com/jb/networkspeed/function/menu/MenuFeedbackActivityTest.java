/*
 * One Robolectric test presses send twice on MenuFeedbackActivity. With both fields empty, nothing
 * starts and the screen stays open. After the content and contact fields are filled, a share
 * chooser starts whose wrapped send intent carries both texts, and the activity finishes.
 */
package com.jb.networkspeed.function.menu;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.jb.networkspeed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Empty feedback is not sent; written feedback goes out through the share chooser with the
 * contact, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuFeedbackActivityTest {

    @Test
    public void sendsWrittenFeedbackOnly() {
        Application app = RuntimeEnvironment.getApplication();
        MenuFeedbackActivity activity = Robolectric.buildActivity(MenuFeedbackActivity.class).setup().get();

        // Sending with both fields empty must start nothing and leave the screen open.
        activity.findViewById(R.id.feedback_send).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.feedback_content)).setText("The list is slow");
        ((EditText) activity.findViewById(R.id.feedback_contact)).setText("me@example.com");
        activity.findViewById(R.id.feedback_send).performClick();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the content, then a blank line, then the contact, joined with two
        // newlines.
        assertEquals("The list is slow\n\nme@example.com", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }
}
