/*
 * Drives BoostResultActivity through Robolectric. start builds and sets up the page from an intent
 * that result makes, and text reads a view's text back. The first three tests check prefs,
 * broadcasts and views after idling the main looper past the page's timers. The force-boost test
 * plays both the settings screens and the accessibility service: page and show feed the service
 * fake windows, advance moves a paused frame clock, and nextStarted pops each intent the page
 * launches, in launch order.
 */
package com.jb.networkspeed.function.networkoptimization;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrotia.commerce.ad.AdSdkApi;
import com.jb.networkspeed.R;
import com.jb.networkspeed.function.networkoptimization.accessibility.BoostAccessibilityService;
import com.jb.networkspeed.manager.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The boost result page: what it records and shows (no ad, or the ad 101 delivers in its
 * place), its best state, and the force boost it runs: each app's stop through the accessibility
 * service, one after another as the service reports each one done, then the page again.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostResultActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private BoostResultActivity start(Intent intent) {
        // setup() takes the page through create, start, resume and visible, so its views exist and
        // can be read at once.
        return Robolectric.buildActivity(BoostResultActivity.class, intent).setup().get();
    }

    private Intent result(int percent, int apps, boolean cache, String operateId) {
        // The page reads its input under exactly these keys, spelled as they stand here: percent
        // goes to BOOST_VALUE, the app count to KILLED_APP_COUNT and the cache flag to SYSCACHE.
        return new Intent(app, BoostResultActivity.class).putExtra("BOOST_VALUE", percent)
                .putExtra("KILLED_APP_COUNT", apps).putExtra("SYSCACHE", cache).putExtra("opeateId", operateId);
    }

    private static String text(BoostResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void resultRecordsTheBoostAndShowsItWithoutAd() {
        BoostResultActivity activity = start(result(60, 2, true, "f000_speed_nor_res"));

        PreferenceManager prefs = PreferenceManager.getInstance(app);
        // The stored boost times are only checked to be above zero, because getLong falls back to
        // 0 when a key is missing.
        assertTrue(prefs.getLong("key_last_network_boost_time", 0) > 0);
        assertTrue(prefs.getLong("key_last_power_boost_time", 0) > 0);
        // get(0) expects the boost-result broadcast to be the first one the app sends while the
        // page is set up.
        assertEquals("com.jb.networkspeed.boostresult", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals("60%", text(activity, R.id.tv_boost_value));
        // With two apps and the cache both freed, the content is the whole string formatted with
        // the app count 2.
        assertEquals(String.format(app.getString(R.string.optimize_boost_result_boost_content), 2),
                text(activity, R.id.tv_result_content));

        // Past the entrance animations and the ad request: no ad, the result stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_boost_result).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_boost_value).getVisibility());
        // An empty placeholder means the page added no ad view.
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.fl_ad_placeholder)).getChildCount());
    }

    @Test
    public void anAdDeliveredForTheResultReplacesIt() {
        // The delivery is queued before the page starts, so the ad request the page makes during
        // the 4 s idle gets this ad instead of none.
        AdSdkApi.deliverNext("Fast VPN", "Try it", null);
        BoostResultActivity activity = start(result(60, 2, true, "f000_speed_nor_res"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        FrameLayout placeholder = (FrameLayout) activity.findViewById(R.id.fl_ad_placeholder);
        assertEquals(1, placeholder.getChildCount());
        assertEquals("Fast VPN", ((TextView) placeholder.findViewById(R.id.tv_ad_title)).getText().toString());
        // The ad takes the result block's place, so the block goes GONE rather than INVISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_boost_result).getVisibility());
    }

    @Test
    public void resultTextsFollowWhatWasBoosted() {
        // 100 % is the best case: it gets its own describe text and no content line at all, even
        // with 0 apps and no cache.
        BoostResultActivity best = start(result(100, 0, false, "f000_speed_str_res"));
        assertEquals(app.getString(R.string.optimize_result_boost_best), text(best, R.id.tv_boost_percent_describe));
        assertEquals(View.INVISIBLE, best.findViewById(R.id.tv_result_content).getVisibility());

        // The content string has two comma-separated parts. The first part alone covers a
        // cache-only boost, and the second, formatted with the count, covers apps only; a boost of
        // both uses the whole string, as in the first test.
        String[] parts = app.getString(R.string.optimize_boost_result_boost_content).split(",");
        assertEquals(parts[0], text(start(result(40, 0, true, "f000_speed_nor_res")), R.id.tv_result_content));
        // 3 apps and no cache gives parts[1] formatted with 3.
        assertEquals(String.format(parts[1], 3), text(start(result(40, 3, false, "f000_speed_nor_res")), R.id.tv_result_content));
    }

    /** The settings page as the service sees it: one clickable node with that text. */
    private static AccessibilityNodeInfo page(String button) {
        // The root owns one clickable, enabled child, so the service has to find the button by its
        // text among the root's children.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(button);
        node.setClickable(true);
        node.setEnabled(true);
        shadowOf(root).addChild(node);
        return root;
    }

    private static void show(BoostAccessibilityService service, String button) {
        // The root has to be in place before the event fires, so the service sees this page when
        // it handles the window change.
        shadowOf(service).setRootInActiveWindow(page(button));
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
    }

    /** Moves the clock frame by frame. */
    private static void advance(int millis) {
        // Steps of 16 ms, rounded up: 1000 ms takes 63 steps (1008 ms) and 2500 ms takes 157 steps
        // (2512 ms).
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private Intent nextStarted() {
        // Each call returns the oldest started intent not yet read and null once none are left, so
        // calls must follow the order of the launches.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void forceBoostStopsEachAppAsTheServiceReportsTheLastOneDone() {
        NewOptimizeDetailActivityTest.install(app, "com.test.alpha", "Alpha", true);
        NewOptimizeDetailActivityTest.install(app, "com.test.beta", "Beta", true);
        // Frames come only as the test moves the clock, so the overlay keeps pace with the reports.
        ShadowChoreographer.setPaused(true);
        // The service exists before the page starts, so the events below reach a live instance.
        BoostAccessibilityService service = Robolectric.setupService(BoostAccessibilityService.class);
        Intent intent = result(50, 2, false, "f000_speed_str_res")
                .putStringArrayListExtra("needKilledApps", new ArrayList<>(Arrays.asList("com.test.alpha", "com.test.beta")));
        // Only the needKilledApps extra picks which apps get stopped, in list order, alpha first.
        start(intent);

        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details screen's data is a package URI, and its scheme-specific part is the package
        // name.
        assertEquals("com.test.alpha", details.getData().getSchemeSpecificPart());
        show(service, "Force stop");
        show(service, "OK");
        // After the confirm, the service presses Back exactly once.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());

        advance(1000);
        // The second app's details screen opens only after the clock has moved on past the first
        // app's report.
        assertEquals("com.test.beta", nextStarted().getData().getSchemeSpecificPart());
        show(service, "Force stop");
        show(service, "OK");

        // Each reported stop cuts its icon's spin short: the overlay ends and the page opens
        // again long before the spins' own 8.4 s limit.
        advance(2500);
        Intent again = nextStarted();
        assertEquals(BoostResultActivity.class.getName(), again.getComponent().getClassName());
        // With no app left, the page starts itself again, marked by the restart extra.
        assertEquals("restart", again.getStringExtra("restart"));
    }
}
