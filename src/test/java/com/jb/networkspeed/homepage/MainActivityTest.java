/*
 * Exercises the main activity under Robolectric through a helper that builds it with a chosen
 * intent action and drains the main looper. The static controller keeps the lifecycle handle of
 * the last built activity so a test can pause and resume it. The tests cover the first launch
 * before and after the privacy agree button, tab and drawer navigation, the intent actions
 * delivered through onNewIntent, and the two-press back exit with its toasts. Page indexes are
 * derived from the adapter's count, 4 or 3 depending on whether the second tab is visible. Every
 * test except the first calls PrivacyPolicy.accept before opening, so the pager exists from the
 * start.
 */
package com.jb.networkspeed.homepage;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.RadioButton;

import com.jb.networkspeed.R;
import com.jb.networkspeed.function.flowmanagement.activity.FlowManyDaysActivity;
import com.jb.networkspeed.function.menu.MenuFeedbackActivity;
import com.jb.networkspeed.function.netspeedprotect.activity.NetProtectActivity;
import com.jb.networkspeed.function.networkoptimization.NewOptimizeDetailActivity;
import com.jb.networkspeed.function.privacy.PrivacyPolicy;
import com.jb.networkspeed.function.setting.SettingActivity;
import com.jb.networkspeed.newwifidetect.wifidetecttogether.WifiDetectActivity;
import com.jb.networkspeed.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher screen: privacy gate, splash, tabs, drawer and the intent actions other parts send.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reassigned by every open call. Only intentActionsLandOnTheirPages uses it afterwards, to
     * replay pause and resume on the same instance.
     */
    private static ActivityController<MainActivity> controller;

    /**
     * A null action leaves the intent without one, as in the tests that pass null. setup runs the
     * activity through create, start and resume. The idle call then runs tasks posted to the main
     * looper, so posted UI work is done before any assertion.
     */
    private static MainActivity open(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(action);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Returns null when the current layout has no vp_main; the privacy-gate test relies on that.
     */
    private static ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.vp_main);
    }

    /**
     * Each call consumes one started intent from the shadow's queue, so consecutive calls read
     * starts in the order they happened. It returns null when nothing was started.
     */
    private static String nextStarted(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void homeTabShowsAfterPrivacyGateAndSplash() {
        MainActivity activity = open(Intent.ACTION_MAIN);
        // Before the user agrees, the pager is not in the view hierarchy, so the lookup yields
        // null.
        assertNull(activity.findViewById(R.id.vp_main));
        activity.findViewById(R.id.btn_privacy_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PrivacyPolicy.isAccepted());
        // SplashActivity must be the first activity started after agreement, and the home tab must
        // then be both current and checked.
        assertEquals(SplashActivity.class.getName(), nextStarted(activity));
        assertEquals(0, pager(activity).getCurrentItem());
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_main_1)).isChecked());
    }

    @Test
    public void eachTabAndDrawerEntryOpensItsPage() {
        PrivacyPolicy.accept();
        MainActivity activity = open(null);
        ViewPager pager = pager(activity);
        int pages = pager.getAdapter().getCount();
        // The second tab's visibility decides the page count: 4 when visible, 3 otherwise.
        boolean firewall = activity.findViewById(R.id.rb_main_2).getVisibility() == View.VISIBLE;
        assertEquals(firewall ? 4 : 3, pages);

        // Indexes count back from the end. With 4 pages, rb_main_4 selects 3 and rb_main_3 selects
        // 2; with 3 pages they select 2 and 1, and rb_main_2 is skipped.
        activity.findViewById(R.id.rb_main_4).performClick();
        assertEquals(pages - 1, pager.getCurrentItem());
        activity.findViewById(R.id.rb_main_3).performClick();
        assertEquals(pages - 2, pager.getCurrentItem());
        if (firewall) {
            activity.findViewById(R.id.rb_main_2).performClick();
            assertEquals(1, pager.getCurrentItem());
        }
        activity.findViewById(R.id.rb_main_1).performClick();
        assertEquals(0, pager.getCurrentItem());

        activity.findViewById(R.id.ib_home).performClick();
        // Advancing the looper by a second runs the delayed tasks the drawer open may have posted.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // No frames are drawn here; computeScroll is what a frame would call to move the drawer.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.dl_main);
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Each entry is checked right after its click, because nextStarted pops the oldest start.
        activity.findViewById(R.id.tv_drawer_setting).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.tv_drawer_feedback).performClick();
        assertEquals(MenuFeedbackActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void intentActionsLandOnTheirPages() {
        PrivacyPolicy.accept();
        // action_wifi_expert must land on pages - 2, the same page rb_main_3 selects.
        MainActivity activity = open("action_wifi_expert");
        int pages = pager(activity).getAdapter().getCount();
        assertEquals(pages - 2, pager(activity).getCurrentItem());

        // Each pair is an intent action and the activity class it must start. Each start is
        // checked immediately after its onNewIntent, one at a time.
        String[][] starts = {
                {"action_wifi_boost", NewOptimizeDetailActivity.class.getName()},
                {"action_wifi_detect", WifiDetectActivity.class.getName()},
                {"action_network_protect", NetProtectActivity.class.getName()},
                {"action_locker_many_days", FlowManyDaysActivity.class.getName()}};
        for (String[] start : starts) {
            activity.onNewIntent(new Intent(start[0]));
            assertEquals(start[1], nextStarted(activity));
        }
        activity.onNewIntent(new Intent("action_locker_data_manager"));
        assertEquals(pages - 1, pager(activity).getCurrentItem());
        activity.onNewIntent(new Intent("action_locker_firewall"));
        // With 4 pages the firewall action selects page 1; with 3 pages it falls to page 0.
        assertEquals(pages == 4 ? 1 : 0, pager(activity).getCurrentItem());

        // A flow-notification intent takes the data page when the screen comes back.
        activity.onNewIntent(new Intent().putExtra("flowNotification", true));
        // The pager is forced to page 0 first, so the resume that follows is what moves it to the
        // data page.
        pager(activity).setCurrentItem(0);
        controller.pause().resume();
        assertEquals(pages - 1, pager(activity).getCurrentItem());
        // Only once: the tab the user picks afterwards stays.
        pager(activity).setCurrentItem(0);
        controller.pause().resume();
        assertEquals(0, pager(activity).getCurrentItem());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        PrivacyPolicy.accept();
        MainActivity activity = open(null);
        // Both presses come back to back, so they are well within two seconds. The first must show
        // the exit tip and keep the activity open; the second must finish it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.home_double_click_exit_app_tips), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Called directly, not through any network event, to check only which toast text it shows.
        activity.showNoNetworkTip();
        assertEquals(activity.getString(R.string.home_no_network_tip), ShadowToast.getTextOfLatestToast());
    }
}
