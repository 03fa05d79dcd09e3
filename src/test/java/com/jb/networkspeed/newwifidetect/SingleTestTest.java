/*
 * Builds SingleTest with different "type" extras and checks what it hosts or starts. With type
 * speed and from mobile, the set-up activity must hold a WifiSpeedTestFragment in its container
 * and report a mobile network. It must also pass the back key to the registered OnFinishListener.
 * With type connected and no Wi-Fi shadow prepared, create alone must start the result activity
 * with result type 2 and finish itself.
 */
package com.jb.networkspeed.newwifidetect;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jb.networkspeed.R;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.WifiSpeedTestFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SingleTest hosts the test its "type" names, hands the back key to it, and answers the
 * connection test at once with its result page.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleTestTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void hostsTheSpeedTestAndGivesItTheBackKey() {
        Intent intent = new Intent(app, SingleTest.class).putExtra("type", "speed").putExtra("from", "mobile");
        SingleTest activity = Robolectric.buildActivity(SingleTest.class, intent).setup().get();

        Fragment hosted = activity.getSupportFragmentManager().findFragmentById(R.id.single_test_container);
        assertTrue(hosted instanceof WifiSpeedTestFragment);
        assertTrue(activity.isMobileNetwork());

        // A one-element array, because the anonymous listener can only capture effectively final
        // locals.
        final boolean[] told = new boolean[1];
        activity.setOnFinishListener(new SingleTest.OnFinishListener() {
            @Override
            public void onFinish() {
                told[0] = true;
            }
        });
        activity.onBackPressed();
        assertTrue(told[0]);
    }

    @Test
    public void connectionTestWithoutWifiOpensTheDisconnectedResult() {
        Intent intent = new Intent(app, SingleTest.class).putExtra("type", "connected");
        // Only create() runs: the result activity must already be started and the activity
        // finishing by the end of onCreate.
        SingleTest activity = Robolectric.buildActivity(SingleTest.class, intent).create().get();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WiFiScanResultActivity.class.getName(), next.getComponent().getClassName());
        // The result arrives as a bundle extra named "result" whose int "type" must be 2 for the
        // disconnected case.
        assertEquals(2, next.getBundleExtra("result").getInt("type"));
        assertTrue(activity.isFinishing());
    }
}
