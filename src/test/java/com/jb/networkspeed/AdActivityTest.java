/*
 * Opens AdActivity under Robolectric in two cases. With a speed result in the launching intent and
 * no ad loaded, the page must show the formatted speed, leave the ad placeholder empty and finish
 * when back is tapped. With ad 102 loaded before the page opens, the placeholder must show that
 * ad's title and the cache for 102 must be empty afterwards.
 */
package com.jb.networkspeed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.commerce.ad.AdSdkApi;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import unnamed.AdManager;
import unnamed.SpeedFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The speed result page: it shows the measured speed, stays without an ad when none loads, shows
 * ad 102 when the Wi-Fi check has loaded one, and its back button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

    @Test
    public void showsSpeedWithoutAdAndBackCloses() {
        WiFiScanResultBean bean = new WiFiScanResultBean();
        // 3 MiB; the assertion formats the same value with SpeedFormatter, so the expected text
        // follows the page's own formatting.
        bean.setSpeed(3 * 1024 * 1024);
        Bundle result = new Bundle();
        result.putParcelable("speed", bean);
        // The bean sits under "speed" inside a Bundle that travels under "result" in the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class).putExtra("result", result);
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        // Advances the main looper 5 s so posted and delayed work on the page has run before the
        // views are read.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);

        String tip = ((TextView) activity.findViewById(R.id.activity_result_page_result_tip3)).getText().toString();
        assertTrue(tip, tip.contains(SpeedFormatter.format(bean.getSpeed())));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fl_adplaceholder)).getChildCount());

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheAdTheWifiCheckLoadedOnceTheResultHasPlayed() {
        // The home page loads ad 102 during the Wi-Fi check, before this page opens.
        AdSdkApi.deliverNext("Fast VPN", "Try it", null);
        // idle() runs the work this load posted to the main looper before the activity is built.
        AdManager.getInstance().loadAd(102, 1, null, true);
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class);
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, intent).setup();
        // Focus is sent before idling so that any work the page starts on focus also runs within
        // the 5 s.
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);

        ViewGroup placeholder = (ViewGroup) controller.get().findViewById(R.id.fl_adplaceholder);
        assertEquals("Fast VPN", ((TextView) placeholder.findViewById(R.id.tv_ad_title)).getText().toString());
        // Showing the ad must consume the cached one for 102.
        assertFalse(AdManager.getInstance().hasCache(102));
        // Runs the activity through to destroy inside the test.
        controller.pause().stop().destroy();
    }
}
