/*
 * Opens the scan result activity with a result bundle for each of three type values and checks the
 * text and bottom-button visibility that each one produces. The open helper takes the activity
 * through its full creation lifecycle, and text reads a TextView's current string. The single test
 * reuses both helpers, so the three cases run in order in one test application.
 */
package com.jb.networkspeed.newwifidetect.result;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.SpeedFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The result page shows the content of its type: success pages with the bottom button, error
 * pages whose button closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiScanResultActivityTest {

    /**
     * Wraps the bundle under the "result" extra and returns the activity once setup has taken it
     * through create, start and resume.
     */
    private WiFiScanResultActivity open(Bundle result) {
        return Robolectric.buildActivity(WiFiScanResultActivity.class,
                new Intent().putExtra("result", result)).setup().get();
    }

    private static String text(WiFiScanResultActivity activity, int id) {
        // The cast is unchecked, so an id whose view is missing or is not a TextView ends the test
        // with an exception rather than a failed assertion.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheContentOfEachType() {
        Bundle safe = new Bundle();
        safe.putInt("type", 3);
        WiFiScanResultActivity page = open(safe);
        assertEquals(page.getString(R.string.wifi_result_security_tip1), text(page, R.id.wifi_result_single_success_tip1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_wifi_result_bottom_layout).getVisibility());

        WiFiScanResultBean bean = new WiFiScanResultBean();
        // 3 * 1024 * 1024 is 3145728. The expected text comes from the same formatter, so the
        // check holds whatever unit the formatter picks.
        bean.setSpeed(3 * 1024 * 1024);
        Bundle speed = new Bundle();
        speed.putInt("type", 5);
        speed.putParcelable("speed", bean);
        page = open(speed);
        assertEquals(SpeedFormatter.formatSpeed(3 * 1024 * 1024), text(page, R.id.wifi_result_single_success_tip2));
        assertEquals(page.getString(R.string.wifi_result_speed_subtip3), text(page, R.id.wifi_result_single_success_sub_tip));

        Bundle ssl = new Bundle();
        ssl.putInt("type", 4);
        page = open(ssl);
        assertEquals(page.getString(R.string.wifi_result_error_ssl), text(page, R.id.wifi_result_single_error_tip1));
        assertEquals(View.GONE, page.findViewById(R.id.activity_wifi_result_bottom_layout).getVisibility());
        // Clicking the error sub-tip must finish the page. launchState is read straight from a
        // static field on the application class and must be 2 once the page closes.
        page.findViewById(R.id.wifi_result_single_error_sub_tip).performClick();
        assertTrue(page.isFinishing());
        assertEquals(2, TheApplication.launchState);
    }
}
